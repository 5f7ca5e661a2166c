/*
 * Maps a field type to the view that edits it; text and textarea share one edit view.
 */
package com.jalberix.wialon.presentation.commands.builder

import android.content.Context
import com.jalberix.wialon.presentation.commands.builder.views.CheckBoxFieldView
import com.jalberix.wialon.presentation.commands.builder.views.EditFieldView
import com.jalberix.wialon.presentation.commands.builder.views.FieldView
import com.jalberix.wialon.presentation.commands.builder.views.ListFieldView
import com.jalberix.wialon.presentation.commands.builder.views.MultilistFieldView
import com.jalberix.wialon.presentation.commands.builder.views.RadiosFieldView

object FieldFactory {
    fun create(context: Context, type: FieldType): FieldView =
        when (type) {
            FieldType.TEXT, FieldType.TEXTAREA -> EditFieldView(context)
            FieldType.LIST -> ListFieldView(context)
            FieldType.RADIOS -> RadiosFieldView(context)
            FieldType.CHECKBOX -> CheckBoxFieldView(context)
            FieldType.MULTILIST -> MultilistFieldView(context)
            else -> throw IllegalArgumentException(
                String.format("No such field type. [type=%s]", type.name)
            )
        }
}
