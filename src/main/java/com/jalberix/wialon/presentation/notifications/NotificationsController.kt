/*
 * Shows notification messages in a paged RecyclerView, with filter chips, swipe-to-delete and a
 * multi-select delete mode. The presenter drives the screen through the ContractView methods, and
 * these feed the inner NotificationsAdapter. User actions go back out as presenter calls: a tab
 * was clicked, the list hit the bottom, or items were marked as removed. The controller and
 * adapter share several fields: selectedName, showAll, filterItems, deleteMode, isDataLoading and
 * serverTime. The adapter must be created in onCreateView and setServerTime called before rows
 * bind, since both are dereferenced without checks.
 */
package com.jalberix.wialon.presentation.notifications

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.support.RecyclerSelector
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible

import kotlinx.android.synthetic.main.controller_notifications.view.*
import kotlinx.android.synthetic.main.item_notification_history.view.*

class NotificationsController(private var nameFromSystemNotification: String?) :
    BaseViewStateController<NotificationContract.ContractView, NotificationContract.Presenter, NotificationState>(),
    NotificationContract.ContractView {

    // Rebuilds the controller from its saved Bundle, reading the name stored under
    // KEY_NOTIFICATION_NAME; a missing key yields null.
    constructor(args: Bundle) : this(args.getString(KEY_NOTIFICATION_NAME))

    // Writes the name into args so the Bundle constructor restores the same name when the
    // controller is recreated.
    init {
        args.putString(KEY_NOTIFICATION_NAME, nameFromSystemNotification)
    }

    companion object {
        const val KEY_NOTIFICATION_NAME = "nameFromSystemNotification"
        const val TAG = "NOTIFICATIONS"
        /**
         * Fade-in length in milliseconds for the settings button, delete button and select-all
         * checkbox.
         */
        const val ANIMATIONS_DURATION = 300L
    }

    // In delete mode, back leaves that mode and consumes the event by returning true; otherwise
    // the base class decides.
    override fun handleBack(): Boolean {
        if (deleteMode) {
            discardRemoveMode()
            return true
        }
        return super.handleBack()
    }

    // Resets every item's selection and the adapter flags first, then puts the toolbar and chips
    // back to normal mode.
    private fun discardRemoveMode() {
        notificationsAdapter.discardAllSelection()
        hideRemoveModeControls()
    }

    private fun hideRemoveModeControls() {
        // Cleared before showTrashBinButton, which only sets the trash icon when deleteMode is
        // false.
        deleteMode = false
        view?.run {
            chips.makeItemsClickable(true)
            selectAllCheckBox.gone()
            selectAllCheckBox.isChecked = false
            deleteButton.gone()
            showTrashBinButton()
            showSettingsButton()

            // Replaces the close handler set by showDeleteMode, so the navigation icon enters
            // delete mode again.
            toolbar.setNavigationOnClickListener {
                notificationsAdapter.showDeleteMode()
            }
        }
        (parentController as RootController).toggleBottomNavigation(true)
    }

    // Keeps the close icon in place if showChips runs while delete mode is on.
    private fun showTrashBinButton() {
        if (!deleteMode) {
            view?.toolbar?.navigationIcon = ContextCompat.getDrawable(activity!!, R.drawable.ic_notification_delete)
        }
    }

    // True from showDeleteMode until hideRemoveModeControls; handleBack reads it.
    var deleteMode = false

    // Starts the settings button fully transparent and fades it to opaque over
    // ANIMATIONS_DURATION.
    private fun showSettingsButton() {
        view?.run {
            val settingsButton = toolbar?.findViewById<ImageView>(R.id.notificationSettingsButton)
            settingsButton?.run {
                alpha = 0f
                visible()
                animate().alpha(1f).duration = ANIMATIONS_DURATION
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val v = container._inflate(R.layout.controller_notifications)

        // The lateinit adapter is created here, before initRecycler and the click listeners below
        // use it.
        notificationsAdapter = NotificationsAdapter(activity!!)
        initRecycler(v.notificationsRecycler)

        v.toolbar?.run {
            notificationSettingsButton.setOnClickListener { onNotificationSettingsClick() }
            setNavigationOnClickListener { notificationsAdapter.showDeleteMode() }
        }

        v.deleteButton.setOnClickListener { notificationsAdapter.deleteSelectedItems() }
        // Calls the private CheckBox extension below, which attaches the select-all listener.
        v.selectAllCheckBox.setOnCheckedChangeListener()

        return v
    }

    // Putting the listener in one function lets the WithoutAction helpers detach it with null,
    // change the check state, and reattach the same behaviour.
    private fun CheckBox.setOnCheckedChangeListener(): CheckBox {
        setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                notificationsAdapter.checkAllCheckBoxes()
            } else {
                notificationsAdapter.uncheckAllCheckBoxes()
            }
        }
        return this
    }

    // Detaches the chip listener while selecting chip 0, so no onTabClicked call is made, then
    // reattaches it. The presenter still receives the given name, even when selectedName becomes
    // empty.
    override fun selectFirstTabWithoutAction(name: String) {
        view?.run {
            chips?.run {
                onItemSelectedListener = null
                this@NotificationsController.view?.chips?.selectItem(0)
                // With showAll, chip 0 is the "all" chip, which stands for the empty name.
                selectedName = if (showAll) "" else name
                presenter.setCurrentSelectedTab(name)
                onItemSelectedListener = itemSelectedListener
            }
        }
    }

    // Set by the presenter; bind dereferences it, so it must be set before the first row binds.
    private var serverTime: ServerTime? = null
    // True when showChipsItemsList put an extra "all" chip in front of the names.
    private var showAll = false
    // Empty means no name filter; deleteSelectedItems and bind choose their behaviour with
    // isEmpty/isNotEmpty checks on it.
    var selectedName = ""
    // Mirrors the chips, whose ids are their indexes in this list.
    private val filterItems = ArrayList<String>()

    // A new view state and a restored one both start the presenter with the same name, so the list
    // is always reloaded.
    override fun onNewViewStateInstance() {
        presenter.start(nameFromSystemNotification)
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.start(nameFromSystemNotification)
    }

    lateinit var notificationsAdapter: NotificationsAdapter

    override fun onRestored() {}

    // Wires the adapter, swipe handling and the paging scroll listener to the recycler; a null
    // recycler is skipped.
    private fun initRecycler(recycler: RecyclerView?) {
        recycler?.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = notificationsAdapter

            val swipeHandler = SwipeToDeleteCallback(notificationsAdapter)
            val itemTouchHelper = ItemTouchHelper(swipeHandler)
            itemTouchHelper.attachToRecyclerView(it)
            initScrollListener(it)
        }
    }

    override fun setServerTime(time: ServerTime) {
        this.serverTime = time
    }

    override fun createViewState(): NotificationState {
        return NotificationState()
    }

    override fun createPresenter(): NotificationPresenter {
        return component.notificationPresenter
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.onAttach()
        presenter.trackScreen()
    }

    // A name not in filterItems falls back to chip 0. With filterItems ["All", "A", "B"], "B" has
    // index 2, so selectItem(2) is called.
    override fun selectChipWithName(name: String) {
        val index = filterItems.indexOf(name)
        view?.run {
            chips?.run {
                if (index == -1) {
                    selectItem(0L)
                } else {
                    selectItem(index.toLong())
                }
            }
        }
    }

    // For names ["A", "B"], filterItems becomes [all label, "A", "B"] and showAll is true. For
    // ["A"] it is just ["A"] with showAll false, and an empty list leaves no chips.
    override fun showChipsItemsList(names: List<String>) {
        filterItems.clear()
        showAll = if (names.size > 1) {
            // Without an activity, the label for the "all" chip is an empty string.
            val allNotifications = activity?.getString(R.string.all_notifications) ?: ""
            filterItems.add(allNotifications)
            true
        } else {
            false
        }
        filterItems.addAll(names)

        view?.apply {
            showChips()
            // Chips are rebuilt from scratch, and each chip's id is its index so
            // itemSelectedListener can map an id back to filterItems.
            this@apply.chips.apply {
                clearItems()
                spreadChips = false
                filterItems.forEachIndexed { index, name ->
                    addItem(index.toLong(), name)
                }
                onItemSelectedListener = itemSelectedListener
            }
        }
    }

    override fun removeBadgeFromChip(chipName: String) {
        view?.chips?.removeBadgeFromChip(chipName)
    }

    override fun selectFirstChip() {
        view?.chips?.selectedItem = 0L
    }

    override fun addNewNotifications(notifications: List<NotificationMessage>) {
        notificationsAdapter.addNewItems(notifications)
    }

    // toTop prepends. Otherwise addNextItems appends, and it first drops the last row, which it
    // expects to be the loading placeholder.
    override fun addItemsToList(notifications: List<NotificationMessage>, toTop: Boolean) {
        if (toTop) notificationsAdapter.addNewItems(notifications) else notificationsAdapter.addNextItems(notifications)
    }

    private fun onNotificationSettingsClick() {
        presenter.showNotificationSettings()
    }

    // Replaces the whole list, shows the recycler again and scrolls to the top.
    override fun showNotificationList(notifications: List<NotificationMessage>) {
        view?.notificationsRecycler?.visible()
        view?.noNotificationsFoundTextView?.gone()
        notificationsAdapter.setData(notifications)
    }

    override fun showNextNotifications(notifications: List<NotificationMessage>) {
        notificationsAdapter.addNextItems(notifications)
    }

    override fun showNoNotificationsFound() {
        view?.apply {
            noNotificationsFoundTextView?.visible()
            // Made invisible rather than gone, so the recycler keeps its layout space while the
            // empty text shows.
            notificationsRecycler?.invisible()
        }
    }

    override fun hideNoNotificationsFound() {
        view?.run {
            noNotificationsFoundTextView?.gone()
        }
    }

    // Items holds messages plus at most a trailing null, which stands for the loading row.
    // Selection lives on each message's isSelected, and two flags track select-all.
    // allCheckBoxesChecked means every item is currently selected through select-all.
    // allCheckBoxesCheckedExceptUnselected means select-all was used, though items may since have
    // been unselected.
    inner class NotificationsAdapter(val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var showDeleteCheckBoxes = false
        private var items: MutableList<NotificationMessage?> = ArrayList()
        /**
         * Row type 0 is a message and 1 is the loading row; getItemViewType picks the type by
         * whether the entry is null.
         */
        var VIEW_TYPE_ITEM = 0
            private set
        val VIEW_TYPE_LOADING = 1


        var allCheckBoxesChecked = false
        var allCheckBoxesCheckedExceptUnselected = false

        fun setData(arrList: List<NotificationMessage>) {
            with(items) {
                clear()
                addAll(arrList)
            }
            notifyDataSetChanged()
            view?.run {
                notificationsRecycler?.scrollToPosition(0)
            }
        }

        /**
         * Keys removed messages by the pair (time, unit id), and the !! calls require every entry
         * and its unit to be non-null. Example: select-all on three items, then untick one.
         * allCheckBoxesChecked is now false while the except flag stays true, so the presenter
         * gets the one kept pair as the exception list. A plain manual selection sends only the
         * selected pairs.
         */
        fun deleteSelectedItems() {
            val selectedNotifications =
                items.filter { it!!.isSelected }.map { Pair(it!!.time, it.unit!!.id) }
            val notSelectedNotifications = items.filter { !it!!.isSelected }

            val notSelectedNotificationsMutableList = notSelectedNotifications.toMutableList()
            // The diff is computed between the old and new lists before items is swapped. Dispatch
            // runs after the swap, so the adapter reports the new counts.
            val diffResult = DiffUtil.calculateDiff(MyDiffUtilCallBack(items, notSelectedNotificationsMutableList))

            items = notSelectedNotificationsMutableList
            diffResult.dispatchUpdatesTo(this)

            if (allCheckBoxesChecked) {
                if (selectedName.isNotEmpty()) {
                    presenter.markNotificationsAsRemovedByName(selectedName)
                } else {
                    presenter.markAllNotificationsAsRemoved()
                }
                allCheckBoxesChecked = false
                // Only the full select-all path leaves delete mode here; the other paths stay in
                // delete mode.
                discardRemoveMode()
            } else if (allCheckBoxesCheckedExceptUnselected) {
                if (selectedName.isNotEmpty()) {
                    presenter.markNotificationsAsRemovedByNameExcept(
                        selectedName,
                        notSelectedNotificationsMutableList.map { Pair(it!!.time, it.unit!!.id) })
                } else {
                    presenter.markAllNotificationsAsRemovedExcept(notSelectedNotificationsMutableList.map {
                        Pair(
                            it!!.time,
                            it.unit!!.id
                        )
                    })
                }
                allCheckBoxesCheckedExceptUnselected = false
            } else {
                presenter.markNotificationsAsRemoved(selectedNotifications)
            }

            // Once nothing is left, the empty state shows and the presenter re-checks the chips.
            if (notSelectedNotificationsMutableList.isEmpty()) {
                showNoNotificationsFound()
                presenter.checkChipsAfterNotificationRemove()
            }
        }

        /**
         * Reads the key from items[position] before removeAt, since the entry is gone afterwards.
         */
        fun deleteSingleItem(position: Int) {
            presenter.markNotificationsAsRemoved(listOf(Pair(items[position]!!.time, items[position]!!.unit!!.id)))

            items.removeAt(position)
            notifyItemRemoved(position)

            if (items.isEmpty()) {
                showNoNotificationsFound()
                presenter.checkChipsAfterNotificationRemove()
            }
        }

        /**
         * Unchecks the header checkbox with its listener detached, so the items it just cleared
         * are not cleared a second time.
         */
        fun discardAllSelection() {
            showDeleteCheckBoxes = false
            allCheckBoxesChecked = false
            allCheckBoxesCheckedExceptUnselected = false
            for (item in items) {
                item!!.isSelected = false
            }
            uncheckSelectAllCheckBoxWithoutAction()
            notifyDataSetChanged()
        }

        /**
         * Sets both flags, so unticking one item later still leaves the except flag true for
         * deleteSelectedItems.
         */
        fun checkAllCheckBoxes() {
            allCheckBoxesChecked = true
            allCheckBoxesCheckedExceptUnselected = true
            for (item in items) {
                item?.isSelected = true
            }
            notifyDataSetChanged()
        }

        fun uncheckAllCheckBoxes() {
            allCheckBoxesChecked = false
            allCheckBoxesCheckedExceptUnselected = false
            for (item in items) {
                item?.isSelected = false
            }
            notifyDataSetChanged()
        }

        /**
         * Called from onScrolled. Posting defers the insert notification until the scroll callback
         * has returned, because RecyclerView rejects adapter changes during scrolling.
         */
        fun addNull() {
            items.add(null)
            view?.run {
                notificationsRecycler?.post {
                    notifyItemInserted(items.size - 1)
                }
            }
        }

        /**
         * Prepends the new page: items [c, d] with arrList [a, b] give [a, b, c, d]. While
         * select-all is on, the added messages are selected too.
         */
        fun addNewItems(arrList: List<NotificationMessage>) {
            val newList: MutableList<NotificationMessage?> = arrList.toMutableList()
            newList.addAll(items)
            items = newList

            if (allCheckBoxesChecked) {
                for (item in items) {
                    item!!.isSelected = true
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Removes the placeholder row. After removeAt, items.size equals the removed index: with
         * 11 entries and the placeholder at 10, the size becomes 10 and position 10 is notified.
         */
        fun addNextItems(arrList: List<NotificationMessage>) {
            items.removeAt(items.size - 1)
            notifyItemRemoved(items.size)

            items.addAll(arrList)

            if (allCheckBoxesChecked) {
                for (item in items) {
                    item!!.isSelected = true
                }
            }
            notifyDataSetChanged()
            // Clearing this lets the scroll listener request the next page.
            isDataLoading = false
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == VIEW_TYPE_ITEM) {
                ViewHolder(parent._inflate(R.layout.item_notification_history))
            } else {
                LoadingViewHolder(parent._inflate(R.layout.item_loading))
            }
        }

        override fun getItemViewType(position: Int): Int {
            val number = if (items[position] == null) {
                VIEW_TYPE_LOADING
            } else {
                VIEW_TYPE_ITEM
            }
            return number
        }

        override fun getItemCount(): Int = items.size

        /**
         * Only message rows are bound; loading rows have nothing to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = items[position]

            if (message != null) {
                if (holder is ViewHolder) {
                    holder.bind(message)
                }
            }
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            lateinit var item: NotificationMessage

            fun bind(item: NotificationMessage) {
                this.item = item
                // The formatted time is also stored on the message, as well as being shown below.
                item.formattedTime =
                    TimeUtils.formatToYesterdayOrToday(activity!!, item.time, serverTime!!)
                // In delete mode a tap toggles that item's selection. Unticking while all are
                // checked clears select-all without firing its listener, which would untick
                // everything. Ticking the last item restores select-all, but only if the selection
                // started from select-all.
                v.setOnClickListener {
                    if (showDeleteCheckBoxes) {
                        items[adapterPosition]?.isSelected = !items[adapterPosition]!!.isSelected

                        if (!items[adapterPosition]!!.isSelected && allCheckBoxesChecked) {
                            allCheckBoxesChecked = false
                            uncheckSelectAllCheckBoxWithoutAction()
                        }

                        // Toggles the checkbox directly, since the row is not rebound after a tap.
                        v.deleteCheckBox.toggle()

                        if (items.all { it!!.isSelected }) {
                            if (allCheckBoxesCheckedExceptUnselected) {
                                allCheckBoxesChecked = true
                                checkSelectAllCheckBoxWithoutAction()
                            }
                        }
                    } else {
                        presenter.onItemClicked(item)
                    }
                }
                // Copies the message text under the notification name as the clip label; returning
                // true consumes the long press.
                v.setOnLongClickListener {
                    val clipboard: ClipboardManager? =
                        activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText(item.notificationName, item.text)
                    clipboard?.setPrimaryClip(clip)
                    showMessageAlert("${activity?.getString(R.string.copied)}")
                    true
                }
                with(v) {
                    titleTextView.text = item.unit?.name
                    timeTextView.text =
                        TimeUtils.formatToYesterdayOrToday(activity!!, item.time, serverTime!!)
                    messageTextView.text = item.text
                    notificationImageView.setIconUrl(item.unit?.iconUrl)
                    // The type label shows only in the "all" filter, where rows of different names
                    // are mixed. Its width is reset to 0 and its background removed before the new
                    // text is measured.
                    if (selectedName.isEmpty()) {
                        notificationTypeTextView.layoutParams.width = 0
                        notificationTypeTextView.findViewById<TextView>(R.id.notificationTypeTextView).background =
                            null
                        notificationTypeTextView.requestLayout()

                        val visibleNotificationName = item.notificationName

                        with(notificationTypeTextView) {
                            text = visibleNotificationName
                            // Wrap the label to its text only when the whole name fits on the laid-out line
                            post {
                                val width = layout?.text?.toString()?.toLowerCase() == visibleNotificationName?.toLowerCase()
                                if (width) {
                                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                                } else {
                                    layoutParams.width = 0
                                }
                                findViewById<TextView>(R.id.notificationTypeTextView)
                                    .setBackgroundResource(R.drawable.notification_type_background_rounded)
                                requestLayout()
                            }

                            visible()
                        }

                        // With the label shown, the message keeps exactly two lines; without it,
                        // exactly three.
                        messageTextView.maxLines = 2
                        messageTextView.minLines = 2
                    } else {
                        notificationTypeTextView.gone()
                        messageTextView.maxLines = 3
                        messageTextView.minLines = 3
                    }

                    // Visibility and check state are set on every bind because row views are
                    // recycled.
                    val deleteCheckBoxOfOneItem = deleteCheckBox
                    if (showDeleteCheckBoxes) {
                        deleteCheckBoxOfOneItem.visible()
                    } else {
                        deleteCheckBoxOfOneItem.gone()
                    }
                    deleteCheckBoxOfOneItem.isChecked = item.isSelected
                }
            }
        }

        inner class LoadingViewHolder(private val itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Hides the settings button, fades in the delete controls and swaps the navigation icon to
         * close, which discards the selection. Rebinding shows the row checkboxes, and chip clicks
         * and the bottom navigation are turned off.
         */
        fun showDeleteMode() {
            this@NotificationsController.deleteMode = true
            showDeleteCheckBoxes = true
            view?.apply {
                val settingsButton =
                    toolbar.findViewById<ImageView>(R.id.notificationSettingsButton)
                settingsButton?.gone()

                showDeleteButtonAndCheckBox()

                toolbar?.run {
                    this@run.navigationIcon = ContextCompat.getDrawable(activity!!, R.drawable.ic_close_controller)
                }

                chips?.makeItemsClickable(false)

                toolbar.setNavigationOnClickListener { discardRemoveMode() }
            }
            notifyDataSetChanged()

            (parentController as RootController).toggleBottomNavigation(false)
        }
    }

    // Stops repeated page requests: the scroll listener sets it and addNextItems clears it.
    var isDataLoading = false

    // Only downward scrolls are checked. With 5 rows visible, the first at 15 and 20 in total, 5 +
    // 15 >= 20, so a placeholder is added and the presenter is asked for the next page of
    // selectedName.
    private fun initScrollListener(recycler: RecyclerView) {
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?

                if (dy > 0) {
                    val visibleItemCount = linearLayoutManager?.childCount
                    val firstVisibleItemPosition = linearLayoutManager?.findFirstVisibleItemPosition()
                    val totalItemCount = linearLayoutManager?.itemCount

                    if (!isDataLoading) {
                        if (visibleItemCount!! + firstVisibleItemPosition!! >= totalItemCount!!) {
                            isDataLoading = true
                            notificationsAdapter.addNull()
                            presenter.onListScrolledToBottom(selectedName)
                        }
                    }
                }
            }
        })
    }

    /**
     * Checks selectAllCheckBox without triggering its checked-change listener,
     * so the items' selection is not changed.
     */
    private fun checkSelectAllCheckBoxWithoutAction() {
        view?.run {
            val checkbox = selectAllCheckBox
            if (checkbox != null) {
                checkbox.setOnCheckedChangeListener(null)
                checkbox.isChecked = true
                checkbox.setOnCheckedChangeListener()
            }
        }
    }

    // Unchecks the select-all box with its listener detached, then restores the listener, so item
    // selection is left as it is.
    private fun uncheckSelectAllCheckBoxWithoutAction() {
        view?.apply {
            selectAllCheckBox?.run {
                setOnCheckedChangeListener(null)
                isChecked = false
                setOnCheckedChangeListener()
            }
        }
    }

    // Shows an overlay frame while loading and records the loading or idle state in the view
    // state; the view must be attached.
    override fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.progressBar)

        view?.run {
            if (show) {
                disableFrame?.visible()
                hideNoNotificationsFound()
                viewState?.setStateLoading()
            } else {
                disableFrame?.gone()
                viewState?.setStateNothing()
            }
        }
    }

    override fun showBadges(listOfNames: List<String>) {
        view?.chips?.updateBadges(listOfNames)
    }

    // With more than one chip, the first one stands for all notifications
    private val itemSelectedListener = object : RecyclerSelector.OnItemSelectedListener {
        override fun onItemSelected(itemId: Long) {
            if (filterItems.size > itemId) {
                selectedName = if (showAll && itemId == 0L) {
                    ""
                } else {
                    filterItems[itemId.toInt()]
                }
                presenter.onTabClicked(selectedName)
                presenter.setCurrentSelectedTab(selectedName)
            }
        }
    }

    private fun hideTrashBinButton() {
        view?.toolbar?.navigationIcon = null
    }

    // Hides the chip area invisibly, keeping its space, and removes the navigation icon so delete
    // mode cannot be entered.
    override fun hideChips() {
        view?.selectorFrameLayout?.run {
            invisible()
        }
        hideTrashBinButton()
    }

    override fun showChips() {
        showTrashBinButton()
        view?.selectorFrameLayout?.run {
            visible()
        }
    }

    // Both controls start transparent and fade to opaque together over ANIMATIONS_DURATION.
    private fun showDeleteButtonAndCheckBox() {
        view?.run {
            deleteButton?.alpha = 0f
            selectAllCheckBox?.alpha = 0f

            deleteButton?.visible()
            selectAllCheckBox?.visible()

            deleteButton?.animate()?.alpha(1f)?.duration = ANIMATIONS_DURATION
            selectAllCheckBox?.animate()?.alpha(1f)?.duration = ANIMATIONS_DURATION
        }
    }

}
