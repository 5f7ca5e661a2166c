/*
 * Shows the units gathered in one map cluster as a tappable list inside a Conductor controller.
 * The selection goes back to the target controller through ClusterListener. Choosing a unit
 * reports its id and name, while a tap on the surrounding window or a back press reports a null
 * id. A tap on a unit or on the window also pops this controller.
 */
package com.jalberix.wialon.presentation.map.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.SimpleUnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.views.IconImageView

/**
 * T must be both a Controller and a ClusterListener, so it can be set as targetController and
 * later cast back to ClusterListener.
 */
class ClusterController<T> : com.bluelinelabs.conductor.Controller where T : com.bluelinelabs.conductor.Controller, T : ClusterController.ClusterListener {

    /**
     * A controller built through this constructor keeps the empty default unit array, because the
     * array is not read back from args here.
     */
    constructor(args: Bundle) : super(args)

    constructor(clusterUnits: Array<SimpleUnitModel>, listener: T) : super() {
        // Stores the units in args under the key clusterUnits, as well as in the field below.
        args.putParcelableArray("clusterUnits", clusterUnits)
        this.clusterUnits = clusterUnits
        // The listener is kept as targetController, and every callback in this class gets it back
        // by casting.
        this.targetController = listener
    }

    private var clusterUnits: Array<SimpleUnitModel> = emptyArray()

    private val unitsAdapter = UnitsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val v = container._inflate(R.layout.controller_cluster_items)

        // Tapping the frame around the list dismisses the picker as if nothing were chosen.
        v.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener { close() }

        with(v.findViewById<RecyclerView>(R.id.unitsRecyclerView)) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(v.context)
            adapter = unitsAdapter
        }

        return v
    }

    /**
     * Reports a null selection before popping, so the listener learns about the dismissal.
     */
    private fun close() {
        (targetController as ClusterListener).unitSelected(unitId = null)
        router.popController(this)
    }

    /**
     * A back press also reports a null id, then lets the default back handling run.
     */
    override fun handleBack(): Boolean {
        (targetController as ClusterListener).unitSelected(unitId = null)
        return super.handleBack()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // With no units there is nothing to pick, so the controller removes itself as soon as it
        // attaches.
        if (clusterUnits.isEmpty()) {
            router.popController(this)
        } else {
            unitsAdapter.setData(clusterUnits)
        }
    }

    inner class UnitsAdapter : RecyclerView.Adapter<UnitsAdapter.ViewHolder>() {

        var units: Array<SimpleUnitModel> = emptyArray()

        fun setData(units: Array<SimpleUnitModel>) {
            this.units = units
            // The whole list is replaced, so every row is redrawn.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(parent._inflate(R.layout.item_simple_view))

        override fun getItemCount() = units.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(units[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            /**
             * The click listener is set once per holder and reads item when clicked, so it always
             * uses the unit most recently bound by bind.
             */
            init {
                v.setOnClickListener {
                    (targetController as ClusterListener).unitSelected(item.id, item.name)
                    router.popController(this@ClusterController)
                }
            }

            lateinit var item: SimpleUnitModel

            fun bind(item: SimpleUnitModel) {
                this.item = item
                with(v) {
                    findViewById<TextView>(R.id.unitNameTextView).text = item.name
                    findViewById<IconImageView>(R.id.unitIconImageView).setUrlWithDefaultDrawable(
                        item.iconUrl,
                        R.drawable.ic_car_default,
                        context.getDimenPx(R.dimen.default_list_item_image_size)
                    )
                }
            }
        }
    }

    interface ClusterListener {

        /**
         * unitName defaults to an empty string, which is what dismissals receive.
         */
        fun unitSelected(unitId: Long?, unitName: String = "")
    }
}
