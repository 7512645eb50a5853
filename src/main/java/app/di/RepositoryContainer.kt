package app.di

import app.android.AndroidApplicationModule
import app.android.AndroidDeviceInfo
import app.android.GoogleAdvertisingModule
import app.android.InstallReferrerRepository
import app.android.ModuleFactory

/**
 * Holds the SDK's modules. Each is built from its ModuleFactory provider on first request and
 * then kept, since the providers build a fresh module on every invoke.
 */
class RepositoryContainer(val context: Any) {
    private val applicationModule = lazy(ModuleFactory.AndroidApplicationProvider(this))
    private val deviceInfo = lazy(ModuleFactory.AndroidDeviceInfoProvider(this))
    private val advertisingModule = lazy(ModuleFactory.GoogleAdvertisingProvider(this))
    private val referrerRepository = lazy(ModuleFactory.InstallReferrerProvider(this))

    fun androidApplicationModule(): AndroidApplicationModule = applicationModule.value

    fun androidDeviceInfo(): AndroidDeviceInfo = deviceInfo.value

    fun googleAdvertisingModule(): GoogleAdvertisingModule = advertisingModule.value

    fun installReferrerRepository(): InstallReferrerRepository = referrerRepository.value
}
