/*
 * Shows the map screen: a child map controller plus a searchable list of units, serving as the
 * view for the map presenter. When its view is built, it creates the child map tagged "MAP" or
 * reuses the existing one, and registers itself as that map's marker-click, map-click and ready
 * listener. Presenter callbacks then add or update markers; the camera is centred only on the
 * first full load after an active update. Tapping a single marker opens unit info, while tapping a
 * cluster pads the map and pushes a sorted cluster list. Back presses and map taps clear a
 * non-empty search before anything else.
 */
package com.jalberix.wialon.presentation.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityItem
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.ClusterController
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.SimpleUnitModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.views.SearchView
import kotlinx.android.synthetic.main.controller_map.view.*

class MapController : BaseViewStateController<MapContract.ContractView, MapContract.Presenter, MapState>(), MapContract.ContractView,
        OnMarkerClickListener, OnMapClickListener, OnMapReadyListener, ClusterController.ClusterListener {

    private lateinit var childRouter: Router
    lateinit var baseMapController: BaseMapController
    // Set by every active update and cleared after the first full load, so the camera fits all
    // markers once rather than on every refresh.
    private var needCenter: Boolean = true
    private lateinit var unitsAdapter: SearchUnitsOnMapAdapter

    override fun createPresenter(): MapContract.Presenter = component.getMapPresenter()


    override fun createViewState() = MapState()

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // Both a restored and a fresh view state trigger an active update, which re-subscribes to
        // unit updates.
        update(true)
    }

    override fun onNewViewStateInstance() {
        update(true)
    }

    override fun showUserList(users: List<UnitModel>) {
       unitsAdapter.setUnitData(users)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        isVisible(true)
    }

    override fun isVisible(isVisible: Boolean) {
        if (isVisible)
            presenter.trackScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_map, container, false)
        // With popsLastView false, a back press does not pop the child router's root map, so the
        // map itself is never removed by back navigation.
        childRouter = getChildRouter(view.mapContainer!!).setPopsLastView(false)

        // After a view recreation the child router still holds the map, so it is fetched by tag
        // instead of being created again.
        when {
            !childRouter.hasRootController() -> {
                baseMapController = BaseMapController(false)
                childRouter.setRoot(RouterTransaction.with(baseMapController).tag("MAP"))
            }
            else -> {
                val mapController = childRouter.getControllerWithTag("MAP")
                baseMapController = mapController as BaseMapController
            }
        }
        // Reattaches the child controller's view to the new container when the view has been
        // recreated.
        childRouter.rebindIfNeeded()
        baseMapController.onMarkerClickListener = this
        baseMapController.onMapClickListener = this
        baseMapController.onMapReadyListener = this
        view.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                // The adapter is assigned later in this method, but this listener runs only when
                // the user types, after the assignment.
                unitsAdapter.filter.filter(query)
            }
        })

        unitsAdapter = SearchUnitsOnMapAdapter(onItemClickListener = object : OnItemClickListener<ContentVisibilityItem> {
            override fun onItemClick(item: ContentVisibilityItem, v: View, position: Int) {
                presenter.goToInfoMap(item.id, item.name)
            }
        })
        view.unitsRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context)
            adapter = unitsAdapter
        }
        view.unitsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Hides the keyboard on every scroll state change, including the change to idle.
                hideKeyboard()
            }
        })


        return view
    }

    override fun onLocationLoaded(location: Location) {
        Toast.makeText(activity, "${location.latitude} ${location.longitude} ", Toast.LENGTH_LONG).show()

    }

    override fun onDestroyView(view: View) {
        // Detaching the adapter stops the destroyed RecyclerView from being kept referenced
        // through it.
        view.unitsRecyclerView.adapter = null
        super.onDestroyView(view)
    }

    override fun handleBack(): Boolean {
        // Null when there is no view or search view, and that case falls through to the default
        // back handling.
        val hasText = view?.searchView?.getText()?.isNotEmpty()
        if (hasText != null && hasText) {
            hideKeyboard()
            view?.searchView?.clear()
            return true
        }
        return super.handleBack()
    }

    override fun onMapClick() {
        baseMapController.setMapPadding(0, 0, 0, 0)
        baseMapController.mapEnable = true
        hideKeyboard()
        view?.searchView?.clear()
    }


    override fun onMapReady() {
        baseMapController.mapEnable = true
        baseMapController.setMapPadding(0, 0, 0, 0)
        baseMapController.showNavButton = true
        presenter.onMapReady()
    }

    override fun update(isActive: Boolean) {
        // Forwards the update to the top controller in the child backstack when it is an MVP view,
        // then re-arms centring and re-subscribes only when active and attached to an activity.
        childRouter.let {
            if (it.backstack.isNotEmpty()) {
                val controller = childRouter.backstack.last().controller
                if (controller is BaseMvpView) {
                    controller.update(isActive)
                }
            }
        }
        if (activity != null && isActive) {
            needCenter = true
            view?.searchView?.clear()
            presenter.subscriberUnitUpdate()
        }
    }

    override fun reloadGeoFences() {
        baseMapController.updateGeoFencesLayer()
    }

    override fun onMarkerClick(data: Any?) {
        // While the search field has focus, a marker tap only dismisses the search and clears the
        // padding, the same as tapping the map.
        if (view?.searchView?.hasFocus()!!) {
            onMapClick()
            return
        }
        if (data is Cluster<*>) {
            val list = mutableListOf<SimpleUnitModel>()
            for (e in data.items as List<UnitMarker>) {
                list.add(SimpleUnitModel(e.id, e.name, e.iconUrl))
            }
            // Bottom map padding leaves room for the cluster list, shrunk when the list is short
            val defaultHeight = resources!!.getDimension(R.dimen.default_list_item_height)
            // Example: view height 1000, minimum visible map 400 and item height 100 give nPadding
            // 600 and nEl 6.0; with 2 items the padding is 600 minus 400, which is 200, and with 6
            // or more items it stays at 600.
            val nPadding = view!!.height - resources!!.getDimension(R.dimen.min_visible_map_height).toInt()
            val nEl = nPadding / defaultHeight
            val padding = when {
                nEl > data.items.size -> nPadding - (defaultHeight * (nEl - data.items.size)).toInt()
                else -> nPadding
            }
            baseMapController.setMapPadding(0, 0, 0, padding)

            // Only the first item of the cluster is used as the camera target.
            baseMapController.centerOnUnitMarker(data.items[0] as UnitMarker, false)
            // Natural ordering sorts names such as "Car 2" before "Car 10".
            val units = list.sortedWith(Comparator { p0, p1 ->
                NaturalOrderComparator().compare(p0.name, p1.name)
            }).toTypedArray()
            this.router.pushController(
                    RouterTransaction.with(ClusterController(units, this))
                            .pushChangeHandler(FadeChangeHandler(false))
                            .popChangeHandler(FadeChangeHandler(true))
            )

        } else if (data is UnitMarker) {
            presenter.goToInfoMap(data.id, data.name)
        }
    }

    // Called back from the cluster list; the padding added for that list is removed even when no
    // unit was chosen.
    override fun unitSelected(unitId: Long?, unitName: String) {
        baseMapController.setMapPadding(0, 0, 0, 0)
        if (unitId != null)
            presenter.goToInfoMap(unitId, unitName)
    }

    override fun onUnitsLoaded(units: List<UnitModel>) {
        // Units for which no marker is created are left off the map, but they still appear in the
        // search list below.
        val list = units.mapNotNull {
            baseMapController.createUnitMarker(it)
        }
        baseMapController.addUnitMarkers(list)
        if (needCenter) {
            baseMapController.centerOnUnitMarkers(list)
            needCenter = false
        }
        showUserList(units)
    }

    override fun onUpdateUnits(units: List<UnitModel>) {
        // Incremental updates move existing markers only; they neither recentre the map nor
        // refresh the search list.
        val list = units.mapNotNull { baseMapController.createUnitMarker(it) }
        baseMapController.updateUnitMarkers(list)
    }
}
