/*
 * Hosts an app wall fragment in a full-screen FrameLayout. Launch extras become a params map
 * (type, msg, unit_id) that WallService.getFragment turns into a fragment, and the optional
 * styling extras are copied into that fragment's arguments. If the plugin is not loaded yet, the
 * activity starts loading it and closes. onNewIntent only records a new unit id and its intent,
 * and onResumeFragments later rebuilds the container and swaps in a fresh fragment. Key events
 * pass through the fragment's blocking check, and onDestroy clears the image cache and broadcasts
 * a close action for the current unit.
 */
package com.nativex.msdk.shell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nativex.msdk.NativeXConstans;
import com.nativex.msdk.NativeXSDK;
import com.nativex.msdk.appwall.widget.BarTintHelper;
import com.nativex.msdk.appwall.service.WallService;
import com.nativex.msdk.base.image.cache.ImageCache;
import com.nativex.msdk.base.controller.SdkContext;
import com.nativex.msdk.base.fragment.BaseFragment;
import com.nativex.msdk.base.utils.LogUtil;
import com.nativex.msdk.config.system.NativeXSDKImpl;
import com.nativex.msdk.out.NativeXSDKFactory;

import java.util.HashMap;
import java.util.Map;

public class MVActivity extends FragmentActivity {
	/**
	 * Reset to false whenever onNewIntent switches the activity to a different unit id.
	 */
	public boolean mIsReport  = false;
	public static Object extra;
	/**
	 * Unit id of the wall now shown: taken from the launch intent, replaced by onNewIntent, and
	 * used in the rebuilt params and in the close broadcast action.
	 */
	private String unitId;
	private FrameLayout contentContainer;
	/**
	 * Map handed to WallService.getFragment; a new map is built for every fragment request.
	 */
	Map<String, Object> params;
	/**
	 * Current wall fragment; dispatchKeyEvent dereferences it, so it stays null until initWall
	 * succeeds.
	 */
	BaseFragment fragment;
	private NativeXSDKImpl nativeSdk;
	/**
	 * Intent saved by onNewIntent for onResumeFragments, because getIntent() keeps returning the
	 * launch intent.
	 */
	private Intent mIntent;
	/**
	 * Set by onNewIntent and cleared by onResumeFragments once it has handled the pending intent.
	 */
	private boolean shouldUpdate=false;
	BarTintHelper tintManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window flags must be added before the content is created, so this runs before
		// initWall calls super.onCreate.
		if (NativeXConstans.APPWALL_IS_SHOW_WHEN_SCREEN_LOCK) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		unitId = getIntent().getStringExtra("unit_id");
		// initWall calls super.onCreate itself, so onCreate does not call it.
		initWall(savedInstanceState, unitId);
	}

	public void initWall(Bundle savedInstanceState, String unitId) {

		String unitId2 = getIntent().getStringExtra("unit_id");
		// The type falls back to "wall" when the extra is absent, while msg stays null.
		String type = "wall";
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		String msg = null;
		if (getIntent().hasExtra("msg")) {
			msg = getIntent().getStringExtra("msg");
		}
		params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("msg", msg);
		params.put("unit_id", unitId2);
		try {
			// Restoring saved fragments can throw Fragment.InstantiationException; the activity
			// then asks to finish.
			super.onCreate(savedInstanceState);
		} catch (Fragment.InstantiationException e) {
			finish();
		}
		try {
			contentContainer = new FrameLayout(MVActivity.this);
			ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			contentContainer.setLayoutParams(lparams);
			// The container gets android.R.id.primary so that the transaction below, and the
			// replace in onResumeFragments, can target it.
			contentContainer.setId(android.R.id.primary);
			// Android requires requestWindowFeature to be called before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(contentContainer);
			// applyBarColors configures contentContainer, so it must run after the container
			// exists.
			applyBarColors(getIntent());
			nativeSdk = NativeXSDKFactory.getNativeXSDK();
			// Until the plugin status is COMPLETED, no fragment can be built, so loading is
			// started with the application context and the activity closes.
			if(nativeSdk.getStatus() != NativeXSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
				NativeXSDKFactory.getNativeXSDK().loadPlugin(getApplication());
				finish();
				return;
			}

			// A null fragment means nothing matched these params, and the activity closes.
			fragment = WallService.getFragment(params);
			if (fragment == null) {
				finish();
				return;
			}
			Bundle bundle = new Bundle();

			// Each optional extra is copied only when present. Resource ids, sizes and typefaces
			// are kept only if greater than 0, and strings only if non-empty, so a logo id of 0
			// leaves the key out while 5 is copied.
			if (getIntent().hasExtra("wall_title_background")) {
			Bitmap myLogoImage = getIntent().getParcelableExtra("wall_title_background");
				bundle.putParcelable("wall_title_background", myLogoImage);
			}
			if (getIntent().hasExtra("wall_title_logo")) {
			Bitmap myLogoImage = getIntent().getParcelableExtra("wall_title_logo");
				bundle.putParcelable("wall_title_logo", myLogoImage);
			}
			if (getIntent().hasExtra("wall_title_logo_id")) {
				int logoId = getIntent().getIntExtra("wall_title_logo_id", 0);
				if (logoId > 0)
					bundle.putInt("wall_title_logo_id", logoId);
			}
			if (getIntent().hasExtra("wall_title_background_id")) {
			int backgroundId = getIntent().getIntExtra("wall_title_background_id", 0);
			if (backgroundId > 0)
				bundle.putInt("wall_title_background_id", backgroundId);
			}
			if (getIntent().hasExtra("wall_main_background_id")) {
			int mainBackgroundId = getIntent().getIntExtra("wall_main_background_id", 0);
			if (mainBackgroundId > 0)
				bundle.putInt("wall_main_background_id", mainBackgroundId);
			}
			if (getIntent().hasExtra("wall_tab_background_id")) {
			int tabBackgroundId = getIntent().getIntExtra("wall_tab_background_id", 0);
			if (tabBackgroundId > 0)
				bundle.putInt("wall_tab_background_id", tabBackgroundId);
			}
			if (getIntent().hasExtra("wall_tab_line_background_id")) {
			int tabBackgroundLineId = getIntent().getIntExtra("wall_tab_line_background_id", 0);
			if (tabBackgroundLineId > 0)
				bundle.putInt("wall_tab_line_background_id", tabBackgroundLineId);
			}
			if (getIntent().hasExtra("wall_button_background_id")) {
			int buttonBackgroundId = getIntent().getIntExtra("wall_button_background_id", 0);
			if (buttonBackgroundId > 0)
				bundle.putInt("wall_button_background_id", buttonBackgroundId);
			}
			if (getIntent().hasExtra("wall_load_id")) {
				int loadId = getIntent().getIntExtra("wall_load_id", 0);
				if (loadId > 0)
					bundle.putInt("wall_load_id", loadId);
			}

			// A packed ARGB colour with the top alpha bit set, such as 0xFF336699, is negative as
			// an int and does not pass this check.
			if (getIntent().hasExtra("wall_title_background_color")) {
			int titleBackgroundColor = getIntent().getIntExtra("wall_title_background_color", 0);
				if (titleBackgroundColor > 0)
					bundle.putInt("wall_title_background_color", titleBackgroundColor);
			}

			if (getIntent().hasExtra("wall_facebook_placement_id")) {
			String placementId = getIntent().getStringExtra("wall_facebook_placement_id");
				if (!TextUtils.isEmpty(placementId))
					bundle.putString("wall_facebook_placement_id", placementId);
			}

			if (getIntent().hasExtra("wall_tab_selected_text_color")) {
			String wall_tab_selected_text_color = getIntent().getStringExtra("wall_tab_selected_text_color");
				if (!TextUtils.isEmpty(wall_tab_selected_text_color))
					bundle.putString("wall_tab_selected_text_color", wall_tab_selected_text_color);
			}

			if (getIntent().hasExtra("wall_tab_unselected_text_color")) {
				String wall_tab_unselected_text_color = getIntent().getStringExtra("wall_tab_unselected_text_color");
				if (!TextUtils.isEmpty(wall_tab_unselected_text_color))
					bundle.putString("wall_tab_unselected_text_color", wall_tab_unselected_text_color);
			}

			if (getIntent().hasExtra("wall_title_logo_text")) {
				String myLogoText = getIntent().getStringExtra("wall_title_logo_text");
				if (!TextUtils.isEmpty(myLogoText))
					bundle.putCharSequence("wall_title_logo_text", myLogoText);
			}

			if (getIntent().hasExtra("wall_title_logo_text_color")) {
				int myLogoTextColor = getIntent().getIntExtra("wall_title_logo_text_color", 0);
				if (myLogoTextColor > 0)
					bundle.putInt("wall_title_logo_text_color", myLogoTextColor);
			}

			if (getIntent().hasExtra("wall_title_logo_text_size")) {
				int myLogoTextSize = getIntent().getIntExtra("wall_title_logo_text_size", 0);
				if (myLogoTextSize > 0)
					bundle.putInt("wall_title_logo_text_size", myLogoTextSize);
			}

			if (getIntent().hasExtra("wall_title_logo_text_typeface")) {
				int myLogoTextTypeface = getIntent().getIntExtra("wall_title_logo_text_typeface", 0);
				if (myLogoTextTypeface > 0)
					bundle.putInt("wall_title_logo_text_typeface", myLogoTextTypeface);
			}

			// Unlike the int extras, this boolean is copied whenever it is present, including a
			// false value.
			if(getIntent().hasExtra("cancel_admob_audo_download_image")) {
				bundle.putBoolean("cancel_admob_audo_download_image",getIntent().getBooleanExtra("cancel_admob_audo_download_image", false));
			}

			if (getIntent().hasExtra("wall_current_tab_id")) {
				int wall_current_tab_id = getIntent().getIntExtra("wall_current_tab_id", 0);
				if(wall_current_tab_id > 0) {
					bundle.putInt("wall_current_tab_id", wall_current_tab_id);
				}
			}

			// Arguments have to be set before the fragment is committed and attached.
			fragment.setArguments(bundle);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// On first creation the fragment is added; onResumeFragments uses replace to swap it
			// out.
			ft.add(android.R.id.primary, fragment);
			ft.commit();

		} catch (Exception e) {
			// Any failure while building the UI is only logged.
			LogUtil.logException("MVActivity", "", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Applies the intent that onNewIntent recorded. The fragment transaction is committed here,
	 * after the fragments have resumed, rather than in onNewIntent, so that it is not committed
	 * while the state is saved.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (shouldUpdate) {
			Intent intent = mIntent;
			if (intent != null) {
				String type = "wall";
				if (intent.hasExtra("type")) {
					type = intent.getStringExtra("type");
				}
				String msg = null;
				if (intent.hasExtra("msg")) {
					msg = intent.getStringExtra("msg");
				}
				params = new HashMap<String, Object>();
				params.put("type", type);
				params.put("msg", msg);
				// this.unitId already holds the new id, because onNewIntent updated it.
				params.put("unit_id", unitId);
				try {
					nativeSdk = NativeXSDKFactory.getNativeXSDK();
					if(nativeSdk.getStatus() != NativeXSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
						NativeXSDKFactory.getNativeXSDK().loadPlugin(getApplication());
						finish();
					}
					BaseFragment newFragment = WallService.getFragment(params);
					// When no fragment is returned, the current wall and container stay in place.
					if (newFragment != null) {
						fragment = newFragment;
						contentContainer = new FrameLayout(MVActivity.this);
						ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						contentContainer.setLayoutParams(lparams);
						contentContainer.setId(android.R.id.primary);
						// A fresh container replaces the content view and takes the same id, so
						// the replace below still finds its target.
						setContentView(contentContainer);
						applyBarColors(mIntent);
						Bundle bundle = new Bundle();

						// The copy rules match initWall; this list has no placement id, tab text
						// colours or image download flag.
						if (intent.hasExtra("wall_title_background")) {
							Bitmap myLogoImage = intent.getParcelableExtra("wall_title_background");
							bundle.putParcelable("wall_title_background", myLogoImage);
						}
						if (intent.hasExtra("wall_title_logo")) {
							Bitmap myLogoImage = intent.getParcelableExtra("wall_title_logo");
							bundle.putParcelable("wall_title_logo", myLogoImage);
						}
						if (intent.hasExtra("wall_title_logo_id")) {
							int logoId = intent.getIntExtra("wall_title_logo_id", 0);
							if (logoId > 0)
								bundle.putInt("wall_title_logo_id", logoId);
						}
						if (intent.hasExtra("wall_title_background_id")) {
							int backgroundId = intent.getIntExtra("wall_title_background_id", 0);
							if (backgroundId > 0)
							bundle.putInt("wall_title_background_id", backgroundId);
						}
						if (intent.hasExtra("wall_main_background_id")) {
							int mainBackgroundId = intent.getIntExtra("wall_main_background_id", 0);
							if (mainBackgroundId > 0)
							bundle.putInt("wall_main_background_id", mainBackgroundId);
						}
						if (intent.hasExtra("wall_tab_background_id")) {
							int tabBackgroundId = intent.getIntExtra("wall_tab_background_id", 0);
							if (tabBackgroundId > 0)
							bundle.putInt("wall_tab_background_id", tabBackgroundId);
						}
						if (intent.hasExtra("wall_tab_line_background_id")) {
							int tabBackgroundLineId = intent.getIntExtra("wall_tab_line_background_id", 0);
							if (tabBackgroundLineId > 0)
							bundle.putInt("wall_tab_line_background_id", tabBackgroundLineId);
						}
						if (intent.hasExtra("wall_button_background_id")) {
							int buttonBackgroundId = intent.getIntExtra("wall_button_background_id", 0);
							if (buttonBackgroundId > 0)
							bundle.putInt("wall_button_background_id", buttonBackgroundId);
						}
						if (intent.hasExtra("wall_load_id")) {
							int loadId = intent.getIntExtra("wall_load_id", 0);
							if (loadId > 0)
								bundle.putInt("wall_load_id", loadId);
						}

						if (intent.hasExtra("wall_title_background_color")) {
							int titleBackgroundColor = intent.getIntExtra("wall_title_background_color", 0);
							if (titleBackgroundColor > 0)
								bundle.putInt("wall_title_background_color", titleBackgroundColor);
						}

						if (intent.hasExtra("wall_title_logo_text")) {
							String myLogoText = intent.getStringExtra("wall_title_logo_text");
							if(!TextUtils.isEmpty(myLogoText))
								bundle.putCharSequence("wall_title_logo_text", myLogoText);
						}

						if (intent.hasExtra("wall_title_logo_text_color")) {
							int myLogoTextColor = intent.getIntExtra("wall_title_logo_text_color", 0);
							if (myLogoTextColor > 0)
								bundle.putInt("wall_title_logo_text_color", myLogoTextColor);
						}

						if (intent.hasExtra("wall_title_logo_text_size")) {
							int myLogoTextSize = intent.getIntExtra("wall_title_logo_text_size", 0);
							if (myLogoTextSize > 0)
								bundle.putInt("wall_title_logo_text_size", myLogoTextSize);
						}

						if (intent.hasExtra("wall_title_logo_text_typeface")) {
							int myLogoTextTypeface = intent.getIntExtra("wall_title_logo_text_typeface", 0);
							if (myLogoTextTypeface > 0)
								bundle.putInt("wall_title_logo_text_typeface", myLogoTextTypeface);
						}

						if (intent.hasExtra("wall_current_tab_id")) {
							int wall_current_tab_id = intent.getIntExtra("wall_current_tab_id", 0);
							if(wall_current_tab_id > 0) {
								bundle.putInt("wall_current_tab_id", wall_current_tab_id);
							}
						}
						fragment.setArguments(bundle);

						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						// replace removes the previous wall fragment from the container before
						// adding the new one.
						ft.replace(android.R.id.primary, fragment);
						ft.commit();

					}
				} catch (Exception e) {
					LogUtil.logException("MVActivity", "", e);
				}
			}
			// The flag is cleared even after a null intent or an exception, so a failed update is
			// not retried on a later resume.
			shouldUpdate = false;
		}
	}

	/**
	 * Only a non-empty unit id that differs from the current one triggers a rebuild: with "A"
	 * showing, "A" again is ignored and "B" schedules an update. setIntent is not called, so the
	 * intent is kept in mIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (null != intent) {
			String unitId = intent.getStringExtra("unit_id");
			if(!TextUtils.isEmpty(unitId) && !unitId.equals(this.unitId)){
				shouldUpdate = true;
				mIsReport = false;
				mIntent = intent;
				this.unitId = unitId;
			}
		}
	}

	/**
	 * Tints the system bars on API 19 (KitKat) and above. A null intent falls back to the launch
	 * intent. The extras hold colour resource ids, not colour values, and getColor resolves them,
	 * throwing for an unknown id; the exception is caught by the caller's try block.
	 */
	private void applyBarColors(Intent intent) {
		Intent aint = intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Fitting system windows pads the content so that it sits clear of the tinted status
			// and navigation bars.
			contentContainer.setFitsSystemWindows(true);
			contentContainer.setClipToPadding(true);
			if(null == intent){
				aint = getIntent();
			}
			if (aint != null) {
				tintManager = new BarTintHelper(this);
				if (aint.hasExtra("wall_status_color")) {
					int statusColor = aint.getIntExtra("wall_status_color", 0);
					int color = getResources().getColor(statusColor);
					tintManager.setStatusBarColor(color);
					tintManager.enableStatusBarTint();
				}
				if (aint.hasExtra("wall_navigation_color")) {
					int navigationColor = aint.getIntExtra("wall_navigation_color", 0);
					int color = getResources().getColor(navigationColor);
					tintManager.setNavigationBarColor(color);
					tintManager.enableNavigationBarTint();
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// key events are consumed while the wall fragment blocks them
			if (!fragment.isKeyEventBlocked()) {
				return super.dispatchKeyEvent(event);
			} else {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onDestroy() {

		try {
			// The cleanup runs before super.onDestroy. The action has the form
			// "<package>_<unitId>_close", for example "pkg_42_close", so a listener can tell which
			// unit's wall closed.
			ImageCache.getInstance(this).clear();
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(SdkContext.getInstance().getPackageName() + "_" + unitId + "_close");
			sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			LogUtil.log("M_SDK", "AppWall imageCache clear fail");
		}
		super.onDestroy();
	}
}
