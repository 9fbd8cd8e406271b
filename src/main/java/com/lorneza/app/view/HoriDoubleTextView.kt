/*
 * Builds a horizontal row of two single-line text views, start then end, each taking its text,
 * appearance, pixel size and weight from this view's styled attributes during construction. Both
 * children have zero width, so the row's width is divided by their weights. Setters later change
 * either child's text, weight or appearance, and getters expose the children themselves.
 */
package com.lorneza.app.view

import android.content.Context
import android.support.annotation.StyleRes
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.lorneza.app.R

class HoriDoubleTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Built with this layout's attribute set and default style, so TextView attributes written on
     * this view in XML reach both children.
     */
    private val startText = TextView(context, attrs, defStyleAttr)
    private val endText = TextView(context, attrs, defStyleAttr)


    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.HoriDoubleTextView)
        setPadding(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt(), 0, 0)
        orientation = HORIZONTAL
        // Indices into R.styleable.HoriDoubleTextView: 4..7 describe the start text, 0..3 the end text
        val startTextContent = array.getString(4)
        val startAppearance = array.getResourceId(6, android.R.style.Widget_TextView)
        val startWeight = array.getFloat(7, 1f)
        // The default is 18sp in whole pixels; the size is in pixels either way, hence
        // COMPLEX_UNIT_PX below.
        val startText_size = array.getDimensionPixelSize(5, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f,
                resources.displayMetrics).toInt())
        // Example: start weight 1 and end weight 2 give the start text a third of the row's width.
        val params = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        params.weight = startWeight
        // The appearance goes first so that a text size inside it cannot overwrite the size read
        // from the attributes.
        startText.setTextAppearance(context, startAppearance)
        startText.setTextSize(TypedValue.COMPLEX_UNIT_PX, startText_size.toFloat())
        startText.text = startTextContent
        startText.setSingleLine(true)
        addView(startText, params)
        val endTextContent = array.getString(0)
        val endAppearance = array.getResourceId(2, android.R.style.Widget_TextView)
        val endWeight = array.getFloat(3, 1f)
        val endText_size = array.getDimensionPixelSize(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f,
                resources.displayMetrics).toInt())
        val params1 = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        params1.weight = endWeight
        endText.setTextAppearance(context, endAppearance)
        endText.setTextSize(TypedValue.COMPLEX_UNIT_PX, endText_size.toFloat())
        endText.text = endTextContent
        endText.setSingleLine(true)
        addView(endText, params1)

        array.recycle()
    }

    fun setStartText(text: CharSequence? = null) {
        startText.text = text
    }

    fun setEndText(text: CharSequence? = null) {
        endText.text = text
    }

    fun setStartTextWeight(weight: Float = 1f) {
        // The cast holds because both children were added with LinearLayout params; reassigning
        // them requests a new layout that uses the new weight.
        val params = startText.layoutParams as LayoutParams
        params.weight = weight
        startText.layoutParams = params
    }

    fun setEndTextWeight(weight: Float = 1f) {
        val params = endText.layoutParams as LayoutParams
        params.weight = weight
        endText.layoutParams = params
    }

    /**
     * No size is reapplied here, so an appearance that sets a text size replaces the size read
     * from the attributes.
     */
    fun setStartTextAppearance(@StyleRes res: Int = android.R.style.Widget_TextView) {
        startText.setTextAppearance(context, res)
    }

    fun setEndTextAppearance(@StyleRes res: Int = android.R.style.Widget_TextView) {
        endText.setTextAppearance(context, res)
    }

    fun getStartText(): TextView = startText

    fun getEndText(): TextView = endText
}
