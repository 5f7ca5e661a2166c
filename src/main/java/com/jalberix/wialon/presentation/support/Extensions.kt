/*
 * Small Android helpers for the presentation code: inflation, dp and resource lookup, visibility
 * and fades, debounced clicks, smooth list scrolling, text watchers, soft keyboard and system
 * bars, bitmaps for map labels and video sizing. Most come in pairs, a plain function and an
 * extension that delegates to it. On the JVM an extension is a static function taking its receiver
 * first, so each pair would share one signature; the @JvmName annotations give them distinct
 * names. No helper keeps state except the timestamp each debounced click listener captures.
 */
package com.jalberix.wialon.presentation.support

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Build
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

/** Snap mode for [smoothSnapToPosition] that puts the item in the middle of the list. */
const val SNAP_TO_CENTER = 2

/**
 * Measured from the last click that ran, not from the last click made.
 */
private const val CLICK_DEBOUNCE_MILLIS = 500L

// Inflation

fun ViewGroup._inflate(layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

/**
 * Both forms pass the parent as root, so the view gets layout params made for that parent, and
 * with attachToRoot false it is returned unattached for the caller to add.
 */
@JvmName("_inflateOf")
fun _inflate(parent: ViewGroup, layoutId: Int, attachToRoot: Boolean = false): View =
    parent._inflate(layoutId, attachToRoot)

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View = _inflate(layoutId, attachToRoot)

// Units and resources

/** Converts density-independent pixels to whole screen pixels with the system display density. */
fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Example: 16f.dpToPx() at density 2.625 gives 42.0, rounded to 42.
 */
@JvmName("dpToPxExt")
fun Float.dpToPx(): Int = dpToPx(this)

fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

fun getColorFromResource(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

@JvmName("getColorFromResourceExt")
fun Context.getColorFromResource(colorRes: Int): Int = getColorFromResource(this, colorRes)

/**
 * getDimensionPixelSize rounds to whole pixels and makes any nonzero size at least 1 px.
 */
fun getDimenPx(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)

@JvmName("getDimenPxExt")
fun Context.getDimenPx(dimenRes: Int): Int = getDimenPx(this, dimenRes)

fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

/**
 * Named screenWidth() for Java, since the default getter name getScreenWidth() would clash with
 * the function above.
 */
val screenWidth: Int
    @JvmName("screenWidth") get() = getScreenWidth()

/** Formats the number with the digits and separators of the current locale. */
fun toStringWithLocale(number: Number): String = NumberFormat.getInstance(Locale.getDefault()).format(number)

/**
 * Example: 1234567 gives "1,234,567" in an English locale and "1.234.567" in a German one; at most
 * three fraction digits are kept, so 3.14159 gives "3.142".
 */
@JvmName("toStringWithLocaleExt")
fun Number.toStringWithLocale(): String = toStringWithLocale(this)

/**
 * Bits count from 0 at the lowest: 5 is binary 101, so bits 0 and 2 are set and bit 1 is not; shr
 * uses only the low five bits of the shift, so bit 32 reads as bit 0.
 */
fun Int.isBitSet(bit: Int): Boolean = (this shr bit) and 1 == 1

/**
 * Uses the default locale, not a view's own direction; an Arabic locale gives false.
 */
fun isLeftToRightDirection(): Boolean =
    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR

/** The name the push registration shows for this device, e.g. "Google Pixel 7". */
fun getDeviceNameForNotification(): String {
    // Null values become empty; an empty manufacturer is a prefix of every model, which is then
    // returned alone.
    val model = Build.MODEL ?: ""
    val manufacturer = Build.MANUFACTURER ?: ""
    // Manufacturer "maker" with model "Maker X1" keeps the model as it is; with model "X1" it
    // gives "Maker X1", title-casing only the first letter.
    return if (model.startsWith(manufacturer, ignoreCase = true)) model
    else "${manufacturer.replaceFirstChar { it.titlecase(Locale.getDefault()) }} $model"
}

val deviceNameForNotification: String
    @JvmName("deviceNameForNotification") get() = getDeviceNameForNotification()

// Visibility

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * INVISIBLE keeps the view's space in the layout, unlike GONE.
 */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Renamed so these Java forms do not clash with the extensions above.
 */
@JvmName("visibleOf")
fun visible(view: View) = view.visible()

@JvmName("goneOf")
fun gone(view: View) = view.gone()

@JvmName("invisibleOf")
fun invisible(view: View) = view.invisible()

/** Shows the view when [isVisible] is true, otherwise removes it from the layout. */
fun setVisible(isVisible: Boolean, view: View) {
    if (isVisible) view.visible() else view.gone()
}

@JvmName("setVisibleExt")
fun Boolean.setVisible(view: View) = setVisible(this, view)

fun View.setVisible(isVisible: Boolean) = setVisible(isVisible, this)

/** Shows the view and fades it in over [duration] milliseconds. */
fun View.animateIn(duration: Long) {
    // Fades from the current alpha, which animateOut leaves at 0; a view already at alpha 1 just
    // appears.
    visible()
    animate().alpha(1f).setDuration(duration).start()
}

/** Fades the view out over [duration] milliseconds and then removes it from the layout. */
fun View.animateOut(duration: Long) {
    animate().alpha(0f).setDuration(duration).withEndAction { gone() }.start()
}

/** The view's left edge on the screen. */
fun View.absX(): Int = IntArray(2).also { getLocationOnScreen(it) }[0]

/** The view's top edge on the screen. */
fun View.absY(): Int = IntArray(2).also { getLocationOnScreen(it) }[1]

/** Calls [action] for a click, ignoring further clicks that come within half a second. */
fun View.setOnClickWithDebounceListener(action: () -> Unit) {
    // Each listener has its own timestamp; starting at 0 lets the first click run, and
    // elapsedRealtime is not moved by wall-clock changes.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Clicks at 1000, 1300 and 1600 ms: the first runs, 1300 is dropped at 300 ms, and 1600
        // runs at 600 ms after 1000, since a dropped click does not move the timestamp.
        if (now - lastClickTime >= CLICK_DEBOUNCE_MILLIS) {
            lastClickTime = now
            action()
        }
    }
}

/**
 * snapMode takes LinearSmoothScroller's SNAP_TO_START (-1), SNAP_TO_ANY (0) or SNAP_TO_END (1), or
 * SNAP_TO_CENTER, whose 2 lies outside them so calculateDtToFit can tell it apart.
 */
fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val scroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int = snapMode

        override fun getHorizontalSnapPreference(): Int = snapMode

        // Distance that puts the view's centre on the box's centre: box 0..1000 and view
        // 1200..1400 give 500 - 1300 = -800.
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
            if (snapPreference == SNAP_TO_CENTER) {
                (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
            } else {
                super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
            }
    }
    scroller.targetPosition = position
    // Nothing scrolls when no layout manager is set.
    layoutManager?.startSmoothScroll(scroller)
}

// Text

fun TextView.onTextChanged(action: (String) -> Unit) {
    // Each call adds a watcher that is never removed here; null text reaches action as an empty
    // string.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = action(s?.toString() ?: "")

        override fun afterTextChanged(s: Editable?) = Unit
    })
}

fun TextView.afterTextChanged(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) = action(s?.toString() ?: "")
    })
}

/** True when the laid-out text is cut off with an ellipsis. */
fun TextView.isEllipsized(): Boolean {
    // No Layout exists before the first layout pass, so the answer is false until then.
    val layout = layout ?: return false
    return (0 until layout.lineCount).any { layout.getEllipsisCount(it) > 0 }
}

fun TextView.linkifyPhonesAndUrls() {
    Linkify.addLinks(this, Linkify.PHONE_NUMBERS or Linkify.WEB_URLS)
}

// Keyboard and system bars

fun Activity?.hideSoftKeyboard() {
    // Ignored when the activity is null or neither its focused view nor its decor view has a
    // window token.
    val activity = this ?: return
    val token = (activity.currentFocus ?: activity.window?.decorView)?.windowToken ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
}

@JvmName("hideSoftKeyboardOf")
fun hideSoftKeyboard(activity: Activity) = activity.hideSoftKeyboard()

fun View.showSoftKeyboard() {
    // Focus comes first, as the input method is shown for the focused view.
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Null without an activity or window, which makes the bar helpers below do nothing.
 */
private fun Controller.systemBarsController(): WindowInsetsControllerCompat? =
    activity?.window?.let { WindowInsetsControllerCompat(it, it.decorView) }

/** Hides the status and navigation bars; a swipe from the edge shows them for a while. */
fun Controller.hideSystemBars() {
    systemBarsController()?.apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

fun Controller.hideStatusBars() {
    systemBarsController()?.apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Navigation bars are shown explicitly, so after hideSystemBars only the status bar stays
        // hidden.
        show(WindowInsetsCompat.Type.navigationBars())
        hide(WindowInsetsCompat.Type.statusBars())
    }
}

fun Controller.showSystemUI() {
    systemBarsController()?.show(WindowInsetsCompat.Type.systemBars())
}

// Navigation apps

/** Offers the installed navigation apps for the point, in a bottom sheet over [activity]. */
fun showNavigationApps(activity: Activity?, latitude: Double, longitude: Double, zoom: Int) {
    (activity as? androidx.fragment.app.FragmentActivity)?.let {
        // Does nothing unless the activity is a FragmentActivity, whose support fragment manager
        // shows the chooser.
        NavigationAppsChooserFragment.newInstance(latitude, longitude, zoom)
            .show(it.supportFragmentManager, NavigationAppsChooserFragment.TAG)
    }
}

@JvmName("showNavigationAppsExt")
fun Activity?.showNavigationApps(latitude: Double, longitude: Double, zoom: Int) =
    showNavigationApps(this, latitude, longitude, zoom)

// Bitmaps

/** Draws the vector (or any) drawable at its intrinsic size. */
fun vectorDrawableToBitmap(context: Context, drawableRes: Int): Bitmap {
    val drawable = AppCompatResources.getDrawable(context, drawableRes)!!
    // Some drawables report -1 as intrinsic size and createBitmap rejects sizes below 1, hence the
    // floor of 1 px.
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // A drawable paints inside its bounds, so they must cover the bitmap before draw.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

@JvmName("vectorDrawableToBitmapExt")
fun Context.vectorDrawableToBitmap(drawableRes: Int): Bitmap = vectorDrawableToBitmap(this, drawableRes)

/** Renders a map label: the text in [color] at 14sp, with a white outline so it reads on any map. */
fun textAsBitmap(text: String, density: Float, color: Int): Bitmap {
    // At density 2: 4 px outline and 28 px text; with ascent -26 and descent 7 the baseline is 30
    // and the height 41, and 100 px of text gives width 108.
    val stroke = 2f * density
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 14f * density
        textAlign = Paint.Align.LEFT
    }
    val baseline = -paint.ascent() + stroke
    val width = (paint.measureText(text) + 2 * stroke).roundToInt().coerceAtLeast(1)
    val height = (baseline + paint.descent() + stroke).roundToInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Outline first, fill on top, so the colour covers the stroke's inner half; the other order
    // would whiten the letters' edges.
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = stroke
    paint.color = android.graphics.Color.WHITE
    canvas.drawText(text, stroke, baseline, paint)
    paint.style = Paint.Style.FILL
    paint.color = color
    canvas.drawText(text, stroke, baseline, paint)
    return bitmap
}

@JvmName("textAsBitmapExt")
fun String.textAsBitmap(density: Float, color: Int): Bitmap = textAsBitmap(this, density, color)

// Video

/** Sizes the video view so the whole video fits its parent, keeping the video's aspect ratio. */
fun fitVideoCenterInside(videoView: VideoView, mp: MediaPlayer) {
    val parent = videoView.parent as? View ?: return
    // Zero sizes mean the video or the parent is not measured yet; dividing by them would give an
    // infinite scale.
    if (mp.videoWidth == 0 || mp.videoHeight == 0 || parent.width == 0 || parent.height == 0) return
    // A 1080x1920 parent and a 1920x1080 video give scales 0.5625 and about 1.78; the smaller
    // wins, so the view becomes 1080x608.
    val scale = min(parent.width.toFloat() / mp.videoWidth, parent.height.toFloat() / mp.videoHeight)
    // Assigning layoutParams back makes the view lay out again with the new size.
    videoView.layoutParams = videoView.layoutParams.apply {
        width = (mp.videoWidth * scale).roundToInt()
        height = (mp.videoHeight * scale).roundToInt()
    }
}

@JvmName("fitVideoCenterInsideExt")
fun VideoView.fitVideoCenterInside(mp: MediaPlayer) = fitVideoCenterInside(this, mp)
