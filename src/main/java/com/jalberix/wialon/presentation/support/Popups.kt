/*
 * Builds the app's anchored popup menus, toasts and alert dialogs. Each menu function inflates a
 * menu resource into a PopupMenu anchored at the end edge of the given view and resolves its
 * colors once. It then restyles single items through setIsDisableMenuItem (the item stays listed
 * but is greyed and not clickable) or setIsGoneMenuItem (the item is shown or hidden and keeps
 * normal colors), calls forceIconToShow, attaches the caller's listener and shows the menu. The
 * dialog helpers do nothing or return null when the context or message is null, and each button
 * runs its callback only when the reported button id matches; create* functions return the dialog
 * unshown, while show* functions display it at once.
 */
package com.jalberix.wialon.presentation.support

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.jalberix.wialon.R
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.presentation.root.RootController

/**
 * Returns the result of show(), so callers get no handle to the popup. For example, share location
 * is greyed unless both the locator feature and showLocator are on: a feature value of true with
 * showLocator false gives isDisable = !(true && false) = true.
 */
fun showUnitGroupActions(
    v: View,
    showCommands: Boolean,
    showLocator: Boolean,
    showCreateReport: Boolean,
    listener: PopupMenu.OnMenuItemClickListener
) = PopupMenu(v.context, v, Gravity.END)
    .also { popup ->
        popup.menuInflater.inflate(R.menu.unit_group_actions, popup.menu)
        // Colors are resolved once and shared by every item; a null theme reads the plain resource
        // values.
        val enableColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val disableColor = ResourcesCompat.getColor(v.context.resources, R.color.text_disabled, null)
        val textColor = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)
        // findItem yields null when the inflated menu lacks the id, and the extension also does
        // nothing when getDrawable returns null, so such items keep their inflated look.
        popup.menu?.findItem(R.id.itemShareLocation)?.setIsDisableMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_popup_share_location),
            isDisable = !(Features.isNeedToShowLocator() && showLocator),
            enabledColor = enableColor,
            disableColor = disableColor,
            textColor = textColor
        )

        popup.menu?.findItem(R.id.itemSendCommand)?.setIsDisableMenuItem(
                icon = v.context.getDrawable(R.drawable.ic_popup_send_command),
                isDisable = !(showCommands),
                enabledColor = enableColor,
                disableColor = disableColor,
                textColor = textColor
        )

        popup.menu?.findItem(R.id.itemMakeReport)?.setIsDisableMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_make_report),
            isDisable = !(showCreateReport),
            enabledColor = enableColor,
            disableColor = disableColor,
            textColor = textColor
        )

        // Runs only when reports are off, so isDisable is always true here and the report item is
        // hidden, whatever showCreateReport set above.
        if (!Features.isShowReports()) {
            popup.menu?.findItem(R.id.itemMakeReport)?.setIsGoneMenuItem(
                icon = v.context.getDrawable(R.drawable.ic_make_report),
                isDisable = !Features.isShowReports(),
                enabledColor = enableColor,
                textColor = textColor
            )
        }

        // Must run before show(), because the forced icon flag is applied to the internal popup
        // helper before it is displayed.
        forceIconToShow(popup)

        popup.setOnMenuItemClickListener(listener)


    }.show()

/**
 * Geofence row menu: edit, notification and delete are hidden when not permitted, while copy stays
 * listed but greyed.
 */
fun showGeoFencesCrudActions(
    v: View,
    isShowDescription: Boolean,
    isGeoFenceVisible: Boolean,
    isCanCrudGeoFences: Boolean,
    isCanCrudNotification: Boolean,
    isShowCopyItem: Boolean,
    listener: PopupMenu.OnMenuItemClickListener
) = PopupMenu(v.context, v, Gravity.END)
    .also { popup ->
        popup.menuInflater.inflate(R.menu.geofences_crud_menu, popup.menu)
        val textColor = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)
        val enableColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val deleteColor : Int = ResourcesCompat.getColor(v.context.resources, R.color.text_critical, null)
        val disableColor : Int = ResourcesCompat.getColor(v.context.resources, R.color.text_disabled, null)

        // The !! means the geofences_crud_menu resource must contain itemMakeVisibility; the item
        // offers the opposite of the current state, so a visible geofence gets the "make
        // invisible" title and icon.
        val visibilityItem = popup.menu?.findItem(R.id.itemMakeVisibility)
        if (isGeoFenceVisible) {
            visibilityItem!!.title = v.context.getString(R.string.popup_make_geofence_invisible)
            visibilityItem.icon = v.context.getDrawable(R.drawable.ic_geofence_invisible)
        } else {
            visibilityItem!!.title = v.context.getString(R.string.popup_make_geofence_visible)
            visibilityItem.icon = v.context.getDrawable(R.drawable.ic_geofence_visible)
        }

        // The title says whether a description exists. The item is hidden only when both are
        // false: isCanCrudGeoFences=false with isShowDescription=true gives isDisable = true &&
        // false = false, so a read-only user can still open an existing description.
        val descriptionItem = popup.menu?.findItem(R.id.itemShowDescription)
        if (isShowDescription) {
            descriptionItem!!.title = v.context.getString(R.string.popup_geofence_show_description)
        } else {
            descriptionItem!!.title = v.context.getString(R.string.popup_geofence_empty_description)
        }
        descriptionItem.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_description),
            isDisable = !(isCanCrudGeoFences) && !isShowDescription,
            enabledColor = enableColor,
            textColor = textColor
        )

        popup.menu?.findItem(R.id.itemEditGeofence)?.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_edit),
            isDisable = !(isCanCrudGeoFences),
            enabledColor = enableColor,
            textColor = textColor
        )

        // Greyed when either condition fails, e.g. full rights but isShowCopyItem=false gives
        // false || true = true.
        popup.menu?.findItem(R.id.itemCopyGeofence)?.setIsDisableMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_copy),
            isDisable = !(isCanCrudGeoFences) || !isShowCopyItem,
            enabledColor = enableColor,
            disableColor = disableColor,
            textColor = textColor
        )

        popup.menu?.findItem(R.id.itemCreateNotification)?.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_geofence_notifications),
            isDisable = !(isCanCrudNotification),
            enabledColor = enableColor,
            textColor = textColor
        )

        // The delete icon is tinted with the critical color while its title keeps the default text
        // color.
        popup.menu?.findItem(R.id.itemDelete)?.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_geofence_delete),
            isDisable = !(isCanCrudGeoFences),
            enabledColor = deleteColor,
            textColor = textColor
        )

        forceIconToShow(popup)

        popup.setOnMenuItemClickListener(listener)
    }.show()

/**
 * Group variant of the geofence menu: it has no copy item and no greyed state, and the visibility
 * item can be removed entirely through isShowFenceVisibility.
 */
fun showGeoFencesGroupCrudActions(
    v: View,
    isShowDescription: Boolean,
    isShowFenceVisibility: Boolean,
    isGeoFenceVisible: Boolean,
    isCanCrudGeoFences: Boolean,
    isCanCrudNotification: Boolean,
    listener: PopupMenu.OnMenuItemClickListener
) = PopupMenu(v.context, v, Gravity.END)
    .also { popup ->
        popup.menuInflater.inflate(R.menu.geofences_group_crud_menu, popup.menu)
        val enableColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val deleteColor : Int = ResourcesCompat.getColor(v.context.resources, R.color.text_critical, null)
        val textColor : Int = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)

        // The visibility item needs !! only in the branch that sets its title; when
        // isShowFenceVisibility is false, the nullable access tolerates a missing item.
        val visibilityItem = popup.menu?.findItem(R.id.itemMakeVisibility)
        if(isShowFenceVisibility) {
            if (isGeoFenceVisible) {
                visibilityItem!!.title = v.context.getString(R.string.popup_make_geofence_invisible)
                visibilityItem.icon = v.context.getDrawable(R.drawable.ic_geofence_invisible)
            } else {
                visibilityItem!!.title = v.context.getString(R.string.popup_make_geofence_visible)
                visibilityItem.icon = v.context.getDrawable(R.drawable.ic_geofence_visible)
            }
        } else {
            // Hidden items take no part in the layout, so the menu simply shrinks.
            visibilityItem?.isVisible = false
        }

        val descriptionItem = popup.menu?.findItem(R.id.itemShowDescription)
        if (isShowDescription) {
            descriptionItem!!.title = v.context.getString(R.string.popup_geofence_show_description)
        } else {
            descriptionItem!!.title = v.context.getString(R.string.popup_geofence_empty_description)
        }
        // Same rule as the single geofence menu: hidden only when the user cannot edit and there
        // is no description to show.
        descriptionItem.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_description),
            isDisable = !(isCanCrudGeoFences) && !isShowDescription,
            enabledColor = enableColor,
            textColor = textColor
        )

        popup.menu?.findItem(R.id.itemEditGeofence)?.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_edit),
            isDisable = !(isCanCrudGeoFences),
            enabledColor = enableColor,
            textColor = textColor
        )

        popup.menu?.findItem(R.id.itemCreateNotification)?.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_geofence_notifications),
            isDisable = !(isCanCrudNotification),
            enabledColor = enableColor,
            textColor = textColor
        )

        popup.menu?.findItem(R.id.itemDelete)?.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_geofence_delete),
            isDisable = !(isCanCrudGeoFences),
            enabledColor = deleteColor,
            textColor = textColor
        )

        forceIconToShow(popup)

        popup.setOnMenuItemClickListener(listener)
    }.show()


/**
 * Unit detail menu: navigation, share and copy-coordinates depend on hasPosition, and the report
 * item is both styled by showCreateReport and shown or hidden by the reports feature.
 */
fun showUnitInfoActions(
    v: View,
    showCommands: Boolean,
    showCreateReport: Boolean,
    hasPosition: Boolean,
    listener: PopupMenu.OnMenuItemClickListener
) = PopupMenu(v.context, v, Gravity.END)
    .also { popup ->
        popup.menuInflater.inflate(R.menu.unit_info_menu, popup.menu)
        val enableColor = ResourcesCompat.getColor(v.context.resources, R.color.colorPrimary, null)
        val disableColor = ResourcesCompat.getColor(v.context.resources, R.color.text_disabled, null)
        val textColor = ResourcesCompat.getColor(v.context.resources, R.color.text_default, null)

        popup.menu?.findItem(R.id.itemSendCommand)?.setIsDisableMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_popup_send_command),
            isDisable = !(showCommands),
            enabledColor = enableColor,
            disableColor = disableColor,
            textColor = textColor
        )

        popup.menu?.findItem(R.id.itemMakeReport)?.setIsDisableMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_make_report),
            isDisable = !(showCreateReport),
            enabledColor = enableColor,
            disableColor = disableColor,
            textColor = textColor
        )

        // Runs after the enable/disable styling above and changes only visibility and tint,
        // leaving isEnabled as the previous call set it.
        popup.menu?.findItem(R.id.itemMakeReport)?.setIsGoneMenuItem(
            icon = v.context.getDrawable(R.drawable.ic_make_report),
            isDisable = !(Features.isShowReports()),
            enabledColor = enableColor,
            textColor = textColor
        )

        // Groups the items that need a known position, so a unit without coordinates gets all
        // three greyed.
        popup.menu?.let {
            it.findItem(R.id.itemNavigationApps)?.setIsDisableMenuItem(
                icon = v.context.getDrawable(R.drawable.ic_popup_navigation_apps),
                isDisable = !(hasPosition),
                enabledColor = enableColor,
                disableColor = disableColor,
                textColor = textColor
            )

            // Needs both the locator feature and a position; with the feature off, hasPosition has
            // no effect and the item stays greyed.
            it.findItem(R.id.itemShareLocation)?.setIsDisableMenuItem(
                icon = v.context.getDrawable(R.drawable.ic_popup_share_location),
                isDisable = !(Features.isNeedToShowLocator() && hasPosition),
                enabledColor = enableColor,
                disableColor = disableColor,
                textColor = textColor
            )

            it.findItem(R.id.copyCoordinates)?.setIsDisableMenuItem(
                icon = v.context.getDrawable(R.drawable.ic_popup_copy_coordinates),
                isDisable = !(hasPosition),
                enabledColor = enableColor,
                disableColor = disableColor,
                textColor = textColor
            )
        }

        forceIconToShow(popup)

        popup.setOnMenuItemClickListener(listener)
    }.show()



/**
 * PopupMenu does not show item icons on its own, so this reads its private mPopup field by
 * reflection and calls setForceShowIcon(true) on it. If the field or method cannot be found or
 * invoked, the exception is printed and swallowed; the menu still works but without icons.
 */
fun forceIconToShow(popup: PopupMenu) {
    try {
        val fields = PopupMenu::class.java.getDeclaredField("mPopup")
        fields.isAccessible = true
        val mPopup: Any = fields.get(popup)
        mPopup.javaClass
            .getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
            .invoke(mPopup, true)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Nullable receiver, so it can follow a findItem call directly; nothing changes when the item or
 * the icon is null. The item stays visible, isEnabled follows isDisable, and both the icon tint
 * and the title color switch between the enabled and disabled palettes.
 */
fun MenuItem?.setIsDisableMenuItem(
    icon: Drawable?,
    isDisable: Boolean,
    enabledColor : Int,
    disableColor : Int,
    textColor : Int
) {
    if (this != null && icon != null) {
        // Disabling stops clicks from reaching the listener; the color changes below only make
        // that state visible.
        isEnabled = !isDisable
        val spannableString = SpannableString(title)
        if (isDisable) {
            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource. SRC_IN keeps the icon's shape and
            // replaces its color.
            icon.mutate().setColorFilter(disableColor, PorterDuff.Mode.SRC_IN)
            // The span covers the whole title; for an empty title the length is 0 and nothing is
            // colored.
            spannableString.setSpan(ForegroundColorSpan(disableColor), 0, spannableString.length, 0)
        } else {
            icon.mutate().setColorFilter(enabledColor, PorterDuff.Mode.SRC_IN)
            // The enabled title uses the plain text color, not enabledColor, which only tints the
            // icon.
            spannableString.setSpan(ForegroundColorSpan(textColor), 0, spannableString.length, 0)
        }
        this.icon = icon
        title = spannableString
    }
}

/**
 * Shows or hides the item and always applies the enabled icon tint and default text color; a true
 * isDisable means hidden. When the item or icon is null, nothing changes, including visibility.
 */
fun MenuItem?.setIsGoneMenuItem(
    icon: Drawable?,
    isDisable: Boolean,
    enabledColor : Int,
    textColor : Int
) {
    if (this != null && icon != null) {
        isVisible = !isDisable
        val spannableString = SpannableString(title)
        icon.mutate().setColorFilter(enabledColor, PorterDuff.Mode.SRC_IN)
        spannableString.setSpan(ForegroundColorSpan(textColor), 0, spannableString.length, 0)
        this.icon = icon
        title = spannableString
    }
}

/**
 * Plain interval picker with no item styling and no forced icons, so icons declared in the menu
 * resource may not appear.
 */
fun showReportsIntervalsActions(v: View, listener: PopupMenu.OnMenuItemClickListener) = PopupMenu(v.context, v, Gravity.END)
    .also { popup ->
        popup.menuInflater.inflate(R.menu.interval, popup.menu)
        popup.setOnMenuItemClickListener(listener)
    }.show()

/**
 * Null context or message makes the call a no-op instead of an exception.
 */
fun showToast(context: Context?, message: String?) {
    if (context != null && message != null)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * Returns null when the context or message is null, otherwise an unshown dialog that the caller
 * must show(). setCancelable(false) blocks dismissal by back or an outside tap, so one of the
 * three buttons always ends it. Callbacks default to no-ops.
 */
fun createDialog(
    context: Context?,
    message: String?,
    title: String?,
    onPositiveButton: () -> Unit = {},
    onNeutralButton: () -> Unit = {},
    onNegativeButton: () -> Unit = {},
    positiveText: String,
    neutralText: String,
    negativeText: String
): AlertDialog? {
    var dialog: AlertDialog? = null
    if (context != null && message != null) {
        val builder = AlertDialog.Builder(context)
        // A null title becomes an empty string before it is passed on.
        builder.setTitle(if (title.isNullOrEmpty()) "" else title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText) { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onPositiveButton()
                }
            }
            .setNegativeButton(negativeText) { _, which ->
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onNegativeButton()
                }
            }
            .setNeutralButton(neutralText) { _, which ->
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    onNeutralButton()
                }
            }
        dialog = builder.create()
    }

    return dialog
}

fun createRateDialog(
    context: Context?,
    message: String?,
    title: String?,
    onPositiveButton: () -> Unit = {},
    onNeutralButton: () -> Unit = {},
    onNegativeButton: () -> Unit = {}
): AlertDialog? {
    // context!! throws on a null context before createDialog's own null check is reached; a null
    // message still yields null.
    val positive = context!!.getString(R.string.like_it)
    val neutral = context.getString(R.string.ask_me_later)
    val negative = context.getString(R.string.needs_work)
    return createDialog(
        context, message, title,
        onPositiveButton, onNeutralButton, onNegativeButton,
        positive, neutral, negative
    )
}

/**
 * Same three-button shape as createRateDialog but with yes/ask later/no labels, and it always
 * passes an empty title.
 */
fun createSurveyDialog(
    context: Context?,
    message: String?,
    onPositiveButton: () -> Unit = {},
    onNeutralButton: () -> Unit = {},
    onNegativeButton: () -> Unit = {}
): AlertDialog? {
    val positive = context!!.getString(R.string.yes)
    val neutral = context.getString(R.string.ask_me_later)
    val negative = context.getString(R.string.no)
    return createDialog(
        context, message, "",
        onPositiveButton, onNeutralButton, onNegativeButton,
        positive, neutral, negative
    )
}

/**
 * Returns null unless activity and message are non-null. The title is passed as given, unlike the
 * other builders. The layout is inflated against viewGroup for its layout params but not attached,
 * because the dialog owns it.
 */
fun createFeedbackDialog(
    activity: Activity?,
    message: String?,
    title: String?,
    viewGroup: ViewGroup,
    onSubmitCallback: (feedback: String) -> Unit = {},
    onCancel: () -> Unit = {}
): AlertDialog? {
    var dialog: AlertDialog? = null
    if (activity != null && message != null) {
        val builder = AlertDialog.Builder(activity)
        val feedbackEditText: EditText
        with(builder) {
            setTitle(title)
            setCancelable(false)
            val dialogLayout = LayoutInflater.from(context)
                .inflate(R.layout.feedback_layout, viewGroup, false)
            // The cast requires the view with id input in feedback_layout to be an EditText.
            feedbackEditText = dialogLayout.findViewById<View>(R.id.input) as EditText
            setView(dialogLayout)
            // The keyboard is hidden before the callback so it does not stay open after dismiss();
            // the callback receives the raw text, untrimmed.
            setPositiveButton(context.getString(R.string.submit)) { d, _ ->
                if (RootController.isKeyboardShown){
                    hideKeyboardForDialog(activity)
                }
                onSubmitCallback.invoke(feedbackEditText.text.toString())
                d.dismiss()
            }
            // Here the keyboard is hidden only if the input still has focus; cancel() runs before
            // onCancel, so the dialog is already closing when the callback fires.
            setNegativeButton(context.getString(R.string.cancel)) { d, _ ->
                if (feedbackEditText.hasFocus() && RootController.isKeyboardShown){
                    hideKeyboardForDialog(activity)
                }
                d.cancel()
                onCancel.invoke()
            }
        }
        // Built before the watcher is added, so the watcher can reach this dialog's positive
        // button.
        val feedbackDialog = builder.create()
        // Submit is only enabled while the feedback text is not blank
        feedbackEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // isBlank treats whitespace-only input as empty, so typing "   " keeps Submit
                // disabled.
                feedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = !s.isBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        dialog = feedbackDialog
    }

    return dialog
}

/**
 * Non-cancelable with only Update and Skip, so the user must choose one; returns null when the
 * context or message is null.
 */
fun createUpdateAvailableDialog(
    context: Context?,
    message: String?,
    title: String?,
    onUpdateButton: () -> Unit = {},
    onSkipThisVersionButton: () -> Unit = {}
): AlertDialog? {
    var dialog: AlertDialog? = null
    if (context != null && message != null) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(if (title.isNullOrEmpty()) "" else title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.update)) { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onUpdateButton()
                }
            }
            .setNeutralButton(context.getString(R.string.skip_this_version)) { _, which ->
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    onSkipThisVersionButton()
                }
            }
        dialog = builder.create()
    }

    return dialog
}

/**
 * Shown at once and left cancelable, so back or an outside tap closes it without running either
 * callback. The button labels come from the platform yes/no strings.
 */
fun showYesNoDialog(
    context: Context?,
    message: String?,
    title: String?,
    onPositiveButton: () -> Unit = {},
    onNegativeButton: () -> Unit = {}
) {
    if (context != null && message != null) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(if (title.isNullOrEmpty()) "" else title)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes) { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onPositiveButton()
                }
            }
            .setNegativeButton(android.R.string.no) { _, which ->
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onNegativeButton()
                }
            }
            .create().show()
    }
}

/**
 * Linkify turns recognizable links in the message into clickable spans; the dialog cannot be
 * cancelled, so OK is the only way out.
 */
fun showOkDialog(
    context: Context?,
    message: String?,
    title: String? = null,
    onPositiveButton: () -> Unit = {}
) {
    if (context != null && message != null) {
        val myString = SpannableString(message)
        Linkify.addLinks(myString, Linkify.ALL)
        val builder = AlertDialog.Builder(context)
        val dialog: AlertDialog = builder.setTitle(if (title.isNullOrEmpty()) "" else title)
            .setMessage(myString)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onPositiveButton()
                }
            }.create()
        // The message view is looked up after show(), once the dialog's content is built; without
        // LinkMovementMethod, taps on the link spans would do nothing.
        dialog.show()

        val messageText = dialog.findViewById<TextView>(android.R.id.message)
        messageText?.movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * Same link handling as showOkDialog, with a neutral Show all button beside OK; either button
 * closes the dialog.
 */
fun showMultipleMessagesDialog(
    context: Context?,
    message: String?,
    title: String?,
    onOkButton: () -> Unit = {},
    onShowAllButton: () -> Unit = {}
) {
    if (context != null && message != null) {
        val myString = SpannableString(message)
        Linkify.addLinks(myString, Linkify.ALL)
        val builder = AlertDialog.Builder(context)
        val dialog: AlertDialog = builder.setTitle(if (title.isNullOrEmpty()) "" else title)
            .setMessage(myString)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onOkButton()
                }
            }
            .setNeutralButton(context.getString(R.string.show_all)) { _, which ->
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    onShowAllButton()
                }
            }.create()
        dialog.show()

        val messageText = dialog.findViewById<TextView>(android.R.id.message)
        messageText?.movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * Resolves the string resource first, so a bad id throws here rather than being skipped.
 */
fun showToast(context: Context, resId: Int) = showToast(context, context.getString(resId))
/**
 * Uses a fixed English message that does not come from string resources.
 */
fun showNotImplemented(context: Context) = showToast(context, "Not implemented")

/**
 * The keyboard of a dialog belongs to the dialog's window, not the activity's, so it is toggled
 * off instead of being hidden from a window token.
 */
private fun hideKeyboardForDialog(activity: Activity) {
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(0, 0)
}
