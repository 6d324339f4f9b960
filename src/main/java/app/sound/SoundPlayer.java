/*
 * Plays short sounds from a SoundPool by mapping game keys to pool sound IDs;
 * MusicManager.loadSounds must set its fields before load or play.
 */
package app.sound;

import android.media.SoundPool;

import com.yc.framework.core.YiCaiGameActivity;

import java.util.HashMap;

public final class SoundPlayer {

	SoundPool soundPool;

	HashMap<Integer, Integer> loadedSounds;

	int volume;

	public final void load(int resourceId, int key) {
		loadedSounds.put(key, soundPool.load(YiCaiGameActivity.instance.getApplicationContext(), resourceId, 1));
	}

	public final void play(int key) {
		if (MusicManager.musicEnabled) {
			// Replaces the volume read in loadSounds.
			volume = 5;
			soundPool.play(loadedSounds.get(key), volume, volume, 1, 0, 1.0F);
		}
	}
}
