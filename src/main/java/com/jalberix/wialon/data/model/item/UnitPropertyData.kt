package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.VideoTimelineModel

/**
 *  Unit property data
 *
 *  @constructor Initializes property fields
 */
class UnitPropertyData(imageRotation: Int? = null, videoChannelMask: Int? = null, videoChannelMaskUser: Int? = null, videoTimeline: VideoTimelineModel? = null): PropertyData() {

    /**
     * Only these four keys apply to a unit; the other property keys belong to different property
     * holders.
     */
    override val availableFields: Set<Field> = setOf(
        Field.IMAGE_ROTATION,
        Field.VIDEO_CHANNEL_MASK,
        Field.VIDEO_CHANNEL_MASK_USER,
        Field.VIDEO_TIMELINE
    )

    /**
     * Any number is read and truncated to Int, so 90.7 becomes 90: an Int comes from the
     * constructor, a Double from JSON.
     */
    var imageRotation: Int?
        get() = (fields[Field.IMAGE_ROTATION] as? Number)?.toInt()

        private set(value) = fields.let {
            it[Field.IMAGE_ROTATION] = value
            Unit
        }

    var videoTimeline: VideoTimelineModel?
        get() = fields[Field.VIDEO_TIMELINE] as? VideoTimelineModel
        private set(value) = fields.let {
            it[Field.VIDEO_TIMELINE] = value
            Unit
        }

    /**
     * An entry that is not an Int, such as a Double, reads as null.
     */
    var videoChannelMask: Int?
        get() = fields[Field.VIDEO_CHANNEL_MASK] as? Int
        private set(value) = fields.let {
            it[Field.VIDEO_CHANNEL_MASK] = value
            Unit
        }

    var videoChannelMaskUser: Int?
        get() = fields[Field.VIDEO_CHANNEL_MASK_USER] as? Int
        private set(value) = fields.let {
            it[Field.VIDEO_CHANNEL_MASK_USER] = value
            Unit
        }

    /**
     * This init block comes after availableFields and the property declarations, so the setters
     * run on the fields map built by MappedData.
     */
    init {
        this.imageRotation = imageRotation
        this.videoChannelMask = videoChannelMask
        this.videoChannelMaskUser = videoChannelMaskUser
        this.videoTimeline = videoTimeline
    }
}
