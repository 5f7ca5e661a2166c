/*
 * Pager adapter that builds the two geofence pages, a list page and a groups page, each in its own
 * Conductor router, and keeps them in menuItems by position. The host controller calls
 * updateCurrent, update, createGeoFenceCurrent and search, which forward to the page controllers
 * that implement the needed interfaces. configureRouter must have run for a position before those
 * calls can reach that page.
 */
package com.jalberix.wialon.presentation.geofences

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.geofences.geofences.GeoFencesController
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupsController

class GeoFencesPageAdapter(val controller: Controller) : RouterPagerAdapter(controller) {

    /**
     * Maps each page position to its controller; it is filled only in configureRouter.
     */
    var menuItems = mutableMapOf<Int, Controller>()

    override fun getCount() = 2

    override fun getPageTitle(position: Int): CharSequence {
        val title = when (position) {
            0 -> controller.activity!!.getString(R.string.geofences)
            1 -> controller.activity!!.getString(R.string.group)
            else -> throw IllegalArgumentException("No such tab")
        }

        return title.toString()
    }

    override fun configureRouter(router: Router, position: Int) {
        if (!router.hasRootController()) {
            // The host must be a GeoFencesContentController, or this cast throws. It is passed to
            // the new page's constructor.
            val geoFencesContentController = controller as GeoFencesContentController

            menuItems[position] = when (position) {
                0 -> GeoFencesController(geoFencesContentController)
                else -> GeoFencesGroupsController(geoFencesContentController)
            }
        } else {
            // A restored router already holds its page, found by the tag set in setRoot below, so
            // the existing controller is reused.
            menuItems[position] = when (position) {
                0 -> router.getControllerWithTag("GeoFencesController") as GeoFencesController<GeoFencesContentController>
                else -> router.getControllerWithTag("GeoFencesGroupsController") as GeoFencesGroupsController<GeoFencesContentController>
            }
        }

        // These tags must match the lookups above, or on restore the lookup returns null and the
        // cast throws.
        when(position) {
            0 -> {
                router.setRoot(RouterTransaction.with(menuItems[position]!!)
                    .tag("GeoFencesController")
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false)))
            }
            else -> {
                router.setRoot(RouterTransaction.with(menuItems[position]!!)
                    .tag("GeoFencesGroupsController")
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false)))
            }
        }

        // Rebind the router's backstack to its container if needed.
        router.rebindIfNeeded()
    }

    /**
     * Marks only the page at position as active and turns its subscription on while turning it off
     * for the others. A page that is not a BaseMvpView is skipped entirely, even if it is
     * GeoFencesDependent.
     */
    fun updateCurrent(position: Int) {
        menuItems.forEach {
            if (it.value is BaseMvpView) {
                (it.value as BaseMvpView).update(it.key == position)
                if (it.value is GeoFencesDependent) {
                    (it.value as GeoFencesDependent).isEnableSubscription(it.key == position)
                }
            }
        }
    }

    fun update(isActive: Boolean) {
        menuItems.forEach {
            if (it.value is BaseMvpView) {
                (it.value as BaseMvpView).update(isActive)
            }
        }
    }

    fun createGeoFenceCurrent(position: Int) {
        menuItems.forEach {
            if (it.value is GeoFencesDependent && it.key == position) {
                (it.value as GeoFencesDependent).createGeoFence()
            }
        }
    }

    /**
     * A page that is GeoFencesDependent must also be a FilterableController, or the cast throws.
     */
    fun search(query: String, position: Int) {
        menuItems.forEach {
            if (it.value is GeoFencesDependent && it.key == position) {
                (it.value as FilterableController).filter(query)
            }
        }
    }

    interface GeoFencesDependent {
        fun isEnableSubscription(isEnable: Boolean)
        fun createGeoFence()
    }
}
