/*
 * Runs a two-page Conductor pager for one unit: page 0 holds a UnitInfoController and every other
 * position a UnitHistoryController, both built from the parent's "UnitId" and "UnitName" args.
 * configureRouter either creates the page controller or, for a router restored with a root,
 * fetches it by tag. It then records the controller in menuItems and roots it with fade
 * transitions. updateCurrent and stopUpdate later walk menuItems to tell each BaseMvpView page
 * whether it should update.
 */
package com.jalberix.wialon.presentation.main.units

import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryController
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController

class PagerAdapter(val controller: Controller) : RouterPagerAdapter(controller) {

    /**
     * Keyed by page position and filled only by configureRouter, so updateCurrent and stopUpdate
     * reach only pages configured so far.
     */
    var menuItems = mutableMapOf<Int, Controller>()

    override fun configureRouter(router: Router, position: Int) {
        // A restored router already holds its controller, so it is reused by tag rather than built
        // again.
        if (!router.hasRootController()) {
            // The history branch casts the parent to UnitController, which throws if the parent is
            // any other type.
            menuItems[position] = when (position) {
                0 -> UnitInfoController(
                    controller.args.getLong("UnitId"),
                    controller.args.getString("UnitName"),
                    controller.args.getBoolean("IsFromMap")
                )
                else -> UnitHistoryController(
                    controller.args.getLong("UnitId"),
                    controller.args.getString("UnitName"),
                    controller as UnitController
                )
            }
        } else {
            menuItems[position] = when (position) {
                0 -> router.getControllerWithTag("UnitInfoController") as UnitInfoController
                else -> router.getControllerWithTag("UnitHistoryController") as UnitHistoryController<*>
            }
        }

        // These tags are the ones the restore branch looks up, so both must stay in step.
        if (position == 0)
            router.setRoot(
                RouterTransaction.with(menuItems[position]!!).tag("UnitInfoController")
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false))
            )
        else
            router.setRoot(
                RouterTransaction.with(menuItems[position]!!).tag("UnitHistoryController")
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false))
            )

        router.rebindIfNeeded()
    }

    override fun getCount(): Int = 2

    /**
     * getCount is 2, so the pager normally asks only for 0 and 1; activity!! throws if the parent
     * is detached.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> controller.activity!!.getString(R.string.page_title_info)
            1 -> controller.activity!!.getString(R.string.tab_history)
            else -> throw IllegalArgumentException("No such tab")
        }.toString()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Pages are kept alive; nothing is destroyed here.
    }

    /**
     * With pages 0 and 1 configured and position 1, page 0 gets update(false) and page 1 gets
     * update(true).
     */
    fun updateCurrent(position: Int) {
        for ((index, controller) in menuItems) {
            if (controller is BaseMvpView) {
                controller.update(index == position)
            }
        }
    }

    /**
     * Every configured page gets update(false), whatever page is current.
     */
    fun stopUpdate() {
        for ((_, controller) in menuItems) {
            if (controller is BaseMvpView) {
                controller.update(false)
            }
        }
    }
}
