/* Stand-in for the PDF viewer library (not served): a tapped link, to a URI or to a page. */
package com.github.barteksc.pdfviewer.model

class LinkTapEvent(val link: Link) {
    class Link(val uri: String?, val destPageIdx: Int?)
}
