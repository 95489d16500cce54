package com.drabenex.xmediator.core.domain.waterfall.actions

import android.os.Handler
import android.os.Looper

import com.drabenex.xmediator.core.utils.logging.Category

const val AD_INSTANCE_UUID = "ad_instance_uuid"
const val AD_INSTANCE_IID = "ad_instance_iid"
const val AD_INSTANCE_PARTNER_NAME = "ad_instance_partner_name"

private val adapterLoaderCategory = Category("ADAPTER-LOADER")

private val Category.Companion.AdapterLoader: Category
    get() = adapterLoaderCategory

// Posts the block to the main looper
private fun runOnMainThread(block: () -> Unit) {
    // A new Handler is made per call. post always queues the block, so it runs later, even when
    // the caller is already on the main thread.
    Handler(Looper.getMainLooper()).post {
        block()
    }
}
