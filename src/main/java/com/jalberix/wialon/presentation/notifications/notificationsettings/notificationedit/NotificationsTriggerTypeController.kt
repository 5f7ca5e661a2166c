/*
 * Conductor screen that lists four notification trigger types and shows a check mark next to the
 * currently selected one. The caller passes itself as a listener, which is stored as the target
 * controller. Tapping a row updates selectedType, reports the new type to the target through
 * TypeListener, and redraws the list. The type passed at construction is stored in args under
 * SELECTED_TYPE, and the Bundle constructor reads it back when Conductor rebuilds the controller.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible

/**
 * T must be both a Controller and a TypeListener, so it can be passed to setTargetController here
 * and then cast to TypeListener in onItemChecked.
 */
class NotificationsTriggerTypeController<T>: BaseViewStateController<NotificationsTriggerTypeContract.ContractView, NotificationsTriggerTypeContract.Presenter, NotificationsTriggerTypeState>, NotificationsTriggerTypeContract.ContractView
        where T: Controller, T: NotificationsTriggerTypeController.TypeListener {

    var selectedType: NotificationType? = null

    private val triggerTypeAdapter = TriggerTypeAdapter()

    constructor(args: Bundle): super(args) {
        val type = args.getString(SELECTED_TYPE)
        selectedType = NotificationType.fromString(type)
    }

    constructor(selectedType: NotificationType?, listener: T): super() {
        this.selectedType = selectedType
        // The key is written only for a non-null type. A null selection leaves the key absent, so
        // the Bundle constructor then reads null.
        selectedType?.let {
            args.putString(SELECTED_TYPE, selectedType.type)
        }

        // onItemChecked reads this target back, so the listener must be set before any row can be
        // tapped.
        setTargetController(listener)
    }

    override fun createViewState(): NotificationsTriggerTypeState {
        return NotificationsTriggerTypeState()
    }

    override fun createPresenter(): NotificationsTriggerTypePresenter {
        return component.notificationsTriggerTypePresenter
    }

    override fun onNewViewStateInstance() {
    }

    override fun onRestored() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val v = container._inflate(R.layout.controller_notifications_trigger_type)

        v.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        v.findViewById<RecyclerView>(R.id.recyclerView).run {
            // Fixed size is allowed because the list always holds the same four rows.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(v.context)
            adapter = triggerTypeAdapter
        }

        return v
    }

    inner class TriggerTypeAdapter: RecyclerView.Adapter<TriggerTypeAdapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return triggerType.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(triggerType[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_template))
        }

        inner class ViewHolder(private val v: View): RecyclerView.ViewHolder(v) {

            init {
                // The listener is set once per holder but reads currentType when the click
                // happens, so a recycled holder reports the type it was most recently bound to.
                v.setOnClickListener {
                    onItemChecked(currentType)
                }
            }

            /**
             * Assigned in bind, which runs before a row is shown and can be clicked.
             */
            lateinit var currentType: NotificationType

            fun bind(type: NotificationType) {
                currentType = type
                v.findViewById<TextView>(R.id.templateTextView).text = getNameForType(
                    activity!!.applicationContext,
                    type
                )
                // Only the row whose type equals selectedType shows the check mark; every other
                // row hides it.
                if (type == selectedType) {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).visible()
                } else {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).invisible()
                }
            }

        }

        /**
         * Fixes both which types are offered and the order they appear in: SOS, geofences, speed,
         * then message parameter.
         */
        private val triggerType: MutableList<NotificationType> = mutableListOf(
            NotificationType.SOS,
            NotificationType.GEOFENCES,
            NotificationType.SPEED,
            NotificationType.PARAMETER_IN_MESSAGE
        )

        /**
         * Example: with SPEED selected, tapping SOS sets selectedType to SOS and calls
         * typeChanged(SOS). It then rebinds all rows, so SOS gains the check mark and SPEED loses
         * it.
         */
        fun onItemChecked(type: NotificationType) {
            selectedType = type
            (targetController as TypeListener).typeChanged(type)
            // Every row is rebound because the previously checked row also has to change.
            notifyDataSetChanged()
        }

    }

    // Implemented by the target controller to receive each type the user picks.
    interface TypeListener {
        fun typeChanged(type: NotificationType)
    }

    companion object {
        private const val SELECTED_TYPE = "selectedType"
    }

}
