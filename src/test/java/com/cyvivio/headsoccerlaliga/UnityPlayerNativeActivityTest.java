/*
 * Checks under Robolectric that the launcher activity hosts the engine and resolves the app's
 * resources. After a full setup, the first child of the content frame must be a UnityPlayer, and
 * UnityPlayer.currentActivity must point back at this activity. The package name, the app_icon
 * drawable and the app_name string must also resolve.
 */
package com.cyvivio.headsoccerlaliga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {

	@Test
	public void launcherHostsTheEngineAndResolvesAppResources() {
		UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		View engine = content.getChildAt(0);
		assertTrue(engine instanceof UnityPlayer);
		assertSame(activity, UnityPlayer.currentActivity);

		assertEquals("com.cyvivio.headsoccerlaliga", activity.getPackageName());
		int icon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
		// getIdentifier returns 0 when no resource of that name and type exists, so a non-zero id
		// shows the drawable is packaged.
		assertNotEquals(0, icon);
		assertEquals("Head Soccer La Liga", activity.getString(R.string.app_name));
	}
}
