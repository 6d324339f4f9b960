/*
 * Holds the integer keys under which SoundPlayer.load stores pool sound IDs and from which
 * SoundPlayer.play reads them; each key equals its numeric suffix. The fields are not final, so
 * changing one before loadSounds changes the key its sound is stored under.
 */
package app.sound;

public final class SoundIds {
	public static int SOUND_ID_0 = 0;
	public static int SOUND_ID_1 = 1;
	public static int SOUND_ID_2 = 2;
	public static int SOUND_ID_3 = 3;
	public static int SOUND_ID_4 = 4;
	public static int SOUND_ID_5 = 5;
	public static int SOUND_ID_6 = 6;
	public static int SOUND_ID_7 = 7;
	public static int SOUND_ID_8 = 8;
	public static int SOUND_ID_9 = 9;
	public static int SOUND_ID_10 = 10;
	public static int SOUND_ID_11 = 11;
	public static int SOUND_ID_12 = 12;
	public static int SOUND_ID_13 = 13;
	public static int SOUND_ID_14 = 14;
	public static int SOUND_ID_15 = 15;
	public static int SOUND_ID_16 = 16;
	public static int SOUND_ID_17 = 17;
	public static int SOUND_ID_18 = 18;
	public static int SOUND_ID_19 = 19;
	public static int SOUND_ID_20 = 20;
	public static int SOUND_ID_21 = 21;
	public static int SOUND_ID_22 = 22;
	public static int SOUND_ID_23 = 23;
	/**
	 * MusicManager.loadSounds loads only keys 0 to 23 and 30, and play needs a loaded key.
	 */
	public static int SOUND_ID_24 = 24;
	public static int SOUND_ID_25 = 25;
	public static int SOUND_ID_26 = 26;
	public static int SOUND_ID_27 = 27;
	public static int SOUND_ID_28 = 28;
	public static int SOUND_ID_29 = 29;
	public static int SOUND_ID_30 = 30;
}
