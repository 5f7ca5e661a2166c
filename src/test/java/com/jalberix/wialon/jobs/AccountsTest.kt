/*
 * Exercises the account list behind Settings and on the first screens, with zero, one or two
 * accounts registered by AppRun. Each test builds its own run, since the number of accounts
 * differs, and the helpers open the log-out screen, read the account names of its rows and confirm
 * the latest dialog. Assertions check both the screen and the state kept by the server and by
 * AccountManager.
 */
package com.jalberix.wialon.jobs

import android.accounts.AccountManager
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.login.CommonLoginController
import com.jalberix.wialon.presentation.login.SingleLoginController
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.settings.logout.LogoutController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account list, switching, removing and logging out (Settings → log out). */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * Assigned first thing in each test, because the account count is a constructor argument.
     */
    private lateinit var run: AppRun

    @After fun stop() = run.stop()

    /** The account names the shown account rows carry. */
    private fun names() = run.views().filterIsInstance<TextView>().filter { it.id == R.id.usernameTextView && it.isShown }.map { it.text.toString() }

    /** Settings tab, then the account card: the log-out screen with the other accounts listed. */
    private fun openLogoutScreen(): LogoutController {
        run.tab(6)
        // The first view with id logoutButton in the tree, reached from the Settings tab.
        run.click(run.views().first { it.id == R.id.logoutButton })
        // The screen can appear before its rows, so the wait goes on until a name is shown.
        return run.waitFor<LogoutController>().also { run.idle(10000) { names().isNotEmpty() } }
    }

    private fun confirmDialog() {
        // The most recent dialog shown, which is the confirmation the preceding tap raised.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.idle(300)
    }

    @Test
    fun switchingToTheOtherAccountLogsInAsIt() {
        // Two accounts: the server's userName and the same with 2 appended, demo and demo2 here.
        run = AppRun(accounts = 2)
        run.signIn()
        val logout = openLogoutScreen()
        // The signed-in account is left out of the list.
        assertEquals(listOf("demo2"), names())
        run.server.calls.clear()
        // The first row of the log-out screen's own list, here demo2.
        run.click(run.recycler(logout.view!!)!!.getChildAt(0))
        assertTrue(run.idle(15000) { run.top is RootController })
        assertTrue(run.server.calls.contains("token/login"))
        // Now signed in as demo2, the log-out screen offers the first account instead.
        openLogoutScreen()
        assertEquals(listOf("demo"), names())
    }

    @Test
    fun removingAnAccountTakesItOffTheList() {
        run = AppRun(accounts = 2)
        run.signIn()
        val logout = openLogoutScreen()
        // The remove button inside that row, not the row itself, then the confirmation.
        run.click(run.recycler(logout.view!!)!!.getChildAt(0).findViewById(R.id.removeButton))
        confirmDialog()
        assertTrue(run.idle(10000) { names().isEmpty() })
        val type = run.accounts[0].type
        // demo2 is gone from AccountManager too, not only from the screen.
        assertEquals(listOf("demo"), AccountManager.get(run.app).getAccountsByType(type).map { it.name })
    }

    @Test
    fun loggingOutEndsTheSessionAndReturnsToTheList() {
        run = AppRun(accounts = 2)
        run.signIn()
        val logout = openLogoutScreen()
        run.server.calls.clear()
        // Session ids open before the log-out, to compare with what remains.
        val open = run.server.sessions.keys.toSet()
        // The button with id signInButton on the log-out screen.
        run.click(logout.view!!.findViewById(R.id.signInButton))
        run.waitFor<CommonLoginController>()
        // Both accounts are offered again, so logging out keeps the accounts.
        assertTrue(run.idle(10000) { names() == listOf("demo", "demo2") })
        assertTrue(run.server.calls.containsAll(listOf("token/update", "core/logout")))
        // The app's session ended and none was opened again.
        assertEquals(open.size - 1, run.server.sessions.size)
        assertTrue(open.containsAll(run.server.sessions.keys))
        // The log-out button asks for the token's deletion too: token/update (callMode delete) with the account's
        // token, before the session ends.
        assertEquals(listOf(run.server.data.token), run.server.data.deletedTokens)
        // indexOf gives the first occurrence of each call, so the token's deletion is asked for
        // before the session ends.
        assertTrue(run.server.calls.indexOf("token/update") < run.server.calls.indexOf("core/logout"))
    }

    @Test
    fun withNoAccountTheSingleLoginScreenHandsSignInToTheSignInService() {
        // No account is registered, so the start leads to SingleLoginController.
        run = AppRun(accounts = 0)
        run.launch()
        val login = run.waitFor<SingleLoginController>()
        val manager = shadowOf(AccountManager.get(run.app))
        run.click(login.view!!.findViewById(R.id.loginButton))
        // The shadow AccountManager records the options of addAccount; a non-null peek shows the
        // request reached the sign-in service.
        assertTrue(run.idle(5000) { manager.peekNextAddAccountOptions() != null })
        assertEquals(run.app.packageName, manager.nextAddAccountOptions.getString("key_package_extra"))
        // The sign-in request never touched the server.
        assertTrue(run.server.calls.isEmpty())
    }

    @Test
    fun switchingToAnAccountWithARevokedTokenAsksToSignInAgain() {
        run = AppRun(accounts = 2)
        // demo2's stored token is replaced before sign-in, so only the switch meets it.
        AccountManager.get(run.app).setAuthToken(run.accounts[1], "token_type_full_access", "revoked")
        run.signIn()
        val logout = openLogoutScreen()
        val manager = shadowOf(AccountManager.get(run.app))
        run.server.calls.clear()
        run.click(run.recycler(logout.view!!)!!.getChildAt(0))
        assertTrue(run.idle(10000) { manager.peekNextAddAccountOptions() != null })
        // The server refused the token (no new session); the app asks the sign-in service to sign demo2 in again.
        assertTrue(run.server.calls.contains("token/login"))
        // The new sign-in request names demo2 under key_exists_user.
        assertEquals("demo2", manager.nextAddAccountOptions.getString("key_exists_user"))
        assertFalse(run.top is RootController)
    }
}
