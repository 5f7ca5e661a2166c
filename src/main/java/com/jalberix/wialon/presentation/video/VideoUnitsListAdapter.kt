/*
 * Binds unit models to list rows showing a name, an icon and a camera count, with filtering
 * inherited from FilterableRecyclerAdapter. Each ViewHolder remembers the unit it last bound, and
 * its single click handler, set up once, reports that unit to the listener passed in by the
 * controller.
 */
package com.jalberix.wialon.presentation.video

import android.view.View
import android.view.ViewGroup
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import kotlinx.android.synthetic.main.item_video_unit.view.*

class VideoUnitsListAdapter(
    private val onItemClickListener: OnItemClickListener<UnitModel>
) : FilterableRecyclerAdapter<VideoUnitsListAdapter.ViewHolder, UnitModel>(), Filterable {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent._inflate(R.layout.item_video_unit), onItemClickListener)
    }

    inner class ViewHolder(
        private val v: View,
        onItemClickListener: OnItemClickListener<UnitModel>?
    ) : RecyclerView.ViewHolder(v), Bindable<UnitModel> {
        var unit: UnitModel? = null

        init {
            // The listener is attached once per holder and reads the unit stored by the latest
            // bind, so a recycled row reports its current unit. The position passed is always 0.
            v.setOnClickListener { onItemClickListener?.onItemClick(unit!!, it, 0) }
        }

        override fun bind(unit: UnitModel, position: Int) {
            this.unit = unit

            v.unitNameTextView.text = unit.name

            v.unitIconImageView.setUrlWithDefaultDrawable(
                unit.iconUrl,
                R.drawable.ic_car_default,
                getDimenPx(v.context, R.dimen.default_video_unit_list_item_image_size)
            )

            // When videoSettings is null, the safe call yields null, and toString() turns it into
            // the text "null".
            v.cameraCountTextView.text = unit.videoSettings?.getAvailableCameraCount().toString()
        }
    }
}
