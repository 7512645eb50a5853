package app.services

/**
 * Holds the bound install-referrer service of an InstallReferrerRepository once it is connected.
 */
class ServiceHolder
