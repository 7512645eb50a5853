/*
 * Builds one set of services per initialize. Kotlin initialises the properties top to bottom, and
 * each service receives this factory while it is still being built. A service constructor that
 * reads a property declared below it would therefore see null. deviceId is resolved first, from
 * shared preferences. abTestManager is filled in by initialize only after construction.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import app.abtest.AbTestManager
import com.eltenix.analytics.internal.services.AbTestConfigService
import com.eltenix.analytics.internal.services.IAbTestConfigService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.services.UserService
import com.eltenix.analytics.internal.services.abtests.AbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IAbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IInvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.ISuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.ITaskService
import com.eltenix.analytics.internal.services.abtests.IUserConfigService
import com.eltenix.analytics.internal.services.abtests.InvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.SuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.TaskService
import com.eltenix.analytics.internal.services.abtests.UserConfigService
import device.info.DeviceInfoHolder
import java.util.UUID

/**
 * Builds the SDK's services once, for one initialised app key; each service gets this factory.
 */
class ServicesFactory internal constructor(
    val context: Context,
    val appKey: String,
    val baseUrl: String?,
    deviceInfo: DeviceInfoHolder
) {
    /**
     * This install's device id: a random UUID made on first use and kept in preferences.
     */
    val deviceId: String = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).let { prefs ->
        prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            // apply writes asynchronously; the generated id is used at once, and later factories
            // read it back from preferences.
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    }

    /**
     * It is null until initialize assigns it; levelUp skips the audience update while it is null.
     */
    var abTestManager: AbTestManager? = null

    /**
     * reportService is built before the other services, and initialize hands it to the
     * EventController.
     */
    val reportService: ReportService = ReportService(this)
    val userService: UserService = UserService(this)
    /**
     * This is the only service that takes deviceInfo.
     */
    val projectService: IProjectService = ProjectService(deviceInfo)
    val peopleService: IPeopleService = PeopleService()

    /**
     * The A/B services come after the report and user services, so those two are already set when
     * these are constructed.
     */
    val abTestConfigService: IAbTestConfigService = AbTestConfigService(this)
    val abTestRemoteConfigService: IAbTestRemoteConfigService = AbTestRemoteConfigService(this)
    val involvedExperimentsService: IInvolvedExperimentsService = InvolvedExperimentsService(this)
    val suitableExperimentsService: ISuitableExperimentsService = SuitableExperimentsService(this)
    val userConfigService: IUserConfigService = UserConfigService(this)
    val taskService: ITaskService = TaskService(this)

    /**
     * Renaming the preferences file or the key loses the stored id, and a new UUID is made on the
     * next start.
     */
    internal companion object {
        const val PREFS = "eltenix_analytics"
        const val KEY_DEVICE_ID = "deviceId"
    }
}
