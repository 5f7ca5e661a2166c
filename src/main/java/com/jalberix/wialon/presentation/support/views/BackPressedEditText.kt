/*
 * An EditText that tells onImeBackListener when Back is released. It catches the key in
 * onKeyPreIme, before the input method consumes it.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class BackPressedEditText : AppCompatEditText {

    var onImeBackListener: OnImeBackListener? = null

    interface OnImeBackListener {
        fun onImeBack(editText: BackPressedEditText)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the release triggers the listener, so one press notifies once rather than on both
        // down and up.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onImeBackListener?.onImeBack(this)
        }
        return super.dispatchKeyEvent(event)
    }

}
