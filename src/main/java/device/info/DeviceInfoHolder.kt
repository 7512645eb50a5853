package device.info

import app.di.RepositoryContainer

import n3.g_2

/**
 * Each field pairs this holder with the case index that selects which value its provider builds.
 */
internal class DeviceInfoHolder(val repositoryDI: RepositoryContainer) {
    val applicationData = g_2.b(DeviceInfoProvider(this, 1))
    val deviceConstants = g_2.b(DeviceInfoProvider(this, 2))

    val deviceResolution = g_2.b(DeviceInfoProvider(this, 3))

    val advertisingId = g_2.b(DeviceInfoProvider(this, 0))
}
