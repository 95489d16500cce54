/*
 * Exercises the sound utilities on Robolectric's media shadows: the audio engine's music and
 * effects players, and the sound-pool helper that routes short clips to a SoundPool. It also
 * covers the static Sound registry keyed by resource id, the recorder writing under the cache
 * directory, and the timer singleton. Before each test, media() collects every MediaPlayer created
 * and registers a duration for each data source the tests play, because the player shadow needs a
 * MediaInfo for a source before it can prepare it. The custom SoundPool shadow records the stream
 * ids passed to pause.
 */
package com.gi.androidutilities.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;

import com.gi.androidutilities.manager.TimeManager;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** Audio engines, recording and the timer, on Robolectric's media shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.StreamSoundPool.class)
public class SoundTest {

	/** Records the stream ids that SoundPool.pause gets. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Static so the test can read the recorded ids without reaching the shadow of the pool
		 * that received the call.
		 */
		static final List<Integer> paused = new ArrayList<>();

		@Implementation
		protected void pause(int streamId) {
			paused.add(streamId);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<MediaPlayer> created = new ArrayList<>();

	@Before
	public void media() {
		// Players land here in creation order, so index 0 is the first player the code under test
		// built.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/7"), new MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/sdcard/gol.ogg")), new MediaInfo(2000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/sdcard/pito.ogg")), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/sdcard/himno.ogg")), new MediaInfo(60000, 0));
	}

	@Test
	public void backgroundMusicReusesItsPlayer() {
		SimpleAudioEngine engine = new SimpleAudioEngine();
		// playBackgroundMusic returns the key the track is kept under, which is the resource id as
		// a string.
		assertEquals("7", engine.playBackgroundMusic(app, 7, true));
		engine.pauseBackgroundMusic();
		assertFalse(engine.isBackgroundMusicPlaying());
		engine.resumeBackgroundMusic();
		// Playing the same resource after resume must reuse the existing player, so only one
		// player is ever created.
		engine.playBackgroundMusic(app, 7, true);
		assertTrue(engine.isBackgroundMusicPlaying());
		assertEquals(1, created.size());
		engine.mute();
		// mute is expected to set the live player's volume to zero.
		assertEquals(0f, shadowOf(created.get(0)).getLeftVolume(), 0f);
		// A second call with loop false updates the same player instead of creating another one.
		engine.playBackgroundMusic(app, 7, false);
		assertFalse(created.get(0).isLooping());
		engine.stopBackgroundMusic();
		assertFalse(engine.isBackgroundMusicPlaying());
	}

	@Test
	public void effectsUseTheirOwnVolumeAndReuseAFinishedPlayer() {
		SimpleAudioEngine engine = new SimpleAudioEngine();
		// Effects have their own volume, and the assertion expects the second argument, 0.25, as
		// the player's left volume.
		engine.setEffectsVolume(0.5f, 0.25f);
		engine.playEffect(app, 7);
		assertEquals(0.25f, shadowOf(created.get(0)).getLeftVolume(), 0f);
		// Four seconds of looper time let the 3000 ms clip finish, so the next playEffect must
		// reuse that finished player.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		engine.playEffect(app, 7);
		assertEquals(1, created.size());
		assertTrue(created.get(0).isPlaying());
	}

	@Test
	public void soundPoolPlaysShortSoundsAndPausesTheirStreams() throws Exception {
		// Calls in a wrong state fail as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			created.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		SoundPoolNook nook = SoundPoolNook.getInstance();
		// The 60 s track is expected to play on an ordinary MediaPlayer, while the 2 s and 1 s
		// clips go through the pool.
		nook.playSoundPool(app, "/sdcard/himno.ogg", false);
		assertTrue(created.get(0).isPlaying());
		ShadowSoundPool pool = shadowOf(nook.soundPool);
		for (String path : new String[] { "/sdcard/gol.ogg", "/sdcard/pito.ogg" }) {
			nook.playSoundPool(app, path, false);
			// The pool plays a path only after its load completes, so the test reports the load
			// before it checks the play.
			pool.notifyPathLoaded(path, true);
			assertTrue(pool.wasPathPlayed(path));
		}
		// The shadow numbers samples 1, 2... and gives every play stream 1.
		nook.pauseSound("/sdcard/pito.ogg");
		// Pausing by path must map pito.ogg back to the stream id its play returned, which is 1
		// here.
		assertEquals(List.of(1), StreamSoundPool.paused);
	}

	@Test
	public void soundRegistersOnePlayerPerKey() throws Exception {
		// Sound keeps one player per key, the resource id as a string, in a static map.
		MediaPlayer first = Sound.play(app, 7, false);
		assertSame(first, Sound.hashMapMediaPlayers.get("7"));
		// playAndDieIfAnother stops the player already registered under "7" before it starts a new
		// looping one.
		MediaPlayer second = Sound.playAndDieIfAnother(app, 7, true);
		assertFalse(first.isPlaying());
		assertTrue(second.isLooping());
		// stop also removes the key, which leaves the map empty.
		Sound.stop("7");
		assertTrue(Sound.hashMapMediaPlayers.isEmpty());
		// The start is delayed by 500 ms through the given view, so the player under "7" is
		// playing only after that much main-looper time has passed.
		Sound.playDelayed(app, 7, false, 500, Robolectric.setupActivity(Activity.class).getWindow().getDecorView());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(Sound.hashMapMediaPlayers.get("7").isPlaying());
		// freeMemory(true) removes every registered player.
		Sound.freeMemory(true);
		assertTrue(Sound.hashMapMediaPlayers.isEmpty());
		// This overload takes the resource id first and the context last, and it still honours the
		// loop flag.
		assertTrue(Sound.play(7, true, app).isLooping());
	}

	@Test
	public void recordsToTheCache() {
		// The path is expected to resolve under the cache directory, so "/rec/voz.3gp" ends up at
		// <cacheDir>/rec/voz.3gp, and recording has already started when the call returns.
		MediaRecorder recorder = Record.startRecording(app, "/rec/voz.3gp", true);
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(new File(app.getCacheDir(), "rec/voz.3gp").getPath(), shadow.getOutputPath());
		// stopRecording also releases the recorder.
		Record.stopRecording(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
	}

	@Test
	public void timerDeliversForcesAndAvoidsEvents() throws Exception {
		List<Long> ticks = new ArrayList<>();
		TimeManager.OnTimeElapsedHandler handler = new TimeManager.OnTimeElapsedHandler() {
			@Override
			public void onTimeElapsed(Long period) {
				// Each tick carries the period that was registered, so 40 is expected back as 40L.
				ticks.add(period);
			}
		};
		// The event is identified by the pair (1, 40), which unregisterEvent repeats at the end.
		TimeManager.INSTANCE.registerEvent(1, 40, handler);
		TimeManager.INSTANCE.startTimeManager();
		// The timer runs on real threads, so the test sleeps in real time. The 50 ms wait after
		// stopping lets a pending tick post, and idling the main looper then delivers the posted
		// callbacks.
		Thread.sleep(100);
		TimeManager.INSTANCE.stopTimeManager();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		// Only at least one tick is required, because thread timing varies.
		assertTrue(ticks.size() >= 1);
		ticks.clear();
		// One avoid followed by two forces is expected to yield exactly one delivered tick.
		TimeManager.INSTANCE.avoidEvent(1, 40);
		TimeManager.INSTANCE.forceEvent(1, 40);
		TimeManager.INSTANCE.forceEvent(1, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(40L), ticks);
		// INSTANCE is shared by every test, so the registration is removed at the end.
		TimeManager.INSTANCE.unregisterEvent(1, 40);
	}
}
