import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import backend.BackendServer
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.logic.PushClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The README's example of the bundled SDK, run in the host: `mvn -q -Prun test -Dlaunch=SdkExample`.
 * It initialises the SDK against the backend stand-in and sends an event, runs one A/B offer round
 * and has one push received and opened.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val experiments = """{"configHoldUpTime":5,"activationHoldUpTime":5,"experiments":[{"id":1,"audience":{},
            "startEvent":{"type":"customEvent","name":"tutorial_done"},
            "groups":[{"name":"A","parameters":{"color":"red"}},{"name":"B","parameters":{"color":"blue"}}]}]}"""
        val backend = BackendServer.start(0, experiments)
        try {
            // The setting that points the SDK at the backend (the shipped manifest names none).
            app.applicationInfo.metaData = Bundle().apply { putString("com.eltenix.analytics.BACKEND_URL", backend.baseUrl()) }
            // A/B: the event below matches the experiment, the backend offers a group, its parameters apply.
            DTDAnalytics.initialize("example-app-key", app, object : DTDRemoteConfigListener {
                override fun onReceived(result: DTDRemoteConfigReceiveResult) = println("Example: config received: $result")
                override fun onPrepareToChange() = println("Example: config about to change")
                override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) =
                    println("Example: config changed: $result, values ${DTDAnalytics.getRemoteConfigParameters()}")
            })
            Thread.sleep(500)
            DTDAnalytics.customEvent("tutorial_done", DTDCustomEventParameters().apply { add("step", 3L) })
            Thread.sleep(1500)

            // Push: the device has Play services; one SDK push arrives and the user taps it.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
            val push = PushClient.getInstance(app, "1234", "example-project", "1:1234:android:ab12", "example-api-key")
            push.setPushListener(object : DTDPushListener {
                override fun onPushNotificationOpened(message: DTDPushMessage, button: DTDActionButton?) = println("Example: push ${message.systemId} opened")
                override fun onPushNotificationReceived(data: Map<String, String?>) = println("Example: push received: $data")
                override fun onPushServiceRegistrationSuccessful(token: String) = println("Example: push token $token")
                override fun onPushServiceRegistrationFailed(error: String) = println("Example: push registration failed: $error")
            })
            push.displayPushNotification(app, hashMapOf<String, String?>("_k" to "42", "title" to "Hello", "text" to "A new level is waiting"))
            val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(42)
            push.setIntent(shadowOf(notification.contentIntent).savedIntent)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1500)
            println("Example: the backend received ${backend.reports().size} report(s)")
        } finally {
            backend.stop()
        }
    }
}
