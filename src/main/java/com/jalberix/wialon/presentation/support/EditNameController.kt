/*
 * Shows a dialog-style editor for a name, checks the entered text and reports the outcome to the
 * target controller, which implements the listener interface. The constructors store the name and
 * minimum length in args, so the Bundle constructor can rebuild the same state. onCreateView wires
 * the OK button, the IME Done action, text changes and dismissal. onGlobalLayout places the dialog
 * once, based on the visible display frame. saveName and handleBack notify the listener and pop
 * this controller, and the keyboard is hidden on every exit path.
 */
package com.jalberix.wialon.presentation.support

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import kotlinx.android.synthetic.main.controller_edit_name.view.*

class EditNameController<T> : Controller, ViewTreeObserver.OnGlobalLayoutListener
        where T : Controller, T : EditNameController.EditNameListener {

    companion object {
        private const val ARG_CURRENT_NAME = ".current_name"
        private const val ARG_MIN_LENGTH = "arg_min_length"
    }

    // Zero puts no length limit on the name; the two-argument constructor leaves it at zero.
    internal var minLength = 0

    interface EditNameListener {
        fun cancel() {}
        fun nameChanged(currentName: String)
    }

    private var currentName = ""

    // This is the rebuild path from saved args; missing keys fall back to an empty name and a
    // minimum length of zero.
    constructor(args: Bundle) : super(args) {
        currentName = args.getString(ARG_CURRENT_NAME) ?: ""
        minLength = args.getInt(ARG_MIN_LENGTH, 0)
    }

    constructor(currentName: String, minLength: Int, listener: T) {
        this.currentName = currentName
        this.minLength = minLength
        args.putString(ARG_CURRENT_NAME, currentName)
        args.putInt(ARG_MIN_LENGTH, minLength)
        // The listener is not held in a field; saveName and handleBack reach it through
        // targetController and cast it there.
        this.targetController = listener
    }

    constructor(currentName: String, listener: T) {
        this.currentName = currentName
        args.putString(ARG_CURRENT_NAME, currentName)
        this.targetController = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container.inflate(R.layout.controller_edit_name)

        view.okButton.setOnClickListener {
            saveName()
        }
        // An empty name leaves the field untouched, so the layout's own hint or text stays.
        if (currentName.isNotEmpty()) {
            view.nameTextView.setText(currentName)
        }
        view.nameTextView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = view.nameTextView.text.toString()
                // This applies the same rule that enables OK: with minLength 3, "ab" and " abc"
                // are ignored and "abc" saves. Done is consumed even when the text is rejected.
                if (text.isNotBlank() && !text.startsWith(" ") && text.length >= minLength) {
                    saveName()
                }
                true
            } else {
                false
            }
        }
        view.nameTextView.onTextChanged {
            // This keeps OK enabled only while the text would pass the Done check.
            view.okButton.isEnabled = !it.isBlank() && !it.startsWith(" ") && it.length >= minLength
        }
        view.dismissButton.setOnClickWithDebounceListener {
            hideKeyboard()
            handleBack()
        }

        view.dialog_window.viewTreeObserver.addOnGlobalLayoutListener(this)

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The keyboard is requested 500 ms after attach rather than immediately.
        view.postDelayed({ view.nameTextView.showSoftKeyboard() }, 500)
    }

    override fun onGlobalLayout() {
        view?.apply {
            val r = Rect()
            dialog_window.getWindowVisibleDisplayFrame(r)
            val screenHeight = r.height()
            // For example, a rootView of 1000 and a dialogContainer of 400 give 700; a visible
            // frame of 600 is smaller, so the dialog pins to the bottom with a window height of
            // 600.
            val actualHeight = (rootView.height + dialogContainer.height) / 2
            val lp = dialogContainer.layoutParams as FrameLayout.LayoutParams
            val wlp = dialog_window.layoutParams

            dialog_window.layoutParams = wlp

            // Pin the dialog to the bottom when the visible area shrinks (e.g. keyboard shown)
            if (screenHeight < actualHeight) {
                lp.gravity = Gravity.BOTTOM
                wlp.height = screenHeight
            } else {
                lp.gravity = Gravity.CENTER
                wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            if (dialogContainer.layoutParams != lp) {
                dialogContainer.layoutParams = lp
            }
            if (dialog_window.layoutParams != wlp) {
                dialog_window.layoutParams = wlp
            }

            // The listener removes itself after the first layout pass, so later changes in the
            // visible area do not move the dialog again.
            dialog_window.viewTreeObserver.removeOnGlobalLayoutListener(this@EditNameController)
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        hideKeyboard()
    }

    internal fun saveName() {
        hideKeyboard()

        val name = view?.nameTextView?.text
        // The listener hears only of a non-blank name that differs from the starting one, but the
        // controller is popped in every case.
        if (name != null && !name.isBlank() && currentName != name.toString()) {
            (targetController as EditNameListener).nameChanged(name.toString())
        }
        router.popController(this)
    }

    override fun handleBack(): Boolean {
        (targetController as EditNameListener).cancel()
        router.popController(this)
        return true
    }

    // This throws IllegalStateException when no activity is present, so callers must run while the
    // controller is attached.
    fun hideKeyboard() {
        (activity as MainActivity?)?.hideSoftKeyboard() ?:
                throw IllegalStateException("Not attached to Activity")
    }
}
