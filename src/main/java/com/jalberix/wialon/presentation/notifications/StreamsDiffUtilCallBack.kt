/*
 * Diff rules for the camera stream list. DiffUtil pairs cameras by id, and for each pair it
 * compares the whole object with == to decide whether the camera changed.
 */
package com.jalberix.wialon.presentation.notifications

import androidx.recyclerview.widget.DiffUtil
import com.jalberix.wialon.domain.entities.video.StreamCamera

/**
 * Cameras are the same item when their ids match and unchanged when they are equal.
 */
class StreamsDiffUtilCallBack : DiffUtil.ItemCallback<StreamCamera>() {

    override fun areItemsTheSame(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem == newItem
}
