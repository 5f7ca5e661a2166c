/*
 * Stand-in for the PDF viewer library (not served), a renderer: it takes the file, finds its pages, and keeps the
 * settings and handlers the app gives; it draws no pages.
 */
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.github.barteksc.pdfviewer.link.LinkHandler
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /** Pages of the loaded document; 0 before load. */
    var pageCount = 0
        private set
    var linkHandler: LinkHandler? = null
        private set

    fun fromFile(file: File) = Configurator(file)

    inner class Configurator(private val file: File) {
        private var handler: LinkHandler? = null
        private var scrollHandle: ScrollHandle? = null

        // Ignores the spacing; the library sets the gap between pages.
        fun spacing(spacing: Int) = this

        fun scrollHandle(scrollHandle: ScrollHandle) = apply { this.scrollHandle = scrollHandle }

        fun linkHandler(handler: LinkHandler) = apply { this.handler = handler }

        fun load() {
            linkHandler = handler
            scrollHandle?.setupLayout(this@PDFView)
            // Counts page markers in the raw text; the library decodes and renders the file.
            pageCount = Regex("/Type\\s*/Page(?!s)").findAll(file.readText(Charsets.ISO_8859_1)).count()
        }
    }
}
