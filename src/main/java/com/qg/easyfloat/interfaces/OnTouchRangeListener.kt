/* Stand-in for the EasyFloat library interface (com.github.princekin-f:EasyFloat): EasyFloat is not served.
   It sits in the SDK module, not in stubs, because it names the SDK's own BaseSwitchView. */
package com.qg.easyfloat.interfaces

import com.qg.easyfloat.widget.BaseSwitchView

/** Told whether a touch on a BaseSwitchView is inside its range, and when a touch ends inside it. */
interface OnTouchRangeListener {
    fun touchInRange(inRange: Boolean, view: BaseSwitchView)
    fun touchUpInRange()
}
