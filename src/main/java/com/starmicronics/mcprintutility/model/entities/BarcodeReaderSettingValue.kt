/*
 * Lets the setting list read and change values without knowing who holds them. Rows are looked up
 * by key, a selection is written back as an index into the row's value list, and the companion
 * constants name the views and the argument shared with the list.
 */
package com.starmicronics.mcprintutility.model.entities

/**
 * The barcode reader settings being edited, implemented by the fragment that holds them. key is a
 * row's BarcodeReaderItem.key; a row with no value (a group header) gives null.
 */
interface BarcodeReaderSettingValue {
    fun getValue(key: Int): BarcodeReaderValue?

    /** index selects an entry of the row's value list; a switch row passes 1 for on, 0 for off. */
    fun setValue(key: Int, index: Int)

    fun getItemList(): List<BarcodeReaderItem>

    fun getDetailItemList(): List<BarcodeReaderItem>

    companion object {
        /** Tags of the setting list's root view in detail and in normal mode. */
        const val detailTag = "detailTag"
        const val normalTag = "normalTag"

        /** Argument key: true shows the detail setting list. */
        const val detailModeKey = "detailModeKey"
    }
}
