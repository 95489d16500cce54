/*
 * Adapts a list of PartnerUI entries to a ListView, binding each row through NetworkItemView. The
 * list is held privately and is replaced as a whole by submitList, which also tells the list to
 * redraw. Row clicks are reported by position through onItemClickListener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.PartnerUI

class NetworksListAdapter : BaseAdapter() {

    var onItemClickListener: ((Int) -> Unit)? = null
    private val networks = mutableListOf<PartnerUI>()

    override fun getCount(): Int = networks.size

    override fun getItem(position: Int): PartnerUI = networks[position]

    /**
     * Ids come from the partner name's hash, so two names with the same hash share an id.
     */
    override fun getItemId(position: Int): Long = networks[position].name.hashCode().toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is, so the layout's root element must be a
        // NetworkItemView or this cast throws.
        val view = (convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.com_weldedor_list_item_in_app_network, parent, false)) as NetworkItemView

        view.show(getItem(position))
        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it had before.
        view.setOnClickListener { onItemClickListener?.invoke(position) }

        return view
    }

    /**
     * This clears and refills the backing list in place before notifying, so the list never holds
     * stale and new entries together.
     */
    internal fun submitList(list: List<PartnerUI>) {
        networks.clear()
        networks.addAll(list)
        notifyDataSetChanged()
    }
}
