/*
 * Shows a temporary launcher button on the right edge of an activity's window and removes it by
 * itself after a timeout. showIn inflates the button, adds it to the window's root view and starts
 * runCloseTimeOut. After the delay, that coroutine slides the button off to the right and then
 * calls removeView. A click runs the caller's callback and removes the button at once. removeView
 * clears the flag in the companion object, which showIn checks first, so no new button is added
 * while an earlier one is still in place.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.drabenex.xmediator.core.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatingButton {
    /**
     * Coroutines launched here run on the main thread, so they can touch views and start animators
     * directly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    internal fun showIn(activity: Activity, onClick: () -> Unit) {
        // Activities whose class name is in the debugging suite's package never get the button.
        if (isADebuggingSuiteActivity(activity)) return
        if (isExecuting.get()) return

        isExecuting.set(true)

        // The root view of the content frame is the window's top-level view, so the button sits
        // above the activity's own layout.
        val view = activity.findViewById<ViewGroup>(android.R.id.content).rootView as ViewGroup
        // we inflate the button here, and then add it to the DecorView
        val floatingTab =
            LayoutInflater.from(activity)
                .inflate(R.layout.com_weldedor_layout_button_debugger_launch, view, false)
        floatingTab.setOnClickListener {
            onClick.invoke()
            // The button is removed right after the callback, and removeView also clears the
            // shared flag.
            removeView(view, floatingTab)
        }

        floatingTab.visibility = View.INVISIBLE

        val params =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // Centred vertically, pinned to the right edge.
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                // In a FrameLayout a top margin moves a vertically centred child down by its full
                // value: with a root height of 2000 px the button sits 500 px below the middle. If
                // the root has not been laid out yet, its height is 0 and so is the margin.
                topMargin = view.height / 4
            }

        view.addView(floatingTab, params)
        floatingTab.visibility = View.VISIBLE

        runCloseTimeOut(view, floatingTab)
    }

    private fun animate(
        floatingTab: View,
        activity: Activity,
        view: ViewGroup,
    ) {
        coroutineScope.launch {
            val translationXAnimation =
                ObjectAnimator.ofFloat(
                    floatingTab,
                    "translationX",
                    dpToPx(activity, 88),
                    0f,
                ).apply {
                    duration = ANIMATION_DURATION
                    interpolator = DecelerateInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            floatingTab.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            runCloseTimeOut(view, floatingTab)
                        }
                    })
                }

            translationXAnimation.start()
        }
    }

    private fun runCloseTimeOut(
        view: ViewGroup,
        floatingTab: View,
    ) {
        // The delay runs on the main dispatcher, so it suspends the coroutine without blocking the
        // UI thread.
        coroutineScope.launch {
            delay(CLOSE_WIDGET_TIMEOUT)
            // slide the button out to the right, then remove it
            val translationXAnimation =
                ObjectAnimator.ofFloat(floatingTab, "translationX", 0f, floatingTab.width.toFloat()).apply {
                    duration = ANIMATION_DURATION
                    interpolator = AccelerateInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Removal waits for the slide to end, so the button stays visible
                            // while it animates out.
                            removeView(view, floatingTab)
                        }
                    })
                }

            translationXAnimation.start()
        }
    }

    private fun removeView(
        view: ViewGroup,
        floatingTab: View,
    ) {
        view.removeView(floatingTab)
        // Clearing the flag lets the next showIn call add a new button.
        isExecuting.set(false)
    }

    private fun dpToPx(
        activity: Activity,
        dp: Int,
    ): Float = (dp * activity.resources.displayMetrics.density).roundToInt().toFloat()

    /**
     * Matches the activity's fully qualified class name against a package prefix, so subpackages
     * match too.
     */
    private fun isADebuggingSuiteActivity(activity: Activity): Boolean =
        activity.javaClass.name.startsWith("com.weldedor.android.xmediator.core.debuggingsuite")

    private companion object {
        @Deprecated("This is a temporary solution for removing the button for now")
        const val ANIMATION_DURATION = 300L

        @Deprecated("This is a temporary solution for removing the button for now")
        const val CLOSE_WIDGET_TIMEOUT = 5000L

        @Deprecated("This is a temporary solution for removing the button for now")
        val isExecuting = AtomicBoolean(false)
    }
}
