/*
 * Checks MvWallHandler from end to end. The map from getWallProperties, with display options and a
 * load listener added, becomes the WallView's parameter bundle. load places one visible child in
 * the container even when called twice, startWall launches MVActivity with the unit id, and
 * release empties the container.
 */
package com.nativex.msdk.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.nativex.msdk.appwallex.expand.WallView;
import com.nativex.msdk.shell.MVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MvWallHandlerTest {

	@Test
	public void handlerBuildsTheWallViewLoadsItsEntryOnceStartsTheWallAndReleases() {
		Application app = RuntimeEnvironment.getApplication();
		Map<String, Object> params = MvWallHandler.getWallProperties("u1");
		// The default properties name the plugin and set layout type 3 for unit "u1".
		assertArrayEquals(new String[] { "MVWallPlugin" }, (String[]) params.get("plugin_name"));
		assertEquals(3, params.get("layout_type"));
		// These four entries test filtering: the zero color and the empty text are expected to be
		// left out of the bundle, while the 0 tab id is kept.
		params.put("wall_title_logo_id", 5);
		params.put("wall_status_color", 0);
		params.put("wall_current_tab_id", 0);
		params.put("wall_title_logo_text", "");
		LoadListener loadListener = new LoadListener() {
		};
		// The listener travels in the bundle as a Serializable and is expected back equal to the
		// one put in.
		params.put("appwall_view_load_result_listener", loadListener);
		FrameLayout container = new FrameLayout(app);
		MvWallHandler handler = new MvWallHandler(params, app, container);

		// The view is built from the handler's params, and a null second argument is accepted.
		View view = handler.getWallView(app, null);
		Bundle bundle = ((WallView) view).getParamsIntent();
		assertEquals("u1", bundle.getString("unit_id"));
		assertEquals(5, bundle.getInt("wall_title_logo_id"));
		assertFalse(bundle.containsKey("wall_status_color"));
		assertEquals(0, bundle.getInt("wall_current_tab_id", -1));
		assertFalse(bundle.containsKey("wall_title_logo_text"));
		assertEquals(loadListener, bundle.getSerializable("appwall_view_load_result_listener"));

		// Calling load twice must still leave exactly one child.
		handler.load();
		handler.load();
		assertEquals(1, container.getChildCount());
		assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());

		handler.startWall();
		// Robolectric records started activities instead of launching them, so the intent can be
		// inspected here.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MVActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("u1", started.getStringExtra("unit_id"));

		handler.release();
		assertEquals(0, container.getChildCount());
	}
}
