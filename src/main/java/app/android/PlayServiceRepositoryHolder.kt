/*
 * Holds a reference back to its owning InstallReferrerRepository.
 */
package app.android

class PlayServiceRepositoryHolder(val playServiceRepository: InstallReferrerRepository)
