package com.eltenix.analytics.external.analytics

/**
 * Parameters of a progression start; the field b is the source.
 */
class DTDStartProgressionEventParameters {
    @JvmField
    var b: String? = null
}
