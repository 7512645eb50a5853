package security

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Looks for root access by asking the device's `which` for an su binary on the PATH.
 */
object RootChecker {
    fun hasRootAccess(): Boolean {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            BufferedReader(InputStreamReader(process.inputStream)).use { it.readLine() != null }
        } catch (e: Exception) {
            false
        } finally {
            process?.destroy()
        }
    }
}
