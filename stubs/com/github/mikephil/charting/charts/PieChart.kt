/*
 * Stand-in for MPAndroidChart's pie chart, which no registry here serves. It draws each entry as a
 * slice of a ring, its sweep the entry's share of the sum of values, in the data set's colour of the
 * same index; colour 0 draws nothing.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData

class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var isRotationEnabled = true
    val legend = Legend()
    var data: PieData? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        val dataSet = data?.dataSet ?: return
        val total = dataSet.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        paint.strokeWidth = minOf(width, height) / 6f
        val radius = (minOf(width, height) - paint.strokeWidth) / 2f
        bounds.set(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
        var start = -90f
        dataSet.entries.forEachIndexed { index, entry ->
            val sweep = entry.value / total * 360f
            // Missing colours draw nothing here; MPAndroidChart cycles through its colour list
            // instead.
            val colour = dataSet.colors.getOrElse(index) { 0 }
            if (colour != 0) {
                paint.color = colour
                canvas.drawArc(bounds, start, sweep, false, paint)
            }
            start += sweep
        }
    }
}
