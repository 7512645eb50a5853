package com.eltenix.analytics.external

/**
 * Severity of an SDK log message; No silences it.
 */
enum class DTDLogLevel {
    No, Error, Warning, Info, Debug
}
