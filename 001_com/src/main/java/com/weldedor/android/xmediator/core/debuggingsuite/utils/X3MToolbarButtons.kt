/*
 * Adds a share button to a toolbar's buttons, using the SDK's share icon and label, with the
 * caller's action.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar

internal fun X3MToolbar.Buttons.addShareButton(action: () -> Unit) = button {
    icon = R.drawable.com_weldedor_drawable_baseline_share
    contentDescription = R.string.com_weldedor_string_share
    // this. selects the button's property; the bare name is the parameter.
    this.action = action
}
