package com.eltenix.analytics.external.analytics

/**
 * How currency was accrued: earned in play or bought.
 */
enum class DTDAccrualType {
    Earned, Bought
}
