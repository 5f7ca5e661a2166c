/*
 * Covers push handling in two flows. In the first, a message is fed straight into
 * FirebasePushService, and the resulting system notification and the intent behind its tap are
 * inspected. In the second, the settings switch is toggled to register the device's token on the
 * server and then remove it. push builds the RemoteMessage from a Bundle whose "msg" entry carries
 * a JSON notification. That JSON holds a time, coordinates, the user id and a payload of name,
 * text and unit id.
 */
package com.jalberix.wialon.jobs

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.jalberix.wialon.AppRun
import androidx.appcompat.widget.SwitchCompat
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.settings.SettingsController
import com.jalberix.wialon.presentation.notifications.NotificationsController
import com.jalberix.wialon.pushes.FirebasePushService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushesTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun aPushMessageShowsASystemNotificationThatOpensItsTab() {
        run.signIn()
        // The service is created directly, so its callbacks can be invoked by hand.
        val service = Robolectric.buildService(FirebasePushService::class.java).create().get()
        service.onMessageReceived(push(run.server.data.userId, "Depot exit", "Truck 01 left Depot"))
        val manager = shadowOf(run.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(run.idle(15000) { manager.allNotifications.isNotEmpty() })
        // single() fails if the message produced more than one notification.
        val shown = manager.allNotifications.single()
        assertEquals("Truck 01 left Depot", shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())

        // The saved intent of the content PendingIntent is what a tap on the notification would
        // start.
        val intent = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("Depot exit", intent.getStringExtra("notification_name"))
        // Tears down the running activity and starts a new one from that intent, as opening from
        // the notification does.
        run.activityController.pause().stop().destroy()
        run.activityController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        run.waitFor<NotificationsController>(30000)
        // The feed shown (the root may set its tabs up again as the menu comes in).
        assertTrue(run.idle(20000) { run.waitFor<NotificationsController>().selectedName == "Depot exit" && run.text("Truck 01 left Depot") != null })
    }

    @Test
    fun switchingPushesOnAndOffRegistersAndUnregistersTheDevice() {
        run.signIn()
        // The token arrives before the settings screen opens, so registration must send this exact
        // uid.
        Robolectric.buildService(FirebasePushService::class.java).create().get().onNewToken("fcm-token-1")
        // Tab index 6 must show SettingsController.
        run.tab(6)
        val settings = run.waitFor<SettingsController>()
        val switch = settings.view!!.findViewById<SwitchCompat>(R.id.notificationsSwitch)
        // The screen may turn pushes on by itself (the user's stored choice); otherwise the user taps the switch.
        if (!run.idle(10000) { switch.isChecked }) run.click(settings.view!!.findViewById(R.id.notificationsBlock))
        // Registration is confirmed by a server record whose uid equals the token.
        assertTrue(run.idle(15000) { run.server.data.mobileApps.values.any { it["uid"].asString == "fcm-token-1" } })
        assertTrue(switch.isChecked)

        run.click(settings.view!!.findViewById(R.id.notificationsBlock))
        // Turning pushes off must empty the server's mobile app records and leave
        // user/update_mobile_app in the call log.
        assertTrue(run.idle(15000) { run.server.data.mobileApps.isEmpty() })
        assertFalse(switch.isChecked)
        assertTrue("user/update_mobile_app" in run.server.calls)
    }

    /** A push as the host hands it to the service: the notification in the "msg" data field. */
    private fun push(userId: Long, name: String, text: String): RemoteMessage {
        val msg = JsonObject().apply {
            // t is the current time in whole seconds: the millisecond clock divided by 1000 with
            // integer division.
            addProperty("t", System.currentTimeMillis() / 1000); addProperty("x", 13.41); addProperty("y", 52.53)
            addProperty("u", userId)
            add("p", JsonObject().apply { addProperty("name", name); addProperty("txt", text); addProperty("unit_id", 301) })
        }
        // The JSON object goes into the bundle as a string under "msg", beside a "from" entry.
        return RemoteMessage(Bundle().apply { putString("from", "standin"); putString("msg", msg.toString()) })
    }
}
