// Small working replacement for BubblePageIndicator (com.shuhart.bubblepagerindicator): draws one
// dot per page of the ViewPager it is set on, the current page's dot filled darker. It draws every
// page's dot, so the surface and rising counts of the real view's sliding bubbles change nothing.
package com.shuhart.bubblepagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class BubblePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val radius = 4 * resources.displayMetrics.density
    private val gap = 2 * radius
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private var viewPager: ViewPager? = null
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = invalidate()
    }

    fun setViewPager(pager: ViewPager) {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = pager
        pager.addOnPageChangeListener(pageListener)
        requestLayout()
        invalidate()
    }

    fun setOnSurfaceCount(count: Int) {}

    fun setRisingCount(count: Int) {}

    private val count get() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + paddingRight + (count * 2 * radius + maxOf(count - 1, 0) * gap).toInt()
        val height = paddingTop + paddingBottom + (2 * radius).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = count
        val current = viewPager?.currentItem ?: 0
        val rowWidth = n * 2 * radius + maxOf(n - 1, 0) * gap
        var x = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2 + radius
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (page in 0 until n) {
            canvas.drawCircle(x, y, radius, if (page == current) fillPaint else pagePaint)
            x += 2 * radius + gap
        }
    }
}
