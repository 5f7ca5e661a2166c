/*
 * Defines a display model of one unit and lets it be passed through Android Parcels. Scalar
 * fields, nested models, lists, pair lists and maps sit in one data class that also extends
 * NamedItem. writeToParcel and the private Parcel constructor share one field order and one
 * encoding: a nullable value is written as an int flag, 0 for null and 1 otherwise, then its
 * payload, and a list or map adds its size after the flag. Any field added, removed or reordered
 * must change both sides in the same way, or every read after that point lands on the wrong bytes.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import java.util.SimpleTimeZone

/**
 * Constructor parameters with defaults can be omitted by callers, but every parameter still counts
 * in the generated equals, hashCode and copy; name overrides the member declared by NamedItem.
 */
data class UnitModel(
    val id: Long,
    val uid: String?,
    override val name: String,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val userMeasureSystem: Int? = 1,
    var position: PositionModel?,
    val state: UnitStateModel?,
    val sensors: List<SensorModel>?,
    val profileFields: List<ProfileFieldModel>?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val gprsCounter: Long?,
    var drivers: List<Pair<String, String>>? = null,
    var trailer: List<Pair<String, String>>? = null,
    var parameters: List<ParameterModel>? = null,
    var customFields: Map<Long, Pair<String, String>>? = null,
    var adminFields: Map<Long, Pair<String, String>>? = null,
    var isIconRotate: Int? = null,
    var address: List<AddressModel>? = null,
    var showDirection: Boolean = false,
    var hasCommands: Boolean = false,
    var hasReportTemplates: Boolean = false,
    var connectionStatus: Int?,
    val serverTimeInMs: Long? = null,
    val serverTimeZone: SimpleTimeZone? = null,
    val lastMessageTime: Long?,
    var videoCommands: List<String>? = null,
    var videoSettings: VideoSettingsPresentation? = null,
    var videoTimeline: VideoTimelinePresentationModel? = null
) : NamedItem(), Parcelable {
    /**
     * readSerializable returns a plain Serializable, so casting it to the generic Pair<String,
     * String> cannot be checked at runtime and would otherwise raise warnings.
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
        id = parcel.readLong(),
        uid = parcel.readString(),
        name = parcel.readString()!!,
        hardware = if (parcel.readInt() == 0) null else parcel.readLong(),
        firstPhoneNumber = parcel.readString(),
        secondPhoneNumber = parcel.readString(),
        iconUrl = parcel.readString(),
        changeIconCounter = if (parcel.readInt() == 0) null else parcel.readInt(),
        userAccessLevel = if (parcel.readInt() == 0) null else parcel.readLong(),
        measureSystem = if (parcel.readInt() == 0) null else parcel.readInt(),
        userMeasureSystem = if (parcel.readInt() == 0) null else parcel.readInt(),
        position = if (parcel.readInt() == 0) null else PositionModel.CREATOR.createFromParcel(parcel),
        state = if (parcel.readInt() == 0) null else UnitStateModel.CREATOR.createFromParcel(parcel),
        sensors =
            if (parcel.readInt() == 0) null else
                ArrayList<SensorModel>().apply {
                    // The upper bound of the range is read once before the loop runs, so for two
                    // sensors the parcel holds 1, 2 and then two sensor bodies, and the loop runs
                    // twice.
                    for (i in 0 until parcel.readInt()) add(SensorModel.CREATOR.createFromParcel(parcel))
                },
        profileFields =
            if (parcel.readInt() == 0) null else
                ArrayList<ProfileFieldModel>().apply {
                    for (i in 0 until parcel.readInt()) add(ProfileFieldModel.CREATOR.createFromParcel(parcel))
                },
        mileageCounter = if (parcel.readInt() == 0) null else parcel.readLong(),
        engineHoursCounter = if (parcel.readInt() == 0) null else parcel.readLong(),
        gprsCounter = if (parcel.readInt() == 0) null else parcel.readLong(),
        drivers =
            if (parcel.readInt() == 0) null else
                ArrayList<Pair<String, String>>().apply {
                    // Each pair is rebuilt from Java serialization, which Kotlin's Pair supports,
                    // and is then cast back to string pairs.
                    for (i in 0 until parcel.readInt()) add(parcel.readSerializable() as Pair<String, String>)
                },
        trailer =
            if (parcel.readInt() == 0) null else
                ArrayList<Pair<String, String>>().apply {
                    for (i in 0 until parcel.readInt()) add(parcel.readSerializable() as Pair<String, String>)
                },
        parameters =
            if (parcel.readInt() == 0) null else
                ArrayList<ParameterModel>().apply {
                    for (i in 0 until parcel.readInt()) add(ParameterModel.CREATOR.createFromParcel(parcel))
                },
        customFields =
            if (parcel.readInt() == 0) null else
                mutableMapOf<Long, Pair<String, String>>().apply {
                    // Kotlin evaluates arguments left to right, so the long key is read before the
                    // serialized value, matching the writer's order.
                    for (i in 0 until parcel.readInt()) put(parcel.readLong(), parcel.readSerializable() as Pair<String, String>)
                },
        adminFields =
            if (parcel.readInt() == 0) null else
                mutableMapOf<Long, Pair<String, String>>().apply {
                    for (i in 0 until parcel.readInt()) put(parcel.readLong(), parcel.readSerializable() as Pair<String, String>)
                },
        isIconRotate = if (parcel.readInt() == 0) null else parcel.readInt(),
        address =
            if (parcel.readInt() == 0) null else
                ArrayList<AddressModel>().apply {
                    for (i in 0 until parcel.readInt()) add(AddressModel.CREATOR.createFromParcel(parcel))
                },
        showDirection = parcel.readInt() != 0,
        hasCommands = parcel.readInt() != 0,
        hasReportTemplates = parcel.readInt() != 0,
        connectionStatus = if (parcel.readInt() == 0) null else parcel.readInt(),
        serverTimeInMs = if (parcel.readInt() == 0) null else parcel.readLong(),
        serverTimeZone = parcel.readSerializable() as SimpleTimeZone?,
        lastMessageTime = if (parcel.readInt() == 0) null else parcel.readLong(),
        videoCommands = parcel.createStringArrayList(),
        videoSettings = if (parcel.readInt() == 0) null else parcel.readParcelable<VideoSettingsPresentation>(VideoSettingsPresentation::class.java.classLoader),
        videoTimeline = if (parcel.readInt() == 0) null else VideoTimelinePresentationModel.CREATOR.createFromParcel(parcel)
    )

    /**
     * Returns 0 because none of the written content is a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes fields in exactly the order the Parcel constructor reads them; each payload is
     * written only after its flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(uid)
        parcel.writeString(name)
        // A null hardware costs one int (0); a present one costs the flag 1 plus an 8-byte long.
        if (hardware == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(hardware)
        }
        parcel.writeString(firstPhoneNumber)
        parcel.writeString(secondPhoneNumber)
        parcel.writeString(iconUrl)
        if (changeIconCounter == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(changeIconCounter)
        }
        if (userAccessLevel == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(userAccessLevel)
        }
        if (measureSystem == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(measureSystem)
        }
        if (userMeasureSystem == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(userMeasureSystem)
        }
        // position is a var, so Kotlin cannot smart-cast it after the null check and !! is needed;
        // val fields such as state need no !!.
        if (position == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            position!!.writeToParcel(parcel, flags)
        }
        if (state == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            state.writeToParcel(parcel, flags)
        }
        if (sensors == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // The size is written before the elements so the reader knows how many element bodies
            // follow.
            parcel.writeInt(sensors.size)
            sensors.forEach { it.writeToParcel(parcel, flags) }
        }
        if (profileFields == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(profileFields.size)
            profileFields.forEach { it.writeToParcel(parcel, flags) }
        }
        if (mileageCounter == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(mileageCounter)
        }
        if (engineHoursCounter == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(engineHoursCounter)
        }
        if (gprsCounter == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(gprsCounter)
        }
        if (drivers == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(drivers!!.size)
            // Each pair goes through Java serialization instead of two writeString calls, which
            // the reader undoes with readSerializable.
            drivers!!.forEach { parcel.writeSerializable(it) }
        }
        if (trailer == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(trailer!!.size)
            trailer!!.forEach { parcel.writeSerializable(it) }
        }
        if (parameters == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(parameters!!.size)
            parameters!!.forEach { it.writeToParcel(parcel, flags) }
        }
        if (customFields == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(customFields!!.size)
            // Each entry is written as key then value; the reader rebuilds a mutable map from the
            // entries it reads in that order.
            customFields!!.forEach {
                parcel.writeLong(it.key)
                parcel.writeSerializable(it.value)
            }
        }
        if (adminFields == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(adminFields!!.size)
            adminFields!!.forEach {
                parcel.writeLong(it.key)
                parcel.writeSerializable(it.value)
            }
        }
        if (isIconRotate == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(isIconRotate!!)
        }
        if (address == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(address!!.size)
            address!!.forEach { it.writeToParcel(parcel, flags) }
        }
        // Booleans are non-null, so they are written as plain 1 or 0 ints with no presence flag.
        parcel.writeInt(if (showDirection) 1 else 0)
        parcel.writeInt(if (hasCommands) 1 else 0)
        parcel.writeInt(if (hasReportTemplates) 1 else 0)
        if (connectionStatus == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(connectionStatus!!)
        }
        if (serverTimeInMs == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(serverTimeInMs)
        }
        // A null time zone is still written, as writeSerializable's own null marker, so the reader
        // stays aligned.
        parcel.writeSerializable(serverTimeZone)
        if (lastMessageTime == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(lastMessageTime)
        }
        // writeStringList handles null by itself, which is why no 0 or 1 flag comes before it.
        parcel.writeStringList(videoCommands)
        if (videoSettings == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // Because of the explicit flag, a null value is marked twice: once by this flag and
            // once inside writeParcelable. The reader consumes the flag first, then calls
            // readParcelable, so both sides agree.
            parcel.writeParcelable(videoSettings, flags)
        }
        if (videoTimeline == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            videoTimeline!!.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnitModel> = object : Parcelable.Creator<UnitModel> {
            // Delegates to the private Parcel constructor, the only place that knows the read
            // order.
            override fun createFromParcel(parcel: Parcel): UnitModel = UnitModel(parcel)
            // Arrays start filled with nulls and are used when arrays of this type are read from a
            // Parcel.
            override fun newArray(size: Int): Array<UnitModel?> = arrayOfNulls(size)
        }
    }
}
