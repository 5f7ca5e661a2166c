/*
 * Builds and launches outgoing intents from one stored Context. It covers a text share chooser, a
 * PDF chooser that merges send and view targets, web links, and a feedback flow. showFeedback
 * picks its route from the running package name: two groups of known packages compose a report
 * body and open FaqActivity, while any other package opens a mailto chooser directly.
 * prepareEmailStrings is the body writer shared by the second and third routes.
 */
package com.jalberix.wialon.presentation

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.jalberix.faq.presenter.FaqActivity
import com.jalberix.wialon.R
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.presentation.support.showToast
import java.io.File
import java.util.Locale

class IntentNavigator(private val context: Context) {

    /**
     * Despite the name, this sends the text through a share chooser, not the clipboard, with an
     * empty subject extra.
     */
    fun copyCoordinates(coordinates: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        shareIntent.putExtra(Intent.EXTRA_TEXT, coordinates)
        context.startActivity(
                Intent.createChooser(
                        shareIntent,
                        context.getString(R.string.popup_share_location)
                )
        )
    }

    /**
     * The authority is the package name, so it must match the FileProvider declared for the app
     * and cover the file's directory; otherwise getUriForFile throws.
     */
    fun shareReportResult(filePath: String) {
        val uri: Uri =
                FileProvider.getUriForFile(context, context.packageName, File(filePath))
        val sendPdfIntent: Intent = getSendPdfIntent(uri)
        val viewPdfIntent: Intent = getViewPdfIntent(uri)

        // The main list shows apps that accept ACTION_SEND for the PDF. Apps that can view it are
        // added as extra initial intents.
        val chooser = Intent.createChooser(sendPdfIntent, "")

        val packageManager = context.packageManager
        if (packageManager != null) {
            // Each resolved activity gets its own fresh view intent from getViewPdfIntent, so
            // setting the component on one does not touch the others. The label and icon come from
            // the resolver.
            val resInfo: MutableList<ResolveInfo> = packageManager.queryIntentActivities(viewPdfIntent, 0)
            val intentList = arrayListOf<Intent>()
            resInfo.forEach { resolveInfo ->
                val packageName = resolveInfo.activityInfo.packageName
                intentList.add(
                        LabeledIntent(getViewPdfIntent(uri).apply {
                            component = ComponentName(packageName, resolveInfo.activityInfo.name)
                        }, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon))
            }

            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())

            // Nothing starts when no activity resolves the chooser, and a null packageManager
            // skips the whole share silently.
            if (chooser.resolveActivity(packageManager) != null) {
                context.startActivity(chooser)
            }
        }
    }

    private fun getSendPdfIntent(uri: Uri): Intent {
        return getPDFIntent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
        }
    }

    private fun getViewPdfIntent(uri: Uri): Intent {
        return getPDFIntent().apply {
            action = Intent.ACTION_VIEW
            data = uri
        }
    }

    /**
     * Shared base for both PDF intents: the MIME type plus a flag granting the receiver read
     * access to the content URI.
     */
    private fun getPDFIntent(): Intent {
        return Intent().run {
            type = "application/pdf"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            this
        }
    }

    /**
     * feedback_url holds one placeholder for a language code. Spanish and Russian use their own
     * code, and every other language gets en. For example, ru_RU gives format(url, "ru") and de_DE
     * gives format(url, "en").
     */
    private fun getDocumentationUrl(): String {
        val url = context.getString(R.string.feedback_url)
        val currentLocale = Locale.getDefault()
        val language = currentLocale.language

        return if (language == "es" || language == "ru")
            String.format(url, language)
        else
            String.format(url, "en")
    }

    fun showFeedback(userName: String?) {
        // Used as the mailto subject and, with the version, as the app name for the second package
        // group.
        val subject = context.getString(R.string.app_name) + " for Android"

        val url = getDocumentationUrl()

        var appVersion: String = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "unknown version"
        }

        // Stays empty if reading it throws, which sends the flow to the mailto branch.
        var packageName = ""
        try {
            packageName = context.packageName
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val builder = StringBuilder("\n\n")
        var email = "sales@vendor.example"
        val appName: String
        // Branches on the package id at run time. Each branch that falls through must assign
        // appName, because it is a val used after the when.
        when (packageName) {
            "com.jalberix.wialon_client.huawei", "com.jalberix.wialon_client" -> {
                builder.append(context.getString(R.string.feedback_when_i_do_the_following))
                builder.append("\n")
                // Numbered blank lines are a template for the user to fill in the steps.
                builder.append("1.\n")
                builder.append("2.\n")
                builder.append("3.\n\n")
                builder.append(context.getString(R.string.feedback_app_behaves_like_this))
                builder.append("\n\n")
                builder.append(context.getString(R.string.feedback_expected_app_behaviour))
                builder.append("\n\n")

                builder.append("\n\nApplication - ")
                builder.append(context.getString(R.string.app_name))
                builder.append(" ")
                builder.append(appVersion)
                builder.append(" ")
                builder.append(context.packageName)

                builder.append("\n\nAndroid version - ")
                builder.append(android.os.Build.VERSION.RELEASE)
                builder.append("(").append(Build.VERSION.SDK_INT).append(")")

                builder.append("\n\nDevice - ")
                builder.append(android.os.Build.MANUFACTURER).append(" ")
                        .append(android.os.Build.MODEL).append(" ")
                        .append(android.os.Build.DEVICE)

                // The user-name line is added only when a name is known.
                if (userName != null) {
                    builder.append("\n\nUser name - ")
                    builder.append(userName)
                }

                email = context.getString(R.string.feedback_email)
                appName = context.getString(R.string.feedback_app_name)
            }

            "com.jalberix.wialon_local_1504", "com.jalberix.wialon_local_1504.huawei" -> {
                // isWhitelabel defaults to false, so this body keeps the server API line, and the
                // default email is passed on unchanged.
                prepareEmailStrings(builder, appVersion, packageName, userName)

                appName = "$subject: $appVersion"
            }

            else -> {
                // Intent for other apps
                prepareEmailStrings(builder, appVersion, packageName, userName, true)

                // Recipient, subject and body are each percent-encoded, so spaces, line breaks and
                // & in the body cannot break the query string.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:" +
                        Uri.encode(email) + "?" +
                        "subject=" + Uri.encode("$subject: $appVersion") +
                        "&body=" + Uri.encode(builder.toString()))

                // Only ActivityNotFoundException is turned into a toast; other exceptions
                // propagate to the caller.
                try {
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback)))
                } catch (e: ActivityNotFoundException) {
                    showToast(context, context.getString(R.string.no_email_client_installed))
                }

                // Returns early so FaqActivity is not opened for unknown packages.
                return
            }
        }

        // Reached only by the two named package groups, with the localized URL, recipient, app
        // name and composed body.
        FaqActivity.startActivity(context, url, email, appName, builder.toString())
    }

    /**
     * Appends, in order: the app name, version and package; the Android release and SDK level; the
     * manufacturer, model and device; the user name if given; and, unless isWhitelabel, the server
     * API URL with its version. It always ends with a blank line.
     */
    private fun prepareEmailStrings(bodyBuilder: StringBuilder, appVersion: String, packageName: String, userName: String?,
                                    isWhitelabel: Boolean = false) {
        bodyBuilder.append("\n\nApplication - ")
        bodyBuilder.append(context.getString(R.string.app_name))
        bodyBuilder.append(" ")
        bodyBuilder.append(appVersion)
        bodyBuilder.append(" ")
        bodyBuilder.append(packageName)

        bodyBuilder.append("\n\nAndroid version - ")
        bodyBuilder.append(android.os.Build.VERSION.RELEASE)
        bodyBuilder.append("(").append(Build.VERSION.SDK_INT).append(")")

        bodyBuilder.append("\n\nDevice - ")
        bodyBuilder.append(android.os.Build.MANUFACTURER).append(" ")
                .append(android.os.Build.MODEL).append(" ")
                .append(android.os.Build.DEVICE)

        if (userName != null) {
            bodyBuilder.append("\n\nUser name - ")
            bodyBuilder.append(userName)
        }

        if (!isWhitelabel) {
            bodyBuilder.append("\n\nServer API and version - ")
            bodyBuilder.append(UrlSource.mainApiUrl).append("(").append(UrlSource.ajaxVersion).append(")")
        }

        bodyBuilder.append("\n\n")
    }

    /**
     * Opens the same locale-dependent URL used by the feedback flow. Any launch failure is printed
     * and ignored.
     */
    fun openDocumentation() {
        val url = getDocumentationUrl()

        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The url is parsed as given, without checks. Launch errors are printed and swallowed, so
     * callers get no signal of failure.
     */
    fun openUrl(url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
