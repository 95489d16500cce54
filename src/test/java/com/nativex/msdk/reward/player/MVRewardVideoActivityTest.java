/*
 * Runs the reward-video screen against a local campaign server. show() registers the video's
 * duration with the player shadow and a download task for the unit, then opens
 * MVRewardVideoActivity with unit, user and reward extras. Tests advance the main looper to move
 * playback and check the countdown, the impression, the reward request at 80 percent and its
 * stored retry, the native or web end page, error handling and restore after recreation. Listener
 * callbacks are collected as strings in events, and server requests and database rows, which
 * arrive asynchronously, are polled with waitFor.
 */
package com.nativex.msdk.reward.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nativex.msdk.base.db.DatabaseHelper;
import com.nativex.msdk.base.entity.CampaignEx;
import com.nativex.msdk.base.utils.EncodeUtils;
import com.nativex.msdk.mvjscommon.windvane.WindVaneWebView;
import com.nativex.msdk.reward.controller.RewardVideoController;
import com.nativex.msdk.reward.entity.Reward;
import com.nativex.msdk.reward.listener.InterRewardVideoListener;
import com.nativex.msdk.videocommon.download.CampaignDownLoadTask;
import com.nativex.msdk.videocommon.download.DownLoadManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.CampaignServer;

@RunWith(RobolectricTestRunner.class)
public class MVRewardVideoActivityTest {

	/**
	 * The unit id under which the listener, the download task and the intent extras are all
	 * registered.
	 */
	private static final String UNIT = "unit1";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Callbacks in arrival order, each as a short string such as "close true coins 10".
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private CampaignServer server;

	@Before
	public void setUp() throws Exception {
		server = CampaignServer.start();
		// Server and controller state is static or shared, so the request log and impression map
		// are cleared and the unit's listener replaced, and each test sees only its own traffic
		// and callbacks.
		server.requests.clear();
		RewardVideoController.onlyImpressionUrlMap.clear();
		RewardVideoController.listenerMap.put(UNIT, new InterRewardVideoListener() {
			public void onAdShow() { events.add("show"); }
			public void onAdClick(String unitId) { events.add("click"); }
			public void onShowFail(String error) { events.add("fail " + error); }
			// The reward comes from the intent's "reward" extra, so a rewarded close logs "close
			// true coins 10".
			public void onAdClose(boolean rewarded, Reward r) { events.add("close " + rewarded + " " + r.getName() + " " + r.getAmount()); }
		});
		// Shadows are collected in creation order, so index 0 is the first playback and the last
		// entry is the newest player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private CampaignEx campaign(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		// Keys from the test's JSON, such as requestId or endScreenUrl, are kept, and the fixed
		// keys here point every URL at the local server.
		o.put("id", "c1").put("host", server.url()).put("videoUrlEncode", server.url() + "/video.mp4")
				.put("imageUrl", server.url() + "/banner.png").put("appName", "Goal Rush").put("adCall", "Install")
				.put("rating", 4.6).put("impressionURL", server.url() + "/impression").put("watchMile", 5);
		return new CampaignEx(o);
	}

	/** Registers the video with the player and opens the screen as the SDK does. */
	private ActivityController<MVRewardVideoActivity> show(CampaignEx campaign, String videoPath, MediaInfoHolder media) {
		// Without a downloaded file the player streams the campaign's video URL, so that is the
		// source that needs a MediaInfo.
		String source = videoPath != null ? videoPath : campaign.getVideoUrlEncode();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), media.info);
		// The task carries the local file path, or null when the video streams.
		DownLoadManager.getInstance().addTask(UNIT, new CampaignDownLoadTask(campaign, videoPath));
		Intent intent = new Intent(app, MVRewardVideoActivity.class).putExtra("unitId", UNIT)
				.putExtra("userId", "player1").putExtra("reward", "{\"name\":\"coins\",\"amount\":10}");
		// setup() drives the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(MVRewardVideoActivity.class, intent).setup();
	}

	private static class MediaInfoHolder {
		/**
		 * A duration of 30000 ms with no preparation delay; the holder lets a test schedule an
		 * error on it before show().
		 */
		final ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 0);
	}

	private File downloadedVideo() throws Exception {
		// Named after the campaign id "c1".
		File file = new File(app.getFilesDir(), "c1.mp4");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 0, 0, 0, 24 });
		}
		return file;
	}

	private static void play(int millis) {
		// Moves the main looper's clock, so the shadow player's position advances by the same
		// amount and posted progress callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 s, then asserts once more so that a timeout
		// fails the test.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static View view(MVRewardVideoActivity activity, String name) {
		// Views are found by resource name, and the id is resolved at run time.
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	@Test
	public void screenOpensFindsItsViewsAndPlaysTheDownloadedFile() throws Exception {
		File video = downloadedVideo();
		MVRewardVideoActivity activity = show(campaign("{}"), video.getPath(), new MediaInfoHolder()).get();

		// At start the play page shows and the finish and close area stays hidden.
		assertEquals(View.VISIBLE, view(activity, "nativex_rl_play_page").getVisibility());
		assertEquals(View.GONE, view(activity, "nativex_reward_rl_finish_close").getVisibility());
		assertEquals(DataSource.toDataSource(video.getPath()), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// The shared download manager is flagged as showing while the screen is open.
		assertTrue(DownLoadManager.getInstance().showing);
	}

	@Test
	public void progressCountsDownShowsOnceTracksAndPostsTheRewardAt80Percent() throws Exception {
		CampaignEx campaign = campaign("{\"requestId\":\"req1\"}");
		MVRewardVideoActivity activity = show(campaign, null, new MediaInfoHolder()).get();
		assertEquals(DataSource.toDataSource(campaign.getVideoUrlEncode()), players.get(0).getDataSource());

		// After 5.5 s of 30 s, 24.5 s remain and the countdown label shows "25".
		play(5500);
		assertEquals("25", ((TextView) view(activity, "nativex_reward_tv_sound")).getText().toString());
		assertEquals(View.VISIBLE, view(activity, "nativex_reward_rl_finish_close").getVisibility());
		waitFor(() -> server.requests.contains("/impression"));
		// By 5.5 s the impression has been sent but no reward request yet.
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/addReward")));

		// 19 s more brings playback to 24.5 s, past 80 percent of 30 s (24 s), which triggers the
		// reward request.
		play(19000);
		waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("/addReward")));
		String request = server.requests.stream().filter(r -> r.startsWith("/addReward")).findFirst().get();
		// The query after '?' is parsed: user_id is sent through EncodeUtils while the other
		// values are plain, and click_id carries the campaign's requestId.
		Map<String, String> params = CampaignServer.parse(request.substring(request.indexOf('?') + 1));
		assertEquals(EncodeUtils.encode("player1"), params.get("user_id"));
		assertEquals("1", params.get("cb_type"));
		assertEquals("coins", params.get("reward_name"));
		assertEquals("10", params.get("reward_amount"));
		assertEquals(UNIT, params.get("unit_id"));
		assertEquals("req1", params.get("click_id"));
		// Only one show callback has fired so far, with nothing else reported.
		assertEquals(Collections.singletonList("show"), events);
	}

	@Test
	public void aRefusedRewardRequestIsStoredForLater() throws Exception {
		show(campaign("{}"), null, new MediaInfoHolder());
		// Playback passes 80 percent; when the server refuses /addReward, the request is stored in
		// pending_request with its full URL, the GET method and the raw user id.
		play(24500);
		waitFor(() -> {
			try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
					.rawQuery("SELECT url, method, user_id FROM pending_request", null)) {
				return c.moveToFirst() && c.getString(0).startsWith(server.url() + "/addReward?")
						&& c.getString(1).equals("GET") && c.getString(2).equals("player1");
			}
		});
	}

	@Test
	public void completionShowsTheNativeEndPageAndItsCloseRewards() throws Exception {
		MVRewardVideoActivity activity = show(campaign("{}"), null, new MediaInfoHolder()).get();
		// 31 s exceeds the 30 s duration, so completion swaps the play page for the native end
		// page filled from the campaign.
		play(31000);

		assertEquals(View.GONE, view(activity, "nativex_rl_play_page").getVisibility());
		assertEquals(View.VISIBLE, view(activity, "nativex_reward_end_hor").getVisibility());
		assertEquals("Goal Rush", ((TextView) view(activity, "reward_activity_ad_end_hor_des_rl_title")).getText().toString());
		assertEquals("Install", ((TextView) view(activity, "reward_activity_ad_end_hor_des_rl_cta")).getText().toString());
		// With rating 4.6 the star row is expected to hold 5 children.
		assertEquals(5, ((ViewGroup) view(activity, "reward_activity_ad_end_hor_des_rl_star")).getChildCount());

		// Closing the end page reports a rewarded close with the intent's reward and finishes the
		// activity.
		view(activity, "reward_activity_ad_end_hor_des_rl_colse").performClick();
		assertEquals("close true coins 10", events.get(events.size() - 1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withAnEndScreenUrlCompletionShowsTheWebPageAndBackCloses() throws Exception {
		MVRewardVideoActivity activity = show(campaign("{\"endScreenUrl\":\"" + server.url() + "/end.html\"}"), null,
				new MediaInfoHolder()).get();
		WindVaneWebView web = (WindVaneWebView) view(activity, "nativex_reward_wv_screen");
		// With endScreenUrl set, the web view loads the page during setup, and the test calls
		// onPageFinished itself to mark it ready.
		assertEquals(server.url() + "/end.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "/end.html");
		play(31000);

		// On completion the web end page shows instead of the native one.
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, view(activity, "nativex_reward_end_hor").getVisibility());
		// Back on the web end page closes with the reward.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("close true coins 10", events.get(events.size() - 1));
	}

	@Test
	public void aPlayerErrorFailsTheShowOnceAndDropsTheCampaignsVideo() throws Exception {
		File video = downloadedVideo();
		MediaInfoHolder media = new MediaInfoHolder();
		// The player errors at 3 s, so 4 s of playback passes the error, and the extra onPlayError
		// call must not add a second fail event.
		media.info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		MVRewardVideoActivity activity = show(campaign("{}"), video.getPath(), media).get();
		play(4000);
		activity.onPlayError("again");

		assertEquals(1, events.stream().filter(e -> e.startsWith("fail ")).count());
		// The failure deletes the downloaded file and drops the unit's download task.
		assertFalse(video.exists());
		assertNull(DownLoadManager.getInstance().getTask(UNIT));
	}

	@Test
	public void savedStateIsRestored() throws Exception {
		ActivityController<MVRewardVideoActivity> controller = show(campaign("{}"), null, new MediaInfoHolder());
		// Recreating at 10.5 s must resume the new player from at least 10 s, with the play page
		// still visible.
		play(10500);
		controller.recreate();
		ShadowMediaPlayer replay = players.get(players.size() - 1);
		assertTrue(replay.getCurrentPositionRaw() >= 10000);
		assertEquals(View.VISIBLE, view(controller.get(), "nativex_rl_play_page").getVisibility());

		// 21 s more passes the end at 31.5 s, so a second recreate must create no player and
		// restore the finished state, with the play page hidden and the close area visible.
		play(21000);
		int created = players.size();
		controller.recreate();
		assertEquals(created, players.size());
		assertEquals(View.GONE, view(controller.get(), "nativex_rl_play_page").getVisibility());
		assertEquals(View.VISIBLE, view(controller.get(), "nativex_reward_rl_finish_close").getVisibility());
	}
}
