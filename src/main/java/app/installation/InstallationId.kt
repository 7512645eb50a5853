/*
 * Value type for an installation id and an auth token, compared field by field, with nulls allowed
 * in both fields.
 */
package app.installation

class InstallationId(
    val fid: String?,
    val authToken: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallationId) return false
        if (fid != other.fid) return false
        return authToken == other.authToken
    }

    override fun hashCode(): Int {
        // A null field hashes as 0, so two instances with equal fields, nulls included, get the
        // same hash.
        return (fid?.hashCode() ?: 0) * 31 + (authToken?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
    }
}
