/*
 * Checks that MusicManager plays sound effects through its sound pool only while music is enabled,
 * and that its title and stage players replace each other, pause and resume. setUp sets
 * YiCaiGameActivity.instance to a built activity before calling loadSounds. tearDown resets the
 * static fields these tests change, so each test starts with no players, both ids at -1 and music
 * on.
 */
package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sniperfans.shootterrorists.R;
import com.yc.framework.core.YiCaiGameActivity;

import host.MidpTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(MidpTestRunner.class)
public class MusicManagerTest {

   @Before
   public void setUp() {
      // Robolectric's ShadowMediaPlayer needs media info for every data source. This provider
      // gives each one a 1000 ms duration and no preparation delay, so preparing a player
      // completes at once.
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      YiCaiGameActivity.instance = Robolectric.buildActivity(YiCaiGameActivity.class).create().get();
      MusicManager.loadSounds();
   }

   @After
   public void tearDown() {
      MusicManager.titleMusic = null;
      MusicManager.stageMusic = null;
      MusicManager.currentMusicId = -1;
      MusicManager.previousMusicId = -1;
      MusicManager.musicEnabled = true;
   }

   @Test
   public void effectsPlayTheirRawSoundOnlyWhileMusicIsOn() {
      // Per the assertions below, each id plays the raw sound numbered one higher: SOUND_ID_0
      // plays s1, SOUND_ID_11 plays s12 and SOUND_ID_30 plays s31.
      MusicManager.soundPlayer.play(SoundIds.SOUND_ID_0);
      MusicManager.soundPlayer.play(SoundIds.SOUND_ID_11);
      MusicManager.soundPlayer.play(SoundIds.SOUND_ID_30);
      assertTrue(shadowOf(MusicManager.soundPlayer.soundPool).wasResourcePlayed(R.raw.s1));
      assertTrue(shadowOf(MusicManager.soundPlayer.soundPool).wasResourcePlayed(R.raw.s12));
      assertTrue(shadowOf(MusicManager.soundPlayer.soundPool).wasResourcePlayed(R.raw.s31));

      // The same play call with musicEnabled false must skip the pool, so s10, the sound for
      // SOUND_ID_9, is never recorded.
      MusicManager.musicEnabled = false;
      MusicManager.soundPlayer.play(SoundIds.SOUND_ID_9);
      assertFalse(shadowOf(MusicManager.soundPlayer.soundPool).wasResourcePlayed(R.raw.s10));
   }

   @Test
   public void titleAndStageMusicTakeTurnsAndPauseAndResume() {
      MusicManager.playTitleMusic();
      assertTrue(MusicManager.titleMusic.isPlaying());

      // Two calls in a row shift the first id into previousMusicId: 2 becomes previous and 4
      // becomes current.
      MusicManager.playMusic(2);
      MusicManager.playMusic(4);
      assertEquals(2, MusicManager.previousMusicId);
      assertEquals(4, MusicManager.currentMusicId);
      assertTrue(MusicManager.stageMusic.isPlaying());

      // Pausing stops both players. Resuming restarts only the stage player that was active, not
      // the title one.
      MusicManager.pauseMusic();
      assertFalse(MusicManager.titleMusic.isPlaying());
      assertFalse(MusicManager.stageMusic.isPlaying());
      MusicManager.resumeMusic();
      assertTrue(MusicManager.stageMusic.isPlaying());
      assertFalse(MusicManager.titleMusic.isPlaying());

      // Switching back to the title music leaves stageMusic null, and a pause and resume cycle
      // keeps it null while the title keeps playing.
      MusicManager.playTitleMusic();
      assertNull(MusicManager.stageMusic);
      assertTrue(MusicManager.titleMusic.isPlaying());
      MusicManager.pauseMusic();
      MusicManager.resumeMusic();
      assertNull(MusicManager.stageMusic);
      assertTrue(MusicManager.titleMusic.isPlaying());
   }
}
