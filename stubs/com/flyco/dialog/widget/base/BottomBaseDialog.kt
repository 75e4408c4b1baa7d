// Stand-in for FlycoDialog's BottomBaseDialog: a BaseDialog at the bottom of the screen, full width.
package com.flyco.dialog.widget.base

import android.content.Context
import android.view.Gravity

abstract class BottomBaseDialog<T>(context: Context) : BaseDialog<T>(context) {
    init {
        widthScale(1f)
        gravity = Gravity.BOTTOM
    }
}
