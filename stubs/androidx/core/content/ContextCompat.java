/*
 * Stand-in for androidx.core's ContextCompat (an AAR, not on Maven Central), with only the
 * members the project calls. On the API levels this app runs on, the platform does the work.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}
}
