package app.udid

/**
 * Source of the SDK's UDID for the device-info module; kind is the index the module factory
 * gives it.
 */
class UdidProvider(val kind: Int)
