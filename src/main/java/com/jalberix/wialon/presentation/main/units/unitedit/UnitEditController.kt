/*
 * Shows a unit's name in a text field with a save button. The button is enabled only when the
 * user's access level has the name-edit bit and the typed text is a valid, changed name. The unit
 * is kept in the args bundle, so the Bundle constructor can rebuild the controller from it.
 * Pressing save hides the keyboard and passes the unit id and text to the presenter. When the
 * presenter reports success, the controller pops itself off the router.
 */
package com.jalberix.wialon.presentation.main.units.unitedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.textfield.TextInputLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.data.wialon.AccessFlag
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.onTextChanged
import com.jalberix.wialon.presentation.util.hideError
import com.jalberix.wialon.presentation.util.hideHelperText
import com.jalberix.wialon.presentation.util.showError
import com.jalberix.wialon.presentation.util.showHelperText
import com.jalberix.wialon.presentation.validation.isItemNameValid
import kotlinx.android.synthetic.main.controller_unit_edit.view.*

class UnitEditController(private val unit: UnitModel) :
    BaseController<UnitEditContract.ContractView, UnitEditContract.Presenter>(),
    UnitEditContract.ContractView {

    // Stores the unit in args so that the Bundle constructor below can read it back.
    init {
        args.putParcelable(ARG_UNIT, unit)
    }

    // The non-null assertion throws if the bundle holds no unit under ARG_UNIT.
    constructor(args: Bundle) : this(args.getParcelable<UnitModel>(ARG_UNIT)!!)

    override fun createPresenter(): UnitEditContract.Presenter = component.unitEditPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View = container._inflate(R.layout.controller_unit_edit).apply {
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // The button starts disabled and only text changes can enable it, so an untouched name
        // cannot be submitted.
        disableEditUnitButton(editUnit)
        editUnit.setOnClickListener {
            hideKeyboard()
            presenter.updateUnitName(unit.id, unitName.text.toString())
        }
        setupUnitNameView(this)
    }

    override fun onUnitNameUpdated() {
        router.popCurrentController()
    }

    private fun setupUnitNameView(view: View): View = view.apply {
        // The text is set before the listener is attached, so filling in the current name does not
        // run validation.
        unitName.setText(unit.name)
        // A null access level is treated the same as a missing edit bit: the field becomes
        // read-only and the button stays disabled.
        if (unit.userAccessLevel != null && isUnitNameEditingPermitted(unit.userAccessLevel!!)) {
            unitNameLayout.setCounterMaxLength(50)
            unitName.onTextChanged {
                handleEnteredUnitName(editUnit, unitNameLayout, it)
            }
        } else {
            disableEditUnitButton(editUnit)
            disableUnitNameTextField(unitNameLayout)
        }
    }

    // Bitmask test that passes only when every bit of EDIT_NAME is set in the level; for example,
    // if EDIT_NAME were 0b100, then 0b110 passes and 0b011 fails.
    private fun isUnitNameEditingPermitted(userAccessLevel: Long): Boolean = (userAccessLevel and AccessFlag.EDIT_NAME.value) == AccessFlag.EDIT_NAME.value

    private fun handleEnteredUnitName(
        editUnitButton: ImageView,
        unitNameLayout: TextInputLayout,
        newUnitName: String
    ) {
        unitNameLayout.hideHelperText()
        unitNameLayout.hideError()
        // The character counter appears only once the text differs from the saved name.
        unitNameLayout.isCounterEnabled = unit.name != newUnitName

        // The checks run in order. For example, "abc" gets the minimum-length hint, and a
        // 51-character name gets the error before isItemNameValid is even consulted.
        when {
            newUnitName.length < 4 -> {
                unitNameLayout.showHelperText(getString(R.string.minimum_4_characters))
                disableEditUnitButton(editUnitButton)
            }
            newUnitName.length > 50 || !isItemNameValid(newUnitName) -> {
                unitNameLayout.showError(getString(R.string.incorrect_name))
                disableEditUnitButton(editUnitButton)
            }
            else -> {
                // Typing the original name back in disables the button again.
                if (unit.name == newUnitName) {
                    disableEditUnitButton(editUnitButton)
                } else {
                    enableEditUnitButton(editUnitButton)
                }
            }
        }
    }

    private fun enableEditUnitButton(editUnitButton: ImageView): ImageView = editUnitButton.apply {
        // The tint change makes the enabled state visible on the icon.
        editUnitButton.isEnabled = true
        DrawableCompat.setTint(
            editUnitButton.drawable,
            ContextCompat.getColor(
                editUnitButton.context,
                R.color.text_on_primary
            )
        )
    }

    private fun disableEditUnitButton(editUnitButton: ImageView): ImageView = editUnitButton.apply {
        editUnitButton.isEnabled = false
        DrawableCompat.setTint(
            editUnitButton.drawable,
            ContextCompat.getColor(
                editUnitButton.context,
                R.color.text_on_primary_secondary
            )
        )
    }

    // Disables the layout and greys out the text when name editing is not permitted.
    private fun disableUnitNameTextField(view: View): View = view.apply {
        unitNameLayout.isEnabled = false
        unitName.setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.text_secondary
            )
        )
    }

    companion object {
        const val TAG = "UnitEditController"
        private const val ARG_UNIT = "unit"
    }
}
