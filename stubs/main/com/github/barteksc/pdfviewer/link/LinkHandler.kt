/* Stand-in for the PDF viewer library (not served): what a tap on a link in the document hands to the app. */
package com.github.barteksc.pdfviewer.link

import com.github.barteksc.pdfviewer.model.LinkTapEvent

fun interface LinkHandler {
    fun handleLinkEvent(event: LinkTapEvent)
}
