/*
 * Computes one of four device or app descriptions, picked by caseIndex: 0 gives the advertising ID
 * outcome, 1 application data, 2 device constants, and any other value the screen resolution.
 * DeviceInfoHolder wraps each index in a Kotlin lazy, so once invoke succeeds its result is cached
 * for that holder field. The branches share no state beyond the owner's RepositoryContainer, from
 * which each takes its Context. Each branch reads platform APIs and turns most exceptions into
 * fallback values such as empty strings, zero, false or a result variant, so most failures come
 * back as data rather than as thrown errors.
 */
package device.info

import security.RootChecker

import ads.identity.AdvertisingIdInfo
import ads.identity.AdvertisingIdLibraryNotFoundResult
import ads.identity.CalledOnMainThreadResult
import ads.identity.GooglePlayConnectionFailedResult
import ads.identity.GooglePlayNotInstalledResult
import ads.identity.GooglePlayRecoverableErrorResult
import ads.identity.UnhandledExceptionResult

import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.util.DisplayMetrics

import androidx.core.content.ContextCompat

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlin.math.roundToLong

import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity zero and implements Function0, so an instance can be passed straight
 * to lazy as its initializer; caseIndex fixes which branch invoke runs.
 */
internal class DeviceInfoProvider(
    val owner: DeviceInfoHolder,
    val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {


    /**
     * Returns Any because each branch yields a different type, so a caller reading one of the
     * holder's lazies has to cast the value to the type its index produces.
     */
    override fun invoke(): Any {
        return when (caseIndex) {
            0 -> {
                val repositoryDI = owner.repositoryDI
                // The advertising and application branches take their Context from the google
                // advertising module, while the other two use the android device info module.
                val context = repositoryDI.googleAdvertisingModule().googleAdvertising.context
                val advertisingIdInfoResult = try {
                    // getAdvertisingIdInfo blocks on a Play services connection; when it is called
                    // on the main thread it throws IllegalStateException, which lands in
                    // CalledOnMainThreadResult below.
                    val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    AdvertisingIdInfo(advertisingIdInfo.id, advertisingIdInfo.isLimitAdTrackingEnabled)
                } catch (e: IOException) {
                    Logger.warning("advertisingId is not available", e)
                    GooglePlayConnectionFailedResult
                } catch (e: IllegalStateException) {
                    Logger.warning("advertisingId is not available", e)
                    CalledOnMainThreadResult
                } catch (e: GooglePlayServicesNotAvailableException) {
                    Logger.warning("\n\tGoogle Play Services Not Available" + "advertisingId is not available")
                    GooglePlayNotInstalledResult
                } catch (e: GooglePlayServicesRepairableException) {
                    Logger.warning("\n\tGoogle Play Services Repairable" + "advertisingId is not available")
                    GooglePlayRecoverableErrorResult
                } catch (e: ClassNotFoundException) {
                    Logger.warning("advertisingId is not available", e)
                    AdvertisingIdLibraryNotFoundResult
                } catch (e: Exception) {
                    Logger.warning("advertisingId is not available")
                    UnhandledExceptionResult
                }
                // Maps each intermediate result one to one onto an AdvertisingIdResult; only the
                // success case carries data, namely the token and the limit-ad-tracking flag.
                when (advertisingIdInfoResult) {
                    is AdvertisingIdInfo -> AdvertisingIdResult.AdvertisingId(
                        advertisingIdInfoResult.token, advertisingIdInfoResult.limitAdTrackingEnabled
                    )
                    is GooglePlayConnectionFailedResult -> AdvertisingIdResult.GooglePlayServiceConnectionFailed
                    is CalledOnMainThreadResult -> AdvertisingIdResult.CalledOnMainThread
                    is GooglePlayNotInstalledResult -> AdvertisingIdResult.GooglePlayNotInstalled
                    is GooglePlayRecoverableErrorResult -> AdvertisingIdResult.GooglePlayRecoverableError
                    is AdvertisingIdLibraryNotFoundResult -> AdvertisingIdResult.AdvertisingIdClientLibraryNotFound
                    is UnhandledExceptionResult -> AdvertisingIdResult.UnhandledException
                }
            }
            1 -> {
                val repositoryDI = owner.repositoryDI
                val context = repositoryDI.googleAdvertisingModule().googleAdvertising.context
                // A missing package or an IllegalStateException gives an empty version name
                // instead of failing the whole ApplicationData.
                val versionName: String = try {
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    packageInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    ""
                } catch (e: IllegalStateException) {
                    ""
                }
                val packageName: String = context.packageName
                var versionCode = 0L
                try {
                    // This separate lookup means a failure here only leaves versionCode at 0,
                    // independent of the version name read above.
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // From API 28 the long version code is read; older releases expose only the
                    // int versionCode, widened to Long, so 42 becomes 42L.
                    versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode
                    } else {
                        packageInfo.versionCode.toLong()
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // version code stays 0 when the package cannot be resolved
                }
                // API 30 and later use getInstallSourceInfo, older releases
                // getInstallerPackageName; in both cases a null installer becomes an empty string.
                val installerPackageName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    context.packageManager.getInstallSourceInfo(context.packageName)
                        .installingPackageName ?: ""
                } else {
                    context.packageManager.getInstallerPackageName(context.packageName) ?: ""
                }
                // The last three arguments are fixed values, passed unchanged on every call.
                ApplicationData(versionName,
                                packageName,
                                versionCode,
                                installerPackageName,
                                "2.2.2",
                                1L,
                                "Native")
            }
            2 -> {
                val repositoryDI = owner.repositoryDI
                // Reads the Secure android_id setting, falling back to an empty string when the
                // lookup returns null.
                val androidId = Settings.Secure.getString(
                    repositoryDI.androidDeviceInfo().platformContext.context.contentResolver, "android_id"
                ) ?: ""
                val osVersion: String = Build.VERSION.RELEASE
                // A fresh random UUID on each run of this branch; because the holder caches the
                // result, it stays the same only for the lifetime of one DeviceInfoHolder.
                val tUDID: String = UUID.randomUUID().toString()
                // rooted when built with test keys, an su binary is present, or the root checker reports access
                val isDeviceRooted = try {
                    val buildTags = Build.TAGS
                    // A test-keys tag decides rooted at once and skips the file and RootChecker
                    // probes.
                    if (buildTags != null && buildTags.contains("test-keys")) {
                        true
                    } else {
                        var suBinaryFound = false
                        try {
                            val suPaths = arrayOf("/sbin/su", "/system/bin/su", "/system/xbin/su",
                                                  "/data/local/xbin/su", "/data/local/bin/su",
                                                  "/system/sd/xbin/su", "/system/bin/failsafe/su",
                                                  "/data/local/su")
                            // Stops at the first su path that exists; if none exists,
                            // RootChecker.hasRootAccess makes the final decision.
                            for (path in suPaths) {
                                if (File(path).exists()) {
                                    suBinaryFound = true
                                    break
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        suBinaryFound || RootChecker.hasRootAccess()
                    }
                } catch (e: Exception) {
                    // Any exception during detection reports the device as not rooted.
                    e.printStackTrace()
                    false
                }
                // Only the language code of the default locale is kept, so en_US gives en.
                val tDeviceLanguage: String = Locale.getDefault().language
                val platformContext = repositoryDI.androidDeviceInfo().platformContext
                // The MAC is read only when the permission is granted. A missing
                // manager, a null address or a RemoteException all yield an empty string.
                val tWifiMacAddress = if (ContextCompat.checkSelfPermission(platformContext.context, "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
                    // The cast is nullable so that a missing wifi service falls through to the
                    // empty string.
                    val wifiManager = platformContext.context.applicationContext.getSystemService("wifi") as WifiManager?
                    if (wifiManager != null) {
                        try {
                            wifiManager.connectionInfo.macAddress ?: ""
                        } catch (e: RemoteException) {
                            ""
                        }
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                val tDevManufacturer: String = Build.MANUFACTURER
                val tDevModel: String = Build.MODEL
                // Reads the Android ID again, with the same empty-string fallback, as the input to
                // the hash below.
                val odinAndroidId = Settings.Secure.getString(
                    repositoryDI.androidDeviceInfo().platformContext.context.contentResolver, "android_id"
                ) ?: ""
                // ODIN-1: lowercase hex of the SHA-1 of the Android ID, null when hashing fails
                val odinHash: String? = try {
                    val digest = MessageDigest.getInstance("SHA-1")
                    // ISO-8859-1 encodes each char as exactly one byte, so the char count passed
                    // as the length matches the size of the byte array.
                    digest.update(odinAndroidId.toByteArray(Charsets.ISO_8859_1), 0, odinAndroidId.length)
                    val hash = digest.digest()
                    val builder = StringBuilder()
                    for (hashByte in hash) {
                        // Starts with the high nibble; ushr and the 0xf mask strip the sign
                        // extension of negative bytes, so byte 0xAB (-85) gives 0xA here and then
                        // 0xB from the second mask, appending ab.
                        var halfByte = (hashByte.toInt() ushr 4) and 0xf
                        for (half in 0 until 2) {
                            // Values 0 to 9 map to digits and 10 to 15 to lowercase a to f, so a
                            // 20-byte SHA-1 digest gives 40 characters.
                            builder.append(if (halfByte in 0..9) '0' + halfByte else 'a' + (halfByte - 10))
                            halfByte = hashByte.toInt() and 0xf
                        }
                    }
                    builder.toString()
                } catch (e: Exception) {
                    null
                }
                // tDevId takes the hex digest; the non-null assertion throws if hashing returned
                // null.
                val tDevId: String = odinHash!!
                val tDevPlat = "Android"
                // getOffset returns milliseconds, including any daylight-saving shift at the
                // current instant; dividing by 1000 gives seconds, so UTC+5:30 yields 19800.
                val tZoneOffset = TimeZone.getDefault().getOffset(Date().time) / 1000
                var tUserAgent = ""
                // The http.agent system property becomes the user agent; a null value or any of
                // the caught exceptions leaves it empty.
                try {
                    val property = System.getProperty("http.agent")
                    if (property != null) {
                        tUserAgent = property
                    }
                } catch (e: SecurityException) {
                } catch (e: NullPointerException) {
                } catch (e: IllegalArgumentException) {
                }

                // Passes the twelve collected values positionally, in the order DeviceConstants
                // takes them.
                DeviceConstants(androidId, osVersion, tUDID, isDeviceRooted,
                                tDeviceLanguage, tWifiMacAddress, tDevManufacturer, tDevModel, tDevId,
                                tDevPlat, tZoneOffset, tUserAgent)
            }
            else -> {
                val repositoryDI = owner.repositoryDI
                // Density times the 160 dpi baseline gives the logical ppi, truncated toward zero,
                // so density 2.75 gives 440.
                val ppi = (repositoryDI.androidDeviceInfo().platformContext.context.resources.displayMetrics.density * DisplayMetrics.DENSITY_DEFAULT).toInt()
                val deviceInfo = repositoryDI.androidDeviceInfo()
                val screenSize = deviceInfo.platformContext.screenSize()
                val platformContext = deviceInfo.platformContext
                // Physical size uses the real xdpi and ydpi rather than the bucketed density, so
                // 1080 px at 400 xdpi is 2.7 inches.
                val widthInches = screenSize.width.toDouble() / platformContext.context.resources.displayMetrics.xdpi
                val heightInches = screenSize.height.toDouble() / platformContext.context.resources.displayMetrics.ydpi
                // The diagonal follows from the two sides by Pythagoras, so 2.7 and 5.85 inches
                // give about 6.443.
                val diagonal = Math.sqrt(Math.pow(heightInches, 2.0) + Math.pow(widthInches, 2.0))
                // diagonal rounded to two decimal places
                val multiplier = 100.0
                // Scaling by 100, rounding to a whole number and dividing back keeps two decimals,
                // so 6.443 becomes 644 and then 6.44.
                val diagonalInch = (diagonal * multiplier).roundToLong() / multiplier
                val resolutionSize = repositoryDI.androidDeviceInfo().platformContext.screenSize()
                val width = resolutionSize.width
                val height = resolutionSize.height
                // Puts the larger side first so the string is the same in either orientation, so
                // 1080 by 2340 gives 2340x1080.
                val resolution = "${Math.max(width, height)}x${Math.min(width, height)}"
                DeviceResolution(ppi, diagonalInch, resolution)
            }
        }
    }
}
