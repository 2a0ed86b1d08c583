package com.m360.mobile.design

/**
 * A color of the design system, as 0xAARRGGBB.
 */
data class M360Color(val argb: Long)

/**
 * All three are fully opaque: each alpha byte is FF.
 */
object Colors {
    val foregroundCritical = M360Color(0xFFC62828)
    val foregroundSuccess = M360Color(0xFF2E7D32)
    val foregroundWarning = M360Color(0xFFB26A00)
}
