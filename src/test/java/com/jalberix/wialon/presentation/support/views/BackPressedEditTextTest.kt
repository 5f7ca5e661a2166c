/*
 * Feeds BackPressedEditText.onKeyPreIme a back press and release, then an Enter release, and
 * counts the onImeBack calls. One back press must give exactly one call, whichever of its two
 * events triggers it, and Enter none.
 */
package com.jalberix.wialon.presentation.support.views

import android.app.Application
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The Config sets a plain Application instead of the manifest's, so the app's own startup does not
 * run for this single view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackPressedEditTextTest {

    @Test
    fun backReleaseBeforeImeReachesTheListenerOncePerPress() {
        val editText = BackPressedEditText(RuntimeEnvironment.getApplication())
        var backs = 0
        editText.onImeBackListener = object : BackPressedEditText.OnImeBackListener {
            override fun onImeBack(editText: BackPressedEditText) {
                backs++
            }
        }

        editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        editText.onKeyPreIme(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))

        assertEquals(1, backs)
    }
}
