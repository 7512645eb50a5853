/*
 * Wraps a version string, with equality and hashing based only on that string.
 */
package app.version

class AppVersion(val version: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppVersion) return false
        return version == other.version
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }

    override fun toString(): String {
        return "Version(version=$version)"
    }
}
