/*
 * Shows one barcode reader setting list, chosen by a detail-mode argument, in a ListView, with a
 * NumberPicker that edits the selected setting. The parent fragment must implement
 * BarcodeReaderSettingValue, which supplies the items and stores every value. onCreate fills the
 * adapter through reloadView. Row clicks, switch toggles and onResume set mSelectedListIndex,
 * replace that row through updateList, then rebuild the picker through updatePiker. Picker and
 * switch changes are written to the parent first, and only then is the row redrawn.
 */
package com.starmicronics.mcprintutility.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.NumberPicker
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderItem
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderItemList
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderSettingValue
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderValue

// Lists the barcode reader settings and shows a picker for the values of the selected setting.
class BarcodeReaderSettingListFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Items from the parent's detail or normal list; list row positions index into it directly.
     */
    private lateinit var mBCRList:List<BarcodeReaderItem>
    /**
     * Set to 1 in onCreate, so the second row starts selected; onResume and updateView index
     * mBCRList with it, so the list needs at least two items.
     */
    private var mSelectedListIndex = 0

    /**
     * mList and mExtendList are handed to the adapter in onCreate; changeItem reads the row at a
     * position from both to remove it.
     */
    internal lateinit var mList:List<ItemList>
    internal lateinit var mExtendList:List<BarcodeReaderItemList>
    internal lateinit var mAdapter: BarcodeReaderListAdapter
    /**
     * Created on first lookup and emptied in onDestroyView.
     */
    private var viewCache:HashMap<Int, View?>? = null
    /**
     * Labels currently meant for the picker, compared with the picker's own displayedValues to
     * decide whether a full reset is needed.
     */
    private val mPickerDisplayedValue = ArrayList<String>()
    /**
     * Read from the arguments in onCreate; onCreateView turns it into the root view's tag.
     */
    internal var mIsDetailMode:Boolean = false

    /**
     * Builds one label per value entry of the item, then rebuilds the picker only if those labels
     * differ from what it shows. An item without a value list leaves the picker untouched.
     */
    private fun updatePiker(item: BarcodeReaderItem)  {
        var valueListIndex = getBcrValueListIndex(item)
        item.list?.let {
            mPickerDisplayedValue.clear()
            for (bcrValue: BarcodeReaderValue in it) {
                mPickerDisplayedValue.add(getString(bcrValue.textResourceID))
            }
            // getBcrValueListIndex returns -1 when the stored value is not in the list, so the
            // first entry is shown instead.
            if (valueListIndex < 0) {
                valueListIndex = 0
            }
            val inflatedView = view ?: return
            val picker = inflatedView.findViewById<NumberPicker>(R.id.bcrSettingPicker)!!

            // The size check comes first, so the index-by-index comparison never reads past the
            // end of mPickerDisplayedValue.
            var isDifferent = (picker.displayedValues == null)
            if (!isDifferent) {
                isDifferent = mPickerDisplayedValue.size != picker.displayedValues.size ||
                    picker.displayedValues.indices.any { mPickerDisplayedValue[it].compareTo(picker.displayedValues[it]) != 0 }
            }
            if (isDifferent) {
                // 値を変更時にフォーカスするため,最初にフォーカスがvalueChanged時にフォーカス変更しないようにする
                picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
                // NumberPicker rejects a displayedValues array shorter than its range, so the
                // range is shrunk to one slot before the new labels are set and widened
                // afterwards; with 3 labels maxValue ends at 2.
                picker.minValue = 0
                picker.maxValue = 0
                picker.displayedValues = mPickerDisplayedValue.toTypedArray()
                picker.maxValue = mPickerDisplayedValue.size - 1
                picker.wrapSelectorWheel = false
                // The value is moved to the first and last positions before the target index is
                // set.
                picker.value = 0
                picker.value = mPickerDisplayedValue.size - 1
                picker.value = valueListIndex
                // The listener is attached only on a full rebuild and reads mSelectedListIndex
                // when it fires, so it acts on the row selected at that moment. It stores the
                // picked index under that item's key, then redraws the row.
                picker.setOnValueChangedListener { _, _, newVal ->
                    val values = parentFragment as BarcodeReaderSettingValue
                    values.setValue(mBCRList[mSelectedListIndex].key, newVal)
                    // Display修正
                    updateList(mBCRList[mSelectedListIndex], mSelectedListIndex)
                }
            } else {
                // Same labels: only the shown value is re-synced, and the existing listener stays
                // in place.
                picker.displayedValues = mPickerDisplayedValue.toTypedArray()
                picker.value = valueListIndex
            }
        }
    }

    /**
     * Separator rows get an empty switch list and pass false where setting rows pass true.
     */
    private fun addSeparator(text:String) {
        val key = ArrayList<ItemListAdapter.ListItem>()
        val value = ArrayList<ItemListAdapter.TextInfo>()
        val check = ArrayList<ItemListAdapter.SwitchCell>()

        value.add(ItemListAdapter.TextInfo(text,R.id.separateTextView))
        val item = ItemList(R.layout.list_separate_row, value,
            key,false)
        mAdapter.addItem(item, BarcodeReaderItemList(check as List<ItemListAdapter.SwitchInfo>) )
    }

    private fun addItem(functionName: String, valueName: String) {
        val key = ArrayList<ItemListAdapter.ListItem>()
        val value = ArrayList<ItemListAdapter.TextInfo>()
        val check = ArrayList<ItemListAdapter.SwitchCell>()

        value.add(ItemListAdapter.TextInfo(functionName,R.id.bcrSettingName))
        value.add(ItemListAdapter.TextInfo(valueName,R.id.bcrSettingValue))
        val item = ItemList(R.layout.list_bcr_setting_row, value,
            key,true)
        mAdapter.addItem(item, BarcodeReaderItemList(check as List<ItemListAdapter.SwitchInfo>))
    }

    /**
     * Replaces the text row at position by removing it from the adapter and inserting a fresh row
     * at the same position; position must be valid in both mList and mExtendList.
     */
    private fun changeItem(functionName: String, valueName: String, position: Int) {
        val key = ArrayList<ItemListAdapter.ListItem>()
        val value = ArrayList<ItemListAdapter.TextInfo>()
        val check = ArrayList<ItemListAdapter.SwitchCell>()

        value.add(ItemListAdapter.TextInfo(functionName,R.id.bcrSettingName))
        value.add(ItemListAdapter.TextInfo(valueName,R.id.bcrSettingValue))
        val removeItem = mList[position]
        mAdapter.removeBarcodeItem(removeItem, mExtendList[position])
        val newItem = ItemList(R.layout.list_bcr_setting_row, value,
            key,true)
        mAdapter.insertItem(newItem, BarcodeReaderItemList(check as List<ItemListAdapter.SwitchInfo>),position )
    }

    private fun addItem(functionName: String, value: Boolean) {
        val key = ArrayList<ItemListAdapter.ListItem>()
        val texts = ArrayList<ItemListAdapter.TextInfo>()
        val check = ArrayList<ItemListAdapter.SwitchCell>()

        texts.add(ItemListAdapter.TextInfo(functionName,R.id.bcrSettingName))
        // The switch row registers this fragment as its listener, so toggles arrive in
        // onCheckedChanged.
        check.add(ItemListAdapter.SwitchCell(value,R.id.bcrSettingSwitch, this))
        val item = ItemList(R.layout.list_bcr_setting_row_switch, texts,
            key,true)
        mAdapter.addItem(item, BarcodeReaderItemList(check as List<ItemListAdapter.SwitchInfo>))
    }

    private fun changeItem(functionName: String, value:Boolean, position: Int) {
        val key = ArrayList<ItemListAdapter.ListItem>()
        val texts = ArrayList<ItemListAdapter.TextInfo>()
        val check = ArrayList<ItemListAdapter.SwitchCell>()

        texts.add(ItemListAdapter.TextInfo(functionName,R.id.bcrSettingName))
        check.add(ItemListAdapter.SwitchCell(value,R.id.bcrSettingSwitch, this))
        val removeItem = mList[position]
        mAdapter.removeBarcodeItem(removeItem, mExtendList[position])
        val newItem = ItemList(R.layout.list_bcr_setting_row_switch, texts,
            key,true)
        mAdapter.insertItem(newItem, BarcodeReaderItemList(check as List<ItemListAdapter.SwitchInfo>),position )
    }

    /**
     * Rebuilds every row from scratch. If the parent is not a BarcodeReaderSettingValue, the list
     * stays empty.
     */
    private fun reloadView(bcrList:List<BarcodeReaderItem>) {
        mAdapter.clear()
        val values = parentFragment
        if (values is BarcodeReaderSettingValue) {
            for (bcr in bcrList) {
                val value = values.getValue(bcr.key)
                // An item with no stored value becomes a separator labelled with its text.
                if (value == null) {
                    addSeparator(getString(bcr.textResourceID))
                    continue
                }
                if (bcr.isSwitch) {
                    // A switch is off only when the stored value equals the first list entry's
                    // value; for example, with entries [0, 1] and a stored value of 0 the switch
                    // is off, and it is on for any other value or when the list is missing.
                    var isOn = true
                    if (bcr.list?.get(0)?.value?.compareTo(value.value) == 0) {
                        isOn = false
                    }
                    addItem(getString(bcr.textResourceID), isOn)
                } else {
                    addItem(getString(bcr.textResourceID),getString(value.textResourceID))
                }
            }
        }
    }

    /**
     * Redraws one row from the parent's current value; items without a value list are skipped.
     */
    private fun updateList(item: BarcodeReaderItem, position: Int) {
        val valueListIndex = getBcrValueListIndex(item)
        item.list?.let { bcrValueList ->
            if (item.isSwitch) {
                // true/false として処理
                val isOn = (valueListIndex == 1)
                // Here a switch is on only when the stored value is found at list index 1, which
                // is a different test from the first-entry comparison in reloadView.
                changeItem(getString(item.textResourceID),isOn, position)
            } else {
                // spinner(picker)として処理
                val bcrValue = bcrValueList.getOrNull(valueListIndex)?.textResourceID
                // The row is left as it was when no list entry matches the stored value.
                bcrValue?.let {
                    changeItem(getString(item.textResourceID),getString(it), position)
                }
            }
        }
    }

    /**
     * The root view is tagged with the detail or normal tag, and a null inflater yields no view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val args = if (mIsDetailMode) {
            // Argumentsの設定
            BarcodeReaderSettingValue.detailTag
        } else {
            BarcodeReaderSettingValue.normalTag
        }
        val rootView =  inflater?.inflate(R.layout.fragment_bcr_setting_detail, container, false)
        rootView?.tag = args
        return rootView
    }

    /**
     * Returns 0 for an item without a value list, otherwise the position of the stored value or -1
     * when it is absent. The cast throws if the parent is not a BarcodeReaderSettingValue.
     */
    private fun getBcrValueListIndex(item: BarcodeReaderItem):Int {
        var valueListIndex:Int = 0
        val values = parentFragment as BarcodeReaderSettingValue
        val value = values.getValue(item.key)
        item.list?.let {
            valueListIndex = it.indexOf(value)
        }
        return valueListIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retainInstance keeps this instance, and so its fields and adapter, across configuration
        // changes.
        retainInstance = true
        mList = ArrayList<ItemList>()
        mExtendList = ArrayList<BarcodeReaderItemList>()
        mAdapter = BarcodeReaderListAdapter(activity!!, mList, mExtendList)

        // BCR設定の読み込み
        val values = parentFragment
        if (values is BarcodeReaderSettingValue) {
            mIsDetailMode = arguments.getBoolean(BarcodeReaderSettingValue.detailModeKey, false)
            mBCRList = if (mIsDetailMode) {
                // BCR設定 DetailModeの場合
                values.getDetailItemList()
            } else {
                // BCR設定 DetailModeでない場合
                values.getItemList()
            }
            // Runs before any view exists, so the adapter already holds rows when onViewCreated
            // attaches it.
            reloadView(mBCRList)
        }
        // 選択を1に初期化
        mSelectedListIndex = 1
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView: ListView? = view?.findViewById(R.id.bcrSettingListView)
        listView?.adapter = mAdapter
        // The row is refreshed before the picker so that both read the same stored value.
        listView?.setOnItemClickListener { _, _, position, _ ->
            mSelectedListIndex = position
            updateList(mBCRList[mSelectedListIndex], mSelectedListIndex)
            updatePiker(mBCRList[mSelectedListIndex])

        }
    }

    // cache
    override fun findViewCached(resId: Int): View? {
        // A lookup that found nothing is cached as null, but the null is retried on the next call,
        // because only non-null views are reused.
        var reusableView:View? = null
        if (viewCache == null) {
            viewCache = HashMap()
        }
        if (viewCache!!.containsKey(resId)) {
            reusableView = viewCache!![resId]
        }
        if (reusableView == null) {
            val inflatedView = view ?: return null
            reusableView = inflatedView.findViewById(resId)
            viewCache!![resId] = reusableView
        }
        return reusableView
    }

    /**
     * Cached views belong to the view hierarchy being destroyed, so they must not survive into the
     * next onCreateView.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    // Rebuilds the list and the picker of the selected setting
    fun updateView() {
        // Reloads every row, then the picker.
        reloadView(mBCRList)
        updatePiker(mBCRList[mSelectedListIndex])
    }

    override fun onStop() {
        super.onStop()
        val inflatedView = view ?: return
        val picker = inflatedView.findViewById<NumberPicker>(R.id.bcrSettingPicker)!!
        // Clearing the labels makes the next updatePiker see a difference and do a full reset,
        // which reattaches the listener.
        picker.displayedValues = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked:Boolean) {
        // The switch's tag must hold its row position as an Int; it is used to index mBCRList.
        val index = buttonView.tag as Int
        val item = mBCRList[index]
        val values = parentFragment as BarcodeReaderSettingValue
        // BCRシステム設定値格納
        var value = 0
        // Checked is stored as 1 and unchecked as 0, whatever values the item's list holds.
        if (isChecked) {
            value = 1
        }
        values.setValue(item.key,value)

        // 選択番目の変更
        mSelectedListIndex = index

        // The value is stored even when there is no view; only the selection and the redraw are
        // skipped.
        val inflatedView = view ?: return
        // 選択項目の変更
        val listView = inflatedView.findViewById<ListView>(R.id.bcrSettingListView)!!
        listView.setItemChecked(mSelectedListIndex,true)

        // updateList
        updateList(mBCRList[mSelectedListIndex], mSelectedListIndex)

        // updatePicker
        updatePiker(mBCRList[mSelectedListIndex])
    }

    override fun onResume() {
        super.onResume()
        // The cast to ListView throws if the cached lookup finds no list view.
        val inflatedView = view
        if (inflatedView != null) {
            // 選択項目の変更
            val listView = findViewCached(R.id.bcrSettingListView) as ListView
            listView.setItemChecked(mSelectedListIndex,true)

            // updateList
            updateList(mBCRList[mSelectedListIndex], mSelectedListIndex)

            // updatePicker
            updatePiker(mBCRList[mSelectedListIndex])
        }
    }
}
