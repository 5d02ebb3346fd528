package com.qg.easyfloat.interfaces

/**
 * Stand-in for the EasyFloat library interface (not served): the touch-range listener of BaseSwitchView.
 */
interface OnTouchRangeListener
