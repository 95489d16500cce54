/*
 * Renders one row of the in-app network testing list as a horizontal, vertically centred layout.
 * The init block inflates the row layout into this view and stores a NetworkViewHolder in the tag.
 * Later calls read the row's child views from that tag. show binds a PartnerUI to the name, the
 * active label and the remote image. onViewRecycled passes recycling on to the image.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.PartnerUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

class NetworkItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the holder below can find them.
        inflate(context, R.layout.com_weldedor_in_app_network_testing_list_item, this)
        // This must follow the inflate, because the holder's findViewById calls fail with a
        // null-assertion error if the children are not yet attached.
        tag = NetworkViewHolder(this)
    }

    /**
     * Any later call that replaces the tag makes this cast throw.
     */
    private val viewHolder get() = tag as NetworkViewHolder

    fun onViewRecycled() {
        viewHolder.image.onViewRecycled()
    }

    fun show(network: PartnerUI) {
        viewHolder.name.text = network.name
        // The active label is shown only for the selected partner and hidden for every other row.
        viewHolder.isActive.isVisible = network.isSelected
        viewHolder.image.setNetworkImageUrlByName(network.name)
    }

    class NetworkViewHolder(val root: NetworkItemView) {
        /**
         * Each lookup is made once per row, so rebinding a recycled row reuses these references
         * without searching again.
         */
        val image = root.findViewById<RemoteImageView>(R.id.image)!!
        val name = root.findViewById<TextView>(R.id.name)!!
        val isActive = root.findViewById<View>(R.id.labelActive)!!
    }
}
