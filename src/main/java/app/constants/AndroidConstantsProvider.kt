package app.constants

/**
 * Source of the Android OS and build constants of the device-info module; kind is the index
 * the module factory gives it.
 */
class AndroidConstantsProvider(val kind: Int)
