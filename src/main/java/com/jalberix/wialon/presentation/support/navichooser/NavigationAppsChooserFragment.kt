/*
 * Shows a bottom sheet listing installed apps that can show a map point or its street view, and
 * opens the chosen one at the given coordinates. newInstance puts the coordinates into the
 * arguments, and onCreate reads them back after injection. onCreateView then builds one
 * IntentWrapper per resolved activity. Usage counts stored in appSettingsLocal, keyed by
 * uniqueName, order the grid so apps picked more often come first. A tap raises and saves that
 * app's count, launches its intent and closes the sheet.
 */
package com.jalberix.wialon.presentation.support.navichooser

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberix.wialon.R
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.presentation.MainActivity
import javax.inject.Inject

class NavigationAppsChooserFragment : BottomSheetDialogFragment(){

    private var lat: Double? = null
    private var lon: Double? = null
    private var z: Int? = null
    
    @Inject
    lateinit var appSettingsLocal: AppSettingsLocal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as MainActivity).component.inject(this)
        // Arguments come from newInstance, and the framework keeps them across recreation, so the
        // coordinates survive a rotation.
        arguments?.let {
            lat = it.getDouble(ARG_LAT)
            lon = it.getDouble(ARG_LON)
            z = it.getInt(ARG_Z)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_navigation_apps, container, false)

        val intentList = mutableListOf<IntentWrapper>()
        // With lat 55.75, lon 37.61 and z 15 this gives "geo:55.75,37.61?z=15". It serves both as
        // the query for map-capable apps and as the default data handed to them.
        val geoUri = Uri.parse("geo:$lat,$lon?z=$z")

        val mapIntent = Intent(Intent.ACTION_VIEW, geoUri)
        val appResolves = view.context.packageManager.queryIntentActivities(mapIntent, 0)
        appResolves.forEach {
            val name = it.activityInfo.packageName
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Two known packages get their own route-building schemes instead of the plain geo
                // point; every other app receives geoUri.
                data = if (TextUtils.equals(name, googleMapPackage)) {
                    Uri.parse("google.navigation:q=$lat,$lon")
                } else if (TextUtils.equals(name, yandexNaviPackage)) {
                    // Build a route to the point in Yandex Navigator
                    Uri.parse("yandexnavi://build_route_on_map").buildUpon()
                        .appendQueryParameter("lat_to", "$lat")
                        .appendQueryParameter("lon_to", "$lon")
                        .build()
                } else {
                    geoUri
                }
                setPackage(name)
                // An explicit component sends the intent to exactly the activity that was
                // resolved, so the system shows no chooser of its own.
                component = ComponentName(name, it.activityInfo.name)
            }
            intentList.add(IntentWrapper(it.loadIcon(view.context.packageManager), it.loadLabel(view.context.packageManager), intent))
        }

        val streetViewUri = Uri.parse("google.streetview:cbll=$lat,$lon")

        val streetViewIntent = Intent(Intent.ACTION_VIEW, streetViewUri)
        // A second query adds street view handlers, so an app that answers both queries appears
        // twice, as separate grid entries.
        val streetViewAppResolves = view.context.packageManager.queryIntentActivities(streetViewIntent, 0)
        streetViewAppResolves.forEach {
            val name = it.activityInfo.packageName
            val intent =  Intent(Intent.ACTION_VIEW).apply {
               data = streetViewUri
               setPackage(name)
               component = ComponentName(name, it.activityInfo.name)

            }
            // Only the dedicated street view package keeps its own label. Any other app is shown
            // as "Street View", which also gives this entry a uniqueName distinct from its map
            // entry.
            val label = if (name == "com.google.android.street") {
                it.loadLabel(view.context.packageManager)
            } else {
                "Street View"
            }
            intentList.add(IntentWrapper(it.loadIcon(view.context.packageManager), label, intent))
        }

        //Update IntentWrapper using appSettings
        appSettingsLocal.mostUsedNavigationApps.apply {
            intentList.forEach {
                // Apps never picked before have no stored entry and start at 0.
                it.appUsedCounter = this[it.uniqueName] ?: 0
            }
        }

        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4, RecyclerView.VERTICAL, false)

        // Most-used apps come first, and ties are broken by the first character of the label only.
        // sortedWith is stable, so labels sharing an initial keep query order. Example: counts
        // Waze 0, Maps 0, Yandex 3 give Yandex, Maps, Waze.
        val sortedIntentList = intentList.sortedWith(compareByDescending<IntentWrapper> { it.appUsedCounter }
            .thenBy {
                it.label.first()
            })

        val adapter = CustomAdapter(sortedIntentList)
        recyclerView.adapter = adapter

        return view
    }

    /**
     * Inner, so click handling can reach appSettingsLocal, startActivity and dismiss of the
     * enclosing fragment.
     */
    inner class CustomAdapter(private val dataSet: List<IntentWrapper>) : RecyclerView.Adapter<CustomAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val labelTexView: TextView = view.findViewById(R.id.label)
            val icon: ImageView = view.findViewById(R.id.icon)

            init {
                view.setOnClickListener {
                    // The stored map is copied, incremented (2 becomes 3) and assigned back as a
                    // whole, and only that assignment passes the change to appSettingsLocal. The
                    // grid is re-sorted only the next time the sheet is built.
                    appSettingsLocal.mostUsedNavigationApps.toMutableMap().run {
                        val wrapper = dataSet[adapterPosition]
                        put(wrapper.uniqueName, (get(wrapper.uniqueName) ?: 0) + 1)
                        appSettingsLocal.mostUsedNavigationApps = this

                        val intent = wrapper.intent
                        intent.apply {
                            // Assigning flags replaces any flags the intent already had.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        }
                        startActivity(intent)
                        dismiss()
                    }
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_navigation_apps, viewGroup, false))
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.labelTexView.text = dataSet[position].label
            viewHolder.icon.setImageDrawable(dataSet[position].iconDrawable)
        }

        override fun getItemCount() = dataSet.size
    }

    companion object {
        const val TAG = "NavigationAppsChooserFragment"

        private const val ARG_LAT = "ARG_LAT"
        private const val ARG_LON = "ARG_LON"
        private const val ARG_Z = "ARG_Z"

        private const val googleMapPackage = "com.google.android.apps.maps"
        private const val yandexNaviPackage = "ru.yandex.yandexnavi"

        /**
         * Builds the fragment with lat, lon and zoom in its arguments bundle, which is the only
         * place onCreate reads them from.
         */
        @JvmStatic
        fun newInstance(lat: Double, lon: Double, z: Int) =
            NavigationAppsChooserFragment().apply {
                arguments = Bundle().apply {
                    putDouble(ARG_LAT, lat)
                    putDouble(ARG_LON, lon)
                    putInt(ARG_Z, z)
                }
            }
    }
}
