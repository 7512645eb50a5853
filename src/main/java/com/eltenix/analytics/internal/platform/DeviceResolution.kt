package com.eltenix.analytics.internal.platform

/**
 * screenInches is the diagonal; resolution is "WxH" with the larger side first.
 */
data class DeviceResolution(val ppi: Int, val screenInches: Double, val resolution: String)
