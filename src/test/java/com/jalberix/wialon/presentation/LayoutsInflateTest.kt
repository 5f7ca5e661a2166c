/*
 * Lists the files of src/main/res/layout, relative to the directory the tests run in. It finds
 * each file's R.layout id by name through reflection and inflates it into a FrameLayout, attaching
 * only <merge> layouts, which need a parent. Each failure is kept as the layout name and its
 * deepest cause, and all are reported at once.
 */
package com.jalberix.wialon.presentation

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalberix.wialon.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every layout the app ships inflates in the app's theme, with each resource it names (a <merge> into a parent). */
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {

    @Test
    fun everyLayoutOfTheAppInflates() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val parent = FrameLayout(activity)
        val failures = File("src/main/res/layout").list()!!.sorted().mapNotNull { file ->
            val name = file.removeSuffix(".xml")
            try {
                LayoutInflater.from(activity).inflate(R.layout::class.java.getField(name).getInt(null), parent, File("src/main/res/layout", file).readText().contains("<merge"))
                null
            } catch (e: Throwable) {
                "$name: ${generateSequence(e) { it.cause }.last()}"
            }
        }
        assertEquals("", failures.joinToString("\n"))
    }
}
