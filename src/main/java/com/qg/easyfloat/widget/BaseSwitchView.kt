/*
 * Declares an abstract RelativeLayout whose subclasses must handle a touch MotionEvent, optionally
 * reporting to an OnTouchRangeListener.
 */
package com.qg.easyfloat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

import com.qg.easyfloat.interfaces.OnTouchRangeListener

abstract class BaseSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The listener defaults to null, so callers may pass only the event.
     */
    abstract fun setTouchRangeListener(event: MotionEvent, rangeListener: OnTouchRangeListener? = null)
}
