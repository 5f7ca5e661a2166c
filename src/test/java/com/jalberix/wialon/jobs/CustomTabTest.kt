package com.jalberix.wialon.jobs

import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.root.NavigationMenuAdapter
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 29: the custom web tab comes from the build constant BuildConfig.CUSTOM_MENU_ITEM; the test build sets none,
 * so the root's menu has no custom tab.
 */
@RunWith(RobolectricTestRunner::class)
class CustomTabTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun withoutACustomMenuItemInTheBuildTheMenuHasNoCustomTab() {
        assertNull(BuildConfig.CUSTOM_MENU_ITEM)
        val root = run.signIn()
        var tabs: List<Int> = emptyList()
        assertTrue(run.idle(15000) {
            tabs = (root.view!!.findViewById<RecyclerView>(R.id.navigationView).adapter as NavigationMenuAdapter).itemModels.map { it.id }
            6 in tabs
        })
        assertFalse("tabs $tabs", 7 in tabs)
    }
}
