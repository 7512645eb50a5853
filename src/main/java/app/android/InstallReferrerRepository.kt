/*
 * Wraps a ReferrerClient with an optional service holder and a callback holder that points back to
 * this repository.
 */
package app.android

import app.referrer.ReferrerClient
import app.services.ServiceHolder

class InstallReferrerRepository(val referrerClient: ReferrerClient) {
    var referrerWrapper: ServiceHolder? = null
    val referrerCallback = PlayServiceRepositoryHolder(this)
}
