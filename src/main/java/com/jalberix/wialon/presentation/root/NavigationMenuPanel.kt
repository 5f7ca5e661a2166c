/*
 * A horizontal, scrollable navigation menu built on a RecyclerView with a snap helper, custom
 * layout manager and adapter; arrow images at each end page the list and hide when that end is
 * reached. Item clicks travel from the adapter callback to onNavigationMenuItemSelected, which
 * drops repeats of the current tab and forwards the id, plus any pending parameter from selectTab,
 * to the registered listener. currentSelectedItemId is shared by click handling, selectTab,
 * fillMenuItems and addBadgeToTab. fillMenuItems must run before any scroll, badge or selection
 * calls rely on adapter data.
 */
package com.jalberix.wialon.presentation.root

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.navigation_menu_panel.view.*
import java.util.Locale

class NavigationMenuPanel : ConstraintLayout {

    private lateinit var navigationMenuAdapter: NavigationMenuAdapter
    private lateinit var itemLayoutManager: NavigationMenuLayoutManager

    private var isInit = false
    /**
     * Parameter stored by selectTab as (tab id, value); handed to the listener only when the next
     * handled click is on that same id, and cleared by any handled click.
     */
    private var tabParam = null as Pair<Int, Any>?
    private var onAnyItemClickListener: (() -> Unit) = { }

    private var onNavigationItemSelectedListener: ((Int, Any?) -> Boolean) = { _, _ -> false }
    private var currentSelectedItemId = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Inflated with attachToRoot true, so the synthetic navigationView and arrow fields used
        // below resolve inside this panel.
        val rootView = LayoutInflater.from(context).inflate(R.layout.navigation_menu_panel, this, true)

        navigationMenuAdapter = NavigationMenuAdapter(rootView.findViewById(R.id.navigationView),
            object : OnBottomNavigationItemClickListener {
                override fun onItemClick(pos: Int, item: NavigationMenuItemModel) {
                    onAnyItemClickListener.invoke()
                    onNavigationMenuItemSelected(item)
                }
            })
        itemLayoutManager = NavigationMenuLayoutManager(context)
        navigationView.layoutManager = itemLayoutManager
        navigationView.adapter = navigationMenuAdapter

        val startSnapHelper: SnapHelper = LinearSnapHelper()
        startSnapHelper.attachToRecyclerView(rootView.findViewById(R.id.navigationView))
        rootView.findViewById<RecyclerView>(R.id.navigationView).onFlingListener = startSnapHelper

        navigationView.addOnScrollListener(listener)
        rootView.findViewById<ImageView>(R.id.startArrowImage).setOnClickListener { scrollToStart() }
        rootView.findViewById<ImageView>(R.id.endArrowImage).setOnClickListener { scrollToEnd() }
    }

    /**
     * After a drag ends, keeps moving in the drag's last direction by one page, then refreshes the
     * arrows on each idle state.
     */
    val listener = object : RecyclerView.OnScrollListener() {
        var isScrollToStart: Boolean? = null
        var scrolled: Boolean = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrolled) {
                    // With no horizontal movement recorded, no extra scroll happens and scrolled
                    // stays set until a later idle.
                    isScrollToStart?.let { isScrollToStart ->
                        if (isScrollToStart) scrollToStart() else scrollToEnd()
                        scrolled = false
                    }
                }
                changeArrowState()
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrolled = true
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Negative dx means movement toward the start, so true; positive gives false; zero
            // gives null.
            isScrollToStart = if (dx == 0) null else !(dx > 0)
        }
    }

    internal fun scrollToStart() {
        val recyclerScroller = itemLayoutManager
        recyclerScroller.smoothScrollToPosition(navigationView, RecyclerView.State(), getPositionToScroll(true))
    }

    internal fun scrollToEnd() {
        val recyclerScroller = itemLayoutManager
        recyclerScroller.smoothScrollToPosition(navigationView, RecyclerView.State(), getPositionToScroll(false))
    }

    /**
     * Returns a target four positions past the first visible item, clamped to the list. In RTL the
     * directions swap. Example in LTR: first visible 6, toward the end gives 10, or 7 when
     * itemCount is 8; toward the start gives 2, which falls under 4 and becomes 0, while first
     * visible 10 gives 6.
     */
    private fun getPositionToScroll(isNeedScrollToStart: Boolean): Int {
        var scrollTo: Int
        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        var isLtr = layoutDirection == View.LAYOUT_DIRECTION_LTR
        val firstVisibleItemPosition = itemLayoutManager.findFirstVisibleItemPosition()
        if (isLtr && !isNeedScrollToStart || !isLtr && isNeedScrollToStart) {
            scrollTo = firstVisibleItemPosition + 4
            if (scrollTo >= navigationMenuAdapter.itemCount) {
                scrollTo = navigationMenuAdapter.itemCount - 1
            }
        } else {
            scrollTo = firstVisibleItemPosition - 4
            // Any result below 4 jumps straight to position 0, not only negative ones.
            if (scrollTo < 4) {
                scrollTo = 0
            }
        }
        return scrollTo
    }

    fun fillMenuItems(items: List<NavigationMenuItemModel>, selectedItemId: Int) {
        navigationMenuAdapter.setData(items)
        navigationMenuAdapter.select(selectedItemId)
        currentSelectedItemId = selectedItemId
        // Delayed so the RecyclerView can lay out the new items before canScrollHorizontally is
        // checked.
        postDelayed({ changeArrowState() }, 100)
    }

    internal fun changeArrowState() {
        // Direction -1 checks whether content remains before the start; 1 checks after the end.
        if (!navigationView.canScrollHorizontally(-1)) {
            startArrowImage.gone()
        } else {
            startArrowImage.visible()
        }
        if (!navigationView.canScrollHorizontally(1)) {
            endArrowImage.gone()
        } else {
            endArrowImage.visible()
        }
        showArrowBadge(navigationMenuAdapter.checkBadges())
    }

    private fun onNavigationMenuItemSelected(item: NavigationMenuItemModel) {
        if (isInit) {
            isInit = false
            return
        }

        // Clicking the already selected tab does not reach the listener.
        if (item.id == currentSelectedItemId) return
        currentSelectedItemId = item.id

        val param = if (tabParam?.first == item.id) tabParam?.second else null
        tabParam = null
        onNavigationItemSelectedListener.invoke(item.id, param)
    }

    fun setOnAnyItemClicked(listener: (() -> Unit)) {
        onAnyItemClickListener = listener
    }

    fun setOnNavigationItemSelectedListener(listener: ((Int, Any?) -> Boolean)) {
        onNavigationItemSelectedListener = listener
    }

    fun addBadgeToTab(id: Int) {
        // The currently shown tab never gets a badge.
        if (currentSelectedItemId != id) {
            showArrowBadge(navigationMenuAdapter.addBadge(id))
        }
    }

    /**
     * Applies the adapter's HiddenBadge flags to the left and right arrow badge images.
     */
    private fun showArrowBadge(hiddenBadge: HiddenBadge) = with(hiddenBadge) {
        hiddenLeft.setVisible(badgeLeftImageView)
        hiddenRight.setVisible(badgeRightImageView)
    }

    fun removeBadge(id: Int) {
        showArrowBadge(navigationMenuAdapter.removeBadge(id))
    }

    /**
     * Selects programmatically and calls the listener directly, without the repeat check used for
     * clicks; the listener's Boolean result is ignored here as well.
     */
    fun selectTab(id: Int, param: Any? = null) {
        if (param != null) {
            tabParam = Pair(id, param)
        }
        currentSelectedItemId = id
        navigationMenuAdapter.select(id)
        onNavigationItemSelectedListener.invoke(id, param)
    }
}
