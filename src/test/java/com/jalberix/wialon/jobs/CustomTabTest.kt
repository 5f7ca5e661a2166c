/*
 * Checks the optional custom web tab against BuildConfig.CUSTOM_MENU_ITEM: with no value the menu
 * must lack id 7, with one it must carry id 7 and open a screen titled with the label whose
 * WebView loads the url.
 */
package com.jalberix.wialon.jobs

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.customtab.CustomController
import com.jalberix.wialon.presentation.root.NavigationMenuAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The custom web tab comes from the build constant BuildConfig.CUSTOM_MENU_ITEM ([label, url]). The main
 * test build sets none, so the menu has no custom tab; .ci/run builds once more with a page and runs this test again.
 */
@RunWith(RobolectricTestRunner::class)
class CustomTabTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun theCustomTabIsShownOnlyWhenTheBuildNamesAPageAndOpensItInTheWebView() {
        val root = run.signIn()
        var tabs: List<Int> = emptyList()
        // The menu counts as built once id 6 appears, so its ids are read only then; tabs keeps
        // the last read for the messages.
        assertTrue(run.idle(15000) {
            tabs = (root.view!!.findViewById<RecyclerView>(R.id.navigationView).adapter as NavigationMenuAdapter).itemModels.map { it.id }
            6 in tabs
        })
        val item = BuildConfig.CUSTOM_MENU_ITEM
        if (item == null) {
            // Without a build value there is nothing more to check.
            assertFalse("tabs $tabs", 7 in tabs)
            return
        }
        // A JSON array: element 0 the label, element 1 the url.
        val (label, url) = JsonParser.parseString(item).asJsonArray.let { it[0].asString to it[1].asString }
        assertTrue("tabs $tabs", 7 in tabs)
        run.tab(7)
        val custom = run.waitFor<CustomController>()
        assertEquals(label, custom.view!!.findViewById<Toolbar>(R.id.toolbar).title.toString())
        // The shadow WebView reports the url last passed to it.
        assertEquals(url, shadowOf(custom.view!!.findViewById<WebView>(R.id.customWebView)).lastLoadedUrl)
    }
}
