/*
 * A horizontal, vertically centered toolbar view inflates its layout into itself, then applies a
 * title, an arrow navigation icon and a background color from XML attributes. Callers add action
 * buttons through a small builder. buttons() clears the container and runs the caller's block,
 * where each button() call appends a configured Button to a shared list. It then inflates one
 * ImageView per list entry. The title and navigation views are looked up on each access, so they
 * work only after the init block has inflated the layout.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

internal class X3MToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Looked up by id on every access rather than cached, so it finds a view only once the layout
     * has been inflated in init.
     */
    private val navigationButton: ImageView
        get() = findViewById(R.id.navigationButton)

    private val titleView: TextView
        get() = findViewById(R.id.title)

    /**
     * Filled by Buttons.button while the block passed to buttons runs, then read by that method to
     * create the views.
     */
    private val buttonsList = mutableListOf<Button>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Must run before readCustomAttributes, since setTitle and showNavigationAsArrow look up
        // child views inflated here.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)

        readCustomAttributes(attrs, defStyleRes)
    }

    private fun readCustomAttributes(attributes: AttributeSet?, defStyle: Int) {
        val styledAttributes = context.obtainStyledAttributes(
            attributes,
            R.styleable.X3MToolbar,
            defStyle,
            0
        )
        styledAttributes.getString(R.styleable.X3MToolbar_title)?.let {
            setTitle(it)
        }
        if (styledAttributes.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) {
            showNavigationAsArrow()
        }
        // A color of 0 is treated as not set, so the background is left unchanged.
        styledAttributes.getColor(R.styleable.X3MToolbar_color, 0).let {
            if (it != 0) {
                setBackgroundColor(it)
            }
        }
        // Returned to the system after all three attributes are read; the array must not be used
        // afterwards.
        styledAttributes.recycle()
    }

    fun buttons(buttons: Buttons.() -> Unit) {
        val buttonsContainer = findViewById<LinearLayout>(R.id.buttonsContainer)
        buttonsContainer.removeAllViews()
        buttons.invoke(Buttons())
        buttonsList.forEach { button ->
            val buttonLayout = LayoutInflater.from(context).inflate(R.layout.com_weldedor_layout_toolbar_button, buttonsContainer, false) as ImageView
            // Each property is applied only when non-null. A Button with nothing set becomes an
            // image view without id, icon or description whose click runs the empty default
            // action.
            button.id?.let { id -> buttonLayout.id = id }
            button.icon?.let { icon -> buttonLayout.setImageResource(icon) }
            button.contentDescription?.let { contentDescription -> buttonLayout.contentDescription = buttonLayout.context.getString(contentDescription) }
            buttonLayout.setOnClickListener {
                button.action.invoke()
            }
            // Inflated with attachToRoot false so the returned view is the button itself, which
            // the cast needs, and it is attached here instead.
            buttonsContainer.addView(buttonLayout)
        }
    }

    fun setNavigationAction(action: () -> Unit) {
        navigationButton.setOnClickListener {
            action.invoke()
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun showNavigationAsArrow() {
        navigationButton.apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.com_weldedor_drawable_baseline_arrow_back
                )
            )
            visibility = View.VISIBLE
        }
    }

    inner class Buttons {
        fun button(buttonBuilder: Button.() -> Unit) {
            buttonsList.add(Button().apply(buttonBuilder))
        }
    }

    inner class Button {
        var id: Int? = null
        var icon: Int? = null
        var contentDescription: Int? = null
        var action: () -> Unit = { }
    }
}
