/*
 * Hosts the FAQ screen in one fragment container, showing the list first and then either a details
 * fragment or a thanks fragment. The companion's startActivity passes the doc URL and mail fields
 * as extras, and loadExtras copies them into fields that openHelpUrl and sendEmail later read.
 * sendEmail starts a chooser for a result, and onStop marks the activity as hidden. If the chooser
 * returns while that mark is set, onActivityResult sets useThanks, and onResumeFragments then
 * hides the toolbar and swaps in the thanks fragment. The current fragment and the toolbar
 * visibility are kept in the saved-state bundle across recreation.
 */
package com.jalberix.faq.presenter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.jalberix.faq.R
import com.jalberix.faq.data.Analytics
import com.jalberix.faq.data.model.Faq
import com.jalberix.faq.presenter.fragments.FaqDetailsFragment
import com.jalberix.faq.presenter.fragments.FaqListFragment
import com.jalberix.faq.presenter.fragments.FaqThanksFragment

class FaqActivity : AppCompatActivity() {

    /**
     * Tracks the fragment shown in the container; onSaveInstanceState dereferences it with !!, so
     * onCreate must set it on both paths.
     */
    private var currentFragment: Fragment? = null
    /**
     * Set by onStop and cleared by onResume, so it is true only while the activity is off screen,
     * such as while a chooser or mail app is in front.
     */
    private var isEmailClientOpened: Boolean = false
    /**
     * Set only by onActivityResult and read in onResumeFragments, which replaces the content on
     * every resume while it is true.
     */
    private var useThanks: Boolean = false
    /**
     * Saved in the bundle so that a toolbar hidden for the thanks screen stays hidden after
     * recreation.
     */
    private var isToolbar = true
    /**
     * Stays empty whenever the matching extra is absent or null; the same holds for the three
     * fields below.
     */
    private var email: String = ""
    private var emailSubject: String = ""
    private var emailBody: String = ""
    private var docUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        // Must run before the restore branch, because hiding the toolbar there needs the support
        // action bar to be set.
        initToolBar()
        loadExtras()

        currentFragment = null

        // Recreation path: the fragment manager has already restored its fragments, so only the
        // reference and the toolbar state are recovered.
        if (savedInstanceState != null) {
            isToolbar = savedInstanceState.getBoolean(KEY_SHOW_TOOLBAR)
            if (!isToolbar) {
                supportActionBar?.hide()
            }
            val fragment = supportFragmentManager.getFragment(savedInstanceState, KEY_SAVED_FRAGMENT)
            currentFragment = fragment

        } else {
            // The preference flag makes the language event go out once per installed data set, not
            // once per launch.
            val sharedPreferences = this.getSharedPreferences(PREFERENCES_FAQ, Context.MODE_PRIVATE)
            if (sharedPreferences?.getBoolean(PREF_FIRST_START, true) == true) {
                Analytics.sendFaqLanguage()
                sharedPreferences.edit().putBoolean(PREF_FIRST_START, false).apply()
            }
            currentFragment = FaqListFragment()
        }

        // A restored fragment that is already attached only needs to be shown, and a fresh list
        // fragment is added only on a first start.
        if (currentFragment!!.isAdded) {
            supportFragmentManager.beginTransaction()
                    .show(currentFragment!!)
                    .commit()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, currentFragment!!)
                    .commit()
        }
    }

    private fun loadExtras() {
        if (intent.hasExtra(EXTRA_EMAIL))
            email = intent.getStringExtra(EXTRA_EMAIL) ?: ""
        if (intent.hasExtra(EXTRA_EMAIL_SUBJECT))
            emailSubject = intent.getStringExtra(EXTRA_EMAIL_SUBJECT) ?: ""
        if (intent.hasExtra(EXTRA_EMAIL_BODY))
            emailBody = intent.getStringExtra(EXTRA_EMAIL_BODY) ?: ""
        if (intent.hasExtra(EXTRA_DOC_URL))
            docUrl = intent.getStringExtra(EXTRA_DOC_URL) ?: ""
    }

    /**
     * Runs after onActivityResult on the same return, so a flag set there takes effect here.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        if (useThanks) {
            isToolbar = false
            supportActionBar?.hide()

            currentFragment = FaqThanksFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, currentFragment!!)
                    .commit()
        }
    }

    /**
     * A chooser or mail app covering the screen stops this activity, which is what
     * onActivityResult later checks.
     */
    override fun onStop() {
        super.onStop()
        isEmailClientOpened = true
    }

    override fun onResume() {
        super.onResume()
        isEmailClientOpened = false
    }

    /**
     * putFragment needs currentFragment to be attached to supportFragmentManager at save time.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        supportFragmentManager.putFragment(outState, KEY_SAVED_FRAGMENT, currentFragment!!)
        outState.putBoolean(KEY_SHOW_TOOLBAR, isToolbar)
    }

    /**
     * The Up arrow acts like Back, popping a details entry off the back stack to return to the
     * list.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the mail chooser after the activity was stopped means a mail client was opened
        if (requestCode == REQUEST_CODE && isEmailClientOpened) {
            useThanks = true
            isToolbar = false
        }
    }

    private fun initToolBar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Any failure to start a viewer, such as no app handling the URI, is caught and only logged.
     */
    internal fun openHelpUrl() {
        try {
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(docUrl))
            startActivity(myIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun sendEmail() {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Each part is encoded on its own so that spaces, & and ? do not break the query; for
        // example, a subject of "Q & A" becomes "Q%20%26%20A".
        intent.data = Uri.parse("mailto:" + Uri.encode(email) + "?subject=" + Uri.encode(emailSubject) +
                "&body=" + Uri.encode(emailBody))
        try {
            // A forced chooser with REQUEST_CODE lets onActivityResult tell this return apart from
            // others.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.faq_feedback)), REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.faq_no_email_client_installed), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Added to the back stack so that Back or Up returns to the list.
     */
    internal fun showDetail(faq: Faq) {
        val fragment = FaqDetailsFragment.getWithParams(faq)

        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit()
    }

    companion object {

        private const val REQUEST_CODE = 1
        private const val KEY_SAVED_FRAGMENT = "KEY_SAVED_FRAGMENT"
        private const val KEY_SHOW_TOOLBAR = "KEY_SHOW_TOOLBAR"
        private const val EXTRA_EMAIL_BODY = "EXTRA_EMAIL_BODY"
        private const val EXTRA_EMAIL_SUBJECT = "EXTRA_EMAIL_SUBJECT"
        private const val EXTRA_EMAIL = "EXTRA_EMAIL"
        private const val EXTRA_DOC_URL = "EXTRA_DOC_URL"
        private const val PREFERENCES_FAQ = "faq_preferences"
        private const val PREF_FIRST_START = "pref_first_start"

        /**
         * Puts all four extras every time, so loadExtras reads whatever strings the caller passed.
         */
        fun startActivity(context: Context, docUrl: String, email: String, emailSubject: String, emailBody: String) {
            val intent = Intent(context, FaqActivity::class.java)
            intent.putExtra(EXTRA_DOC_URL, docUrl)
            intent.putExtra(EXTRA_EMAIL, email)
            intent.putExtra(EXTRA_EMAIL_SUBJECT, emailSubject)
            intent.putExtra(EXTRA_EMAIL_BODY, emailBody)
            context.startActivity(intent)
        }
    }

}
