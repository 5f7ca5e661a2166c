/*
 * Shows, as a Conductor controller, the units a command cannot be sent to, with each unit's name
 * and icon. Tapping the backdrop, the container or any row pops this controller from its router.
 * The units are passed only through the list constructor and are not saved to the Bundle. A
 * controller rebuilt from a Bundle therefore has an empty list and closes itself right after it
 * attaches.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.views.IconImageView

class NotSupportedDialog : Controller {

    private var notSupportedUnits: List<AppUnit> = emptyList()

    /**
     * Set only by the Bundle constructor, which Conductor uses when it recreates the controller.
     */
    private var closeOnAttach = false

    /**
     * Created in onCreateView and filled in onAttach, which Conductor calls only after the view
     * exists.
     */
    private lateinit var unitsAdapter: UnitsAdapter

    constructor(args: Bundle) : super(args) {
        closeOnAttach = true
    }

    constructor(notSupportedUnits: List<AppUnit>) : super() {
        this.notSupportedUnits = notSupportedUnits
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
            container._inflate(R.layout.dialog_units_list).apply {
                findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
                    router.popController(this@NotSupportedDialog)
                }

                unitsAdapter = UnitsAdapter()
                with(findViewById<RecyclerView>(R.id.unitsRecyclerView)) {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(this@apply.context)
                    adapter = unitsAdapter
                }
                findViewById<LinearLayout>(R.id.dialog_container).apply {
                    setOnClickListener { router.popController(this@NotSupportedDialog) }
                }
            }

    override fun onAttach(view: View) {
        super.onAttach(view)
        unitsAdapter.setData(notSupportedUnits)
        // The pop is posted to the view's message queue rather than run inside onAttach, so it
        // happens after the attach callback has finished.
        if (closeOnAttach) view.post { router.popController(this) }
    }

    inner class UnitsAdapter : RecyclerView.Adapter<UnitsAdapter.ViewHolder>() {

        var units: List<AppUnit> = emptyList()

        fun setData(units: List<AppUnit>) {
            this.units = units
            // Replaces the whole list and redraws every row; no per-item change is computed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(parent._inflate(R.layout.item_command_not_supported))

        override fun getItemCount(): Int = units.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(units[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            init {
                // No row has its own action: tapping any row simply closes the dialog.
                v.setOnClickListener {
                    router.popController(this@NotSupportedDialog)
                }
            }

            fun bind(item: AppUnit) {
                v.findViewById<TextView>(R.id.unitNameTextView).text = item.name
                // Falls back to the default car drawable and loads the icon at the standard list
                // image size.
                v.findViewById<IconImageView>(R.id.unitIconImageView).setUrlWithDefaultDrawable(
                    url = item.iconUrl,
                    defaultImage = R.drawable.ic_car_default,
                    dimenPixelSize = v.context.getDimenPx(R.dimen.default_list_item_image_size)
                )
            }
        }
    }
}
