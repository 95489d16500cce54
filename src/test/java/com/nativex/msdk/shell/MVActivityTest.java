/*
 * Robolectric tests that start the shell activity with an intent carrying a unit id and check both
 * of its branches, which depend on the plugin load status of the SDK object the factory returns.
 * With the status reset to INITIAL, the activity loads the plugin and finishes without attaching
 * anything. With the plugin already loaded, it shows a wall fragment in the primary container.
 * That fragment receives a filtered copy of the intent extras and is swapped when a new intent
 * arrives, and a close broadcast is sent when the activity is destroyed.
 */
package com.nativex.msdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nativex.msdk.NativeXSDK;
import com.nativex.msdk.out.NativeXSDKFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MVActivityTest {

	/**
	 * Every test starts the activity with this intent; callers chain further extras onto the
	 * returned intent.
	 */
	private static Intent wall(String unitId) {
		return new Intent(RuntimeEnvironment.getApplication(), MVActivity.class).putExtra("unit_id", unitId);
	}

	@Test
	public void withTheSdkNotLoadedItLoadsThePluginAndFinishes() {
		// Writing the status field directly forces the not-loaded branch, whatever an earlier test
		// loaded.
		NativeXSDKFactory.getNativeXSDK().status = NativeXSDK.PLUGIN_LOAD_STATUS.INITIAL;
		MVActivity activity = Robolectric.buildActivity(MVActivity.class, wall("u1")).setup().get();

		assertTrue(activity.isFinishing());
		assertEquals(NativeXSDK.PLUGIN_LOAD_STATUS.COMPLETED, NativeXSDKFactory.getNativeXSDK().getStatus());
		// The container stays empty, so no fragment is attached on the path that finishes.
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.primary)).getChildCount());
	}

	@Test
	public void wallFragmentGetsFilteredArgumentsIsReplacedForANewUnitAndClosingIsBroadcast() {
		// Loading first makes the activity take the branch that builds the wall fragment.
		NativeXSDKFactory.getNativeXSDK().loadPlugin(RuntimeEnvironment.getApplication());
		// The assertions below expect the load id and the placement id to be dropped from the
		// fragment's arguments. The logo id, the colour string and the false boolean are kept.
		Intent first = wall("u1").putExtra("wall_title_logo_id", 5).putExtra("wall_load_id", 0)
				.putExtra("wall_facebook_placement_id", "").putExtra("wall_tab_selected_text_color", "#ffffff")
				.putExtra("cancel_admob_audo_download_image", false)
				.putExtra("wall_status_color", android.R.color.holo_red_dark);
		ActivityController<MVActivity> controller = Robolectric.buildActivity(MVActivity.class, first).setup();
		MVActivity activity = controller.get();

		ViewGroup container = activity.findViewById(android.R.id.primary);
		assertEquals(1, container.getChildCount());
		assertEquals("wall u1", ((TextView) container.getChildAt(0)).getText().toString());
		assertEquals(5, activity.fragment.getArguments().getInt("wall_title_logo_id"));
		assertFalse(activity.fragment.getArguments().containsKey("wall_load_id"));
		assertFalse(activity.fragment.getArguments().containsKey("wall_facebook_placement_id"));
		assertEquals("#ffffff", activity.fragment.getArguments().getString("wall_tab_selected_text_color"));
		assertTrue(activity.fragment.getArguments().containsKey("cancel_admob_audo_download_image"));
		// The status bar is compared with the resolved colour, so the extra is read as a colour
		// resource id.
		assertEquals(activity.getColor(android.R.color.holo_red_dark), activity.getWindow().getStatusBarColor());

		// After the new intent and a pause and resume, the container still holds one child, so the
		// fragment is replaced rather than stacked.
		controller.newIntent(wall("u2").putExtra("wall_title_logo_id", 7));
		controller.pause().resume();
		container = activity.findViewById(android.R.id.primary);
		assertEquals(1, container.getChildCount());
		assertEquals("wall u2", ((TextView) container.getChildAt(0)).getText().toString());
		assertEquals(7, activity.fragment.getArguments().getInt("wall_title_logo_id"));

		// The close action is built from the latest unit id, u2, and is the first broadcast
		// recorded.
		controller.pause().stop().destroy();
		Intent closed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.cyvivio.headsoccerlaliga_u2_close", closed.getAction());
	}
}
