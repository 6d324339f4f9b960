package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.sniperfans.shootterrorists.R;
import com.yc.framework.core.YiCaiGameActivity;

import java.util.HashMap;

/**
 * Static owner of the sound effects and two looping players: the title track and one stage track
 * at a time.
 */
public final class MusicManager {

	public static boolean musicEnabled;
	public static SoundPlayer soundPlayer = new SoundPlayer();
	public static MediaPlayer stageMusic;
	public static MediaPlayer titleMusic;
	/**
	 * Stage index of the latest playMusic call, -1 before any call. previousMusicId keeps the
	 * index from the call before that.
	 */
	public static int currentMusicId = -1;
	public static int previousMusicId = -1;

	static {
		// Gates playback in SoundPlayer.play and the start calls in playTitleMusic, playMusic and
		// resumeMusic. pauseMusic does not read it.
		musicEnabled = true;
	}

	public static void loadSounds() {
		// Up to 50 simultaneous streams on the music stream, with source quality 0.
		soundPlayer.soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
		soundPlayer.loadedSounds = new HashMap<>();
		// Starts from the music stream's current level; SoundPlayer.play later replaces it with 5.
		soundPlayer.volume = ((AudioManager) YiCaiGameActivity.instance.getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// at most two streams, fewer if the limit is lower
		SoundLimits.maxStreams = 2 > SoundLimits.streamLimit ? SoundLimits.streamLimit : 2;
		soundPlayer.load(R.raw.s1, SoundIds.SOUND_ID_0);
		soundPlayer.load(R.raw.s2, SoundIds.SOUND_ID_1);
		soundPlayer.load(R.raw.s3, SoundIds.SOUND_ID_2);
		soundPlayer.load(R.raw.s4, SoundIds.SOUND_ID_3);
		soundPlayer.load(R.raw.s5, SoundIds.SOUND_ID_4);
		soundPlayer.load(R.raw.s6, SoundIds.SOUND_ID_5);
		soundPlayer.load(R.raw.s7, SoundIds.SOUND_ID_6);
		soundPlayer.load(R.raw.s8, SoundIds.SOUND_ID_7);
		soundPlayer.load(R.raw.s9, SoundIds.SOUND_ID_8);
		soundPlayer.load(R.raw.s10, SoundIds.SOUND_ID_9);
		soundPlayer.load(R.raw.s11, SoundIds.SOUND_ID_10);
		soundPlayer.load(R.raw.s12, SoundIds.SOUND_ID_11);
		soundPlayer.load(R.raw.s13, SoundIds.SOUND_ID_12);
		soundPlayer.load(R.raw.s14, SoundIds.SOUND_ID_13);
		soundPlayer.load(R.raw.s15, SoundIds.SOUND_ID_14);
		soundPlayer.load(R.raw.s16, SoundIds.SOUND_ID_15);
		soundPlayer.load(R.raw.s17, SoundIds.SOUND_ID_16);
		soundPlayer.load(R.raw.s18, SoundIds.SOUND_ID_17);
		soundPlayer.load(R.raw.s19, SoundIds.SOUND_ID_18);
		soundPlayer.load(R.raw.s20, SoundIds.SOUND_ID_19);
		soundPlayer.load(R.raw.s21, SoundIds.SOUND_ID_20);
		soundPlayer.load(R.raw.s22, SoundIds.SOUND_ID_21);
		soundPlayer.load(R.raw.s23, SoundIds.SOUND_ID_22);
		soundPlayer.load(R.raw.s24, SoundIds.SOUND_ID_23);
		soundPlayer.load(R.raw.s31, SoundIds.SOUND_ID_30);
	}

	/**
	 * Null players are skipped, so this does nothing before any music has been created.
	 */
	public static void pauseMusic() {
		if (titleMusic != null && titleMusic.isPlaying()) {
			titleMusic.pause();
		}
		if (stageMusic != null && stageMusic.isPlaying()) {
			stageMusic.pause();
		}
	}

	/**
	 * Starts the track of the screen that is showing: the stage track while a stage player is held
	 * (in play and its menus), else the title track. Nothing starts while music is disabled.
	 */
	public static void resumeMusic() {
		if (stageMusic != null) {
			if (!stageMusic.isPlaying() && musicEnabled) {
				stageMusic.start();
			}
		} else if (titleMusic != null && !titleMusic.isPlaying() && musicEnabled) {
			titleMusic.start();
		}
	}

	/**
	 * Stops and releases the stage track, so that only the title's is held. The title player is
	 * created once and then reused; it restarts from 0 only if it is idle and music is enabled.
	 */
	public static void playTitleMusic() {

		if (stageMusic != null) {
			stageMusic.stop();
			stageMusic.release();
			stageMusic = null;
		}

		if (titleMusic == null) {
			titleMusic = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(),
					R.raw.s30);
			titleMusic.setLooping(true);
			if (!titleMusic.isPlaying() && musicEnabled) {
				titleMusic.seekTo(0);
				titleMusic.start();
			}
		} else if (!titleMusic.isPlaying() && musicEnabled) {
			titleMusic.seekTo(0);
			titleMusic.start();
		}
	}

	public static void playMusic(int stageIndex) {
		// Indices are recorded before any player work, so they are updated even if creating the
		// player throws.
		previousMusicId = currentMusicId;
		currentMusicId = stageIndex;

		// The old stage player is always released before a new one is created, so at most one
		// stage player is held.
		if (stageMusic != null) {
			stageMusic.stop();
			stageMusic.release();
			stageMusic = null;
		}

		if (stageMusic == null) {
			if (stageIndex == 0) {
				stageMusic = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(),
						R.raw.s25);
			} else if (stageIndex == 1) {
				stageMusic = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(),
						R.raw.s26);
			} else if (stageIndex == 2) {
				stageMusic = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(),
						R.raw.s27);
			} else if (stageIndex == 3) {
				stageMusic = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(),
						R.raw.s28);
			} else if (stageIndex == 4) {
				stageMusic = MediaPlayer.create(YiCaiGameActivity.instance.getApplicationContext(),
						R.raw.s29);
			}
			// stageMusic is still null here for an index outside 0 to 4, or when
			// MediaPlayer.create fails, and then this call throws NullPointerException.
			stageMusic.setLooping(true);
			if (!stageMusic.isPlaying() && musicEnabled) {
				stageMusic.seekTo(0);
				stageMusic.start();
			}
		} else {
			stageMusic.setLooping(true);
			if (!stageMusic.isPlaying() && musicEnabled) {
				stageMusic.seekTo(0);
				stageMusic.start();
			}
		}
	}
}
