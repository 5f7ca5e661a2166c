/*
 * Parcelable camera entry holding an id, name, flags and availability; a blank name is shown as
 * the localized camera label plus its id.
 */
package com.jalberix.wialon.presentation.video.settings

import android.content.Context
import android.os.Parcelable
import com.jalberix.wialon.R
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoSettingCameraPresentation(var id: Int, var name: String, var flags: Int, var isAvailable: Boolean) : Parcelable {

    fun getValidName(context: Context) =  if (name.isBlank()) context.getString(R.string.cam) + " " + id else name
}
