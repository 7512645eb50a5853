/*
 * Tests DeviceInfoHolder, which builds application data, device constants, screen resolution and
 * the advertising id from a RepositoryContainer, each read through value. Each value is computed
 * on first read and kept per holder, so assertSame checks reuse while a new holder gives fresh
 * results. Device constants read the Android ID, the time zone, the locale and, only with the
 * Wi-Fi state permission, the MAC address. The advertising id needs Play services installed and a
 * worker thread. The container's modules and the equality and text of InstallationId and
 * AppVersion are checked too.
 */
package device.info

import android.app.Application
import android.content.pm.PackageInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import app.di.RepositoryContainer
import app.installation.InstallationId
import app.version.AppVersion
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class DeviceInfoHolderTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun holder() = DeviceInfoHolder(RepositoryContainer(app))

    /**
     * Runs block on a new thread and joins it, so code that checks for the main thread sees a
     * worker; if block throws, result stays null and !! fails.
     */
    private fun offMain(block: () -> Any): Any {
        var result: Any? = null
        val thread = Thread { result = block() }
        thread.start()
        thread.join()
        return result!!
    }

    @Test
    fun applicationDataAndDeviceConstantsAreComputedOnce() {
        // The installing and initiating packages are both set to the Play Store, which is expected
        // as the installer in ApplicationData.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "abc")
        val zone = TimeZone.getDefault()
        // Set before the first read of deviceConstants and restored in finally; GMT+03:00 gives 3
        // × 3600 = 10800 seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"))
        val holder = holder()
        val constants = try {
            holder.deviceConstants.value as DeviceConstants
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals(ApplicationData("1.0", "com.telbelor", 1L, "com.android.vending", "2.2.2", 1L, "Native"),
            holder.applicationData.value)
        // The same instance on each read, so it is computed once.
        assertSame(holder.applicationData.value, holder.applicationData.value)
        assertEquals("abc", constants.androidId)
        // ODIN-1: SHA-1 hex of the Android ID
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", constants.deviceId)
        assertEquals(10800, constants.timeZoneOffset)
        assertEquals("Android", constants.platform)
        assertEquals(java.util.Locale.getDefault().language, constants.language)
        // the random UDID is drawn once per holder
        assertSame(constants, holder.deviceConstants.value)
        // A new holder draws its own UDID, so the two differ.
        assertNotEquals(constants.udid, (holder().deviceConstants.value as DeviceConstants).udid)
    }

    @Test
    fun macAddressIsReadOnlyWithWifiPermission() {
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setMacAddress("02:11:22:33:44:55")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
        // Without ACCESS_WIFI_STATE the MAC is reported as an empty string, even though the Wi-Fi
        // info has one.
        assertEquals("", (holder().deviceConstants.value as DeviceConstants).macAddress)
        shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE")
        assertEquals("02:11:22:33:44:55", (holder().deviceConstants.value as DeviceConstants).macAddress)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    fun resolutionPutsTheLargerSideFirst() {
        val holder = holder()
        val resolution = holder.deviceResolution.value as DeviceResolution
        val metrics = app.resources.displayMetrics
        // The diagonal in inches, from pixels divided by dpi on each axis, rounded to two decimals
        // by round(x×100)/100.
        val diagonal = Math.hypot(1080.0 / metrics.xdpi, 1920.0 / metrics.ydpi)
        assertEquals(DeviceResolution(480, Math.round(diagonal * 100) / 100.0, "1920x1080"), resolution)
        assertSame(resolution, holder.deviceResolution.value)
    }

    @Test
    fun advertisingIdNeedsPlayServicesAndABackgroundThread() {
        // Without the Play services package the result is GooglePlayNotInstalled, even off the
        // main thread.
        assertEquals(AdvertisingIdResult.GooglePlayNotInstalled, offMain { holder().advertisingId.value })
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // With the package installed, a read on the main thread gives CalledOnMainThread.
        assertEquals(AdvertisingIdResult.CalledOnMainThread, holder().advertisingId.value)
        val holder = holder()
        val id = offMain { holder.advertisingId.value } as AdvertisingIdResult.AdvertisingId
        // 36 characters, the length of a UUID's text form, with limit ad tracking off.
        assertEquals(36, id.token!!.length)
        assertFalse(id.limitAdTrackingEnabled)
        assertSame(id, holder.advertisingId.value)
    }

    @Test
    fun containerBuildsEachModuleOnceFromItsContext() {
        val container = RepositoryContainer(app)
        assertSame(app, container.androidApplicationModule().androidApplication.context)
        assertSame(app, container.androidDeviceInfo().platformContext.context)
        assertSame(app, container.googleAdvertisingModule().googleAdvertising.context)
        // Built once and then reused.
        assertSame(container.androidDeviceInfo(), container.androidDeviceInfo())
        val repository = container.installReferrerRepository()
        assertSame(repository, container.installReferrerRepository())
        assertSame(repository, repository.referrerCallback.playServiceRepository)
        assertNull(repository.referrerWrapper)
        val client = repository.referrerClient
        // The connection is not built until value is first read, and then it is created from the
        // application.
        assertFalse(client.connection.isInitialized())
        assertSame(app, client.connection.value.context)
        assertTrue(client.connection.isInitialized())
        try {
            // The constructor accepts a non-Context argument; only building a module that needs a
            // Context throws ClassCastException.
            RepositoryContainer("not a context").googleAdvertisingModule()
            throw AssertionError("expected ClassCastException")
        } catch (expected: ClassCastException) {
        }
    }

    @Test
    fun installationIdAndAppVersionCompareHashAndPrintAsWritten() {
        val id = InstallationId("fid", null)
        assertEquals(id, InstallationId("fid", null))
        assertNotEquals(id, InstallationId("fid", "token"))
        // The hash of fid times 31, plus 0 for the null token; with both null the hash is 0.
        assertEquals("fid".hashCode() * 31, id.hashCode())
        assertEquals(0, InstallationId(null, null).hashCode())
        // toString uses the name FirebaseInstallationId, and AppVersion prints as Version, not as
        // their class names.
        assertEquals("FirebaseInstallationId(fid=fid, authToken=null)", id.toString())
        val version = AppVersion("1.2")
        assertEquals(version, AppVersion("1.2"))
        assertNotEquals(version, AppVersion("1.3"))
        assertEquals("1.2".hashCode(), version.hashCode())
        assertEquals("Version(version=1.2)", version.toString())
    }
}
