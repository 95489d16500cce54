/*
 * An ImageView that shows a picture loaded from a URL through the injected ImageDownloader,
 * collecting its flow on the main dispatcher. Each setImageUrl call cancels the previous load,
 * clears the current picture and starts a new collection. Detaching from the window or calling
 * onViewRecycled cancels the load too, so a reused view is not overwritten by an older request. A
 * null result shows a fallback drawable.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Holds the single active load. It is null when nothing is running.
     */
    private var job: Job? = null
    private val imageDownloader: ImageDownloader = DIComponent.imageDownloader
    /**
     * The main dispatcher lets the collected bitmaps be set on the view directly.
     */
    private val coroutineScope = CoroutineScope(CoroutineDispatchers().main)

    init {
        // stop any pending download once the view leaves the window
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                cancelPendingJobs()
            }
        })
    }

    private fun cancelPendingJobs() {
        job?.cancel()
        job = null
    }

    /**
     * Lets a caller that reuses this view stop a pending load while the view is still attached.
     */
    fun onViewRecycled() {
        cancelPendingJobs()
    }

    fun setImageUrl(url: String) {
        cancelPendingJobs()
        // Clears the old picture first, so it doesn't show while the new URL loads.
        setImageDrawable(null)
        job = coroutineScope.launch {
            // Every emission is applied in order, so a flow that emits more than once replaces the
            // picture each time.
            imageDownloader.getImage(url).collect { bitmap ->
                if (bitmap != null) {
                    setImageBitmap(bitmap)
                } else {
                    // A null bitmap means no picture, so the fallback image is shown instead of
                    // leaving the view empty.
                    setImageResource(R.drawable.com_weldedor_drawable_baseline_image_not_supported)
                }
            }
        }
    }
}
