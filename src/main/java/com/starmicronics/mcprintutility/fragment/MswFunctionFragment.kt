/*
 * Shows a list of switch functions, split by separator rows, next to a NumberPicker that sets the
 * value of the selected function. updateView fills the adapter from a list of MswItem.
 * updatePicker and updateList then read each current value from the parent fragment, which must
 * implement MswValue. Turning the picker writes the chosen value back through the parent's
 * setValue and redraws that row. mSelectedListIndex indexes both mMswList and the adapter rows, so
 * the two must stay in the same order; the index is kept across recreation in the saved bundle.
 */
package com.starmicronics.mcprintutility.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.NumberPicker
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds.Id
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.ListItem
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.TextInfo
import com.starmicronics.mcprintutility.model.entities.MswItem
import com.starmicronics.mcprintutility.model.entities.MswValue
import java.util.ArrayList
import java.util.HashMap

class MswFunctionFragment : Fragment() {
    private lateinit var mAdapter: ItemListAdapter
    private lateinit var mList: MutableList<ItemList>
    private var mSelectedListIndex = 0
    private lateinit var mPickerDisplayedValue: Array<String?>
    /**
     * Null until updateView supplies the items; onResume skips its refresh while it is null.
     */
    private var mMswList: List<MswItem>? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_msw_function, container, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without saved state the selection starts at index 1, so the first updateView needs at
        // least two items for mswList[mSelectedListIndex] to exist.
        mSelectedListIndex = savedInstanceState?.getInt(SavedInstance.LIST_SELECTED_POSITION.getKey()) ?: 1

        mList = ArrayList()
        mAdapter = ItemListAdapter(activity, mList)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view?.findViewById<View>(R.id.FunctionListView) as ListView
        listView.adapter = mAdapter
        // The clicked list position is used directly as an index into mMswList, because updateView
        // adds exactly one adapter row per item, in order.
        listView.setOnItemClickListener { _, view, listIndex, _ ->
            mSelectedListIndex = listIndex
            updatePicker(mMswList!![mSelectedListIndex])
        }
        listView.setSelection(mSelectedListIndex)
    }


    /**
     * Builds the picker labels from the item's value list and preselects the entry that holds the
     * parent's current value; a miss (-1) falls back to entry 0.
     */
    private fun updatePicker(mswItem: MswItem) {
        var pickerDisplayedIndex = getMswValueListIndex(mswItem)
        val mswValueList = mswItem.valueList
        mPickerDisplayedValue = arrayOfNulls(mswValueList?.size ?: 0)
        mswValueList?.withIndex()?.forEach { (index, mswValueItem) ->
            mPickerDisplayedValue[index] = getString(mswValueItem.resourceID)
        }
        if (pickerDisplayedIndex < 0) {
            pickerDisplayedIndex = 0
        }
        val view = view ?: return
        val picker = view.findViewById<NumberPicker>(R.id.mswFunctionPicker)
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.minValue = 0
        // maxValue is dropped to 0 first because NumberPicker throws when displayedValues is
        // shorter than the current min-to-max range, which can happen when the new list is shorter
        // than the previous one.
        picker.maxValue = 0
        picker.displayedValues = mPickerDisplayedValue
        picker.maxValue = mPickerDisplayedValue.size - 1
        picker.wrapSelectorWheel = false
        picker.value = 0
        picker.value = mPickerDisplayedValue.size - 1
        picker.value = pickerDisplayedIndex
        // newVal is a picker position, and the first id of that entry is the value written. The
        // row is then rebuilt from the parent's value so its text matches what was stored.
        picker.setOnValueChangedListener { _, oldVal, newVal ->
            val mswItem = mMswList!![mSelectedListIndex]
            val functionCode = mswItem.functionCode
            val valueCode = mswItem.valueCode
            val value = mswItem.valueList!![newVal].valueIds[0]
            val mswValue = parentFragment as MswValue
            mswValue.setValue(functionCode, valueCode, value)
            updateList(mswItem, mSelectedListIndex)
        }
    }

    /**
     * Example: if the parent holds 3 and entry 2's valueIds contain 3, the row shows entry 2's
     * name in the valid colour. If no entry contains 3, the row shows MSWValueUnknown in the
     * invalid colour.
     */
    private fun updateList(mswItem: MswItem, listIndex: Int) {
        val valueIndex = getMswValueListIndex(mswItem)
        val valueList = mswItem.valueList
        // Value is valid
        if (valueIndex >= 0 && valueList != null && valueIndex < valueList.size) {
            val valueItem = valueList[valueIndex]
            val valueName = getString(valueItem.resourceID)
            val functionName = getString(mswItem.resourceID)
            val textColor = ContextCompat.getColor(activity, R.color.mswValidText)
            changeItem(functionName, valueName, textColor, listIndex)
        }
        // Value is invalid
        else {
            val valueName = getString(R.string.MSWValueUnknown)
            val functionName = getString(mswItem.resourceID)
            val textColor = ContextCompat.getColor(activity, R.color.mswInvalidText)
            changeItem(functionName, valueName, textColor, listIndex)
        }
    }

    /**
     * The value text starts empty; updateView fills it with updateList right after all rows are
     * added.
     */
    private fun addItem(functionName: String, textColor: Int) {
        val listItem: MutableList<ListItem> = ArrayList()
        val textInfo: MutableList<TextInfo> = ArrayList()
        textInfo.add(TextInfo(functionName, R.id.mswFunctionName))
        textInfo.add(TextInfo("", R.id.mswValueName, textColor))
        val itemList = ItemList(R.layout.list_msw_function_row, textInfo, listItem, true)
        mAdapter.add(itemList)
    }

    /**
     * Replaces the row in place: mList is the adapter's backing list, so the old ItemList is
     * looked up there, removed, and the new one is inserted at the same position.
     */
    private fun changeItem(functionName: String, valueName: String, textColor: Int, listIndex: Int) {
        val listItem: MutableList<ListItem> = ArrayList()
        val textInfo: MutableList<TextInfo> = ArrayList()
        textInfo.add(TextInfo(functionName, R.id.mswFunctionName))
        textInfo.add(TextInfo(valueName, R.id.mswValueName, textColor))
        val itemList = ItemList(R.layout.list_msw_function_row, textInfo, listItem, true)
        mAdapter.removeItem(mList[listIndex])
        mAdapter.insert(itemList, listIndex)
    }

    // Returns -1 when the current value is not in the item's value list
    private fun getMswValueListIndex(mswItem: MswItem): Int {
        val mswValue = parentFragment as MswValue
        // The value from the parent is converted to Int so it can be compared with the valueIds
        // entries.
        val currentValue = mswValue.getValue(mswItem.functionCode, mswItem.valueCode).toInt()
        val valueList = mswItem.valueList
        var found = false
        var index = 0
        // valueList!! means separator items, whose list is null, must never be passed here.
        // Example: entries [[0],[1,2]] with current value 2 give index 1.
        for (valueItem in valueList!!) {
            val valueIds = valueItem.valueIds
            for (valueId in valueIds) {
                if (valueId == currentValue) {
                    found = true
                    break
                }
            }
            // The inner break only leaves the id loop, so the flag is needed to stop the outer
            // loop before index is incremented.
            if (found) {
                break
            }
            index++
        }
        return if (found) index else -1
    }

    private fun addSeparator(titleName: String) {
        val listItem: MutableList<ListItem> = ArrayList()
        val textInfo: MutableList<TextInfo> = ArrayList()
        textInfo.add(TextInfo(titleName, R.id.separateTextView))
        val itemList = ItemList(R.layout.list_separate_row, textInfo, listItem, false)
        mAdapter.add(itemList)
    }

    /**
     * Rebuilds every row: items without a value list become non-selectable separators, and the
     * others become function rows.
     */
    internal fun updateView(mswList: List<MswItem>) {
        mMswList = mswList
        mAdapter.clear()
        for (mswItem in mswList) {
            val functionName = getString(mswItem.resourceID)
            if (mswItem.valueList == null) {
                addSeparator(functionName)
            } else {
                val textColor = ContextCompat.getColor(activity, R.color.mswValidText)
                addItem(functionName, textColor)
            }
        }
        updatePicker(mswList[mSelectedListIndex])
        mswList.withIndex().forEach { (index, mswItem) ->
            if (mAdapter.isEnabled(index)) {
                updateList(mswItem, index)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putInt(SavedInstance.LIST_SELECTED_POSITION.getKey(), mSelectedListIndex)
    }


    /**
     * Views are looked up by resource id on first use and then reused. A lookup that returned null
     * is looked up again on the next call.
     */
    private var mViewCache: HashMap<Int, View?>? = null
    fun clearViewCache() {
        mViewCache?.clear()
    }

    fun findCachedView(resourceId: Int): View? {
        if (mViewCache == null) {
            mViewCache = HashMap<Int, View?>()
        }
        var ret = mViewCache!!.get(resourceId)
        if (ret == null) {
            val view = view ?: return null
            ret = view.findViewById(resourceId)
            mViewCache!!.put(resourceId, ret)
        }
        return ret
    }


    private enum class SavedInstance : IKey {
        LIST_SELECTED_POSITION
    }

    override fun onStop() {
        super.onStop()

        view?.let {
            val picker = it.findViewById<View>(R.id.mswFunctionPicker) as NumberPicker
            picker.displayedValues = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the layout being destroyed, so they are dropped before a new
        // layout can be created.
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()

        // Restores the checked state that onPause cleared, and refreshes the picker and the
        // selected row from the parent's values at resume time.
        val listView = findCachedView(Id.FunctionListView) as ListView?
        listView?.setItemChecked(mSelectedListIndex, true)
        mMswList?.let {
            updatePicker(it[mSelectedListIndex])
            updateList(it[mSelectedListIndex], mSelectedListIndex)
        }
    }

    override fun onPause() {
        super.onPause()
        // Nothing to clear when there is no view; the cache lookup below would also return null.
        view ?: return

        val listView = findCachedView(Id.FunctionListView)
                as ListView?
        listView?.clearFocus()
        listView?.clearChoices()
    }
}
