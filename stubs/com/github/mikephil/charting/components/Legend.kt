/*
 * Stand-in for MPAndroidChart's legend, which no registry here serves. Only what MainActivity sets
 * is here; the stand-in chart draws no legend.
 */
package com.github.mikephil.charting.components

class Legend {
    var form = LegendForm.CIRCLE
    var verticalAlignment = LegendVerticalAlignment.CENTER

    enum class LegendForm { CIRCLE }

    enum class LegendVerticalAlignment { CENTER }
}
