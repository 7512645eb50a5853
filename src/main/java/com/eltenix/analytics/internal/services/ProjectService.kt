package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import device.info.DeviceInfoHolder

/**
 * Device data for targeting, read from the DeviceInfoHolder's lazily built values.
 */
internal class ProjectService(private val holder: DeviceInfoHolder) : IProjectService {
    override val deviceResolution: DeviceResolution
        get() = holder.deviceResolution.value as DeviceResolution

    override val deviceConstants: DeviceConstants
        get() = holder.deviceConstants.value as DeviceConstants

    // This app offers no opt-out of user tracking, so the user is always counted.
    override val isUserCounting: Boolean = true
}
