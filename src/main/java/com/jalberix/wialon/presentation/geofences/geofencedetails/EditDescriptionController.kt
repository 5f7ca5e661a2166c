/*
 * Shows a geofence's name and description, lets the user switch to editing and then either saves
 * the new text through the presenter or hands it back to the target controller. Every property
 * setter mirrors its value into the controller's args, so the Bundle constructor can rebuild the
 * same state when Conductor recreates the controller. onCreateView picks a read view (plain text
 * or a web view for markup) or edit mode, and wires the toolbar, the done/edit button and a text
 * watcher. The presenter reports back through onFailure or geoFenceUpdated, and both pop this
 * controller once their alert closes.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.linkifyPhonesAndUrls
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showSoftKeyboard
import com.jalberix.wialon.presentation.support.visible

class EditDescriptionController<T> : BaseController<EditDescriptionContract.ContractView, EditDescriptionContract.Presenter>,
    EditDescriptionContract.ContractView
        where T : Controller, T : EditDescriptionController.EditDescriptionListener {

    // Implemented by the target controller when no geofence ids are set; it receives the edited
    // text instead of a server update.
    interface EditDescriptionListener {
        fun descriptionChanged(currentDescription: String)
    }

    companion object {
        /**
         * Keys into the args bundle, written by the property setters below and read back by the
         * Bundle constructor.
         */
        private const val ARG_DESCRIPTION = ".description"
        private const val ARG_GEO_FENCE_NAME = ".geo_fence_name"
        private const val ARG_EDIT_MODE = ".edit_mode"
        private const val ARG_GEO_FENCE_RESOURCE_ID = ".geo_fence_resource_id"
        private const val ARG_GEO_FENCE_ID = ".geo_fence_id"
        private const val ARG_CAN_EDIT = ".can_mode"
        private const val ARG_IS_GROUP = ".arg_is_group"
        private val HTML_PREFIX = "<html"
    }

    // The field is true only if editing is also allowed; for example, requesting true while
    // isCanEdit is false leaves the field false, though the args still store the requested true.
    private var isEditMode: Boolean = false
        set(value) {
            field = value && isCanEdit
            args.putBoolean(ARG_EDIT_MODE, value)
        }

    // Kept in args so the toolbar title survives recreation.
    private var geoFenceName = ""
        set(value) {
            field = value
            args.putString(ARG_GEO_FENCE_NAME, value)
        }

    // The original text; the text watcher compares edits against it to decide whether the done
    // button is shown.
    private var description = ""
        set(value) {
            field = value
            args.putString(ARG_DESCRIPTION, value)
        }
    // A null value is not written to args, so the Bundle constructor reads the -1 default for it.
    private var resourceId: Long? = null
        set(value) {
            field = value
            field?.let { args.putLong(ARG_GEO_FENCE_RESOURCE_ID, it) }
        }
    private var geoFenceId: Long? = null
        set(value) {
            field = value
            field?.let { args.putLong(ARG_GEO_FENCE_ID, it) }
        }
    private var isCanEdit: Boolean = true
        set(value) {
            field = value
            args.putBoolean(ARG_CAN_EDIT, value)
        }
    // Chooses between the group and the single-geofence update call; note the default here is true
    // while the second constructor defaults it to false.
    private var isGroup: Boolean = true
        set(value) {
            field = value
            args.putBoolean(ARG_IS_GROUP, value)
        }

    // Properties are restored in this order, so isEditMode is combined with the isCanEdit value
    // read from ARG_CAN_EDIT.
    constructor(args: Bundle) : super(args) {
        description = args.getString(ARG_DESCRIPTION, "")
        geoFenceName = args.getString(ARG_GEO_FENCE_NAME, "")
        isCanEdit = args.getBoolean(ARG_CAN_EDIT)
        isEditMode = args.getBoolean(ARG_EDIT_MODE)
        resourceId = args.getLong(ARG_GEO_FENCE_RESOURCE_ID, -1L)
        geoFenceId = args.getLong(ARG_GEO_FENCE_ID, -1)
        isGroup = args.getBoolean(ARG_IS_GROUP)
        // Ids are cleared only when both read -1, meaning neither was stored; the done button then
        // reports to the listener instead of calling the presenter.
        if (resourceId == -1L && geoFenceId == -1L) {
            resourceId = null
            geoFenceId = null
        }
    }

    constructor(
        geoFenceName: String,
        description: String,
        listener: T?,
        isEditMode: Boolean = false,
        resourceId: Long? = null,
        geoFenceId: Long? = null,
        isCanEdit: Boolean = true,
        isGroup: Boolean = false
    ) : super() {
        this.geoFenceName = geoFenceName
        this.description = description
        // Set before isEditMode, because the isEditMode setter reads isCanEdit.
        this.isCanEdit = isCanEdit
        this.isEditMode = isEditMode
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.isGroup = isGroup
        // The listener is kept as the target controller so the done button can find it later via
        // getTargetController.
        listener?.let { setTargetController(it) }
    }

    override fun createPresenter(): EditDescriptionPresenter = component.editDescriptionPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_edit_description)
        // Descriptions that look like markup are shown in the web view while reading
        if (isEditMode || !description.contains("<") || !description.contains(">")) {
            view.findViewById<EditText>(R.id.descriptionTextView).setText(description)
            view.findViewById<EditText>(R.id.descriptionTextView).visible()
            view.findViewById<TextView>(R.id.descriptionTextView).linkifyPhonesAndUrls()
            view.findViewById<WebView>(R.id.descriptionWebView).gone()
        } else {
            // Loaded with a null base URL, so the markup is rendered as given.
            view.findViewById<WebView>(R.id.descriptionWebView).loadDataWithBaseURL(null, description, "text/html", "UTF-8", null)
            view.findViewById<EditText>(R.id.descriptionTextView).gone()
            view.findViewById<WebView>(R.id.descriptionWebView).visible()
        }
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<Toolbar>(R.id.toolbar).title = geoFenceName
        if (isEditMode) {
            setEditMode(view)
        } else {
            // In read mode the field cannot take focus, so no keyboard opens until setEditMode
            // makes it focusable in touch mode.
            view.findViewById<EditText>(R.id.descriptionTextView).isFocusable = false
            if (isCanEdit) {
                view.findViewById<ImageButton>(R.id.doneImageButton).setImageDrawable(resources!!.getDrawable(R.drawable.ic_edit, null))
                view.findViewById<ImageButton>(R.id.doneImageButton).visible()
            }
        }
        // One button serves both modes: in read mode it switches to editing; in edit mode it saves
        // through the presenter when both ids are known, otherwise it passes the text to the
        // target and closes.
        view.findViewById<ImageButton>(R.id.doneImageButton).setOnClickListener {
            if (isEditMode) {
                activity?.let { hideSoftKeyboard(it) }
                val resourceId = this.resourceId
                val geofenceId = this.geoFenceId
                if (resourceId != null && geofenceId != null) {
                    if (isGroup) {
                        presenter.updateGeoFencesGroupDescription(
                            resourceId, geofenceId,
                            view.findViewById<EditText>(R.id.descriptionTextView).text.toString()
                        )
                    } else {
                        presenter.updateGeoFenceDescription(
                            resourceId, geofenceId,
                            view.findViewById<EditText>(R.id.descriptionTextView).text.toString()
                        )
                    }
                } else {
                    ((this.getTargetController()) as? EditDescriptionListener)
                        ?.descriptionChanged(view.findViewById<EditText>(R.id.descriptionTextView).text.toString())
                    // Only this branch closes at once; the presenter branch waits for onFailure or
                    // geoFenceUpdated.
                    router.popController(this)
                }
            } else {
                setEditMode(view)
            }
        }
        // Stops a scrolling parent from taking the gesture so the field can scroll; returning
        // false still lets the EditText handle the touch.
        view.findViewById<EditText>(R.id.descriptionTextView).setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
        // Added after the initial setText, so filling the field in onCreateView does not fire it.
        view.findViewById<EditText>(R.id.descriptionTextView).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, with description "abc", typing "abcd" shows the button and deleting
                // back to "abc" hides it again.
                setVisible(s != null && s.toString() != description, view.findViewById(R.id.doneImageButton))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        return view
    }

    // Both callbacks are left empty on purpose.
    override fun update(isActive: Boolean) = Unit

    override fun onAttach(view: View) = Unit

    // Uses the default from the contract interface rather than BaseController's.
    override fun isVisible(isVisible: Boolean) {
        super<EditDescriptionContract.ContractView>.isVisible(isVisible)
    }

    // The error alert's close callback pops this controller, so a failed save leaves the edit
    // screen.
    override fun onFailure() {
        (activity!! as MainActivity).showErrorFullScreenAlert(
            resources!!.getString(R.string.description_update_error)
        ) {
            router.popController(this@EditDescriptionController)
        }
    }

    // Same flow as onFailure, with the success message.
    override fun geoFenceUpdated() {
        (activity!! as MainActivity).showSuccessFullScreenAlert(
            resources!!.getString(R.string.description_updated_successfully)
        ) {
            router.popController(this@EditDescriptionController)
        }
    }

    // Also reached from read mode via the button, so it sets the flag itself and swaps the web
    // view for the text field.
    private fun setEditMode(view: View) {
        isEditMode = true
        view.findViewById<EditText>(R.id.descriptionTextView).visible()
        view.findViewById<WebView>(R.id.descriptionWebView).gone()
        view.findViewById<EditText>(R.id.descriptionTextView).setText(description)
        view.findViewById<EditText>(R.id.descriptionTextView).isFocusableInTouchMode = true
        view.findViewById<EditText>(R.id.descriptionTextView).showSoftKeyboard()
        // Posted so the cursor moves to the end after the new text is laid out.
        view.findViewById<EditText>(R.id.descriptionTextView).post {
            view.findViewById<EditText>(R.id.descriptionTextView).setSelection(
                view.findViewById<EditText>(R.id.descriptionTextView).text.length
            )
        }
        view.findViewById<ImageButton>(R.id.doneImageButton).setImageDrawable(resources!!.getDrawable(R.drawable.ic_done, null))
        // Hidden until the text differs from the description, when the text watcher shows it
        // again.
        view.findViewById<ImageButton>(R.id.doneImageButton).gone()
    }
}
