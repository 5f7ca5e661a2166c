/*
 * Builds the app's local data sources from one Android context. Construction creates a single Room
 * database file and one session preferences object, which are then handed to the storage classes
 * that the make functions return. Every make call constructs a new storage object, but the ones
 * backed by the database or session preferences share those same two instances. Storages that need
 * only the context get it directly, and the GIS storage gets nothing. Location is the only source
 * chosen at call time, based on which mobile services the device reports.
 */
package com.jalberix.wialon.local.di

import android.content.Context
import androidx.room.Room
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.command.CommandLocal
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.gis.GisLocal
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.location.LocationProvider
import com.jalberix.wialon.data.repository.migration.MigrationLocal
import com.jalberix.wialon.data.repository.notification.NotificationLocal
import com.jalberix.wialon.data.repository.reports.ReportsLocal
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal
import com.jalberix.wialon.data.repository.whatsnew.WhatsNewLocal
import com.jalberix.wialon.local.command.CommandStorage
import com.jalberix.wialon.local.database.AppDatabase
import com.jalberix.wialon.local.expiration.ExpirationStorage
import com.jalberix.wialon.local.geofences.GeoFenceStorage
import com.jalberix.wialon.local.gis.GisStorage
import com.jalberix.wialon.local.item.ItemStorage
import com.jalberix.wialon.local.location.GMSLocationService
import com.jalberix.wialon.local.location.HMSLocationService
import com.jalberix.wialon.local.migration.MigrationStorage
import com.jalberix.wialon.local.notifications.NotificationStorage
import com.jalberix.wialon.local.preferences.AppPreferences
import com.jalberix.wialon.local.preferences.SessionPreferences
import com.jalberix.wialon.local.reports.ReportsStorage
import com.jalberix.wialon.local.session.SessionStorage
import com.jalberix.wialon.local.usermessages.UserMessagesStorage
import com.jalberix.wialon.local.whatsnew.WhatsNewStorage
import com.huawei.hms.api.HuaweiApiAvailability

class LocalCreator(private val context: Context) {

    /**
     * Held for the creator's lifetime and shared by every DAO handed out below.
     */
    private val db: AppDatabase
    private val sessionPrefs: SessionPreferences

    /**
     * The migration list must cover each step up to the version declared in AppDatabase, and a
     * database outside this chain cannot be upgraded by these steps.
     */
    init {
         db = Room.databaseBuilder(context, AppDatabase::class.java, "wialon.db")
            .addMigrations(
                AppDatabase.MIGRATION_26_27,
                AppDatabase.MIGRATION_27_28,
                AppDatabase.MIGRATION_28_29,
                AppDatabase.MIGRATION_29_30,
                AppDatabase.MIGRATION_30_31
            )
            .build()
        // The session, command and expiration storages all receive this one preferences object.
        sessionPrefs = SessionPreferences(context)
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Item storage receives four DAOs from the same database instance.
     */
    fun makeItemLocal(): ItemLocal {
        return ItemStorage(
            itemDao = db.itemDao(),
            unitStateDao = db.unitStateDao(),
            commandDao = db.commandDao(),
            monitoringDao = db.monitoringDao()
        )
    }

    fun makeSessionLocal(): SessionLocal {
        return SessionStorage(sessionPrefs, db.itemDao(), db.notificationMessageDao(), db.monitoringDao())
    }

    fun makeAppSettingsLocal(): AppSettingsLocal {
        return AppPreferences(context)
    }

    /**
     * Returns a new, empty in-memory cache on each call, so cached addresses are shared only by
     * callers that keep the same instance.
     */
    fun makeGisLocal(): GisLocal {
        return GisStorage()
    }

    fun makeGeoFenceLocal(): GeoFenceLocal {
        return GeoFenceStorage(db.geoFenceDao())
    }

    fun makeCommandsLocal(): CommandLocal {
        return CommandStorage(sessionPrefs, db.commandDao())
    }

    fun makeReportsLocal(): ReportsLocal {
        return ReportsStorage(context)
    }

    fun makeExpirationLocal(): ExpirationLocal {
        return ExpirationStorage(sessionPrefs)
    }

    fun makeLocationProvider(): LocationProvider {
        // For example, a device with both Google and Huawei services gets isGms true, so the
        // Google provider is chosen. A device with neither service also falls back to it.
        val isGms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        val isHms = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS

        // Huawei location is used only on devices without Google Play services
        return if (isHms && !isGms) {
            // Reached only when Huawei services report success and Google services do not.
            HMSLocationService(context)
        } else {
            GMSLocationService(context)
        }
    }

    fun makeUserMessagesLocal(): UserMessagesLocal {
        return UserMessagesStorage(db.userMessagesDao())
    }

    fun makeNotificationsLocal(): NotificationLocal {
        return NotificationStorage(db.notificationMessageDao())
    }

    fun makeWhatsNewLocal(): WhatsNewLocal {
        return WhatsNewStorage(context)
    }

    fun makeMigrationLocal(): MigrationLocal {
        return MigrationStorage(context)
    }

}
