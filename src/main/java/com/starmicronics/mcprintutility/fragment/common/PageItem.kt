/*
 * A Parcelable menu entry. The class travels as its name and is loaded back with Class.forName, so
 * it must stay loadable under that name; a null class is written as a null string and read back as
 * null. The arguments bundle travels whole, and a missing bundle reads back as an empty one. The
 * secondary constructors fill iconId with 0.
 */
package com.starmicronics.mcprintutility.fragment.common

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * One menu row: a title, and the activity or fragment class it opens with its arguments. An item
 * with no class is a separator. iconId 0 means no icon.
 */
class PageItem(
    val titleId: Int,
    val activityClass: Class<*>?,
    val isFragment: Boolean,
    val isGrayOutEnabled: Boolean,
    val iconId: Int,
    val arguments: Bundle
) : Parcelable {

    /** Separator row. */
    constructor(titleId: Int) : this(titleId, null, false, false, 0, Bundle())

    /**
     * The form for rows without an icon.
     */
    constructor(titleId: Int, cls: Class<*>?, isFragment: Boolean, isGrayOutEnabled: Boolean, args: Bundle) :
            this(titleId, cls, isFragment, isGrayOutEnabled, 0, args)

    /**
     * Class.forName uses the calling class's loader, and the bundle is read with PageItem's loader
     * so that its Parcelable values can be rebuilt.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()?.let { Class.forName(it) },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readBundle(PageItem::class.java.classLoader) ?: Bundle()
    )

    /** Same value as activityClass. */
    val clazz: Class<*>?
        get() = activityClass

    /** Same bundle as arguments. */
    val args: Bundle
        get() = arguments

    override fun describeContents(): Int = 0

    // Field order must match the Parcel constructor.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(titleId)
        dest.writeString(activityClass?.name)
        dest.writeInt(if (isFragment) 1 else 0)
        dest.writeInt(if (isGrayOutEnabled) 1 else 0)
        dest.writeInt(iconId)
        dest.writeBundle(arguments)
    }

    companion object CREATOR : Parcelable.Creator<PageItem> {
        override fun createFromParcel(parcel: Parcel): PageItem = PageItem(parcel)

        override fun newArray(size: Int): Array<PageItem?> = arrayOfNulls(size)
    }
}
