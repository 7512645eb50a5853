package com.eltenix.analytics.external.analytics

/**
 * Parameters of a progression finish; the field a is the successful-completion flag.
 */
class DTDFinishProgressionEventParameters {
    @JvmField
    var a: Boolean? = null

    var duration: Int? = null

    var spent: Map<String, Long>? = null

    fun setSuccessfulCompletion(successful: Boolean) {
        a = successful
    }
}
