/*
 * Parcelable list of cameras, each with an id, a name, bit flags and an availability mark. enable
 * and disable find a camera by id, not by list index, and keep FLAG_VISIBLE in step with
 * availability. toTripleList turns the cameras into (id, flags, name) triples for sending on.
 */
package com.jalberix.wialon.presentation.video.settings

import android.content.Context
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoSettingsPresentation(
    var cameras: MutableList<VideoSettingCameraPresentation>
) : Parcelable {

    fun enable(position: Int){
        // Inside apply, this is null when no camera has that id.
        cameras.firstOrNull{it.id == position}.apply {
            if (this != null) {
                isAvailable = true
                flags = this.flags or VideoSettingsPresentation.FLAG_VISIBLE
            }else{
                // Adds a camera with a blank name, then sorts by id, so enabling 2 in [1, 3] gives
                // [1, 2, 3].
                cameras.add(VideoSettingCameraPresentation(id = position, name = "", flags = VideoSettingsPresentation.FLAG_VISIBLE, isAvailable = true))
                if (cameras.size > 1){
                    cameras.sortBy { element -> element.id }
                }
            }
        }
    }

    fun disable(position: Int){
        cameras.firstOrNull{it.id == position}.apply {
            if (this != null) {
                isAvailable = false
                // Clears only the visible bit: 3 becomes 2, and 2 stays 2.
                flags = if (flags and VideoSettingsPresentation.FLAG_VISIBLE != 0) flags xor VideoSettingsPresentation.FLAG_VISIBLE else flags
            }
        }
    }

    fun getAvailableCameraCount(): Int = cameras.count { it.isAvailable }

    companion object {

        fun VideoSettingsPresentation.toTripleList(context: Context): List<Triple<Int, Int, String>> {
            return mutableListOf<Triple<Int, Int, String>>().apply {
                cameras.forEach { cam ->
                    var id = 0
                    var flags = 0
                    var name = ""
                    try {
                        id = cam.id
                        flags = cam.flags
                        try {
                            // If this throws NoSuchElementException the name stays empty, so each
                            // camera still yields one triple.
                            name = cam.getValidName(context)
                        } catch (e: NoSuchElementException) {

                        }
                    } catch (e: NoSuchElementException) {

                    }

                    Triple(id, flags, name).apply { add(this) }
                }
            }
        }

        const val MAX_AVAILABLE_CAMERAS = 16

        const val FLAG_AUTO_SAVE = 0x00000002
        const val FLAG_VISIBLE = 0x00000001
    }
}
