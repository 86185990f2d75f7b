/*
 * Carries the data for one list item (a layout resource ID, text, image and optional image-file
 * entries, and a clickable flag) and lets it pass through an Android Parcel. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: layout ID, the three arrays, then
 * the flag.
 */
package com.starmicronics.mcprintutility.fragment.common

import android.os.Parcel
import android.os.Parcelable

class ItemList : Parcelable {
    val layoutResourceID: Int
    val textList: List<ItemListAdapter.TextInfo>
    val imgList: List<ItemListAdapter.ImgInfo>
    /**
     * Null when built with the four-argument constructor; the null survives parceling, since
     * writeParcelableArray receives null and the read side then yields null through the safe call
     * and safe cast.
     */
    val imgFileList: List<ItemListAdapter.ImageFileInfo>?
    val isClickable: Boolean

    constructor(
        layoutResourceID: Int,
        textList: List<ItemListAdapter.TextInfo>,
        imgList: List<ItemListAdapter.ImgInfo>,
        imgFileList: List<ItemListAdapter.ImageFileInfo>?,
        isClickable: Boolean
    ) {
        this.layoutResourceID = layoutResourceID
        this.textList = textList
        this.imgList = imgList
        this.imgFileList = imgFileList
        this.isClickable = isClickable
    }

    constructor(
        layoutResourceID: Int,
        textList: List<ItemListAdapter.TextInfo>,
        imgList: List<ItemListAdapter.ImgInfo>,
        isClickable: Boolean
    ) {
        this.layoutResourceID = layoutResourceID
        this.textList = textList
        this.imgList = imgList
        this.imgFileList = null
        this.isClickable = isClickable
    }

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) {
        layoutResourceID = parcel.readInt()
        // The not-null assertion throws if the text or image array was written as null; each list
        // is rebuilt from the array written at the same position in writeToParcel.
        textList = parcel.readParcelableArray(ItemListAdapter.TextInfo::class.java.classLoader)!!
            .toList() as List<ItemListAdapter.TextInfo>
        imgList = parcel.readParcelableArray(ItemListAdapter.ImgInfo::class.java.classLoader)!!
            .toList() as List<ItemListAdapter.ImgInfo>
        imgFileList = parcel.readParcelableArray(ItemListAdapter.ImageFileInfo::class.java.classLoader)
            ?.toList() as? List<ItemListAdapter.ImageFileInfo>
        // 0 marks a clickable list
        isClickable = (parcel.readInt() == 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(layoutResourceID)
        dest.writeParcelableArray(textList.toTypedArray(), flags)
        dest.writeParcelableArray(imgList.toTypedArray(), flags)
        dest.writeParcelableArray(imgFileList?.toTypedArray(), flags)
        // True writes 0 and false writes 1, so a parcel holding 1 reads back as not clickable.
        dest.writeInt((if (isClickable) 0 else 1))
    }

    /**
     * Android uses this CREATOR to rebuild ItemList objects, and arrays of them, from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ItemList> {
        override fun createFromParcel(parcel: Parcel): ItemList {
            return ItemList(parcel)
        }

        override fun newArray(size: Int): Array<ItemList?> {
            return arrayOfNulls(size)
        }
    }
}
