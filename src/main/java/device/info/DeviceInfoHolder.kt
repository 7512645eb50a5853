/*
 * Holds four lazily computed device and app values, each backed by a DeviceInfoProvider branch
 * selected by its index.
 */
package device.info

import app.di.RepositoryContainer

internal class DeviceInfoHolder(val repositoryDI: RepositoryContainer) {
    val applicationData = lazy(DeviceInfoProvider(this, 1))
    val deviceConstants = lazy(DeviceInfoProvider(this, 2))

    val deviceResolution = lazy(DeviceInfoProvider(this, 3))

    val advertisingId = lazy(DeviceInfoProvider(this, 0))
}
