/*
 * Factories with no arguments, each building one Android module from the context held in a
 * RepositoryContainer. Each provider casts container.context to Context, so any other value fails
 * with a ClassCastException when the factory is invoked. The install referrer provider also sets
 * up a ReferrerClient whose connection is created lazily.
 */
package app.android

import android.content.Context
import app.connection.ReferrerConnectionFactory
import app.constants.AndroidConstantsProvider
import app.context.ContextHolder
import app.di.RepositoryContainer
import app.referrer.ReferrerClient
import app.udid.UdidProvider

/**
 * Each factory is a () -> T, so it can be passed wherever a supplier function for its module is
 * expected.
 */
interface ModuleFactory<T : Any> : () -> T {
    class AndroidApplicationProvider(private val container: RepositoryContainer) : ModuleFactory<AndroidApplicationModule> {
        override fun invoke(): AndroidApplicationModule {
            val context = container.context as Context
            return AndroidApplicationModule(ContextHolder(context, 1))
        }
    }

    class AndroidDeviceInfoProvider(private val container: RepositoryContainer) : ModuleFactory<AndroidDeviceInfo> {
        override fun invoke(): AndroidDeviceInfo {
            val constants = AndroidConstantsProvider(14)
            val context = container.context as Context
            return AndroidDeviceInfo(constants, ContextHolder(context, 2), UdidProvider(2))
        }
    }

    class GoogleAdvertisingProvider(
        private val container: RepositoryContainer
    ) : ModuleFactory<GoogleAdvertisingModule> {
        override fun invoke(): GoogleAdvertisingModule {
            val context = container.context as Context
            return GoogleAdvertisingModule(ContextHolder(context, 3))
        }
    }

    class InstallReferrerProvider(private val container: RepositoryContainer) :
        ModuleFactory<InstallReferrerRepository> {
        override fun invoke(): InstallReferrerRepository {
            val context = container.context as Context
            val referrerClient = ReferrerClient()
            referrerClient.context = context
            // the connection is only created on first use
            referrerClient.connection = lazy(LazyThreadSafetyMode.NONE, ReferrerConnectionFactory(referrerClient, 3))

            return InstallReferrerRepository(referrerClient)
        }
    }
}
