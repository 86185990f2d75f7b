/*
 * Binds ItemList rows for a ListView. getView reads an item's layout id, text entries,
 * image-resource entries and image-file entries, and writes each into the view with the matching
 * id, skipping ids that the layout lacks. isEnabled ties row taps to the item's clickable flag.
 * The nested classes are the entries an ItemList carries, and most are Parcelable so they can
 * travel in bundles, each reading its fields in the order it writes them. SwitchInfo and
 * SwitchCell are plain holders that this adapter does not bind.
 */
package com.starmicronics.mcprintutility.fragment.common

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

/**
 * Shows each ItemList in its own row layout: every TextInfo goes to the TextView with its view id,
 * every image entry to the ImageView with its view id. Rows that are not clickable are disabled.
 */
open class ItemListAdapter(context: Context?, items: List<ItemList>) : ArrayAdapter<ItemList>(context!!, 0, items) {

    // Rows use different layouts, so each row is inflated from its own layout, never recycled.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Positions come from this adapter's own range, hence the assertion that the item is
        // non-null.
        val item = getItem(position)!!
        val view = LayoutInflater.from(context).inflate(item.layoutResourceID, parent, false)
        for (textInfo in item.textList) {
            // A text entry whose view id is absent from this row's layout is skipped rather than
            // failing.
            val textView = view.findViewById<TextView>(textInfo.viewId) ?: continue
            textView.text = textInfo.text
            // The flag is needed because 0 is itself a colour value (transparent black); without
            // it, the layout's own colour stays.
            if (textInfo.hasTextColor) {
                textView.setTextColor(textInfo.textColor)
            }
        }
        for (imgInfo in item.imgList) {
            // An id of 0 means no image, so the layout's drawable stays; ClickListener entries
            // always hold 0 and are skipped here.
            if (imgInfo.imageResId != 0) {
                view.findViewById<ImageView>(imgInfo.viewId)?.setImageResource(imgInfo.imageResId)
            }
        }
        // imgFileList may be null; each URI goes into its ImageView only when the layout has that
        // view.
        item.imgFileList?.forEach { view.findViewById<ImageView>(it.imageViewId)?.setImageURI(it.uri) }
        return view
    }

    /**
     * A missing item counts as not enabled, so its row takes no taps.
     */
    override fun isEnabled(position: Int): Boolean = getItem(position)?.isClickable ?: false

    /**
     * Removes the first equal item through ArrayAdapter.remove.
     */
    open fun removeItem(item: ItemList) {
        super.remove(item)
    }

    // Removes the item; subclasses that keep parallel lists override remove() to refuse it.
    open fun removeItemUnsupported(item: ItemList) {
        removeItem(item)
    }

    /**
     * The primary constructor is private; the public forms set hasTextColor for the caller, so a
     * colour is applied only when one was passed.
     */
    class TextInfo private constructor(
        val text: String,
        val viewId: Int,
        val textColor: Int,
        val hasTextColor: Boolean
    ) : Parcelable {
        constructor(text: String, viewId: Int) : this(text, viewId, 0, false)

        constructor(text: String, viewId: Int, textColor: Int) : this(text, viewId, textColor, true)

        /**
         * Reads text, view id, colour and flag in writeToParcel's order; a null string reads back
         * as empty.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt(), parcel.readInt(), parcel.readInt() != 0)

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
            dest.writeInt(viewId)
            dest.writeInt(textColor)
            // The boolean is written as 1 or 0.
            dest.writeInt(if (hasTextColor) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<TextInfo> {
            override fun createFromParcel(parcel: Parcel): TextInfo = TextInfo(parcel)
            override fun newArray(size: Int): Array<TextInfo?> = arrayOfNulls(size)
        }
    }

    /** An image resource shown in the ImageView viewId (0 for imageResId shows nothing). */
    open class ImgInfo(val imageResId: Int, val viewId: Int) : Parcelable {
        /**
         * Reads imageResId, then viewId, the order in which they are written below.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(imageResId)
            dest.writeInt(viewId)
        }

        companion object CREATOR : Parcelable.Creator<ImgInfo> {
            override fun createFromParcel(parcel: Parcel): ImgInfo = ImgInfo(parcel)
            override fun newArray(size: Int): Array<ImgInfo?> = arrayOfNulls(size)
        }
    }

    /** A row icon. */
    class ListItem(iconRes: Int, viewId: Int) : ImgInfo(iconRes, viewId) {
        companion object CREATOR : Parcelable.Creator<ListItem> {
            /**
             * ListItem adds no fields, so the two ints written by ImgInfo go straight into its
             * constructor.
             */
            override fun createFromParcel(parcel: Parcel): ListItem = ListItem(parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int): Array<ListItem?> = arrayOfNulls(size)
        }
    }

    /** Image slot entry of rows whose taps are handled by the list's item click listener. */
    class ClickListener : ImgInfo(0, 0) {
        companion object CREATOR : Parcelable.Creator<ClickListener> {
            /**
             * Always 0, 0, so the two written ints are read only to move past them.
             */
            override fun createFromParcel(parcel: Parcel): ClickListener = ClickListener().also { parcel.readInt(); parcel.readInt() }
            override fun newArray(size: Int): Array<ClickListener?> = arrayOfNulls(size)
        }
    }

    /** An image file shown in the ImageView imageViewId. */
    class ImageFileInfo(val uri: Uri, val imageViewId: Int) : Parcelable {
        /**
         * Reads the Uri with Uri's class loader; if no Uri is there, the !! throws.
         */
        constructor(parcel: Parcel) : this(parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!, parcel.readInt())

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The Uri comes first, matching the read order above.
            dest.writeParcelable(uri, flags)
            dest.writeInt(imageViewId)
        }

        companion object CREATOR : Parcelable.Creator<ImageFileInfo> {
            override fun createFromParcel(parcel: Parcel): ImageFileInfo = ImageFileInfo(parcel)
            override fun newArray(size: Int): Array<ImageFileInfo?> = arrayOfNulls(size)
        }
    }

    /** A Switch in the row: its state and listener (bound by the subclasses' getView). */
    open class SwitchInfo(val isChecked: Boolean, val switchId: Int, val listener: CompoundButton.OnCheckedChangeListener)

    /** Same as SwitchInfo. */
    class SwitchCell(isChecked: Boolean, switchId: Int, listener: CompoundButton.OnCheckedChangeListener) :
        SwitchInfo(isChecked, switchId, listener)
}
