/*
 * A TextView that shows a resolved address for a coordinate and can make its text shadow look
 * solid. Construction injects the presenter from the hosting MainActivity, reads the styled
 * attribute, attaches itself as the presenter's view and clears the text. setPosition then hands a
 * coordinate to the presenter, which calls updateAddress back with the formatted text.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Canvas
import android.text.Spanned
import android.util.AttributeSet
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.presentation.MainActivity
import com.hannesdorfmann.mosby3.mvp.MvpView
import javax.inject.Inject

class AddressTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr), MvpView, AddressTextViewContract.ContractView {

    private var isSolidShadow = false

    @Inject
    lateinit var unitViewPresenter: AddressTextViewPresenter

    /**
     * The context must be a MainActivity or the cast throws, and injection has to happen before
     * init because init attaches this view to the injected presenter.
     */
    init {
        (context as MainActivity).component.inject(this)
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.AddressTextView)
            if (array.hasValue(0)) {
                setSolidShadow(array.getBoolean(0, false))
            }
        }
        unitViewPresenter.attachView(this)
        text = ""
    }

    fun setSolidShadow(isSolidShadow: Boolean) {
        this.isSolidShadow = isSolidShadow
    }

    override fun updateAddress(address: Spanned) {
        setText(address)
    }

    fun setPosition(latitude: Double, longitude: Double, isAddressOnly: Boolean = false) {
        // Only latitude and longitude carry data here; every other Position field is passed as
        // zero.
        unitViewPresenter.resolveAddress(
            Position(latitude, longitude, 0.0, 0, 0, 0, 0L, 0L),
            isAddressOnly
        )
        currentTextColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // With the flag set, the text is drawn eleven times in all, stacking the shadow on each
        // pass until it looks opaque.
        if (isSolidShadow) for (i in 0 until REPEAT_DRAW_TO_MAKE_SOLID_SHADOW) super.onDraw(canvas)
    }

    companion object {
        const val REPEAT_DRAW_TO_MAKE_SOLID_SHADOW = 10
    }
}
