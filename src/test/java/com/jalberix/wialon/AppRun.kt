/*
 * Drives the whole app under Robolectric against a local StandinServer: construction starts the
 * server and registers the accounts, launch builds MainActivity through its lifecycle, and the
 * other methods wait, find, tap and capture on the main looper. Every wait goes through idle,
 * which moves the looper clock in 25 ms steps and sleeps as long in real time so the app's
 * background threads can answer the server. Screens are recorded in shown and server calls in
 * server.calls for the tests to assert on. launch must come before anything that reads activity,
 * router or top, and stop must end each run.
 */
package com.jalberix.wialon

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.jalberix.standin.StandinServer
import com.jalberix.standin.StandinSignIn
import com.jalberix.wialon.domain.repository.ItemStateRepository
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon.presentation.root.RootController
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration
import javax.inject.Provider

/**
 * The app as a phone runs it, for the start and the job tests: the server stand-in on 127.0.0.1, an account of the
 * sign-in stand-in pointing at it, and MainActivity launched from the manifest.
 */
class AppRun(accounts: Int = 1) {
    /**
     * Started at construction, before any account exists, because each account added below is
     * pointed at this server.
     */
    val server = StandinServer().apply { start() }
    val app: App = RuntimeEnvironment.getApplication() as App
    /**
     * Account 1 gets the server's userName as is and later ones append their index, so with
     * userName demo and accounts = 2 the names are demo and demo2; accounts = 0 maps the empty
     * range 1..0 and adds none.
     */
    val accounts = (1..accounts).map { StandinSignIn.addAccount(app, server, if (it == 1) server.data.userName else "${server.data.userName}$it") }
    lateinit var activityController: ActivityController<MainActivity>
    /**
     * Reading this before launch throws, since activityController is lateinit.
     */
    val activity: MainActivity get() = activityController.get()

    /**
     * Read by reflection from MainActivity's private field on every access, so it follows the
     * current activity instance, including one built by a later launch.
     */
    val router: Router
        get() = MainActivity::class.java.getDeclaredField("router").apply { isAccessible = true }.get(activity) as Router

    /**
     * Null when the backstack is empty; child routers are not looked into.
     */
    val top: Controller? get() = router.backstack.lastOrNull()?.controller

    /** The screens the main router showed since [launch], in order, by class name. */
    val shown = mutableListOf<String>()

    /** Starts MainActivity (with [intent], as the launcher would without one); [onChange] sees each screen change start. */
    fun launch(intent: Intent? = null, onChange: (to: Controller?, from: Controller?) -> Unit = { _, _ -> }): AppRun {
        // Only create runs before the listener is added, so the router exists; screens already on
        // its backstack after create are recorded from the backstack, because their change started
        // before any listener was there.
        activityController = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        router.backstack.forEach { shown.add(it.controller.javaClass.simpleName) }
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                to?.let { shown.add(it.javaClass.simpleName) }
                onChange(to, from)
            }

            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {}
        })
        // The remaining lifecycle steps run after the listener is in place, so every change they
        // cause lands in shown and reaches onChange.
        activityController.start().postCreate(null).resume().visible()
        return this
    }

    /**
     * Runs the main looper and lets the app's background work answer, for [ms] or until [until] holds. The app's clock
     * moves on as a phone's does (25 ms a step), so delayed posts run.
     */
    fun idle(ms: Long = 300, until: () -> Boolean = { false }): Boolean {
        // Wall-clock deadline: background threads work in real time, so the wait is measured with
        // System.currentTimeMillis and not with the looper's clock.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Each round moves the main looper 25 ms, runs what came due, checks until, then
            // sleeps 25 ms for other threads; with ms = 300 that is at most about a dozen rounds.
            advance(25)
            if (until()) return true
            Thread.sleep(25)
        }
        // On timeout, everything still queued on the main looper runs once more and until is
        // checked a last time, so the result reports whether it holds at the end.
        shadowOf(Looper.getMainLooper()).idle()
        return until()
    }

    /** Advances the app's clock (its delayed posts run) by [ms]. */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits until a [T] is on top of the main router (or anywhere in the view tree's routers) and returns it. */
    inline fun <reified T : Controller> waitFor(ms: Long = 15000): T {
        var found: T? = null
        idle(ms) { found = find(T::class.java, router); found != null }
        // fail throws AssertionError, so the cast to Nothing is never evaluated and only makes the
        // elvis expression type as T; the message lists the backstack and the server calls to show
        // where the run stopped.
        return found ?: fail("no ${T::class.java.simpleName}; stack ${router.backstack.map { it.controller.javaClass.simpleName }}, calls ${server.calls}") as Nothing
    }

    /**
     * Depth first from the top of the backstack down, each controller before its child routers; a
     * match counts only while attached, so a screen still on the stack but covered by another is
     * passed over.
     */
    fun <T : Controller> find(type: Class<T>, router: Router = this.router): T? {
        router.backstack.asReversed().forEach { tx ->
            val c = tx.controller
            if (type.isInstance(c) && c.isAttached) return type.cast(c)
            c.childRouters.forEach { child -> find(type, child)?.let { return it } }
        }
        return null
    }

    /** First start: the account list, the first account tapped, then the root. */
    fun signIn(): RootController {
        // Waits up to 15 s for the first shown RecyclerView to have a row, taps its first row, the
        // first account, and waits for RootController, the type waitFor infers from the return
        // type.
        launch()
        idle(15000) { recycler()?.let { it.childCount > 0 } == true }
        click(recycler()!!.getChildAt(0))
        return waitFor()
    }

    /** Selects tab [id] of the root's navigation menu (the ids RootController.onBottomNavigationItemSelected maps). */
    fun tab(id: Int) {
        val root = waitFor<RootController>()
        root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews).selectTab(id)
        // Half a second of idle lets the tab's screen change start before the caller looks for it.
        idle(500)
    }

    /**
     * The first shown RecyclerView in pre-order of the view tree, so a list higher in the tree
     * wins over one nested below it.
     */
    fun recycler(root: View = activity.window.decorView): RecyclerView? = views(root).filterIsInstance<RecyclerView>().firstOrNull { it.isShown }

    /**
     * Pre-order: each group before its descendants, children in index order; a view that is not a
     * group yields just itself.
     */
    fun views(root: View = activity.window.decorView): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** The row (the recycler's child) holding [view]. */
    fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)

    /**
     * Matches the whole text exactly, and only views currently shown.
     */
    fun text(text: String): View? = views().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    fun click(view: View) {
        view.performClick()
        // Idling after the click lets the resulting posts and server answers land before the
        // caller checks.
        idle(300)
    }

    /** Writes the window as target/screens/[name].png. */
    fun screenshot(name: String): File {
        val decor = activity.window.decorView
        // Exact 1080×1920 specs give a phone-sized window whatever the test display is, and layout
        // must follow measure before draw.
        val w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        val h = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        decor.measure(w, h)
        decor.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Relative to the process's working directory; mkdirs creates target/screens on first use.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality argument 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Ends the activity and the server. RootPresenter.detachView restarts the app's background poll at once: that
     * restart is awaited and the poll stopped, so no poll of this app reaches a later test's server.
     */
    fun stop() {
        if (::activityController.isInitialized) {
            // The repository is read by reflection from the app component's private provider
            // field.
            val itemStates = app.component.javaClass.getDeclaredField("provideItemStateProvider").apply { isAccessible = true }
                .get(app.component).let { (it as Provider<*>).get() as ItemStateRepository }
            val eventSidField = itemStates.javaClass.getDeclaredField("eventSid").apply { isAccessible = true }
            // The eventSid before the activity ends; a different value afterwards shows the poll
            // has been restarted.
            val before = eventSidField.get(itemStates)
            // Only an attached RootController leads to the restart, so without one the wait is
            // skipped.
            val restarts = find(RootController::class.java) != null
            activityController.pause().stop().destroy()
            // Waits up to 10 s; stopListenEvents comes only after the restart, else the restarted
            // poll would keep running.
            if (restarts) idle(10000) { eventSidField.get(itemStates) != before }
            itemStates.stopListenEvents()
        }
        // Runs even when launch never happened, since the server started in the constructor.
        server.stop()
    }
}
