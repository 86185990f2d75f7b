/*
 * Draws page dots in a custom View. Callers set pagesNumber and call selectPage, and both
 * invalidate so that onDraw repaints. Sizes are kept in dp and converted to pixels with the
 * display density at draw time.
 */
package com.starmicronics.mcprintutility.fragment.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of pagesNumber dots, centred, with the selected page's dot drawn dark.
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var pagesNumber = 0
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Not checked against pagesNumber; a value outside 0 until pagesNumber leaves every dot light.
     */
    private var selectedPage = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Read once, when the view is constructed.
     */
    private val density = resources.displayMetrics.density

    fun selectPage(position: Int) {
        selectedPage = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = DOT_RADIUS_DP * density
        val spacing = DOT_SPACING_DP * density
        // Dot centres are spacing apart, the whole row centred in the view.
        val startX = (width - (pagesNumber - 1) * spacing) / 2f
        val centerY = height / 2f
        // Example: 3 pages at density 2 give a spacing of 32 px; in a 200 px wide view startX =
        // (200 - 64) / 2 = 68, so the centres fall at 68, 100 and 132. With 0 pages nothing is
        // drawn.
        for (i in 0 until pagesNumber) {
            paint.color = if (i == selectedPage) SELECTED_COLOR else UNSELECTED_COLOR
            canvas.drawCircle(startX + i * spacing, centerY, radius, paint)
        }
    }

    companion object {
        private const val DOT_RADIUS_DP = 4f
        private const val DOT_SPACING_DP = 16f
        private val SELECTED_COLOR = Color.DKGRAY
        private val UNSELECTED_COLOR = Color.LTGRAY
    }
}
