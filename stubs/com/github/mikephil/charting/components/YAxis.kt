// Stand-in for MPAndroidChart's chart components (axes, description, legend) as far as the app sets them.
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled = true
}

class XAxis : ComponentBase()

class Description : ComponentBase()

class Legend : ComponentBase()

class YAxis(val axisDependency: AxisDependency) : ComponentBase() {
    enum class AxisDependency { LEFT, RIGHT }

    /** NaN until set: the chart then takes the data's own minimum. */
    var axisMinimum = Float.NaN

    /** NaN until set: the chart then takes the data's own maximum. */
    var axisMaximum = Float.NaN
}
