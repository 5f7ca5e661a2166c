/*
 * Shows a web page in a WebView below a toolbar titled with the custom menu name, and loads the
 * custom menu URL whenever the view is attached. JavaScript and zoom are enabled. After each page
 * finishes loading, the toolbar shows a back icon only if the WebView has history, and tapping
 * that icon steps the WebView back one page.
 */
package com.jalberix.wialon.presentation.customtab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.support._inflate

class CustomController() : Controller() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        return container._inflate(R.layout.controller_custom).apply {
            findViewById<Toolbar>(R.id.toolbar).title =
                NavigationMenuItemModel.customMenuName

            findViewById<WebView>(R.id.customWebView).webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Comparing to true treats a null view as having no history, so the icon is
                    // cleared.
                    if (view?.canGoBack() == true) {
                        findViewById<Toolbar>(R.id.toolbar)?.apply {
                            // This needs the controller to be attached to an activity when a page
                            // finishes; a null activity here throws.
                            setNavigationIcon(
                                ContextCompat.getDrawable(
                                    activity!!,
                                    R.drawable.ic_back
                                )
                            )
                        }
                    } else {
                        findViewById<Toolbar>(R.id.toolbar)?.apply {
                            setNavigationIcon(null)
                        }
                    }
                }
            }
            findViewById<WebView>(R.id.customWebView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.customWebView).settings.setSupportZoom(true)
            findViewById<WebView>(R.id.customWebView).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            findViewById<WebView>(R.id.customWebView).isScrollbarFadingEnabled = false
            // Starts with no navigation icon until a finished page load reports history.
            findViewById<Toolbar>(R.id.toolbar)?.apply {
                setNavigationIcon(null)
            }
            findViewById<Toolbar>(R.id.toolbar)?.apply {
                setNavigationOnClickListener {
                    // With no history the tap is ignored.
                    if (findViewById<WebView>(R.id.customWebView).canGoBack()) {
                        findViewById<WebView>(R.id.customWebView).goBack()
                    }
                }
            }
        }
    }

    override fun onAttach(view: View) {
        // Loading here rather than in onCreateView reloads the URL each time the view is
        // reattached, replacing whatever page was showing.
        view.findViewById<WebView>(R.id.customWebView).loadUrl(NavigationMenuItemModel.customMenuUrl)
    }
}
