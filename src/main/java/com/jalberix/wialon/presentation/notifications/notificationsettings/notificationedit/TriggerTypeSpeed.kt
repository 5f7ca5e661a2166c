/*
 * Edits the speed condition of a notification trigger, either as a fixed low/high range or as a
 * tolerance over the road limit. The trigger parameters arrive as a JSON string. parseParams
 * copies the speed keys into fields and into args, so the Bundle constructor can rebuild the
 * screen. onCreateView picks the mode, wires the fields and the done button, and on done merges
 * the edits back into the JSON and reports both type and parameters to the target controller.
 * Switching mode goes through TriggerTypeSpeedDialog, which calls typeChanged on this controller.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.onTextChanged
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible

/**
 * T must be a Controller that implements both listener interfaces, because it becomes
 * targetController and is cast to each interface when the user confirms.
 */
class TriggerTypeSpeed<in T>: Controller, TriggerTypeSpeedDialog.TypeListener where T: Controller,
                                                                                    T: TriggerParameterListnerer,
                                                                                    T:NotificationsTriggerTypeController.TypeListener {
    /**
     * Raw trigger JSON, kept so that keys this screen does not edit survive into the rebuilt
     * parameters.
     */
    private var params: String = ""

    /**
     * Defaults 0..100 stay in effect unless params carry both min_speed and max_speed.
     */
    private var lowLimit = 0
    private var highLimit = 100
    private var speedTolerance = "0"

    /**
     * Notification type string: "speed" or empty selects the fixed range in onCreateView, and any
     * other value selects road mode.
     */
    private var speedType: String = ""
    /**
     * Unit code: 0 or 3 shows km/h and anything else mph, so a missing bundle value (0) means
     * km/h.
     */
    private var measure:Int=1

    /**
     * Used when the controller is recreated; the low and high limits read 0 when parseParams never
     * stored them.
     */
    constructor(args: Bundle): super(args) {
        lowLimit = args.getInt(ARG_LOW_SPEED)
        highLimit = args.getInt(ARG_HIGH_SPEED)
        params = args.getString(ARG_PARAMS,"{}")
        speedType = args.getString(SPEED_TYPE,"speed")
        measure = args.getInt(ARG_MEASURE)
    }

    /**
     * Mirrors the inputs into args so they outlive recreation, and registers the listener as
     * targetController for the done handler.
     */
    constructor(speedType:String, params: String,measure:Int, listener: T): super() {
        this.params = params
        this.speedType=speedType
        this.measure=measure
        args.putString(ARG_PARAMS,params)
        args.putString(SPEED_TYPE,speedType)
        args.putInt(ARG_MEASURE,measure)
        targetController = listener
        parseParams()
    }

    private fun parseParams() {
        // Any parse failure or non-object JSON falls back to an empty object, which keeps the
        // default limits and tolerance.
        val json = try {
            JsonParser().parse(params).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }

        // Both keys are required. Values are read as strings and truncated through Double, so
        // "55.9" becomes 55.
        if (json.has("min_speed")&&json.has("max_speed")) {
            lowLimit = json["min_speed"].asString.toDouble().toInt() //lower
            highLimit = json["max_speed"].asString.toDouble().toInt()  //high
            args.putInt(ARG_LOW_SPEED,lowLimit)
            args.putInt(ARG_HIGH_SPEED,highLimit)
        }
        // The tolerance is kept as text and shown verbatim in the single field in road mode.
        if(json.has("speeding_tolerance")){
            speedTolerance = json["speeding_tolerance"].asString
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
            container._inflate(R.layout.controller_notification_edit_speed).apply {
                findViewById<FrameLayout>(R.id.controlType).setOnClickListener {showChangeTypeDialog()}
                findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

                // The mode chosen here depends only on whether speedType is "speed" or empty;
                // typeChanged uses a different test.
                if (speedType.isNotEmpty() && speedType!= SPEED_TYPE_LIMIT){
                    setRoadType(this)
                }else{
                    setFixedType(this)
                }

                // For SPEED types, including unrecognized ones that fall back to SPEED, done is
                // shown when low is non-blank. Once both fields are filled, done shows only if low
                // < high: with 30 and 30 it hides.
                findViewById<EditText>(R.id.lowSpeedTextView).onTextChanged{
                    if (NotificationType.fromString(speedType)?:NotificationType.SPEED == NotificationType.SPEED)
                        setVisible(!it.isBlank(), findViewById<ImageView>(R.id.editDone))
                    if(!it.isBlank()&&!findViewById<EditText>(R.id.highSpeedTextView).text.isBlank()){
                        setVisible(findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt()<findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt(), findViewById<ImageView>(R.id.editDone))
                    }
                }

                // All checks here apply only for SPEED types, so in other modes typing in the high
                // field leaves done as it was.
                findViewById<EditText>(R.id.highSpeedTextView).onTextChanged{
                    if (NotificationType.fromString(speedType)?:NotificationType.SPEED == NotificationType.SPEED){
                        setVisible(!it.isBlank(), findViewById<ImageView>(R.id.editDone))
                        if(!it.isBlank()&&!findViewById<EditText>(R.id.lowSpeedTextView).text.isBlank()){
                            setVisible(findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt()>findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt(), findViewById<ImageView>(R.id.editDone))
                        }
                    }
                }

                // Rebuilds the parameters from the original JSON rather than from scratch, so
                // unrelated keys pass through unchanged.
                findViewById<ImageView>(R.id.editDone).setOnClickListener{
                    hideKeyboard()
                    // Empty params or the literal "null" start a fresh object instead of being
                    // parsed.
                    val json = if(params.isNotEmpty() && params!="null") {
                        JsonParser().parse(params).asJsonObject
                    }else{
                        JsonObject()
                    }
                    // Sensor and bound defaults are added only when absent, so existing values are
                    // never overwritten.
                    if (!json.has("sensor_type")) json.addProperty("sensor_type", "")
                    if (!json.has("sensor_name_mask")) json.addProperty("sensor_name_mask", "")
                    if (!json.has("lower_bound")) json.addProperty("lower_bound", 0)
                    if (!json.has("upper_bound")) json.addProperty("upper_bound", 0)
                    if (!json.has("merge")) json.addProperty("merge", 0)
                    // Old speed keys are cleared first, so keys from the other mode do not linger.
                    // For example, saving in road mode drops min_speed and max_speed.
                    if (json.has("min_speed")) json.remove("min_speed")
                    if (json.has("max_speed")) json.remove("max_speed")
                    if (json.has("speeding_tolerance")) json.remove("speeding_tolerance")
                    // SPEED_GIS stores the low field as a string tolerance. Every other type
                    // stores min_speed and max_speed as integers.
                    when(NotificationType.fromString(speedType)?: NotificationType.SPEED){
                        NotificationType.SPEED_GIS -> json.addProperty("speeding_tolerance", findViewById<EditText>(R.id.lowSpeedTextView).text.toString())
                        else -> {
                            json.addProperty("min_speed", findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt())
                            json.addProperty("max_speed", findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt())
                        }
                    }
                    (targetController as NotificationsTriggerTypeController.TypeListener).typeChanged(NotificationType.fromString(speedType)?: NotificationType.SPEED)
                    (targetController as TriggerParameterListnerer).parametersChanged(json.toString())
                }
            }

    private fun showChangeTypeDialog() {
        // Passes this controller as the dialog's listener, so the selection comes back through
        // typeChanged.
        router.pushController(RouterTransaction.with(TriggerTypeSpeedDialog(speedType,this@TriggerTypeSpeed))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * Only "speeding_gis" selects road mode here, and the view must be attached because of view!!.
     */
    override fun typeChanged(currentType: String) {
        speedType=currentType
        if (speedType == SPEED_TYPE_GIS){
            setRoadType(view!!)
        }else{
            setFixedType(view!!)
        }
    }

    /**
     * Fills the high field, then installs blur-time clamping: an empty or smaller high value
     * copies low, so low 60 and high 40 becomes 60.
     */
    private fun setFixedType(view:View){
        view.findViewById<EditText>(R.id.highSpeedTextView).setText(highLimit.toString())
        view.findViewById<EditText>(R.id.highSpeedTextView).setOnFocusChangeListener {
            _, hasFocus: Boolean ->
            if (!hasFocus){
                val text = view.findViewById<EditText>(R.id.highSpeedTextView).text
                if (text.isEmpty()){
                    view.findViewById<EditText>(R.id.highSpeedTextView).setText(view.findViewById<EditText>(R.id.lowSpeedTextView).text)
                }else if(view.findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt() < view.findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt()){
                    view.findViewById<EditText>(R.id.highSpeedTextView).setText(view.findViewById<EditText>(R.id.lowSpeedTextView).text)
                }
            }
        }
        // Re-shows the max field, which road mode hides.
        visible(view.findViewById<TextInputLayout>(R.id.inputLayoutMax))
        // Mirrors the high-field rule: an empty or larger low value copies high on blur.
        view.findViewById<EditText>(R.id.lowSpeedTextView).setOnFocusChangeListener {
            _, hasFocus: Boolean ->
            if (!hasFocus){
                val text = view.findViewById<EditText>(R.id.lowSpeedTextView).text
                if (text.isEmpty()){
                    view.findViewById<EditText>(R.id.lowSpeedTextView).setText(view.findViewById<EditText>(R.id.highSpeedTextView).text)
                }else if(view.findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt()>view.findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt()){
                    view.findViewById<EditText>(R.id.lowSpeedTextView).setText(view.findViewById<EditText>(R.id.highSpeedTextView).text)
                }
            }
        }

        // When reached from typeChanged, the watchers from onCreateView already exist, so this
        // setText also updates done visibility.
        view.findViewById<EditText>(R.id.lowSpeedTextView).setText(lowLimit.toString())

        view.findViewById<TextView>(R.id.permittedSpeedTextView).text = resources?.getString(R.string.notification_speed_control_type_fixed)
        view.findViewById<TextInputLayout>(R.id.inputLayoutMin).hint = "${resources?.getString(R.string.value_from)}, ${getSpeedUnits()}"
        view.findViewById<TextInputLayout>(R.id.inputLayoutMax).hint = "${resources?.getString(R.string.value_to)}, ${getSpeedUnits()}"
        view.findViewById<TextView>(R.id.controlTypeHint).text = resources?.getString(R.string.notification_speed_control_type_fixed)
    }
    /**
     * Reuses the low field for the tolerance and hides the max field. permittedSpeedTextView is
     * set twice, and the later text with units is what shows.
     */
    private fun setRoadType(view:View){
        view.findViewById<TextView>(R.id.controlTypeHint).text = resources?.getString(R.string.notification_speed_control_type_road)
        view.findViewById<TextView>(R.id.permittedSpeedTextView).text = resources?.getString(R.string.notification_speed_control_type_road)
        view.findViewById<TextInputLayout>(R.id.inputLayoutMin).hint = ""
        view.findViewById<EditText>(R.id.lowSpeedTextView).setText(speedTolerance.toString())
        gone(view.findViewById<TextInputLayout>(R.id.inputLayoutMax))
        view.findViewById<TextView>(R.id.permittedSpeedTextView).text = "${(resources?.getString(R.string.notification_speed_control_type_road_hint))}, ${getSpeedUnits()}"
    }

    /**
     * Needs an attached activity; activity!! throws otherwise.
     */
    private fun getSpeedUnits():String {
        return if (measure==0||measure==3){
            activity!!.getString(R.string.km_h)
        }else{
            activity!!.getString(R.string.mph)
        }
    }

    companion object {
        /**
         * Keys into args; each must match between the constructors and parseParams.
         */
        private const val ARG_LOW_SPEED = ".low_speed"
        private const val ARG_HIGH_SPEED = ".current_speed"
        private const val ARG_MEASURE = ".measure"
        private const val ARG_PARAMS = ".params"
        private const val SPEED_TYPE = ".speedType"
        /**
         * Values compared against speedType to choose the mode.
         */
        private const val SPEED_TYPE_GIS = "speeding_gis"
        private const val SPEED_TYPE_LIMIT = "speed"
    }

    /**
     * Requires the host activity to be MainActivity, and throws IllegalStateException when the
     * controller is detached.
     */
    fun hideKeyboard() = if (activity!= null) (activity!! as MainActivity).hideSoftKeyboard()
        else throw IllegalStateException("Not attached to Activity")
}
