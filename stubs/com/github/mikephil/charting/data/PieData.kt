/*
 * Stand-in for MPAndroidChart's pie data, which no registry here serves. Only what MainActivity
 * calls is here.
 */
package com.github.mikephil.charting.data

/**
 * Drops data; MPAndroidChart's entry keeps it.
 */
class PieEntry(val value: Float, data: Any?)

class PieDataSet(val entries: List<PieEntry>, label: String) {
    var sliceSpace = 0f
    var valueTextSize = 0f
    var colors: List<Int> = emptyList()
}

class PieData(val dataSet: PieDataSet)
