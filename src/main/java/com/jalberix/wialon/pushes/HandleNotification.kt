/*
 * Builds the system notification for an incoming push. handleNotification first resolves the
 * user's ringtone to a raw-resource URI. On Android 8.0 and later it also deletes the app's
 * notification channels and recreates one named after the ringtone number, so the channel's sound
 * follows the current setting. Only then does it check that the message belongs to the signed-in
 * user and, when the message carries a server hash, that the hash matches the configured server
 * URL, before passing a NotificationModel to createNotification. The result lists up to ten unread
 * texts in inbox style and opens MainActivity; null means the push was filtered out and posting is
 * left to the caller.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.repository.NotificationRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import com.jalberix.wialon.presentation.MainActivity

import javax.inject.Inject

class HandleNotification @Inject constructor(
    private val context: Context,
    private val sessionRepository: SessionRepository,
    private val notificationsRepository: NotificationRepository,
    private val settingsDataRepository: SettingsRepository
) {

    companion object {
        const val KEY_NOTIFICATION_NAME = "notification_name"

        /**
         * Ringtone index meaning silence; getSoundPath returns null for it, so neither the channel
         * nor the builder gets a sound.
         */
        const val NO_SOUND = 0
    }



    fun handleNotification(
        message: NotificationMessage,
        unreadNotifications: List<NotificationMessage>
    ): Notification? {
        val currentUserId: Long = sessionRepository.getUser().userId
        // Empty when the server can't be changed, but it is only compared when isCustomServer is
        // true.
        val baseUrl = if (settingsDataRepository.canChangeServer()) settingsDataRepository.getServerUrl() else ""
        val isCustomServer = settingsDataRepository.canChangeServer()
        val currentRingtoneId: Int = sessionRepository.getUser().settings.ringtoneId
        val soundPath = getSoundPath(currentRingtoneId)
        // Runs before the user check, so channels are deleted and recreated on every incoming
        // push, including pushes that are then dropped.
        val channelId = getChannelId(soundPath, currentRingtoneId)
        var result: Notification? = null
        if (message.userId == currentUserId) {
            // A hash of 0 means the push isn't tied to a server and is shown for any
            // configuration. Otherwise it must equal String.hashCode of the configured URL: a URL
            // hashing to 12345 matches only a push whose serverHash is 12345.
            if (message.serverHash == 0) {
                result = createNotification(
                    NotificationModel(
                        message.userId,
                        message.userName ?: "",
                        unreadNotifications,
                        channelId,
                        soundPath
                    )
                )
            } else if (isCustomServer && message.serverHash == baseUrl.hashCode()) {
                // Show push only with correct config.server hash;
                result = createNotification(
                    NotificationModel(
                        message.userId,
                        message.userName ?: "",
                        unreadNotifications,
                        channelId,
                        soundPath
                    )
                )
            }
        }
        return result
    }

    private fun createNotification(
        notificationModel: NotificationModel
    ): Notification {
        // The empty channel id is replaced below whenever getChannelId returned one.
        val notificationBuilder = NotificationCompat.Builder(context, "")

        val manyNotificationsCount = 10
        // One-slot holder for the collapsed content text; it stays null when there are no unread
        // notifications, so no content text is set.
        val notificationsText = arrayOfNulls<String>(1)


        val pending: PendingIntent
        val inboxStyle = NotificationCompat.InboxStyle()
        inboxStyle.setBigContentTitle(notificationModel.userName)
        val notificationIntent = Intent(context, MainActivity::class.java)
        if(notificationModel.unreadNotifications.isNotEmpty()) {
            // Inbox style shows at most ten lines; with 15 unread messages, five appear only in
            // the count given to setNumber.
            for (unreadNotification in notificationModel.unreadNotifications.take(manyNotificationsCount)) {
                // The first available text becomes the collapsed content text
                if (notificationsText[0] == null) {
                    notificationsText[0] = unreadNotification.text
                }
                inboxStyle.addLine(unreadNotification.text)
            }
            // first() runs only inside the non-empty check; the extra carries the first unread
            // message's name under KEY_NOTIFICATION_NAME.
            notificationIntent.putExtra(
                KEY_NOTIFICATION_NAME,
                notificationModel.unreadNotifications.first().notificationName
            )
        }
        val userNotificationsCount = notificationModel.unreadNotifications.size
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
        // together with SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
        notificationIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // From API 31 a PendingIntent must declare its mutability. The fixed request code with
        // FLAG_UPDATE_CURRENT makes each new notification overwrite the extras of the earlier
        // pending intent.
        if (Build.VERSION.SDK_INT >= 31) {
            pending = PendingIntent.getActivity(
                context,
                1110,
                notificationIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            pending = PendingIntent.getActivity(context, 1110, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        notificationBuilder
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.side_menu_wialon_logo))
            .setSmallIcon(R.drawable.side_menu_wialon_logo)
            .setContentTitle(notificationModel.userName)
            .setColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.white, null
                )
            )
            .setAutoCancel(true)
            .setNumber(userNotificationsCount)
            .setStyle(inboxStyle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVibrate(longArrayOf(300, 300))
            .setContentText(notificationsText[0])
            .setContentIntent(pending)

        // On Android 8.0 and later the channel's sound governs; the builder's sound matters only
        // on earlier versions.
        notificationModel.soundPath?.let {
            notificationBuilder.setSound(it)
        }
        notificationModel.channelId?.let {
            notificationBuilder.setChannelId(it)
        }

        return notificationBuilder.build()
    }

    /**
     * Returns null below Android 8.0, where channels don't exist and the builder keeps its empty
     * id.
     */
    private fun getChannelId(uriSound: Uri?, ringtoneId: Int): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            deleteOldNotificationChannels(notificationManager)
            createNotificationChannelWithSound(notificationManager, uriSound, ringtoneId)
        } else {
            null
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannelWithSound(
        notificationManager: NotificationManager,
        uriSound: Uri?,
        ringtoneId: Int
    ): String {
        val name = context.getString(R.string.app_name)
        // One id per ringtone, so ringtone 3 gives notifications_channel3. A channel's sound can't
        // be changed after creation, so a different ringtone needs a different id.
        val channelId = "notifications_channel" + ringtoneId
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, name, importance)
        uriSound?.let {
            mChannel.setSound(
                it,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
        }
        notificationManager.createNotificationChannel(mChannel)
        return channelId
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun deleteOldNotificationChannels(notificationManager: NotificationManager) {
        // Deletes every channel the app owns, including any not made here, so only the channel for
        // the current ringtone remains.
        val notificationChannels: List<NotificationChannel> = notificationManager.notificationChannels
        for (notificationChannel in notificationChannels) {
            notificationManager.deleteNotificationChannel(notificationChannel.id)
        }
    }

    /**
     * @param ringtoneId sound number in array of sounds paths
     * @return sound uri or null
     * @see R.array.sounds_values
     */
    private fun getSoundPath(ringtoneId: Int): Uri? {
        var resultSoundUri: Uri? = null
        val sounds: Array<String>? = context.resources?.getStringArray(R.array.sounds_values)
        // ringtoneId must be a valid index into sounds_values, because this lookup runs before the
        // NO_SOUND check.
        val soundResId: String? = sounds?.get(ringtoneId)
        if (ringtoneId != NO_SOUND) {
            // The array entry is a raw resource name; getIdentifier returns 0 when no such
            // resource exists, which leaves the result null.
            val resId = context.resources.getIdentifier(soundResId, "raw", context.packageName)
            if (resId != 0) {
                resultSoundUri = Uri.parse("android.resource://" + context.packageName + "/" + resId)
            }
        }
        return resultSoundUri
    }
}
