package ads.identity

/**
 * Outcome of one advertising-ID lookup: the ID itself or the reason it is missing.
 */
sealed interface AdvertisingIdFetchResult

class AdvertisingIdInfo(val token: String?, val limitAdTrackingEnabled: Boolean) : AdvertisingIdFetchResult

object GooglePlayConnectionFailedResult : AdvertisingIdFetchResult

object CalledOnMainThreadResult : AdvertisingIdFetchResult

object GooglePlayNotInstalledResult : AdvertisingIdFetchResult

object GooglePlayRecoverableErrorResult : AdvertisingIdFetchResult

object AdvertisingIdLibraryNotFoundResult : AdvertisingIdFetchResult

object UnhandledExceptionResult : AdvertisingIdFetchResult
