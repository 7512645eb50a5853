/*
 * Holds the application context wrapper built by AndroidApplicationProvider.
 */
package app.android

import app.context.ContextHolder

class AndroidApplicationModule(val androidApplication: ContextHolder)
