/*
 * Shows a form for sending a named command to one or more units and reports whether sending
 * worked. On the first view-state instance the controller reads the unit ids and command name back
 * from args and asks the presenter for the command. The presenter then calls buildUi, which turns
 * each template field into an input view with its validators and collects the fields into a Form.
 * Submit validates that form, shows progress and hands the values to FieldResultListener, which
 * asks the presenter to run the command. showSuccessDialog and showErrorDialog both close the
 * screen.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.commands.builder.FieldFactory
import com.jalberix.wialon.presentation.commands.builder.FieldType
import com.jalberix.wialon.presentation.commands.builder.FieldViewBuilder
import com.jalberix.wialon.presentation.commands.builder.StringToFieldTypeConverter
import com.jalberix.wialon.presentation.commands.builder.validation.MaxLengthValidator
import com.jalberix.wialon.presentation.commands.builder.validation.MinMaxNumberValidator
import com.jalberix.wialon.presentation.commands.builder.validation.RequiredValidator
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.support._inflate

class CommandController(val unitId: LongArray, private val commandName: String) : BaseViewStateController<CommandContract.ContractView, CommandContract.Presenter, CommandState>(), CommandContract.ContractView {

    companion object {
        private const val ARG_UNIT_ID = ".arg_unit_id"
        private const val ARG_COMMAND_NAME = ".arg_command_name"
    }

    /**
     * Rebuilds the controller from a saved Bundle using the same keys the init block writes; a
     * missing entry becomes an empty id array or an empty name.
     */
    constructor(args: Bundle) : this(args.getLongArray(ARG_UNIT_ID) ?: longArrayOf(), args.getString(ARG_COMMAND_NAME) ?: "")

    /**
     * Copying both constructor values into args is what lets the Bundle constructor recreate an
     * equal controller.
     */
    init {
        args.putLongArray(ARG_UNIT_ID, unitId)
        args.putString(ARG_COMMAND_NAME, commandName)
    }

    /**
     * Stays null until buildUi succeeds, for example when the command has no template or no
     * fields, and submit then does nothing beyond toggling the button.
     */
    internal var fieldsForm: Form? = null

    override fun createPresenter(): CommandContract.Presenter = component.commandsPresenter()

    override fun createViewState(): CommandState = CommandState()

    /**
     * Reads the ids and name from args, which the init block filled with the constructor values,
     * so both paths load the same command.
     */
    override fun onNewViewStateInstance() {
        val unit_id = args.getLongArray(ARG_UNIT_ID) ?: longArrayOf()
        val command_name = args.getString(ARG_COMMAND_NAME) ?: ""

        presenter.getCommand(unit_id, command_name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = container._inflate(R.layout.controller_command)

        rootView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        // Progress shows only when every field validates; prepareValues then reports to
        // FieldResultListener, which sends the command or shows the generic error.
        rootView.findViewById<Button>(R.id.submitButton).setOnClickListener {
            rootView.findViewById<Button>(R.id.submitButton).isEnabled = false
            ifNetworkAvailable {
                fieldsForm?.apply {
                    if (validate()) {
                        showProgress(true, rootView.findViewById<ConstraintLayout>(R.id.mainContainer))
                        prepareValues(FieldResultListener())
                    }
                }
            }
            rootView.findViewById<Button>(R.id.submitButton).isEnabled = true
        }

        rootView.findViewById<Toolbar>(R.id.toolbar).title = commandName

        return rootView
    }

    override fun handleBack(): Boolean {
        hideKeyboard()
        return super.handleBack()
    }

    /**
     * Views go into the container in template order while their Field models are collected, and
     * the Form is built only after every field converts. Any exception prints its stack trace and
     * navigates back with fieldsForm still null; views added before the failure stay in the
     * container.
     */
    override fun buildUi(command: Command) {
        command.template?.let {
            if (it.fields.size == 0)
                return

            try {
                val fields = arrayListOf<Field>()
                for (fieldESI in it.fields) {
                    val fieldPresentation = fieldESI.toPresentation()
                    view?.findViewById<LinearLayout>(R.id.container)?.addView(createViewField(fieldPresentation))
                    fields.add(fieldPresentation)
                }
                fieldsForm = Form(fields)
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Throws when the type or label is null, the type string does not convert, or the activity is
     * gone; buildUi catches this. The built view is stored on the Field so the Form can read its
     * value later.
     */
    private fun createViewField(field: Field): View {
        val typeConverter = StringToFieldTypeConverter()
        val fieldType = typeConverter.convert(field.type!!)!!
        val fieldView = FieldFactory.create(activity!!, fieldType)

        val fieldViewBuilder = FieldViewBuilder(fieldView)
        fieldViewBuilder.addLabel(field.label!!)
        fieldViewBuilder.addDefault(field.defaultValue)
        fieldViewBuilder.addValues(field.value)

        if (fieldType == FieldType.TEXT || fieldType == FieldType.FILE)
            fieldViewBuilder.addSingleLine()

        // A non-empty validate string routes to setValidator; otherwise, for example, maxLength 20
        // with required true gives a MaxLengthValidator for 20 plus a RequiredValidator, and
        // maxLength 0 or null adds no length check.
        if (field.validate?.isNotEmpty() == true) {
            setValidator(fieldViewBuilder, field)
        } else {
            if (field.maxLength != null && field.maxLength!! > 0) {
                val maxValue = field.maxLength!!
                val errMessage = resources!!.getString(R.string.commands_error_max_length, field.maxLength.toString())
                fieldViewBuilder.addValidator(MaxLengthValidator(maxValue, errMessage))
            }

            if (field.required) {
                val errMessage = resources!!.getString(R.string.commands_error_empty_field)
                fieldViewBuilder.addValidator(RequiredValidator(errMessage))
            }
        }

        val view = fieldViewBuilder.build()
        field.view = view
        return view as View
    }

    private fun setValidator(b: FieldViewBuilder, f: Field) {
        val min = f.min
        val max = f.max
        val maxLength = f.maxLength

        // Numeric kinds set a number keyboard and are always required, whatever the field's
        // required flag, and maxLength is ignored; any other validate value gets the same length
        // and required rules as createViewField.
        if (f.validate == "float") {
            b.addInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            val errMessage = resources!!.getString(R.string.commands_error_empty_field)
            b.addValidator(RequiredValidator(errMessage))
            addMinMaxValidator(b, min, max)
        } else if (f.validate == "integer") {
            b.addInputType(InputType.TYPE_CLASS_NUMBER)
            val errMessage = resources!!.getString(R.string.commands_error_empty_field)
            b.addValidator(RequiredValidator(errMessage))
            addMinMaxValidator(b, min, max)
        } else {
            if (maxLength != null && maxLength > 0) {
                val maxValue = maxLength
                val errMessage = resources!!.getString(R.string.commands_error_max_length, maxLength.toString())
                b.addValidator(MaxLengthValidator(maxValue, errMessage))
            }
            if (f.required) {
                val errMessage = resources!!.getString(R.string.commands_error_empty_field)
                b.addValidator(RequiredValidator(errMessage))
            }
        }

    }

    /**
     * No range check when either bound is missing or both are 0.0; with min 0.0 and max 100.0 the
     * error text receives "0.0" and "100.0".
     */
    private fun addMinMaxValidator(b: FieldViewBuilder, min: Double?, max: Double?) {
        if (min == null || max == null)
            return

        if (min == 0.0 && max == 0.0)
            return

        val errMessage = resources!!.getString(R.string.commands_error_out_of_bounds, min.toString(), max.toString())

        b.addValidator(MinMaxNumberValidator(min, max, errMessage))
    }

    /**
     * Both dialogs hide progress, show an alert and go back; showErrorDialog is also reached when
     * loading the command fails, before any progress is shown.
     */
    override fun showSuccessDialog() {
        showProgress(false)
        showMessageAlert(resources!!.getString(R.string.commands_sent_success))
        activity?.onBackPressed()
    }

    override fun showErrorDialog() {
        showProgress(false)
        showErrorAlert(resources!!.getString(R.string.commands_error_common))
        activity?.onBackPressed()
    }

    /**
     * Connects the Form to the presenter: a result string is sent with this controller's unit ids
     * and command name, while any error, whatever view failed, shows the generic error dialog.
     */
    private inner class FieldResultListener : Form.OnResultListener {
        override fun onResult(result: String) {
            presenter.startCommand(unitId, commandName, result)
        }

        override fun onError(result: String, failedView: View) {
            showErrorDialog()
        }

    }

}
