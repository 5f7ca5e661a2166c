package com.jalberix.wialon.jobs

import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.settings.SettingsController
import com.jalberix.wialon.presentation.settings.maplayers.MapLayersController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 18: the settings tab saves map settings as user properties on the server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun changingMapSettingsSavesThemAsUserPropertiesWhenLeavingSettings() {
        run.signIn()
        run.tab(6)
        run.waitFor<SettingsController>()
        assertTrue(run.idle(15000) { run.text("demo") != null && switch(R.id.groupUnitsSwitch).isChecked })

        run.click(run.activity.findViewById(R.id.groupUnits))
        run.click(run.activity.findViewById(R.id.unitIcons))
        run.click(run.activity.findViewById(R.id.mapLayers))
        run.waitFor<MapLayersController<*>>()
        run.click(run.views().filterIsInstance<RadioButton>().first { it.text == "OpenStreetMap" })
        run.click(run.activity.findViewById(R.id.btn_ok))
        assertTrue(run.idle(5000) { run.activity.findViewById<TextView>(R.id.mapLayersHint)?.text == "OpenStreetMap" })
        assertFalse(switch(R.id.groupUnitsSwitch).isChecked)

        run.tab(0)
        assertTrue(run.idle(15000) { run.server.data.userProps["m_gu"] == "0" })
        assertEquals("0", run.server.data.userProps["m_ui"])
        assertEquals("12", run.server.data.userProps["m_ml"])
        assertTrue(run.server.calls.contains("item/update_custom_property"))
    }

    private fun switch(id: Int) = run.activity.findViewById<SwitchCompat>(id)
}
