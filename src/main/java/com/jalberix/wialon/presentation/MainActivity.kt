/*
 * Hosts the whole UI in one activity. onCreate builds the lazy graph, attaches two Conductor
 * routers to the screen and alert containers, hands them to AppNavigator and starts it. It
 * attaches the presenter and only afterwards registers the power receiver, network callback and
 * store update query, since those callbacks call the presenter. onDestroy unregisters the receiver
 * and the callback before detaching and destroying the presenter. Screens use the public show
 * methods for controllers, toasts, the error banner and dialogs.
 */
package com.jalberix.wialon.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ActivityComponent
import com.jalberix.wialon.di.module.ActivityModule
import com.jalberix.wialon.di.module.NavigatorModule
import com.jalberix.wialon.presentation.support.createUpdateAvailableDialog
import com.jalberix.wialon.presentation.support.showOkDialog
import com.jalberix.wialon.presentation.support.showToast

/**
 * The single activity. It hosts the Conductor routers (the screens, and the local-expiration alert above them),
 * starts [AppNavigator], builds the activity graph the controllers use, and follows power and connectivity for
 * [MainPresenter] (the keep-screen-on mode), and hands it the update the store reports.
 */
class MainActivity : AppCompatActivity(), MainContract.ContractView {

    /**
     * Created with the activity, so the same navigator goes into NavigatorModule and receives the
     * routers in onCreate.
     */
    private val appNavigator = AppNavigator()

    /**
     * Built on first access, which is component.inject in onCreate; controllers reach the same
     * graph afterwards through ComponentProvider.
     */
    val component: ActivityComponent by lazy {
        App[this].component.createActivityComponent()
            .activityModule(ActivityModule(this))
            .navigatorModule(NavigatorModule(appNavigator, IntentNavigator(this)))
            .build()
    }

    /** Views kept between a controller's view destroy and its next create (map surfaces), by layout. */
    val controllers = mutableMapOf<String, MutableSet<View>>()

    /**
     * Set in onCreate; back handling and showFullScreen use it, so neither may run before
     * onCreate.
     */
    private lateinit var router: Router
    /**
     * Must be set before the receiver and the network callback are registered, because they call
     * it; reading it earlier throws.
     */
    private lateinit var presenter: MainContract.Presenter
    private lateinit var errorTextView: TextView

    /**
     * Turns plug and unplug events into presenter calls; any other action is ignored.
     */
    private val powerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> presenter.onPowerConnected()
                Intent.ACTION_POWER_DISCONNECTED -> presenter.onPowerDisconnected()
            }
        }
    }

    /**
     * Only regained connectivity is reported; losing the network is not tracked here.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // The callback arrives on a ConnectivityManager thread, so the presenter call is moved
            // to the main thread.
            runOnUiThread { presenter.onConnectivityRestored() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        errorTextView = findViewById(R.id.errorBannerTextView)
        component.inject(this)
        // Both routers get savedInstanceState, so their back stacks come back after the activity
        // is recreated.
        router = Conductor.attachRouter(this, findViewById(R.id.controllerContainer), savedInstanceState)
        val lceRouter = Conductor.attachRouter(this, findViewById(R.id.alertContainer), savedInstanceState)
        appNavigator.initRouters(router, lceRouter)
        // Without the extra this gives null and nothing is handed over; the navigator starts
        // either way.
        intent.getStringExtra(EXTRA_AUTH_HASH)?.let { appNavigator.goToSplashWithAuthHash(it) }
        appNavigator.startApp()

        // Taken from the graph only after inject, and before any receiver that uses it is
        // registered.
        presenter = component.mainPresenter
        presenter.attachView(this)
        registerReceiver(powerReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        })
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).registerDefaultNetworkCallback(networkCallback)
        // Only a successful query with an update available reaches the presenter, together with
        // the store's version code.
        AppUpdateManagerFactory.create(this).appUpdateInfo.addOnSuccessListener {
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) presenter.onAppUpdateAvailable(it.availableVersionCode())
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from the background.
        presenter.onStart()
    }

    override fun onDestroy() {
        // Unregistered before the presenter is detached and destroyed, so no event reaches it
        // afterwards.
        unregisterReceiver(powerReceiver)
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        presenter.detachView()
        presenter.destroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A tapped push carries the notification's name; the root screen reads it from the activity's intent.
        setIntent(intent)
        // Only the auth hash is handled again here; startApp is not called a second time.
        intent.getStringExtra(EXTRA_AUTH_HASH)?.let { appNavigator.goToSplashWithAuthHash(it) }
    }

    @Deprecated("Conductor handles back through the router")
    override fun onBackPressed() {
        // handleBack returns false when the router has nothing to handle, and the default back
        // then closes the activity.
        if (!router.handleBack()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    fun showFullScreen(controller: Controller, withBackStack: Boolean = true) {
        // Fades both ways; with withBackStack false the new screen replaces the top one, so back
        // goes to the screen beneath the replaced one.
        val transaction = RouterTransaction.with(controller)
            .pushChangeHandler(FadeChangeHandler())
            .popChangeHandler(FadeChangeHandler())
        if (withBackStack) router.pushController(transaction) else router.replaceTopController(transaction)
    }

    fun showMessage(message: String) {
        showToast(this, message)
    }

    fun showError(message: String) {
        // The banner stays visible until hideError is called.
        errorTextView.text = message
        errorTextView.visibility = View.VISIBLE
    }

    fun hideError() {
        errorTextView.visibility = View.GONE
    }

    fun showErrorFullScreenAlert(message: String, positive: () -> Unit) {
        // Passes the warning string where showSuccessFullScreenAlert passes null.
        showOkDialog(this, message, getString(R.string.warning), positive)
    }

    fun showSuccessFullScreenAlert(message: String, positive: () -> Unit) {
        showOkDialog(this, message, null, positive)
    }

    override fun initScreenMode(mode: Int) {
        // For example, AUTO_LOCK_DISABLED keeps the screen on, AUTO_LOCK_ENABLED lets it sleep,
        // and any other mode keeps it on only while the device is charging.
        val keepOn = when (mode) {
            MainPresenter.AUTO_LOCK_DISABLED -> true
            MainPresenter.AUTO_LOCK_ENABLED -> false
            else -> isCharging()
        }
        if (keepOn) enableKeepScreenOn() else disableKeepScreenOn()
    }

    private fun isCharging(): Boolean {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without subscribing.
        val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // EXTRA_PLUGGED is 0 on battery and non-zero on any charger, for example USB; a missing
        // intent counts as not charging.
        return (battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
    }

    override fun enableKeepScreenOn() {
        // The flag applies only while this window is shown; clearing it restores the normal screen
        // timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun disableKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun showUpdateDialog(availableVersionCode: Int) {
        // The first action leads to the update, the second skips this version code; the builder
        // may return null, and then nothing is shown.
        createUpdateAvailableDialog(
            this,
            getString(R.string.update),
            null,
            { presenter.onUpdateAppClicked() },
            { presenter.onSkipThisVersionClicked(availableVersionCode) }
        )?.show()
    }

    override fun showPlayStore() {
        // Opens the store page of this app's own package.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    companion object {
        /** A sign-in hash handed to the app: the splash logs in with it (core/use_auth_hash). */
        const val EXTRA_AUTH_HASH = "auth_hash"
    }
}
