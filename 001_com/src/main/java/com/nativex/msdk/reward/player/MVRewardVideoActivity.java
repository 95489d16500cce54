/*
 * Plays one cached rewarded video ad for an ad unit, then shows an end page and reports how far
 * the viewer got. onCreate reads the unit id, the user id and a reward JSON from the Intent.
 * initState then loads settings, the unit's listener and the download task's campaign, and
 * startPlayback gives PlayerView either the local file or the remote URL. The PlayerView callbacks
 * drive all later work: impression tracking, the server reward request at 80 percent, and the
 * switch to either the web end page or the native end layout. One-shot flags keep each report and
 * callback single, and finishCallbackDone stops onDestroy from repeating finishReward.
 */
package com.nativex.msdk.reward.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nativex.msdk.base.common.image.ImageLoader;
import com.nativex.msdk.base.common.image.ImageLoaderListener;
import com.nativex.msdk.base.common.net.TrackingReporter;
import com.nativex.msdk.base.common.net.handler.ResponseHandler;
import com.nativex.msdk.base.common.request.RequestParams;
import com.nativex.msdk.base.controller.SdkController;
import com.nativex.msdk.base.db.CampaignDao;
import com.nativex.msdk.base.db.DatabaseHelper;
import com.nativex.msdk.base.db.PendingRequestDao;
import com.nativex.msdk.base.db.ReportDao;
import com.nativex.msdk.base.db.VideoDao;
import com.nativex.msdk.base.entity.CampaignEx;
import com.nativex.msdk.base.entity.PendingRequest;
import com.nativex.msdk.base.utils.BitmapUtils;
import com.nativex.msdk.base.utils.CommonUtils;
import com.nativex.msdk.base.utils.EncodeUtils;
import com.nativex.msdk.base.utils.Logger;
import com.nativex.msdk.base.utils.ResourceUtils;
import com.nativex.msdk.base.utils.ScreenUtils;
import com.nativex.msdk.click.ClickController;
import com.nativex.msdk.mvjscommon.windvane.WebViewListener;
import com.nativex.msdk.mvjscommon.windvane.WindVaneCallJs;
import com.nativex.msdk.mvjscommon.windvane.WindVaneWebView;
import com.nativex.msdk.out.Campaign;
import com.nativex.msdk.out.Frame;
import com.nativex.msdk.out.MvNativeHandler;
import com.nativex.msdk.playercommon.PlayerStateListener;
import com.nativex.msdk.playercommon.PlayerView;
import com.nativex.msdk.reward.controller.RewardVideoController;
import com.nativex.msdk.reward.entity.Reward;
import com.nativex.msdk.reward.listener.InterRewardVideoListener;
import com.nativex.msdk.reward.report.ReportUtil;
import com.nativex.msdk.reward.request.RewardRequest;
import com.nativex.msdk.reward.setting.RewardAppSetting;
import com.nativex.msdk.reward.setting.RewardSettingManager;
import com.nativex.msdk.reward.setting.RewardUnitSetting;
import com.nativex.msdk.reward.view.SoundImageView;
import com.nativex.msdk.reward.view.StarLevelView;
import com.nativex.msdk.videocommon.cache.CampaignCache;
import com.nativex.msdk.videocommon.download.CampaignDownLoadTask;
import com.nativex.msdk.videocommon.download.DownLoadManager;
import com.nativex.msdk.videocommon.report.VideoReport;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MVRewardVideoActivity extends Activity implements
		PlayerStateListener {
	/**
	 * Values saved under "destroy_status" in onSaveInstanceState: 1 means the play page was
	 * visible and 2 means the end page was showing.
	 */
	public static final int DESTORY_VIEW_PAGE = 1;
	public static final int DESTORY_FINISH_PAGE = 2;
	/**
	 * playStatus codes carried by the video report: 2 means not finished and 1 means passed 80
	 * percent. The BUCKLE codes 4 and 3 are the same two outcomes when rewardEligible is false.
	 */
	public static final int NOT_COMPLAY_FINISH = 2;
	public static final int COMPLETED_FINISH = 1;
	public static final int COMPLETED_FINISH_BUCKLE = 3;
	public static final int NOT_COMPLAY_FINISH_BUCKLE = 4;
	/**
	 * Intent extra keys read in onCreate. ORIENTATION is also the JSON key in the event sent to
	 * the web end page.
	 */
	public static final String INTENT_REWARD = "reward";
	public static final String INTENT_UNITID = "unitId";
	public static final String INTENT_USERID = "userId";
	public static final String ORIENTATION = "orientation";
	/**
	 * Bundle key for the player position saved while the play page is visible.
	 */
	public static final String BUNDLE_PLAY_PROGRESS = "exit_play_progress";
	private PlayerView playerView;
	/**
	 * Start position handed to playVideo. It stays 0 on a fresh start and is restored from the
	 * bundle after recreation.
	 */
	private int savedPlayProgress;
	/**
	 * Play time at which the close control appears. onPlayProgress compares it with == so only a
	 * tick that lands exactly on it shows the control.
	 */
	private int watchMile;
	/**
	 * Stays 0 on a fresh start and becomes 1 or 2 when restored. The only-impression URL is sent
	 * only while it is 0, so a recreated activity never sends it.
	 */
	private int destroyStatus;
	private RelativeLayout playPageLayout;
	private SoundImageView soundSwitch;
	private TextView countDownText;
	private ClickController clickHandler;
	private TrackingReporter impressionTracker;
	private RelativeLayout finishCloseLayout;
	private WindVaneWebView endWebView;
	/**
	 * Copied from the campaign in initState for use in the video reports.
	 */
	int videoLength;
	String clickUrl;
	String noticeUrl;
	int bty;
	/**
	 * Maps a play second to an advertiser impression URL. Entries are removed as they are
	 * reported, so the map shrinks during playback.
	 */
	private Map<Integer, String> advImpMap;
	private RewardUnitSetting rewardConfig;
	/**
	 * Makes onAdShow reach the listener at most once.
	 */
	private boolean startCallbackSent = false;
	private InterRewardVideoListener rewardListener;
	/**
	 * Set once progress reaches 80 percent. Together with rewardEligible it decides the success
	 * flag passed to onAdClose.
	 */
	private boolean progressThresholdReached;
	/**
	 * Makes the addReward request go out at most once per activity.
	 */
	private boolean rewardPosted = false;
	/**
	 * Drawn once in initState from the unit's callback rate. When false, listener callbacks are
	 * skipped and playStatus uses the BUCKLE codes.
	 */
	private boolean rewardEligible;
	/**
	 * Makes onShowFail from onPlayError reach the listener at most once.
	 */
	private boolean errorReported;
	private ReportDao errorReporter;
	/** The state of playing properties */
	int playStatus = 0;
	/**
	 * Latest play time from onPlayProgress. It is read by the report thread when that thread runs.
	 */
	int curPosition;
	/**
	 * Set by showEndPage. layoutEndPage builds nothing until this is true, so rotating during
	 * playback leaves the end layout untouched.
	 */
	private boolean readyToShowEnd = false;
	public ProgressBar mProgressBar;
	/**
	 * Set on every layoutEndPage call, even one that returns without building anything. Once set,
	 * later orientation changes always rebuild the native layout.
	 */
	private boolean endLayoutShown = false;
	/**
	 * Set when the web end page finishes loading. showEndPage then uses the web view instead of
	 * the native layout.
	 */
	boolean endPageReady;
	/**
	 * Guards the only-impression URL so it is sent once per activity.
	 */
	private boolean onlyImpressionSent = false;
	public String mUnitId;
	public CampaignEx mCampaign;
	/**
	 * Ensures the campaign's ad URL list is fired only once.
	 */
	private boolean adUrlsSent;
	/**
	 * Native end view bound for the current orientation. onResume uses it to hide the system bars
	 * again.
	 */
	private View endPageView;
	RelativeLayout endDescLayout;
	LinearLayout dividerLine;
	ImageView landShapeImage;
	ImageView endBannerImage;
	ImageView endHotspotView;
	TextView endTitleView;
	TextView endDescView;
	TextView ctaView;
	ImageView endCloseButton;
	ImageView endIconBgImage;
	ImageView endIconImage;
	LinearLayout starContainer;
	/**
	 * Shared by onPlayProgress and finishReward so that only one final video report thread starts,
	 * whichever path reaches it first.
	 */
	private boolean endThreadStarted;
	/**
	 * Guards reportImpression so the first qualifying progress tick is the only one that reports.
	 */
	private boolean impressionSent = false;
	/**
	 * Looked up from DownLoadManager by unit id. It supplies the campaign, the download status and
	 * the local video path.
	 */
	private CampaignDownLoadTask mCampaignDownLoadTask;
	String userId;
	private Reward rewardItem;
	private RewardAppSetting rewardInfo;
	/**
	 * Raw reward JSON from the Intent. If Reward.parse fails, rewardItem stays null.
	 */
	private String rewardJson;
	/**
	 * Set at the end of finishReward so onDestroy does not run it a second time.
	 */
	private boolean finishCallbackDone = false;
	/**
	 * Runs the click through ClickController.handleClick and forwards onAdClick to the listener
	 * only when the reward draw succeeded and the unit id is non-empty.
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mCampaign != null) {
				clickHandler.handleClick(mCampaign,
						new MvNativeHandler.NativeAdListener() {

							@Override
							public void onAdLoaded(List<Campaign> list, int count) {
							}

							@Override
							public void onAdLoadError(String message) {
							}

							@Override
							public void onAdFramesLoaded(List<Frame> list) {
							}

							@Override
							public void onAdClick(Campaign campaign) {
								Logger.debug("MVRewardVideoActivity", "camapgin click");
								if (rewardEligible && rewardListener != null
										&& !TextUtils.isEmpty(mUnitId)) {
									rewardListener.onAdClick(mUnitId);
								}
							}
						});
			}
		}
	};

	/**
	 * The player is resized first. While the web end page is not loaded, or once the native layout
	 * has been shown, the native end layout is rebuilt for the new orientation; layoutEndPage does
	 * nothing until showEndPage has run. Otherwise the web page is told about the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			adjustPlayerLayout();

			if (!endPageReady || endLayoutShown) {
				layoutEndPage();
				return;
			}
			notifyOrientationChanged();
			Logger.info("MVRewardVideoActivity","onConfigurationChanged");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the web end page the orientation as Base64 JSON without line breaks. Portrait is sent
	 * when isScreenChange is false, and landscape in all other cases.
	 */
	void notifyOrientationChanged() {
		if (!isScreenChange()) {
			try {
				JSONObject o = new JSONObject();
				o.put(ORIENTATION, "portrait");

				// o.toString() runs before the put, so "param" holds only the orientation key. The
				// result is {"orientation":"portrait","param":"{\"orientation\":\"portrait\"}"}.
				o.put("param", o.toString());
				String jsonString = o.toString();
				Logger.debug("MVRewardVideoActivity","通知h5 orientation=====:" + jsonString);

				String str = Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP);
				WindVaneCallJs.getInstance();
				WindVaneCallJs.fireEvent(endWebView, "orientation", str);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				JSONObject oo = new JSONObject();
				oo.put(ORIENTATION, "landscape");
				oo.put("param", oo.toString());
				String jsonStringTwo = oo.toString();
				Logger.debug("MVRewardVideoActivity","通知h5 orientation======:"
						+ jsonStringTwo);

				String str2 = Base64.encodeToString(jsonStringTwo.getBytes(), Base64.NO_WRAP);
				WindVaneCallJs.getInstance();
				WindVaneCallJs.fireEvent(endWebView, "orientation", str2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sizes the video player for the current screen orientation
	 */
	void adjustPlayerLayout() {
		try {
			// Portrait sets the height from the screen width at 16:9 with integer division. For
			// example, 1080 px wide gives 1080*9/16 = 607. Landscape fills the parent. Any
			// exception, such as from the cast, leaves the old size.
			if (!isScreenChange()) {
				// vertical screen 
				RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) playerView
						.getLayoutParams();
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int height = metrics.widthPixels;
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = height * 9 / 16;
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				playerView.setLayoutParams(layoutParams);
			} else {
				// horizontal screen
				RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) playerView
						.getLayoutParams();
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				playerView.setLayoutParams(layoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Intent extras are read before initState because initState needs mUnitId and rewardJson.
	 * A fresh start plays from 0. A restore with status 1 replays from the saved position. Status
	 * 2 only rebuilds state and listeners and does not play. Bundle.getInt returns 0 for a missing
	 * key, and 0 matches neither case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("MVRewardVideoActivity","oncreate");
		setContentView(ResourceUtils.getInstance(this).getLayoutId("nativex_reward_activity_mvrewardvideo")); 

		// Marks the download manager as showing for as long as this screen exists.
		if (DownLoadManager.getInstance() != null) {
			DownLoadManager.getInstance().setShowing(true);
		}
		
		// Initial view of interface
		playerView = (PlayerView) findViewById(ResourceUtils.getInstance(this).getId(
				"nativex_reward_vfpv"));
		endWebView = (WindVaneWebView) findViewById(ResourceUtils.getInstance(this).getId(
				"nativex_reward_wv_screen"));
		soundSwitch = (SoundImageView) findViewById(ResourceUtils.getInstance(this).getId(
				"nativex_reward_sound_switch"));
		countDownText = (TextView) findViewById(ResourceUtils.getInstance(this).getId(
				"nativex_reward_tv_sound"));
		playPageLayout = (RelativeLayout) findViewById(ResourceUtils.getInstance(this).getId(
				"nativex_rl_play_page"));
		finishCloseLayout = (RelativeLayout) findViewById(ResourceUtils.getInstance(this).getId(
				"nativex_reward_rl_finish_close"));
		mProgressBar = (ProgressBar) findViewById(ResourceUtils.getInstance(this).getId(
				"nativex_reward_pb"));
		// Hides the system bars over the player before it is sized.
		hideBottomUIMenu(playerView);
		adjustPlayerLayout();
		Intent intent = getIntent();
		if (intent != null) {
			mUnitId = intent.getStringExtra(INTENT_UNITID);
			userId = intent.getStringExtra(INTENT_USERID);
			rewardJson = intent.getStringExtra(INTENT_REWARD);
		}
		if (savedInstanceState == null) {
			initState(0);
			bindClickListeners();
			startPlayback();
			return;
		}
		destroyStatus = savedInstanceState
				.getInt("destroy_status");
		savedPlayProgress = savedInstanceState
				.getInt(BUNDLE_PLAY_PROGRESS);
		switch (destroyStatus) {
		case DESTORY_VIEW_PAGE:
			initState(DESTORY_VIEW_PAGE);
			bindClickListeners();
			startPlayback();
			break;
		case DESTORY_FINISH_PAGE:
			initState(DESTORY_FINISH_PAGE);
			bindClickListeners();
			break;
		}
		Logger.debug("MVRewardVideoActivity", "saveStatus:"
				+ destroyStatus);
	}

	/**
	 * Returns true for landscape and false for portrait. Any other orientation value, or an
	 * exception, also gives true, so such cases are laid out as landscape.
	 */
	public boolean isScreenChange() {

		try {

			Configuration mConfiguration = this.getResources()
					.getConfiguration();
			int ori = mConfiguration.orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Records which page was visible. The player position is saved only for the play page, so a
	 * restored end page does not play again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.debug("MVRewardVideoActivity", "onSaveInstanceState()");
		if (outState != null) {
			if (playPageLayout.getVisibility() == View.VISIBLE) {
				outState.putInt("destroy_status",
						DESTORY_VIEW_PAGE);
				outState.putInt(BUNDLE_PLAY_PROGRESS,
						playerView.getCurPosition());
			} else {
				outState.putInt("destroy_status",
						DESTORY_FINISH_PAGE);
			}
		}
	}

	/**
	 * Builds every piece of state that playback needs. It loads the app and unit settings, falling
	 * back to the default unit setting, picks the unit's listener from
	 * RewardVideoController.listenerMap, draws rewardEligible and sets page visibility from
	 * destoryType. It then fetches the download task unless the unit id is null, blank or the text
	 * "null". Exceptions are swallowed, so any step that fails leaves later fields unset.
	 */
	private void initState(int destoryType) {
		try {
			RewardSettingManager.getInstance();
			rewardInfo = RewardSettingManager.getAppSetting();
			impressionTracker = new TrackingReporter(this);
			clickHandler = new ClickController(this, mUnitId);
			RewardSettingManager.getInstance();
			rewardConfig = RewardSettingManager.getUnitSetting(SdkController.getInstance().getAppId(),
					mUnitId);
			if (rewardConfig == null) {
				rewardConfig = RewardSettingManager.getDefaultUnitSetting();
			}
			try {
				rewardItem = Reward
						.parse(rewardJson);
			} catch (Exception e) {
				e.printStackTrace();
			}

			errorReporter = ReportDao.getInstance(DatabaseHelper.getInstance(this));
			if (RewardVideoController.listenerMap != null
					&& !TextUtils.isEmpty(mUnitId)
					&& RewardVideoController.listenerMap.containsKey(mUnitId)) {
				rewardListener = RewardVideoController.listenerMap.get(mUnitId);
			}

			rewardEligible = isRewardEligible();
			switch (destoryType) {
			case DESTORY_VIEW_PAGE:

				playPageLayout.setVisibility(View.VISIBLE);
				soundSwitch.setSoundStatus(true);
				break;
			case DESTORY_FINISH_PAGE:
				playPageLayout.setVisibility(View.GONE);
				finishCloseLayout.setVisibility(View.VISIBLE);
				break;
			default:
				playPageLayout.setVisibility(View.VISIBLE);
				soundSwitch.setSoundStatus(true);
				break;
			}
			
			if (!(mUnitId == null || TextUtils.isEmpty(mUnitId.trim()) || "null".equals(mUnitId))) {
				// Without a download task, mCampaign stays null, so initPlayer refuses to play.
				mCampaignDownLoadTask = DownLoadManager.getInstance().getTask(mUnitId);
			}
			if (mCampaignDownLoadTask != null) {

				mCampaignDownLoadTask.getDownloadStatus();
				mCampaign = mCampaignDownLoadTask
						.getCampaign();
				if (mCampaign != null) {

					// The web end page is loaded ahead of time, but only when the campaign has
					// both an end screen URL and an image URL.
					if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getEndScreenUrl()) && !TextUtils.isEmpty(mCampaign.getImageUrl())) {
						Logger.info("MVRewardVideoActivity",
								"=====endurl:" + mCampaign.getEndScreenUrl());
						endWebView
								.loadUrl(mCampaign.getEndScreenUrl());
						endWebView
								.setWebViewListener(new WebViewListener() {

									@Override
									public boolean shouldOverrideUrlLoading() {
										return true;
									}

									@Override
									public void onPageStarted() {
									}

									@Override
									public void onReceivedError(
											String error) {
									}

									@Override
									public void onProgressChanged() {
									}

									// Once loaded, the page becomes the end page. The player is
									// resized and the current orientation is pushed to the page.
									@Override
									public void onPageFinished() {
										endPageReady = true;
										adjustPlayerLayout();
										notifyOrientationChanged();
									}
								});
					}

					watchMile = mCampaign.getWatchMile();
					advImpMap = mCampaign.getAdvImpList();
					videoLength = mCampaign.getVideoLength();
					clickUrl = mCampaign.getClickURL();
					noticeUrl = mCampaign.getNoticeUrl();
					bty = mCampaign.getBty();
					if (mCampaign != null) {

						// With no unit-specific setting for this app, pre-click needs the
						// campaign's pre-click flag and ttc type 1. Otherwise
						// ClickController.resolveTtcType must return 1 for the unit's ttc type and
						// the campaign, and the campaign's pre-click flag must be set.
						try {
							RewardSettingManager.getInstance();
							if (RewardSettingManager.getUnitSetting(SdkController
									.getInstance().getAppId(), mUnitId) == null) {
								if (mCampaign.isPreClick())
									if (mCampaign.getTtc_type() == 1)
										if (clickHandler != null)
											clickHandler.preClick(mCampaign, 1);
								return;
							} else {

								if (ClickController.resolveTtcType(
										rewardConfig.getTtcType(), mCampaign) == 1)
									if (mCampaign.isPreClick())
										if (clickHandler != null)
											clickHandler.preClick(mCampaign, 1);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on many progress ticks but acts only once, because of impressionSent. It fires the
	 * impression URL, records the campaign id in CampaignDao on a background thread to keep
	 * database work off the UI thread, and registers the campaign as shown for the unit.
	 */
	private void reportImpression() {
		try {
			if (!impressionSent) {
				impressionSent = true;
				if (mCampaign != null && !TextUtils.isEmpty(mCampaign.getImpressionURL())) {
					impressionTracker.report(mCampaign.getImpressionURL());
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// A null campaign ends in the catch, which only logs.
							CampaignDao campaignDB = CampaignDao.getInstance(DatabaseHelper.getInstance(MVRewardVideoActivity.this));
							campaignDB.insert(mCampaign.getId());
						} catch (Exception e) {
							Logger.debug("MVRewardVideoActivity", "campain can't insert db");
						}

					}
				}).start();
				
				CampaignEx campaign = mCampaign;
				try {
					if (RewardVideoController.shownCampaignMap != null && campaign != null
							&& !TextUtils.isEmpty(mUnitId) && !TextUtils.isEmpty(campaign.getId())) {
						RewardVideoController.addShownCampaign(mUnitId, campaign.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The service view objects registered click event
	 */
	private void bindClickListeners() {
		try {
			// The sound toggle flips the icon state and the player's sound together, using the
			// icon state as the source of truth.
			soundSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						if (playerView != null) {
							if (soundSwitch.getStatus()) {
								soundSwitch.setSoundStatus(false);
								playerView.closeSound();
							} else {
								soundSwitch.setSoundStatus(true);
								playerView.openSound();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// Closing releases the player, sends the close callback and report through
			// finishReward, then finishes. onDestroy then skips finishReward because
			// finishCallbackDone is set.
			finishCloseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (playerView != null) {
						playerView.release();

					}
					finishReward();
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the video stops playing, the process of resources recovered
	 */
	@SuppressWarnings("deprecation")
	private void finishReward() {
		if (playerView != null) {
			playerView.release();

		}
		// A viewer who lost the reward draw but passed 80 percent gets onShowFail before
		// onAdClose.
		if (!rewardEligible && progressThresholdReached
				&& rewardListener != null) {
			rewardListener.onShowFail("mediaplayer cannot play");
		}

		// onAdClose reports success only when the draw succeeded and the 80 percent mark was
		// reached. For example, an eligible viewer who stops at 50 percent gets false.
		if (!rewardEligible || !progressThresholdReached) {
			callBackReward(false);
		} else {
			callBackReward(true);
		}

		// Send Report
		try {
			// The report prefers noticeUrl and falls back to clickUrl. Nothing is sent if both are
			// empty or the unit id is empty, or if onPlayProgress already started the report
			// thread.
			if (!endThreadStarted) {
				endThreadStarted = true;
				new Thread() {
					@Override
					public void run() {
						if (!(TextUtils.isEmpty(noticeUrl)) && !(TextUtils.isEmpty(mUnitId))) {
							VideoReport videoReport = new VideoReport(
									"2000020",
									CommonUtils.getNetworkType(MVRewardVideoActivity.this),
									playStatus, curPosition,
									videoLength, noticeUrl, bty);
							ReportUtil.reportVideo(MVRewardVideoActivity.this, VideoReport.serialize(videoReport), mUnitId);
						} else {
							if (!(TextUtils.isEmpty(clickUrl)) && !(TextUtils.isEmpty(mUnitId))) {
								VideoReport videoReport = new VideoReport(
										"2000020",
										CommonUtils.getNetworkType(MVRewardVideoActivity.this),
										playStatus, curPosition,
										videoLength, clickUrl, bty);
								ReportUtil.reportVideo(MVRewardVideoActivity.this, VideoReport.serialize(videoReport), mUnitId);
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		finishCallbackDone = true;
			
	}

	/**
	 * A rate of exactly 1.0 always passes. Any other rate is compared with a random float in [0,
	 * 1). For example, rate 0.3 passes on a draw of 0.25 and fails on 0.31. A null setting or an
	 * exception gives false.
	 */
	private boolean isRewardEligible() { 
		try {
			if (rewardConfig != null
					&& rewardConfig.getCallbackRate() == 1.0) {
				return true;
			} else if (rewardConfig != null
					&& rewardConfig.getCallbackRate() != 1.0) {
				float comingRate = (float) rewardConfig.getCallbackRate();
				float random = new Random().nextFloat();
				if (random <= comingRate) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * initialized player
	 * 
	 * @return whether the player accepted the video source
	 */
	private boolean initPlayer() {
		// Any missing piece returns false without touching the player.
		String url = null;
		boolean functionality = false;
		try {
			if (playerView == null) {
				Logger.info("MVRewardVideoActivity", "playerView is null");
				return functionality;
			}
			if (mCampaignDownLoadTask == null) {
				Logger.info("MVRewardVideoActivity", "==========mCampaignDownLoadTask is null");
				return functionality;
			}
			if (mCampaign == null) {
				Logger.info("MVRewardVideoActivity", "campaign is null");
				return functionality;
			}

			// status 5: the video has been downloaded completely
			if (mCampaignDownLoadTask.getDownloadStatus() != 5) {
				Logger.info("MVRewardVideoActivity", "尚未下载完成 直接拿网络地址");
				url = mCampaign.getVideoUrlEncode();
			} else {
				url = mCampaignDownLoadTask.getVideoPath();
				Logger.info("MVRewardVideoActivity", "已下载完成拿本地地址");
				if ((url == null || TextUtils.isEmpty(url.trim()) || "null".equals(url))
						|| !new File(url).exists()) {
					Logger.info("MVRewardVideoActivity", "下载完了 但是本地地址不存在 拿网络地址");
					url = mCampaign.getVideoUrlEncode();
				}
			}
			if (url == null || TextUtils.isEmpty(url.trim()) || "null".equals(url)) {
				Logger.info("MVRewardVideoActivity", "url is null");
				return functionality;
			}

			// Play Priority: local playback, remote stream
			functionality = playerView.initVFPData(url,
					mCampaign.getVideoUrlEncode(), this);
			if (functionality) {
				playerView.initBufferIngParam(getCacheTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return functionality;
	}

	/**
	 * The player is resumed only while the play page is visible. In portrait, the native end view
	 * has the system bars hidden again after returning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (playPageLayout.getVisibility() == View.VISIBLE
					&& playerView != null) {
				playerView.onResume();
			}
			if (!isScreenChange() && endPageView != null && endLayoutShown) {
				hideBottomUIMenu(endPageView);
			}

			Logger.info("MVRewardVideoActivity","onresume");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pausing the player stops playback while the activity is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (playerView != null) {
				playerView.onPause();
				Logger.info("MVRewardVideoActivity",
						"==onpause==");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * While the play page is visible, back returns false without calling super, so the default
	 * back handling never sees the key and the video cannot be skipped. On the end page, back
	 * first runs finishReward and then the default handling closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (playPageLayout.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishReward();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Start Video playback
	 */
	private void startPlayback() {
		// If initPlayer fails, this only logs and the activity stays open. On success, the task's
		// play-ended flag is cleared before playback resumes from savedPlayProgress.
		if (initPlayer()) {
			if (playerView == null || mCampaignDownLoadTask == null) {
				Logger.info("MVRewardVideoActivity", "播放失败");
				finish();
				return;
			}
			mCampaignDownLoadTask.setPlayEnded(false);
			playerView.playVideo(savedPlayProgress);
		} else {
			Logger.info("MVRewardVideoActivity", "player init failed");
		}

	}

	/**
	 * Releases the player and click handler. finishReward runs here only if no close path already
	 * ran it, so the listener still receives onAdClose when the activity is destroyed another way.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (playerView != null) {
				playerView.release();
			}
			if (clickHandler != null) {
				clickHandler.release();
			}
			if (!finishCallbackDone){
				finishReward();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Switches from the play page to the end page */
	private void showEndPage() {
		// readyToShowEnd is set first because layoutEndPage builds nothing without it. A loaded
		// web page replaces the play page together with the close control. Otherwise the native
		// layout is built.
		readyToShowEnd = true;
		try {
			if (!endPageReady) {
				playPageLayout.setVisibility(View.GONE);
				layoutEndPage();
				return;
			}
			playPageLayout.setVisibility(View.GONE);
			endWebView.setVisibility(View.VISIBLE);
			finishCloseLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** End page to find relevant control and defines playback type and style */
	private void layoutEndPage() {
		// A missing campaign or image URL finishes the activity instead. Portrait binds the "hor"
		// view and landscape binds the "land" view; the other one is hidden. A resource id of 0 is
		// treated as absent.
		endLayoutShown = true;
		if (readyToShowEnd) {
			if (mCampaign == null || TextUtils.isEmpty(mCampaign.getImageUrl())) {
				finish(); 
				return;
			}

			View lanView = null;
			int landId = ResourceUtils.getInstance(this).getId(
					"nativex_reward_end_land");
			if (landId != 0) {
				lanView = findViewById(landId);
			}
			View horView = null;
			int horId = ResourceUtils.getInstance(this).getId(
					"nativex_reward_end_hor");
			if (horId != 0) {
				horView = findViewById(horId);
			}
			if (!isScreenChange()) {
				if (lanView != null) {
					lanView.setVisibility(View.GONE);
				}
				if (horView != null) {
					bindEndView(false, horView);
				}
			} else {
				if (lanView != null) {
					bindEndView(true, lanView);
				}
				if (horView != null) {
					horView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Bind properties of view current inflater
	 * 
	 * @param landScape
	 * @param currentSelectView
	 */
	@SuppressWarnings("deprecation")
	private void bindEndView(final boolean landScape,
			View currentSelectView) {
		endPageView = currentSelectView;
		// A tap anywhere on the end view counts as an ad click through clickTracking.
		currentSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTracking();
			}
		});

		// Only the portrait end view hides the system bars here.
		if (!landScape) {
			hideBottomUIMenu(currentSelectView);
		}
		RelativeLayout.LayoutParams layoutParams = null;
		int rlHot = 0;
		// The hotspot is a 30 dp square in both orientations; only the view id differs.
		if (landScape) {
			layoutParams = new RelativeLayout.LayoutParams(
					ScreenUtils.dip2px(getApplicationContext(),
							30), ScreenUtils.dip2px(
							getApplicationContext(), 30));
			rlHot = ResourceUtils.getInstance(this)
					.getId("reward_activity_ad_end_land_des_rl_hot");
		} else {
			layoutParams = new RelativeLayout.LayoutParams(
					ScreenUtils.dip2px(getApplicationContext(),
							30), ScreenUtils.dip2px(
							getApplicationContext(), 30));

			rlHot = ResourceUtils.getInstance(this)
					.getId("reward_activity_ad_end_hor_des_rl_hot");
		}
		if (rlHot != 0) {
			endHotspotView = (ImageView) findViewById(rlHot);
		}
		if (endHotspotView != null) {
			endHotspotView.setLayoutParams(layoutParams);
		}
		RelativeLayout.LayoutParams rlImgLayoutParams = null;
		RelativeLayout.LayoutParams landShapeLayoutParams = null;
		int rlImg = 0;
		int landShape = 0;
		float bannerShapeWidth = 0.0F;
		float bannerShapeHight = 0.0F;
		if (landScape) {
			rlImg = ResourceUtils.getInstance(this)
					.getId("reward_activity_ad_end_land_img_rl_img");
			landShape = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_shape");
		} else {
			rlImg = ResourceUtils.getInstance(this)
					.getId("reward_activity_ad_end_hor_img_rl_img");
		}
		if (rlImg != 0) {
			endBannerImage = (ImageView) findViewById(rlImg);
		}
		if (landShape != 0) {
			landShapeImage = (ImageView) findViewById(landShape);
		}
  
		// banner images keep a 1200x627 aspect ratio
		float orginalW = 1200.0F;
		float orginalH = 627.0F;
		// Worked example for a 1080 px screen: the portrait banner is 1080 x (1080/1200*627) =
		// 1080 x 564.3. In landscape, the banner takes 3/5 of the width: 648 x 338.6.
		float width = ScreenUtils.getScreenWidth(this);
		float height = width / orginalW * orginalH;
		bannerShapeWidth = width / 5.0F * 3.0F;
		bannerShapeHight = (bannerShapeWidth / orginalW) * orginalH;

		float shapeWidth = 20.0F;
		// The 20 dp shape strip starts 20 dp before the banner's right edge, so in landscape it
		// overlaps that edge.
		float variantWidth = bannerShapeWidth
				- ScreenUtils.dip2px(
						getApplicationContext(),
						shapeWidth);
		if (landScape) {
			rlImgLayoutParams = new RelativeLayout.LayoutParams(
					(int) bannerShapeWidth, (int) bannerShapeHight);
			landShapeLayoutParams = new RelativeLayout.LayoutParams(
					ScreenUtils.dip2px(getApplicationContext(),
							20), RelativeLayout.LayoutParams.MATCH_PARENT);
			landShapeLayoutParams.leftMargin = (int) variantWidth;

		} else {
			rlImgLayoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
		}
		if (endBannerImage != null) {
			endBannerImage.setLayoutParams(rlImgLayoutParams);
		}
		if (landShapeLayoutParams != null && landShapeImage != null) {
			landShapeImage.setLayoutParams(landShapeLayoutParams);
		}
		ImageLoaderListener endBannerImageListener = new ImageLoaderListener() {
			@Override
			public void onSuccessLoad(Bitmap bitmap, String imageUrl) {
				// The banner bitmap is set only on a successful, non-null load. A failed load
				// leaves the view empty.
				if (bitmap != null) {
					if (endBannerImage != null) {
						endBannerImage.setImageBitmap(bitmap);
					}
				}
			}

			@Override
			public void onFailedLoad(String imageUrl, String failMsg) {
			}
		};
		ImageLoader.getInstance(this).load(mCampaign.getImageUrl(),
						endBannerImageListener);

		int descRlId = 0;

		if (landScape) {
			descRlId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl");
		}
		if (descRlId != 0) {
			endDescLayout = (RelativeLayout) findViewById(descRlId);
		}
		// The landscape description column takes the remaining 2/5 of the width (432 px on a 1080
		// px screen) and sits right of the shape strip when that id exists.
		float descWidth = width / 5.0F * 2.0F;
		RelativeLayout.LayoutParams descLayoutParams = null;
		if (!landScape) {
			descLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			descLayoutParams = new RelativeLayout.LayoutParams((int) descWidth,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			if (landShape != 0) {
				descLayoutParams.addRule(RelativeLayout.RIGHT_OF, landShape);
			}
		}
		if (endDescLayout != null) {
			endDescLayout.setLayoutParams(descLayoutParams);
		}

		// The close button is a 30 dp square aligned to the right, with 9 dp margins and 7 dp
		// padding. Tapping it sends the close callback and report, then finishes.
		int closeId = 0;
		int closeWidth = ScreenUtils.dip2px(getApplicationContext(), 30);
		int closeMargin = ScreenUtils.dip2px(getApplicationContext(), 9);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				closeWidth, closeWidth);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.setMargins(closeMargin, closeMargin, closeMargin,
				closeMargin);
		if (!landScape) {
			closeId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_colse");
		} else {
			closeId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_colse");
		}
		if (closeId != 0) {
			endCloseButton = (ImageView) findViewById(closeId);
		}
		if (endCloseButton != null) {
			int padding = ScreenUtils.dip2px(getApplicationContext(), 7);
			endCloseButton.setLayoutParams(closeLayoutParams);
			endCloseButton.setPadding(padding, padding, padding, padding);
			endCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishReward();
					finish();
				}
			});
		}

		int iconBgwidth = 0;
		int iconBgheight = 0;
		int iconBgId = 0;
		RelativeLayout.LayoutParams iconBgLayoutParams = null;
		// The icon background is 90 dp in portrait and 88 dp in landscape, centred horizontally.
		if (!landScape) {
			iconBgwidth = ScreenUtils.dip2px(getApplicationContext(),
					90);
			iconBgheight = iconBgwidth;
			iconBgLayoutParams = new RelativeLayout.LayoutParams(iconBgwidth,
					iconBgheight);
			iconBgLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 33);
			iconBgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iconBgId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_icon_bg");
		} else {
			iconBgwidth = ScreenUtils.dip2px(getApplicationContext(),
					88);
			iconBgheight = iconBgwidth;
			iconBgLayoutParams = new RelativeLayout.LayoutParams(iconBgwidth,
					iconBgheight);
			iconBgLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 28);
			iconBgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			iconBgId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_icon_bg");
		}
		if (iconBgId != 0) {
			endIconBgImage = (ImageView) findViewById(iconBgId);
		}

		endIconBgImage.setLayoutParams(iconBgLayoutParams);
		int iconWidth = 0;
		int iconHeight = 0;
		RelativeLayout.LayoutParams iconLayoutParams = null;
		int iconId = 0;
		// The icon is aligned to the top of its background with a further top margin, so it sits
		// inside the background square.
		if (!landScape) {
			iconWidth = ScreenUtils.dip2px(getApplicationContext(),
					56);
			iconHeight = iconWidth;
			iconLayoutParams = new RelativeLayout.LayoutParams(iconWidth,
					iconHeight);
			iconLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 18);
			iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, iconBgId);
			iconId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_icon");
		} else {
			iconWidth = ScreenUtils.dip2px(getApplicationContext(),
					57);
			iconHeight = iconWidth;
			iconLayoutParams = new RelativeLayout.LayoutParams(iconWidth,
					iconHeight);
			iconLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 16);
			iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			iconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, iconBgId);
			iconId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_icon");
		}
		if (iconId != 0) {
			endIconImage = (ImageView) findViewById(iconId);
		}

		if (endIconImage != null) {
			endIconImage.setLayoutParams(iconLayoutParams);
		}

		ImageLoaderListener endIconImageListener = new ImageLoaderListener() {
			@Override
			public void onSuccessLoad(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					if (endIconImage != null) {
						// The icon bitmap gets 8 dp rounded corners before it is shown.
						bitmap = BitmapUtils.toRoundCorner(bitmap,
								ScreenUtils.dip2px(getApplicationContext(), 8));
						endIconImage.setImageBitmap(bitmap);
					}
				}
			}

			@Override
			public void onFailedLoad(String imageUrl, String failMsg) {
			}
		};
		ImageLoader.getInstance(this).load(mCampaign.getIconUrl(),
						endIconImageListener);

		int titleId = 0;
		RelativeLayout.LayoutParams titleLayoutParams = null;
		int appTitleSize = 0;
		if (!landScape) {
			titleLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 18);
			titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleLayoutParams.addRule(RelativeLayout.BELOW, iconBgId);
			// The title size is converted from sp to px and applied with COMPLEX_UNIT_PX, so it is
			// scaled only once. A size of 0 keeps the layout's size.
			appTitleSize = ScreenUtils.sp2px(getApplicationContext(), 24);
			titleId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_title");
		} else {
			titleLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 15);
			titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleLayoutParams.addRule(RelativeLayout.BELOW, iconBgId);
			appTitleSize = ScreenUtils.sp2px(getApplicationContext(), 21);
			titleId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_title");
		}
		if (titleId != 0) {
			endTitleView = (TextView) findViewById(titleId);
		}
		if (null != mCampaign && endTitleView != null) {
			endTitleView.setLayoutParams(titleLayoutParams);
			if (appTitleSize != 0) {
				endTitleView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX, appTitleSize);
			}
			endTitleView.setText(mCampaign.getAppName());
		}

		// The star row is 20 dp high under the title. Its children are cleared before filling, so
		// rebuilding on rotation does not add a second set of stars.
		RelativeLayout.LayoutParams starLayoutParams = null;
		starLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(getApplicationContext(), 20));
		starLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 5);
		starLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		starLayoutParams.addRule(RelativeLayout.BELOW, titleId);
		int starId = 0;
		if (!landScape) {
			starId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_star");
		} else {
			starId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_star");
		}
		if (starId != 0) {
			starContainer = (LinearLayout) findViewById(starId);
		}

		if (null != mCampaign && starContainer != null) {
			starContainer.setLayoutParams(starLayoutParams);
			starContainer.removeAllViews();
			fillStarLevels(starContainer, mCampaign);
		}

		int desId = 0;
		RelativeLayout.LayoutParams descItemParams = null;
		float appDescSize = 0.0F;
		// The description sits below the stars with wider side margins in landscape. Its text size
		// is converted once from sp, like the title.
		if (!landScape) {
			descItemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			descItemParams.leftMargin = ScreenUtils.dip2px(getApplicationContext(),
					24);
			descItemParams.rightMargin = ScreenUtils.dip2px(getApplicationContext(),
					24);
			descItemParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 30);
			descItemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			descItemParams.addRule(RelativeLayout.BELOW, starId);
			appDescSize = ScreenUtils.sp2px(getApplicationContext(), 18);
			desId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_des");
		} else {
			descItemParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			descItemParams.leftMargin = ScreenUtils.dip2px(getApplicationContext(),
					30);
			descItemParams.rightMargin = ScreenUtils.dip2px(getApplicationContext(),
					30);
			descItemParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 12);
			descItemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			descItemParams.addRule(RelativeLayout.BELOW, starId);
			appDescSize = ScreenUtils.sp2px(getApplicationContext(), 15);
			desId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_des");
		}
		if (desId != 0) {
			endDescView = (TextView) findViewById(desId);
		}
		if (null != mCampaign && endDescView != null) {
			endDescView.setLayoutParams(descItemParams);
			if (appDescSize != 0.0F) {
				endDescView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX, appDescSize);
			}
			endDescView.setText(mCampaign.getAppDesc());
		}

		RelativeLayout.LayoutParams lineLayoutParams = null;
		int lineId = 0;
		// The 1 dp divider sits 60 dp below the description in portrait and 20 dp below it in
		// landscape.
		if (!landScape) {
			lineLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(
							getApplicationContext(), 1));
			lineLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 60);
			lineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineLayoutParams.addRule(RelativeLayout.BELOW, desId);
			lineId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_gray_line");
		} else {
			lineLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(
							getApplicationContext(), 1));
			lineLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 20);
			lineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineLayoutParams.addRule(RelativeLayout.BELOW, desId);
			lineId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_gray_line");
		}
		if (lineId != 0) {
			dividerLine = (LinearLayout) findViewById(lineId);
		}
		if (dividerLine != null) {
			dividerLine.setLayoutParams(lineLayoutParams);
		}

		RelativeLayout.LayoutParams ctaLayoutParams = null;
		int ctaId = 0;
		// The call-to-action button is 336 dp wide in portrait and 248 dp in landscape, below the
		// divider, and shows the campaign's ad call text.
		if (!landScape) {
			ctaLayoutParams = new RelativeLayout.LayoutParams(
					ScreenUtils.dip2px(getApplicationContext(), 336),
					ScreenUtils.dip2px(getApplicationContext(), 40));
			ctaLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 12);
			ctaLayoutParams.rightMargin = ScreenUtils
					.dip2px(getApplicationContext(), 12);
			ctaLayoutParams.leftMargin = ScreenUtils.dip2px(getApplicationContext(), 12);
			ctaLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ctaLayoutParams.addRule(RelativeLayout.BELOW, lineId);
			ctaId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_hor_des_rl_cta");
		} else {
			ctaLayoutParams = new RelativeLayout.LayoutParams(
					ScreenUtils.dip2px(getApplicationContext(), 248),
					ScreenUtils.dip2px(getApplicationContext(), 40));
			ctaLayoutParams.topMargin = ScreenUtils.dip2px(getApplicationContext(), 15);
			ctaLayoutParams.rightMargin = ScreenUtils
					.dip2px(getApplicationContext(), 15);
			ctaLayoutParams.leftMargin = ScreenUtils.dip2px(getApplicationContext(), 15);
			ctaLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ctaLayoutParams.addRule(RelativeLayout.BELOW, lineId);
			ctaId = ResourceUtils.getInstance(this).getId(
					"reward_activity_ad_end_land_des_rl_cta");
		}
		if (ctaId != 0) {
			ctaView = (TextView) findViewById(ctaId);
		}

		if (null != mCampaign && ctaView != null) {
			ctaView.setLayoutParams(ctaLayoutParams);
			ctaView.setText(mCampaign.getAdCall());
		}
		// The chosen view is made visible only after every child has been sized and filled.
		currentSelectView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds five stars. The rating is truncated to an int and raised to at least 4, so 4 or 5 stars
	 * are filled. For example, rating 3.2 fills 4, 4.9 fills 4, and 5.0 fills 5.
	 */
	private void fillStarLevels(LinearLayout container,
			Campaign campaign) {
		if (container != null && campaign != null) {

			float startLevel = campaign.getRating();
			int realStartLevel = (int) startLevel;
			if (realStartLevel <= 4) {
				realStartLevel = 4;
			}

			for (int i = 0; i < 5; i++) {
				StarLevelView cur = null;
				if (i >= realStartLevel) {
					cur = new StarLevelView(this);
					cur.setState(false);
				} else {
					cur = new StarLevelView(this);
					cur.setState(true);
				}
				container.addView(cur);
			}
		}
	}

	/**
	 * Reports the advertiser impression URLs bound to the given play second, once each
	 * 
	 * @param playedTime
	 */
	private void sendAdvImpression(int playedTime) { 
		// A URL fires only on a tick whose second equals its key exactly. Removing it through the
		// iterator prevents a resend, but a second that no tick lands on never fires.
		try {
			if(mCampaign != null && advImpMap != null && advImpMap.size() > 0){
				Iterator<Map.Entry<Integer, String>> iterator = advImpMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, String> indexEntry = iterator.next();
					Integer sec = indexEntry.getKey();
					String advImpMapUrl = indexEntry.getValue();
					if (playedTime == sec && impressionTracker != null
							&& !TextUtils.isEmpty(advImpMapUrl)) {
						impressionTracker.report(advImpMapUrl);
						iterator.remove();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the play as unfinished, switches to the end page and calls onShowFail once. It then
	 * stores an error report (noticeUrl preferred, otherwise clickUrl), drops the campaign from
	 * the controller, hands it to the cache and deletes the cached video row and file so the
	 * broken video is not used again.
	 */
	@Override
	public void onPlayError(String error) {
		try {
			playStatus = NOT_COMPLAY_FINISH;
			if (!rewardEligible) {
				playStatus = NOT_COMPLAY_FINISH_BUCKLE;
			}
			Logger.info("MVRewardVideoActivity", "mVideoListener.errorStr()");
			showEndPage();
			if (rewardListener != null && !errorReported) {
				rewardListener.onShowFail(error);
				errorReported = true;
			}
			
			// in the player play fail, report
			try {

				if (TextUtils.isEmpty(noticeUrl)) {
					if (!TextUtils.isEmpty(clickUrl)) {
						VideoReport videoReport = new VideoReport(
								"2000021", CommonUtils.getNetworkType(this),
								clickUrl, error);
						if (errorReporter != null) {
							errorReporter.insert(videoReport);
						}
					}

				} else {
					VideoReport videoReport = new VideoReport(
							"2000021", CommonUtils.getNetworkType(this),
							noticeUrl, error);
					if (errorReporter != null) {
						errorReporter.insert(videoReport);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			RewardVideoController.removeInvalidCampaign(mUnitId, mCampaign);
			if(mCampaignDownLoadTask != null){
				mCampaignDownLoadTask.setPlayed(true);
			}
			notifyCampaignCache();
			// After a failed playback, drop the cached video
			try {
				if (mCampaignDownLoadTask != null) {
					if (mCampaignDownLoadTask.getCampaign() != null){
						if(!TextUtils.isEmpty(mCampaignDownLoadTask.getCampaign().getVideoUrlEncode())){
							String url = mCampaignDownLoadTask.getCampaign().getVideoUrlEncode();
							VideoDao.getInstance(DatabaseHelper.getInstance(this)).deleteByUrl(url);
						}
					}
					if (!TextUtils.isEmpty(mCampaignDownLoadTask.getVideoPath())) {
						String playUrl = mCampaignDownLoadTask.getVideoPath();
						File playFile = new File(playUrl);
						if (playFile.exists()
								&& playFile.isFile()) {
							playFile.delete();
						}
					}
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(DownLoadManager.getInstance() != null){
				DownLoadManager.getInstance().setPlaying(false);
			}
			if(playerView != null){
				playerView.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Delivers the close result with the parsed reward. rewardItem is null when the reward JSON
	 * did not parse.
	 */
	public void callBackReward(boolean success) {
		try {
			if (rewardListener != null) {
				rewardListener.onAdClose(success, rewardItem);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPlaySetDataSourceError(String errorMsg) {

	}

	/**
	 * Handles the buffering timeout. It shows the close control so the viewer can leave, drops the
	 * campaign from the controller, clears the playing flag and marks the task's play as ended.
	 */
	@Override
	public void OnBufferingStar(String msg) { 
		try {

			Logger.info("MVRewardVideoActivity", "onBufferTimeOut:" + msg);
			finishCloseLayout.setVisibility(View.VISIBLE);
			RewardVideoController.removeInvalidCampaign(mUnitId, mCampaign);
			if(DownLoadManager.getInstance() != null){
				DownLoadManager.getInstance().setPlaying(false);
			}
			
			notifyCampaignCache();
			if (mCampaignDownLoadTask != null) {
				mCampaignDownLoadTask.setPlayEnded(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hides the close control again once buffering recovers.
	 */
	@Override
	public void OnBufferingEnd() {
		try {
			finishCloseLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the app setting's video cache time truncated to an int. It returns 0 when there is
	 * no app setting or the lookup throws.
	 */
	@SuppressWarnings("static-access")
	private static int getCacheTime() {
		int vcct = 0;
		try {
			RewardSettingManager.getInstance();
			RewardAppSetting currentConfig = RewardSettingManager.getAppSetting();
			if(currentConfig==null){
				RewardSettingManager.getInstance();
				RewardSettingManager.getDefaultAppSetting();
			}
			if (currentConfig != null) {
				vcct = (int) currentConfig.getVideoCacheTime();
			}
			Logger.info("MVRewardVideoActivity", "vcct:" + vcct);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vcct;
	}

	/**
	 * Hands the downloaded campaign of this unit to the campaign cache
	 */
	private void notifyCampaignCache() { 
		// The campaign comes from the download task, not from mCampaign. A missing task or cache
		// does nothing.
		try {
			if (CampaignCache.getInstance() != null) {
				if (mCampaignDownLoadTask != null) {
					CampaignEx campaign = mCampaignDownLoadTask
							.getCampaign();
					CampaignCache.getInstance().addCampaign(campaign, mUnitId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPlayStarted(int allTime) {

		try {
			Logger.info("MVRewardVideoActivity", "mVideoListener.onPlayStarted()");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the playing flag, marks the task finished and releases the player before switching to
	 * the end page.
	 */
	@Override
	public void onPlayCompleted() {
		try { 
			Logger.info("MVRewardVideoActivity", "onPlayCompleted");
			DownLoadManager.getInstance().setPlaying(false);
			if (mCampaignDownLoadTask != null) {
				mCampaignDownLoadTask.setPlayEnded(true);
				mCampaignDownLoadTask.finishPlay();
			}		
			if(playerView != null){
				playerView.release();
			}
			showEndPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main driver of playback reporting, called on every progress tick. It updates the countdown,
	 * sends the show callback and impressions once each, posts the reward at 80 percent, starts
	 * the final report at the unit's report percent and reveals the close control at watchMile.
	 */
	@Override
	public void onPlayProgress(int curPlayTime, int allDuration) {

		try {
			// Worked example: a duration of 30 at time 12 shows 18. A negative value leaves the
			// previous text.
			int timeCountDown = allDuration - curPlayTime;
			curPosition = curPlayTime;
			Logger.info("MVRewardVideoActivity", "curPlayPosition:" + curPlayTime
					+ "timeCountDown:" + timeCountDown + " allDuration:" + allDuration);
			// Send Report
			playStatus = NOT_COMPLAY_FINISH;
			if (!rewardEligible) {
				playStatus = NOT_COMPLAY_FINISH_BUCKLE;
			}

			if(allDuration != 0){
				countDownText.setVisibility(View.VISIBLE);
			}
			if(timeCountDown >=0){
				countDownText.setText(timeCountDown + "");
			}			

			if(mCampaignDownLoadTask != null){
				mCampaignDownLoadTask.setPlayed(true);
			}
			if(!startCallbackSent && rewardEligible && rewardListener != null){
				rewardListener.onAdShow();
				startCallbackSent = true;
			}
			// A TImp of 0 reports on the first tick. A positive TImp reports once the position
			// reaches it.
			if (mCampaign != null && mCampaign.getTImp() == 0) {
				reportImpression();
			}
			if (mCampaign != null && mCampaign.getTImp() > 0 && curPosition >= mCampaign.getTImp()) {
				reportImpression();
			}
			// The only-impression URL is sent once the unit's threshold is reached. The URL must
			// not already be in the controller's shared map, which records send times by URL. Only
			// a fresh, non-restored activity sends it, and only once.
			if(mCampaign != null && rewardConfig != null && rewardConfig.getOnlyImpressionTime() >= 0 && curPosition >= rewardConfig.getOnlyImpressionTime()){
				try{
					if(mCampaign != null && !TextUtils.isEmpty(mCampaign.getOnlyImpressionURL()) && RewardVideoController.onlyImpressionUrlMap != null
							&& !RewardVideoController.onlyImpressionUrlMap.containsKey(mCampaign.getOnlyImpressionURL()) && destroyStatus == 0
							&& !onlyImpressionSent){
						RewardVideoController.onlyImpressionUrlMap.put(mCampaign.getOnlyImpressionURL(), System.currentTimeMillis());
						impressionTracker.report(mCampaign.getOnlyImpressionURL());
						notifyCampaignCache();
						onlyImpressionSent = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			sendAdvImpression(curPosition);
			sendAdUrls();
			// Integer arithmetic: a duration of 30 gives 24, and a duration of 7 gives 560/100 =
			// 5.
			if(curPosition >= (80 * allDuration / 100)){ 
				progressThresholdReached = true; 
				if(!rewardEligible){
					playStatus = COMPLETED_FINISH_BUCKLE;
				}else{
					playStatus = COMPLETED_FINISH;
				}
				try{
					if (!rewardPosted) {
						rewardPosted = true;
						if(mCampaign != null){
							RewardRequest bt = new RewardRequest(this);
							final RequestParams params = new RequestParams();
							// The user id is encoded before it is sent. A failed request is stored
							// in PendingRequestDao as the full GET URL with the user id.
							params.add("user_id", EncodeUtils.encode(userId));
							params.add("cb_type", "1");
							params.add("reward_name", rewardItem.getName());
							params.add("reward_amount", "" + rewardItem.getAmount());
							params.add("unit_id", mUnitId);
							params.add("click_id", mCampaign.getRequestId());
							Logger.debug("MVRewardVideoActivity", "" + params.toQueryString());
							
							bt.get(mCampaign.getHost() + "/addReward?", params, new ResponseHandler() {

								@Override
								public void onSuccess(String response) {
									Logger.debug("MVRewardVideoActivity", "addReward Success");
								}

								@Override
								public void onFailed(String response) {
									Logger.debug("MVRewardVideoActivity", "addReward onFailed");
									PendingRequestDao.getInstance(DatabaseHelper.getInstance(MVRewardVideoActivity.this)).insert(new PendingRequest(mCampaign.getHost() + "/addReward?" + params.toQueryString(), "GET", null, userId));
								}
								
							});
							
						}
					} else {
						Logger.info("MVRewardVideoActivity", "之前已经通知server add info");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Uses integer arithmetic: a duration of 30 at 50 percent gives 15. endThreadStarted
			// is shared with finishReward, so only one report is sent, carrying playStatus and
			// curPosition as read when the thread runs.
			if(rewardConfig != null && curPosition >= (allDuration * rewardConfig.getReportPercent() / 100)){
				try{
					if (!endThreadStarted) {
						endThreadStarted = true;
						new Thread() {
							@Override
							public void run() {
								if (!(TextUtils.isEmpty(noticeUrl)) && !(TextUtils.isEmpty(mUnitId))) {
									VideoReport videoReport = new VideoReport(
											"2000020",
											CommonUtils.getNetworkType(MVRewardVideoActivity.this),
											playStatus, curPosition,
											videoLength, noticeUrl, bty);
									ReportUtil.reportVideo(MVRewardVideoActivity.this, VideoReport.serialize(videoReport), mUnitId);
								} else {
									if (!(TextUtils.isEmpty(clickUrl)) && !(TextUtils.isEmpty(mUnitId))) {
										VideoReport videoReport = new VideoReport(
												"2000020",
												CommonUtils.getNetworkType(MVRewardVideoActivity.this),
												playStatus, curPosition,
												videoLength, clickUrl, bty);
										ReportUtil.reportVideo(MVRewardVideoActivity.this, VideoReport.serialize(videoReport), mUnitId);
									}
								}
							}
						}.start();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Once the watch mile is reached, the user may close the video
			if(mCampaign != null && curPlayTime == watchMile){
				finishCloseLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On the first tick, fires every non-empty URL in the campaign's ad URL list, then sets the
	 * flag so the list is not sent again.
	 */
	private void sendAdUrls() {
		try {
			if(mCampaign != null && mCampaign.getAdUrlList() != null && mCampaign.getAdUrlList().size() > 0
					&& !adUrlsSent){
				for(String url: mCampaign.getAdUrlList()){
					if(impressionTracker != null && !TextUtils.isEmpty(url)){
						impressionTracker.report(url);
					}
				}
				adUrlsSent = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts to the UI thread through runOnUiThread, so the tracking listener can call it from any
	 * thread.
	 */
	public void showLoading() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Also posted to the UI thread. It hides the bar on both finished and failed redirections.
	 */
	public void hideLoading() {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles a click on the end page
	 */
	public void clickTracking() {
		// Does nothing without a campaign, a usable unit id or a click handler. The tracking
		// listener is installed before the click so the progress bar covers the redirection.
		// onAdClick reaches the listener only when the reward draw succeeded.
		try {
			if (mCampaign == null
					|| (mUnitId == null || TextUtils.isEmpty(mUnitId.trim()) || "null".equals(mUnitId))
					|| clickHandler == null) {
				return;
			} else {
				clickHandler
						.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {

							@Override
							public void onStartRedirection(Campaign ca,
									String url) {
								try {
									Logger.debug("MVRewardVideoActivity", "=====showloading");
									showLoading();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							

							@Override
							public void onShowLoading(Campaign ca) {

							}

							@Override
							public void onRedirectionFailed(Campaign ca,
									String url) {

								hideLoading();
							}

							@Override
							public boolean onInterceptDefaultLoadingDialog() {
								return false;
							}

							@Override
							public void onFinishRedirection(Campaign ca,
									String url) {
								try {
									hideLoading();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}


							@Override
							public void onDownloadStart(Campaign ca) {

							}

							@Override
							public void onDownloadProgress(int progress) {

							}

							@Override
							public void onDownloadFinish(Campaign ca) {

							}

							@Override
							public void onDismissLoading(Campaign ca) {

							}
						});
				clickHandler.click(mCampaign);
				// Camapign was clicked callback
				try {
					Logger.debug("MVRewardVideoActivity", "camapgin click");
					if (rewardEligible) {
						if (rewardListener != null
								&& !TextUtils.isEmpty(mUnitId)) {
							rewardListener.onAdClick(mUnitId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * API 19 and above hide navigation and status bars in sticky immersive mode. API 11 and below
	 * change nothing. Levels 12 to 18 pass View.GONE as the flag value.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void hideBottomUIMenu(View v) {

		if (Build.VERSION.SDK_INT <= 11 || Build.VERSION.SDK_INT >= 19) {
			if (Build.VERSION.SDK_INT >= 19) {
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		} else {
			v.setSystemUiVisibility(View.GONE);
		}
	}

}
