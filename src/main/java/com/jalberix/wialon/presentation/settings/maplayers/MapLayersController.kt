/*
 * Shows a dialog-style Conductor screen where the user picks one map layer from a radio list and
 * reports a changed choice back to the controller that opened it. The first constructor stores the
 * current layer in the args bundle and sets the listener as target controller. The Bundle
 * constructor restores that layer when the controller is recreated. onCreateView wires the buttons
 * and keeps the radio group, then onAttach fills the group and sizes its scroll view, so the OK
 * handler relies on the buttons added in onAttach.
 */
package com.jalberix.wialon.presentation.settings.maplayers

import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.presentation.map.base.MapLayers
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor

/**
 * The two bounds on T let the same object serve as the target controller and receive layerChanged.
 */
class MapLayersController<T> : Controller where T : Controller, T : MapLayersController.MapLayersListener {

    private lateinit var radioGroup: RadioGroup
    private var selectedLayer = MapLayers.Layers.JALBERIX_MAPS.layer

    constructor(selectedLayer: Int, listener: T) : super() {
        this.selectedLayer = selectedLayer
        // Saving the layer in args lets the Bundle constructor restore it when the controller is
        // rebuilt from its saved state.
        args.putInt("selectedLayer", selectedLayer)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        // getInt yields 0 if the key is absent.
        this.selectedLayer = args.getInt("selectedLayer")
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {

        val view = container._inflate(R.layout.controller_dialog_radio_group_layers)

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // With no button checked (-1), the dialog just closes without notifying.
            if (radioGroup.checkedRadioButtonId != -1) {
                val id = radioGroup.checkedRadioButtonId
                val radioButton = radioGroup.findViewById<RadioButton>(id)
                val idx = radioGroup.indexOfChild(radioButton)
                val r = radioGroup.getChildAt(idx) as RadioButton
                // The choice is matched by its shown text, so each layer name must be distinct and
                // getLayerIndex must map a name back to its layer.
                val radioValue = r.text as String

                if (radioValue != MapLayers.getLayerName(selectedLayer, this.activity!!)) {
                    // This needs targetController to be set, as the first constructor does, or the
                    // non-null assertion throws.
                    val listener = (targetController as MapLayersController.MapLayersListener?)!!
                    listener.layerChanged(MapLayers.getLayerIndex(radioValue, this.activity!!))
                }
            }
            router.popController(this)
        }

        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            router.popController(this)
        }

        // Tapping the surrounding frame closes the dialog like the dismiss button.
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            router.popController(this)
        }

        this.radioGroup = view.findViewById(R.id.radio_group)

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The list is rebuilt on every attach; removeAllViews in loadLayers keeps buttons from
        // piling up.
        loadLayers()
    }

    private fun loadLayers() {
        activity?.let {
            activity?.resources?.let {
                val layers = it.getIntArray(R.array.google_maps_layers_entries)
                if (layers != null) {
                    radioGroup.removeAllViews()

                    var selectedNum = 0
                    var num = 0
                    // num counts only the buttons actually added, so selectedNum is a position
                    // among shown buttons; with entries [A, YANDEX, C], Yandex hidden and C
                    // selected, C gets position 1.
                    for (layer in layers) {
                        if (MapLayers.fromInt(layer) == MapLayers.Layers.YANDEX
                                    && !Features.isNeedShowYandexMap()
                        ) {
                            continue
                        }
                        val button = RadioButton(activity)
                        button.text = MapLayers.getLayerName(layer, this.activity!!)
                        if (layer == selectedLayer) {
                            selectedNum = num
                        }
                        num++
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        button.setTextColor(getColor(this.activity!!, R.color.text_default))
                        button.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
                        radioGroup.addView(button)
                    }
                    // If selectedLayer is not among the shown layers, selectedNum stays 0 and the
                    // first button is checked.
                    radioGroup.check(radioGroup.getChildAt(selectedNum).getId())
                    var radioHeight = 0
                    for (i in 0 until radioGroup.childCount) {
                        val button = radioGroup.getChildAt(i) as RadioButton
                        // A zero spec is MeasureSpec.UNSPECIFIED, so each button reports its
                        // natural height.
                        button.measure(0, 0)
                        radioHeight += button.measuredHeight
                    }

                    // Cap the list height so the dialog still fits on screen
                    val lp = view!!.findViewById<ScrollView>(R.id.scrollView).layoutParams
                    val wm = this.activity!!.windowManager
                    val display = wm.defaultDisplay
                    val size = Point()
                    display.getSize(size)

                    // For example, a 1920 px tall display with 220 dp at 660 px gives a 1260 px
                    // cap, so ten 150 px buttons (1500 px) are limited to 1260 px and scroll.
                    val maxHeight = size.y - dpToPx(220f)
                    lp.height = if (radioHeight >= maxHeight) maxHeight else radioHeight
                    view!!.findViewById<ScrollView>(R.id.scrollView).layoutParams = lp
                    // requestLayout makes the new height take effect in the next layout pass.
                    view!!.findViewById<ScrollView>(R.id.scrollView).requestLayout()
                    radioGroup.requestLayout()
                }
            }
        }
    }

    interface MapLayersListener {
        fun layerChanged(currentMapLayer: Int)
    }
}
