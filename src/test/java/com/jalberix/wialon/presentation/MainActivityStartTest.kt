package com.jalberix.wialon.presentation

import android.os.Looper
import com.bluelinelabs.conductor.Router
import com.jalberix.wialon.App
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun appAndMainActivityStartFromTheManifestAndShowAScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val router = MainActivity::class.java.getDeclaredField("router").apply { isAccessible = true }.get(activity) as Router
        assertTrue(router.hasRootController())
    }
}
