/* Stand-in for the PDF viewer library (not served): the page scroll handle. */
package com.github.barteksc.pdfviewer.scroll

import android.content.Context
import android.view.View
import com.github.barteksc.pdfviewer.PDFView

interface ScrollHandle {
    fun setupLayout(pdfView: PDFView)
}

class DefaultScrollHandle(context: Context) : View(context), ScrollHandle {
    override fun setupLayout(pdfView: PDFView) {
        pdfView.addView(this)
    }
}
