/*
 * Converts between domain entities and presentation models for items, navigation menu entries,
 * groups and report templates, and builds the coloured address text. Fields are copied one for
 * one. Missing unit ids become empty lists, and item types pass through their enum names.
 */
package com.jalberix.wialon.presentation.mapper

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.entities.reports.TemplateBindings
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityItem
import com.jalberix.wialon.presentation.model.AddressModel
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.reports.ItemType
import com.jalberix.wialon.presentation.reports.TemplateModel

/**
 * A missing containedUnitIds becomes an empty list, so the model always holds a list.
 */
fun List<Item>.toModel(): List<ItemModel> =
    map { ItemModel(it.id, it.name, it.iconUrl, it.isGroup, it.containedUnitIds ?: emptyList()) }

/**
 * A unit carries no unit ids; a group keeps its members.
 */
fun List<ItemModel>.toDomain(): List<Item> =
    map { Item(it.id, it.name, it.iconUrl, it.isGroup, if (it.isGroup) it.unitsIds else null) }

/**
 * JvmName keeps this function apart from the item mapper, because both extend List and erase to
 * the same JVM signature.
 */
@JvmName("navigationMenuToModel")
fun List<NavigationMenuItem>.toModel(): List<NavigationMenuItemModel> =
    map { NavigationMenuItemModel(it.id, it.position, it.isVisible, it.isVisibleAvailable, it.isAvailable) }

/**
 * JvmName is needed here for the same reason as navigationMenuToModel.
 */
@JvmName("navigationMenuToDomain")
fun List<NavigationMenuItemModel>.toDomain(): List<NavigationMenuItem> =
    map { NavigationMenuItem(it.id, it.position, it.isVisible, it.isCanHide, it.isAvailable) }

fun Group.toPresentation(): GroupModel =
    GroupModel(id, name, iconUrl, unitIds, hasCommands, hasReportTemplates)

/**
 * Rows are sorted by name with NaturalOrderComparator, and a new comparator is built for each
 * comparison.
 */
internal fun List<Group>.convertToContentVisibilityItems(): List<ContentVisibilityItem> =
    map { ContentVisibilityItem(it.toPresentation()) }
        .sortedWith { o1, o2 -> NaturalOrderComparator().compare(o1.name, o2.name) }

/**
 * The checked state of each group row, keyed by the group it stands for.
 */
fun Map<ContentVisibilityItem, Boolean>.convertToGroups(): MutableMap<Group, Boolean> =
    entries.associateTo(mutableMapOf()) { (item, isChecked) ->
        Group(item.id, item.name, item.iconUrl, item.unitIds ?: emptyList()) to isChecked
    }

/**
 * Joins the names with ", ". A geofence name (one with a colour) is drawn in its geofence's
 * colour, made opaque when the colour has no alpha.
 */
fun convertToZoneOrAddress(addresses: List<AddressModel>): Spanned {
    val text = SpannableStringBuilder()
    addresses.forEachIndexed { index, address ->
        if (index > 0) text.append(", ")
        val start = text.length
        text.append(address.name)
        address.color?.let { color ->
            val opaque = if (Color.alpha(color) == 0) color or OPAQUE else color
            // The span is exclusive at both ends, so the separator appended after a coloured name
            // stays uncoloured.
            text.setSpan(ForegroundColorSpan(opaque), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    return text
}

/**
 * Sets the alpha byte to full.
 */
private const val OPAQUE = 0xFF000000.toInt()

/**
 * ItemType.valueOf throws IllegalArgumentException if a domain name has no matching presentation
 * constant. When bindings is null, all five binding fields are null.
 */
fun toPresentation(template: Template): TemplateModel =
    TemplateModel(
        id = template.id,
        itemType = ItemType.valueOf(template.itemType.name),
        name = template.name,
        resourceId = template.resourceId,
        unitBindings = template.bindings?.unitBindings,
        groupsBindings = template.bindings?.groupBindings,
        unitsByGroupBindings = template.bindings?.unitsByGroupBindings,
        geoFencesBinding = template.bindings?.geoFencesBindings,
        geoFencesGroupBinding = template.bindings?.geoFencesGroupBindings
    )

fun List<Template>.toPresentation(): List<TemplateModel> = map { toPresentation(it) }

/**
 * Always builds a TemplateBindings, so a template mapped from null bindings comes back with a
 * bindings object whose fields are all null.
 */
fun TemplateModel.toDomain(): Template =
    Template(
        id = id,
        itemType = com.jalberix.wialon.domain.entities.reports.ItemType.valueOf(itemType.name),
        name = name,
        resourceId = resourceId,
        bindings = TemplateBindings(
            unitBindings = unitBindings,
            groupBindings = groupsBindings,
            unitsByGroupBindings = unitsByGroupBindings,
            geoFencesBindings = geoFencesBinding,
            geoFencesGroupBindings = geoFencesGroupBinding
        )
    )
