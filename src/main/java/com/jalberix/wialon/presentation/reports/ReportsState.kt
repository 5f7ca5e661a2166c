/*
 * Holds the reports screen's selections (template, item, time interval, server time, orientation)
 * and a loading flag, so they outlive view recreation and process death as a Mosby restorable view
 * state. Setters and public fields fill it while the screen runs. saveInstanceState writes
 * everything to a Bundle and restoreInstanceState reads it back. apply then hands all values to
 * the view's onRestored in one call.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import com.jalberix.wialon.domain.entities.ServerTime
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class ReportsState : RestorableViewState<ReportsContract.ContractView> {
    var currentTemplate: TemplateModel? = null
    var currentItem: ItemModel? = null
    var intervalFrom: Long? = null
    var intervalTo: Long? = null
    var serverTime: ServerTime? = null
    var currentOrientation: OrientationDialogController.Companion.Orientation? = null
    /**
     * Either STATE_DO_NOTHING or STATE_SHOW_LOADING. It is saved to the Bundle and decides the
     * loading flag passed on restore.
     */
    private var state = STATE_DO_NOTHING
    override fun apply(view: ReportsContract.ContractView?, retained: Boolean) {
        // Both branches pass the same values and differ only in the boolean, which is true when
        // setStateLoading was the last state call. A value matching neither constant calls
        // nothing.
        when (state) {
            STATE_DO_NOTHING -> view?.onRestored(currentTemplate, currentItem, intervalFrom, intervalTo,
                    serverTime, false, currentOrientation)
            STATE_SHOW_LOADING -> view?.onRestored(currentTemplate, currentItem, intervalFrom, intervalTo,
                    serverTime, true, currentOrientation)
        }
    }

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ReportsContract.ContractView>? {
        // A null bundle returns null, so Mosby treats nothing as restored. Otherwise this same
        // object is filled and returned.
        bundle?.let {
            currentTemplate = it.getParcelable(KEY_TEMPLATES)
            currentItem = it.getParcelable(KEY_OBJECTS)
            // getLong gives 0 when the key is absent, so an interval that was null at save time
            // comes back as 0, not null.
            intervalFrom = it.getLong(KEY_INTERVAL_FROM)
            intervalTo = it.getLong(KEY_INTERVAL_TO)
            state = it.getInt(KEY_STATE, STATE_DO_NOTHING)
            val time: ServerTimeModel? = it.getParcelable(KEY_SERVER_TIME)
            time?.let {
                // The saved model holds timeInMs, so this divides by 1000 before building
                // ServerTime: for example, 1500000 becomes 1500.
                serverTime = ServerTime(it.time / 1000, it.timeZone)
            }
            // With no saved orientation the LANDSCAPE name is used. valueOf throws on a name that
            // is not an enum constant.
            val orientationString = it.getString(KEY_ORIENTATION, OrientationDialogController.Companion.Orientation.LANDSCAPE.name)
            currentOrientation = OrientationDialogController.Companion.Orientation.valueOf(orientationString)
            return this
        }
        return null
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelable(KEY_TEMPLATES, currentTemplate)
        out.putParcelable(KEY_OBJECTS, currentItem)
        // Null values write no entry, so these keys are simply absent when the state is restored.
        serverTime?.let { out.putParcelable(KEY_SERVER_TIME, ServerTimeModel(it.timeInMs, it.timeZone)) }
        intervalFrom?.let { out.putLong(KEY_INTERVAL_FROM, it) }
        intervalTo?.let { out.putLong(KEY_INTERVAL_TO, it) }
        out.putInt(KEY_STATE, state)
        currentOrientation?.let { out.putString(KEY_ORIENTATION, it.name) }
    }

    fun setIntervalTo(intervalTo: Long) {
        this.intervalTo = intervalTo
    }

    fun setIntervalFrom(intervalFrom: Long) {
        this.intervalFrom = intervalFrom
    }

    fun setServerTimes(time: ServerTime) {
        serverTime = time
    }

    fun setTemplate(template: TemplateModel?) {
        this.currentTemplate = template
    }

    fun setItem(currentItem: ItemModel?) {
        this.currentItem = currentItem
    }

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private val KEY_TEMPLATES = ReportsState::class.java.name + "KeyTemplates"
        private val KEY_OBJECTS = ReportsState::class.java.name + "KeyObjects"
        private val KEY_INTERVAL_FROM = ReportsState::class.java.name + "KeyIntervalFrom"
        private val KEY_INTERVAL_TO = ReportsState::class.java.name + "KeyIntervalTo"
        private val KEY_STATE = ReportsState::class.java.name + "KeyState"
        private val KEY_SERVER_TIME = ReportsState::class.java.name + "KeyServerTime"
        private val KEY_SERVER_TIME_ZONE = ReportsState::class.java.name + "KeyServerTimeZone"
        private val KEY_ORIENTATION = ReportsState::class.java.name + "KeyOrientation"
    }
}
