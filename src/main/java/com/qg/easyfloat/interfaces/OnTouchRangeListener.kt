/* Stand-in for the EasyFloat library (not served): the touch-range listener type BaseSwitchView names. */
package com.qg.easyfloat.interfaces

/**
 * It has no members, so any class can implement it without adding code.
 */
interface OnTouchRangeListener
