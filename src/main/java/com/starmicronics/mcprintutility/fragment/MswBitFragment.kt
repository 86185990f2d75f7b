/*
 * Shows the sixteen bits of one selected memory switch as a list of on/off rows, with a number
 * picker to choose which switch is shown. onCreate builds the bit and picker tables and an initial
 * list of one separator followed by sixteen unchecked rows, and onResume loads the picker labels
 * and its listener. The bit values live in the parent fragment, cast to MswValue: toggling a row
 * writes through setMswValue, and updateView reads every bit back with getMswValue and replaces
 * each row. Adapter row positions, the entries of mExtendList and the entries of mMswBitInfoList
 * share one index, so rows must keep the order they were built in.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.Switch
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.ExtendException
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.SwitchInfo
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.TextInfo
import com.starmicronics.mcprintutility.model.entities.MswValue

class MswBitFragment : Fragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * リスト表示のもの
     */
    private lateinit var mList: List<ItemList>

    /**
     * Holds the switch data for each row at the same index as its row in mList; the adapter's
     * two-argument add, insert and remove keep both lists aligned.
     */
    private lateinit var mExtendList: MutableList<MswItemList>

    private lateinit var mAdapter: MswBitListAdapter


    /**
     * Position 0 is the title separator (bit 0, no listener), and positions 1 to 16 hold masks
     * 0x8000 down to 0x0001, matching adapter row positions one to one.
     */
    private lateinit var mMswBitInfoList: MutableList<MswBitListItem>

    /**
     * Entries in picker order; picker index n selects mMswInfoList[n].msw.
     */
    private lateinit var mMswInfoList: MutableList<MswBitPickerItem>

    /**
     * Labels for the picker, filled in the same order as mMswInfoList so a picker index and a list
     * index mean the same entry.
     */
    private lateinit var mPickerDisplayedValue: Array<String?>

    /**
     * Holds the converted switch number (0 to 9, then 10 upward for letters), not the raw
     * character code; it starts at 0, which is the first picker entry.
     */
    internal var mSelectedMsw = 0x00


    /**
     * Converts a character code to a switch number: '0'..'9' give 0..9 and both 'a'..'z' and 'A'..
     * give 10 upward, e.g. 0x45 gives 0x45 - 0x41 + 10 = 14 and 0x52 gives 27.
     */
    private inner class MswBitPickerItem internal constructor(mswNumber: Int, val resourceID: Int) {
        val msw: Int

        init {

            this.msw = if (0x30 <= mswNumber && mswNumber <= 0x39) {            // 0-9:0x30-0x39
                mswNumber - 0x30
            } else if (0x61 <= mswNumber && mswNumber <= 0x7A) {        // a-z:0x61-0x7A
                mswNumber - 0x61 + 10
            } else if (0x41 <= mswNumber) {                            // A-Z:0x41-0x5A
                mswNumber - 0x41 + 10
            } else {
                // Codes below 0x41 outside the digit range map to Int.MAX_VALUE, which no picker
                // entry in this file produces.
                Int.MAX_VALUE
            }
        }
    }

    private inner class MswBitListItem internal constructor(val bit: Int, val resourceID: Int, val listener: CompoundButton.OnCheckedChangeListener?)


    private inner class MswItemList(internal var switchList: List<ItemListAdapter.SwitchInfo>)


    /**
     * Wraps ItemListAdapter so every row is stored together with its switch data in mItems, which
     * getView reads by position.
     */
    private inner class MswBitListAdapter(context: Context, items: List<ItemList>, private val mItems: MutableList<MswItemList>) : ItemListAdapter(context, items) {

        /**
         * The one-argument add, insert and remove throw so a row can never be changed without its
         * switch data, which would shift the indices shared with mItems.
         */
        override fun add(`object`: ItemList?) {
            throw ExtendException("add(ItemList object, MswItemList object2)を呼び出すこと")
        }

        override fun insert(`object`: ItemList?, index: Int) {
            throw ExtendException("ItemList object, MswItemList object2, int index)を呼び出すこと")
        }

        /**
         * Adds the switch data before the row itself, so mItems already holds the entry for the
         * new position.
         */
        fun add(`object`: ItemList, `object2`: MswItemList) {
            mItems.add(`object2`)
            super.add(`object`)
        }

        fun insert(`object`: ItemList, `object2`: MswItemList, index: Int) {
            mItems.add(index, `object2`)
            super.insert(`object`, index)
        }

        override fun remove(`object`: ItemList?) {
            throw ExtendException("remove(ItemList object, MswItemList object2)を呼び出すこと")
        }

        /**
         * mItems.remove matches by equality, and MswItemList does not override equals, so only the
         * same instance that was added is removed.
         */
        fun remove(`object`: ItemList, `object2`: MswItemList) {
            mItems.remove(`object2`)
            super.remove(`object`)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            // スーパークラスから描画
            val view = super.getView(position, convertView, parent)

            // スイッチ生成
            for (extend in mItems[position].switchList) {

                val isChecked = extend.isChecked
                val switchId = extend.switchId
                val listener = extend.listener

                // Each row's switch is found by the id stored in its SwitchInfo; separator rows
                // carry an empty switch list, so nothing is looked up for them.
                val s = view!!.findViewById<View>(switchId) as Switch
                // The tag carries the row position, which onCheckedChanged uses as the index into
                // mMswBitInfoList.
                s.tag = position
                s.isChecked = isChecked
                s.setOnCheckedChangeListener(listener)
            }

            return view

        }
    }


    /*
    ==============================================================================
    Private
    ==============================================================================
    */


    private fun addItem(functionName: String, isChecked: Boolean) {

        val tmpText = ArrayList<TextInfo>()
        val tmpSwitch = ArrayList<SwitchInfo>()

        tmpText.add(TextInfo(functionName, R.id.mswBitName))
        tmpSwitch.add(SwitchInfo(isChecked, R.id.mswBitSwitch, this))

        // リストの作成
        val itemList = ItemList(
                R.layout.list_msw_bit_row,
                tmpText,
                ArrayList(),
                true)

        val mswList = MswItemList(tmpSwitch)

        // Rows are appended, so the nth call produces row n; onCreate relies on this to line rows
        // up with mMswBitInfoList.
        mAdapter.add(itemList, mswList)
    }

    /**
     * Replaces the row at position by removing the old row and its switch data and inserting new
     * ones at the same index, so neither list changes length.
     */
    private fun changeItem(functionName: String, isChecked: Boolean, position: Int) {
        val tmpText = ArrayList<TextInfo>()
        val tmpSwitch = ArrayList<SwitchInfo>()

        tmpText.add(TextInfo(functionName, R.id.mswBitName))
        tmpSwitch.add(SwitchInfo(isChecked, R.id.mswBitSwitch, this))

        // リストの作成
        val itemList = ItemList(
                R.layout.list_msw_bit_row,
                tmpText,
                ArrayList(),
                true)

        val mswList = MswItemList(tmpSwitch)

        // 更新
        mAdapter.remove(mList[position], mExtendList[position])
        mAdapter.insert(itemList, mswList, position)
    }


    /**
     * Index of the first picker entry whose switch number equals mSelectedMsw, or 0 when none
     * matches; e.g. mSelectedMsw 10 matches the 0x41 entry at index 7.
     */
    private val pickerValue: Int
        get() {
            var picker = 0
            for (item in mMswInfoList) {
                if (item.msw == mSelectedMsw) {
                    return picker
                }
                ++picker
            }
            return 0
        }

    private fun addSeparator(text: String) {
        val tmpText = ArrayList<TextInfo>()
        val tmpSwitch = ArrayList<SwitchInfo>()

        tmpText.add(TextInfo(text, R.id.separateTextView))

        // リストの作成
        val itemList = ItemList(
                R.layout.list_separate_row,
                tmpText,
                ArrayList(),
                false)

        // Separators get an empty switch list so they still take a slot in mExtendList and keep
        // the indices aligned.
        mAdapter.add(itemList, MswItemList(tmpSwitch))
    }


    /*
    ==============================================================================
    Override
    ==============================================================================
    */

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater!!.inflate(R.layout.fragment_msw_bit, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fragment内メニュー
        setHasOptionsMenu(true)

        mSelectedMsw = 0x00


        // リスト
        mList = ArrayList()
        mExtendList = ArrayList()
        // mList and mExtendList are the lists the adapter fills; changeItem indexes both by row
        // position.
        mAdapter = MswBitListAdapter(activity, mList, mExtendList)

        mMswBitInfoList = ArrayList()
        // The listener being null marks this entry as a separator, both when the list is built and
        // in updateView.
        mMswBitInfoList.add(MswBitListItem(0x0000, R.string.MSWBit_BitTitle, null))
        mMswBitInfoList.add(MswBitListItem(0x8000, R.string.MSWBit_BitF, this))
        mMswBitInfoList.add(MswBitListItem(0x4000, R.string.MSWBit_BitE, this))
        mMswBitInfoList.add(MswBitListItem(0x2000, R.string.MSWBit_BitD, this))
        mMswBitInfoList.add(MswBitListItem(0x1000, R.string.MSWBit_BitC, this))
        mMswBitInfoList.add(MswBitListItem(0x0800, R.string.MSWBit_BitB, this))
        mMswBitInfoList.add(MswBitListItem(0x0400, R.string.MSWBit_BitA, this))
        mMswBitInfoList.add(MswBitListItem(0x0200, R.string.MSWBit_Bit9, this))
        mMswBitInfoList.add(MswBitListItem(0x0100, R.string.MSWBit_Bit8, this))
        mMswBitInfoList.add(MswBitListItem(0x0080, R.string.MSWBit_Bit7, this))
        mMswBitInfoList.add(MswBitListItem(0x0040, R.string.MSWBit_Bit6, this))
        mMswBitInfoList.add(MswBitListItem(0x0020, R.string.MSWBit_Bit5, this))
        mMswBitInfoList.add(MswBitListItem(0x0010, R.string.MSWBit_Bit4, this))
        mMswBitInfoList.add(MswBitListItem(0x0008, R.string.MSWBit_Bit3, this))
        mMswBitInfoList.add(MswBitListItem(0x0004, R.string.MSWBit_Bit2, this))
        mMswBitInfoList.add(MswBitListItem(0x0002, R.string.MSWBit_Bit1, this))
        mMswBitInfoList.add(MswBitListItem(0x0001, R.string.MSWBit_Bit0, this))


        mMswInfoList = ArrayList()
        mMswInfoList.add(MswBitPickerItem(0x30, R.string.MSWBit_Setting0))
        mMswInfoList.add(MswBitPickerItem(0x31, R.string.MSWBit_Setting1))
        mMswInfoList.add(MswBitPickerItem(0x32, R.string.MSWBit_Setting2))
        mMswInfoList.add(MswBitPickerItem(0x33, R.string.MSWBit_Setting3))
        mMswInfoList.add(MswBitPickerItem(0x34, R.string.MSWBit_Setting4))
        mMswInfoList.add(MswBitPickerItem(0x37, R.string.MSWBit_Setting7))
        mMswInfoList.add(MswBitPickerItem(0x38, R.string.MSWBit_Setting8))
        mMswInfoList.add(MswBitPickerItem(0x41, R.string.MSWBit_SettingA))
        mMswInfoList.add(MswBitPickerItem(0x42, R.string.MSWBit_SettingB))
        mMswInfoList.add(MswBitPickerItem(0x43, R.string.MSWBit_SettingC))
        mMswInfoList.add(MswBitPickerItem(0x45, R.string.MSWBit_SettingE))
        mMswInfoList.add(MswBitPickerItem(0x46, R.string.MSWBit_SettingF))

        // For one firmware name only, an extra entry for code 0x52 is appended to the end of the
        // picker.
        if ("mC-Print3" == PrinterInfo(activity).firmwareName) {

            // mC-Print3の場合、R:0x52を追加
            mMswInfoList.add(MswBitPickerItem(0x52, R.string.MSWBit_SettingR))
        }


        // リストの初期状態
        for (item in mMswBitInfoList) {

            // Every row starts unchecked; real bit values appear only after updateView runs.
            val strName = this.getString(item.resourceID)
            if (item.listener == null) {

                // セパレータ生成
                addSeparator(strName)
            } else {

                // リスト生成
                addItem(strName, false)
            }
        }


        var iIndex = 0
        // The array is sized exactly to mMswInfoList, so the picker's last index is size - 1.
        mPickerDisplayedValue = arrayOfNulls(mMswInfoList.size)
        for (item in mMswInfoList) {
            mPickerDisplayedValue[iIndex++] = this.getString(item.resourceID)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mListView = view?.findViewById<ListView>(R.id.mswBitListView)
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view1, i, l ->
        }
    }

    /**
     * Rebuilds all sixteen bit rows from the parent's values for mSelectedMsw.
     */
    fun updateView() {
        val mParent = parentFragment as MswValue

        var iIndex = 0
        for (item in mMswBitInfoList) {

            // The separator still advances iIndex, so iIndex stays equal to both the table index
            // and the row position.
            if (item.listener == null) {
                ++iIndex
                continue
            }
            // A bit reads as set when the parent returns any nonzero value for that mask.
            val isChecked = mParent.getMswValue(mSelectedMsw, item.bit) != 0x00
            val strName = this.getString(item.resourceID)


            // リスト生成
            changeItem(strName, isChecked, iIndex++)
        }
    }

    override fun onStop() {
        super.onStop()

        val mView = view
        if (mView != null) {

            // NumberPickerの初期化
            val mNumberPicker = mView.findViewById<View>(R.id.mswBitPicker) as NumberPicker
            // Clears the labels while stopped; onResume sets them again along with the picker
            // range.
            mNumberPicker.displayedValues = null
        }
    }


    /*
    ==============================================================================
    Public
    ==============================================================================
    */

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        // Because row position equals table index, the tag picks the bit directly, e.g. position 3
        // gives mask 0x2000.
        val position = buttonView.tag as Int

        var check = 0x00
        if (isChecked) {
            // A checked switch writes the mask itself and an unchecked one writes 0, so the parent
            // receives the bit's new value in place.
            check = mMswBitInfoList[position].bit
        }

        val mParent = parentFragment as MswValue
        // Every row is rebuilt after each change, so the list always reflects what the parent
        // holds rather than the switch state alone.
        mParent.setMswValue(mSelectedMsw, mMswBitInfoList[position].bit, check)

        updateView()
    }

    override fun onResume() {
        super.onResume()

        val mView = view ?: return

        val mNumberPicker = mView.findViewById<View>(R.id.mswBitPicker) as NumberPicker
        // Blocks focus on the picker's inner text field so the value can be changed only through
        // the wheel.
        mNumberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // NumberPicker rejects a label array shorter than its current range, so the range is first
        // cut to one value before the labels are set and then widened to match them.
        mNumberPicker.minValue = 0
        mNumberPicker.maxValue = 0
        mNumberPicker.displayedValues = mPickerDisplayedValue
        mNumberPicker.maxValue = mPickerDisplayedValue.size - 1
        mNumberPicker.wrapSelectorWheel = false
        // setValue does not call the value-changed listener, so these steps do not trigger
        // updateView; only the last assignment, the index of mSelectedMsw, is left showing.
        mNumberPicker.value = 0
        mNumberPicker.value = mPickerDisplayedValue.size - 1
        mNumberPicker.value = pickerValue
        // A user change maps the picker index to a switch number and reloads the rows for that
        // switch.
        mNumberPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            mSelectedMsw = mMswInfoList[newVal].msw

            // リスト表示更新
            updateView()
        }
    }
}
