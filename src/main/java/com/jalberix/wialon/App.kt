/*
 * Sets up the application process. On first launch it deletes four Maps SDK data files from
 * filesDir and records a flag so this happens once, then starts the Maps SDK with the latest
 * renderer, and finally runs the app initializer from the dependency graph. The graph is built
 * lazily, so its first use in onCreate creates it, and App.get gives any Context access to it.
 */
package com.jalberix.wialon

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.jalberix.wialon.di.component.AppComponent
import com.jalberix.wialon.di.component.DaggerAppComponent
import com.jalberix.wialon.di.module.AppModule
import java.io.File

class App : Application(), OnMapsSdkInitializedCallback {

    val component: AppComponent by lazy {
        DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
    }

    companion object {
        /**
         * Casts the application context, so it throws ClassCastException if the process's
         * Application is not App.
         */
        operator fun get(context: Context): App {
            return context.applicationContext as App
        }
        private const val TAG = "MapsDemo"
    }

    override fun onCreate() {
        super.onCreate()
        // Deletes the Maps SDK cache files once and remembers it in preferences
        try {
            val prefs =
                getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
            // The flag is written only after all four deletes. If anything throws before that, the
            // catch skips the write and the cleanup runs again on the next launch.
            if (!prefs.contains("fixed")) {
                val filesDir = filesDir
                val zoomTables = File(filesDir, "ZoomTables.data")
                val savedClients = File(filesDir, "SavedClientParameters.data.cs")
                val corruptedFile =
                    File(filesDir, "DATA_ServerControlledParametersManager.data." + packageName)
                val corruptedFile2 = File(
                    filesDir,
                    "DATA_ServerControlledParametersManager.data.v1." + packageName
                )
                zoomTables.delete()
                savedClients.delete()
                corruptedFile.delete()
                corruptedFile2.delete()
                prefs.edit().putBoolean("fixed", true).apply()
            }
        } catch (t: Exception) {
        }
        // Runs after the cleanup so the SDK starts without the deleted files; the renderer
        // actually chosen is reported to onMapsSdkInitialized.
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)

        component.appInitializer().initialize()
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d(TAG, "The latest version of the renderer is used.")
            MapsInitializer.Renderer.LEGACY -> Log.d(TAG, "The legacy version of the renderer is used.")
            else -> {}
        }
    }
}
