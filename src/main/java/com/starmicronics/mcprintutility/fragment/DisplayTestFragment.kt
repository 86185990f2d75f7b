/*
 * Runs a test screen that lets the user pick a setting for each display function and sends the
 * chosen data to a connected display through DisplayTest. onCreate builds the default choices from
 * DisplayInfo, the connection settings and a connection listener, and onViewCreated fills the list
 * and the number picker. onResume connects and onPause disconnects, and each onConnected notice
 * resends every stored choice. A picker change updates its row at once but sends only after 500 ms
 * with no further change. selectedValueList, the adapter's rows and displayInfo.functionItems
 * share one index per function, including separator entries.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.model.DisplayTest
import com.starmicronics.mcprintutility.model.entities.DisplayInfo

/**
 * Receives the answer from the connect-error dialog through onDialogResult, which decides between
 * a retry and leaving the screen.
 */
class DisplayTestFragment : BaseFragment(), AlertDialogFragment.DialogResultListener {

    // region [private] field

    private var isShowErrorDialog: Boolean = false
    /**
     * Set true only by the listener's onConnected; sendDisplayData shows an error dialog instead
     * of sending while it is false.
     */
    private var isDisplayConnected: Boolean = false

    /**
     * Created lazily by findViewCached and cleared in onDestroyView, so views from a destroyed
     * layout are not reused when the retained fragment gets a new view.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Index of the value shown in the picker for the function currently being edited.
     */
    private var pickerIndex: Int = 0
    /**
     * Time of the newest picker change; each delayed send compares its own captured time against
     * it.
     */
    private var pickerLastChangedTime: Long = 0

    /**
     * Holds one subItems index per entry of displayInfo.functionItems, separators included, so its
     * positions match the list rows.
     */
    private lateinit var selectedValueList: ArrayList<Int>
    private lateinit var displayInfo: DisplayInfo
    private lateinit var info: PrintSettingInfo
    private lateinit var adapter: ArrayAdapter<ItemList>
    /**
     * Given to the adapter in onCreate; changeItem reads the row to replace from it by position.
     */
    private lateinit var list: MutableList<ItemList>

    /**
     * Used for every connect, disconnect and send, and owns the connection listener set in
     * onCreate.
     */
    private val displayTest = DisplayTest()

    // endregion

    // region Add Functions

    private fun addItem(functionName: String, valueName: String) {
        // The row gets only two labels and an empty field list; addItem appends it after the rows
        // already present.
        val fieldList = ArrayList<ItemListAdapter.ListItem>()
        val textList = ArrayList<ItemListAdapter.TextInfo>()
        textList.add(ItemListAdapter.TextInfo(functionName, R.id.functionName))
        textList.add(ItemListAdapter.TextInfo(valueName, R.id.valueName))

        adapter.add(ItemList(R.layout.list_display_function_row, textList, fieldList, true))
    }

    /**
     * Rebuilds a row with new labels and puts it back at the same position, so the row order still
     * matches the function indices.
     */
    private fun changeItem(functionName: String, valueName: String, index: Int) {

        val fieldList = ArrayList<ItemListAdapter.ListItem>()
        val textList = ArrayList<ItemListAdapter.TextInfo>()
        textList.add(ItemListAdapter.TextInfo(functionName, R.id.functionName))
        textList.add(ItemListAdapter.TextInfo(valueName, R.id.valueName))

        // The row is removed before the insert, so the new row lands exactly at index and no other
        // row shifts.
        adapter.remove(list[index])
        adapter.insert(ItemList(R.layout.list_display_function_row, textList, fieldList, true), index)
    }

    /**
     * Separator rows use their own layout and carry only the heading text.
     */
    private fun addSeparator(string: String) {
        val textList = ArrayList<ItemListAdapter.TextInfo>()
        textList.add(ItemListAdapter.TextInfo(string, R.id.separateTextView))
        val fieldList = ArrayList<ItemListAdapter.ListItem>()

        adapter.add(ItemList(R.layout.list_separate_row, textList, fieldList, false))
    }

    // endregion

    private fun sendAllDisplaySetting() {
        // Separator entries are skipped inside sendDisplayData because they have no subItems; each
        // real entry starts its own send with its own progress dialog.
        for (i in 0 until selectedValueList.size) {
            sendDisplayData(i, selectedValueList[i])
        }
    }

    private fun connect() {
        // Stops a new connect while the connect-error dialog is open; onDialogResult clears the
        // flag before it retries, and the flag survives state saving.
        if (isShowErrorDialog) {
            return
        }

        showProgressDialog()

        // Only the result of the attempt arrives here; the connected flag is set true later, by
        // the listener's onConnected.
        displayTest.connect(
                info,
                object : DisplayTest.BooleanCallback {
                    override fun onResult(isSuccess: Boolean) {
                        checkBackground {
                            isDisplayConnected = false

                            dismissProgressDialog()

                            // The dialog's id is its title resource, which onDialogResult matches;
                            // it cannot be cancelled, so the user must choose retry or cancel.
                            if (!isSuccess) {
                                isShowErrorDialog = true

                                val builder = AlertDialogFragment.factory.create(context, R.string.DisplayTestDialogConnectError)
                                builder.setMessage(getString(R.string.Common_CommunicateError))
                                builder.setPositiveButtonText(getString(R.string.Common_Retry))
                                builder.setNegativeButtonText(getString(R.string.Common_Cancel))
                                builder.setCancelable(false)
                                builder.show(childFragmentManager)
                            }
                        }
                    }
                })
    }

    /**
     * Clears and rebuilds every row, one per function item, so a row's position is always its
     * function index.
     */
    private fun createMenuList() {
        adapter.clear()

        val functionItems = DisplayInfo(resources).functionItems
        for (i in functionItems.indices) {
            val subItems = functionItems[i].subItems

            if (subItems == null) {
                addSeparator(getString(functionItems[i].title))
            } else {
                val functionName = getString(functionItems[i].title)
                // The label comes from the stored choice, so a retained fragment shows the earlier
                // selections again.
                val valueName = getString(subItems[selectedValueList[i]].id)
                addItem(functionName, valueName)
            }
        }
    }

    /**
     * Sends the data of the chosen value for one function, does nothing for separators, and shows
     * a send-error dialog without sending when no display is connected.
     */
    private fun sendDisplayData(functionListPosition: Int, valueListPosition: Int) {
        microsoftLoggerWithTime("sendDisplayData")

        // For example, position 2 with value 1 sends functionItems[2].subItems[1].data.
        val subItems = displayInfo.functionItems[functionListPosition].subItems
        if (subItems != null) {
            if (isDisplayConnected) {
                showProgressDialog()
                displayTest.sendData(
                        info, subItems[valueListPosition].data,
                        object : DisplayTest.SendCallback {
                            override fun onSuccess() {
                                dismissProgressDialog()
                            }

                            // A failed send only reports the error; the stored choice stays, so
                            // the next onConnected or picker change sends it again.
                            override fun onError() {
                                dismissProgressDialog()

                                val alertDialogFragment =
                                        AlertDialogFragment.factory.create(context, R.string.DisplayTestDialogSendDataError)
                                alertDialogFragment.setMessage(getString(R.string.Common_CommunicateError))
                                alertDialogFragment.setPositiveButtonText(getString(R.string.Common_Ok))
                                alertDialogFragment.show(childFragmentManager)
                            }
                        })
            } else {
                val alertDialogFragment = AlertDialogFragment.factory.create(context, R.string.DisplayTestDialogSendDataError)
                alertDialogFragment.setMessage(getString(R.string.Common_CommunicateError))
                alertDialogFragment.setPositiveButtonText(getString(R.string.Common_Ok))
                alertDialogFragment.show(childFragmentManager)
            }
        }
    }

    /**
     * Loads one function's value labels into the picker and hooks its change handler to that
     * function's position.
     */
    private fun updatePiker(functionListPosition: Int) {
        val functionItem = displayInfo.functionItems[functionListPosition]
        val subItems = functionItem.subItems
        // pickerIndex is updated even if the method returns early below.
        pickerIndex = selectedValueList[functionListPosition]

        // Without a view, or for a separator row, the picker keeps showing the previous function.
        view ?: return
        if (subItems == null) {
            return
        }

        val dispValueList = ArrayList<String>()
        for (item in subItems) {
            dispValueList.add(getString(item.id))
        }
        // The picker's max is set to 0 before the new labels go in, so the old range never goes
        // past a shorter new array; only then is the max widened to the new size.
        val dispValues = dispValueList.toTypedArray()

        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).minValue = 0
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).maxValue = 0
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).displayedValues = dispValues
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).maxValue = dispValues.size - 1
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).wrapSelectorWheel = false
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).value = 0
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).value = dispValues.size - 1
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker).value = pickerIndex
        (findViewCached(ResourceIds.Id.displaySelectPatternPicker) as NumberPicker)
                .setOnValueChangedListener { _, _, newVal ->
                    val now = System.currentTimeMillis()
                    // The captured now is this change's timestamp for the delayed check below.
                    pickerLastChangedTime = now
                    pickerIndex = newVal
                    // Storing the choice at once lets the delayed send and a later
                    // sendAllDisplaySetting use it.
                    selectedValueList[functionListPosition] = pickerIndex

                    val functionName = getString(functionItem.title)
                    val valueName = getString(subItems[pickerIndex].id)
                    // The row shows the new value right away, while sending waits for the delay.
                    changeItem(functionName, valueName, functionListPosition)

                    // Only send when no further change happened within the delay
                    Handler().postDelayed(
                    {
                        // Each change captures its own time, and only the callback whose time is
                        // still the latest sends. Changes at 0 ms and 300 ms give callbacks at 500
                        // ms, which is stale and skipped, and 800 ms, which sends. The item's stored
                        // selection is read when the callback fires, so the last value chosen for
                        // it is sent, even after a tap on another row.
                        if (pickerLastChangedTime == now) {
                            sendDisplayData(functionListPosition, selectedValueList[functionListPosition])
                        }
                    },
                                          500)
                }
    }

    // region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is given.
        return inflater?.inflate(R.layout.fragment_display_test, container, false)
    }

    /**
     * Only the connect-error dialog is handled; other dialog ids are ignored.
     */
    override fun onDialogResult(dialogId: Int, intent: Intent) {
        val isPositive = intent.getBooleanExtra("bundle_label_positive", false)

        when (dialogId) {
            R.string.DisplayTestDialogConnectError -> {
                // Retry clears the flag first, because connect returns early while it is set;
                // cancel passes "PrinterCommunicateError" to sendAction.
                if (isPositive) {
                    isShowErrorDialog = false
                    connect()
                } else {
                    sendAction("PrinterCommunicateError")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The instance and its choices outlive configuration changes; only the view is rebuilt,
        // which is why the view cache is cleared separately.
        retainInstance = true

        // Restores whether the connect-error dialog was showing, so onResume does not reconnect
        // under it.
        isShowErrorDialog = savedInstanceState?.getBoolean(SavedInstance.IsShowErrorDialog.key) ?: false

        displayInfo = DisplayInfo(resources)
        selectedValueList = ArrayList()
        // Every function item gets a starting choice, which keeps selectedValueList the same
        // length as functionItems.
        displayInfo.functionItems.forEach {
            selectedValueList.add(it.defaultIndex)
        }

        list = ArrayList()
        adapter = ItemListAdapter(activity, list)

        val printerInfo = PrinterInfo(activity)
        // These settings are built once and passed to every DisplayTest call in the fragment.
        info = PrintSettingInfo(printerInfo.getPortName(), printerInfo.getSubPrinterInfo(), 10000, activity)

        // Each callback sets the status text and color and updates the connected flag; only
        // onConnected also sends the settings.
        displayTest.setConnectionListener(object : DisplayTest.ConnectionListener {
            override fun onConnected() {
                checkBackground {
                    // [StarIoExt Feature]
                    (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.text = getString(R.string.StarIoExtDisplayConnectStatusMessage)
                    (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.setTextColor(Color.BLUE)
                    // [/StarIoExt Feature]
                    isDisplayConnected = true
                    // This must follow the flag update, or sendDisplayData would show errors
                    // instead of sending.
                    sendAllDisplaySetting()
                }
            }

            override fun onDisconnected() {
                checkBackground {
                    // [StarIoExt Feature]
                    (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.text = getString(R.string.StarIoExtDisplayDisconnectStatusMessage)
                    (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.setTextColor(Color.RED)
                    // [/StarIoExt Feature]
                    isDisplayConnected = false
                }
            }

            override fun onImpossible() {
                checkBackground {
                    // [StarIoExt Feature]
                    (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.text = getString(R.string.StarIoExtPrinterImpossible)
                    (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.setTextColor(Color.RED)
                    // [/StarIoExt Feature]
                    isDisplayConnected = false
                }
            }
        })
    }

    /**
     * Attaches the adapter before rows are added, then fills the rows and prepares the picker.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findViewCached(ResourceIds.Id.displayFunctionListView) as ListView?)?.adapter = adapter

        createMenuList()
        // The picker first shows the choices of function index 1; if that entry were a separator,
        // updatePiker would leave the picker unset.
        updatePiker(1)

        (findViewCached(ResourceIds.Id.displayFunctionListView) as ListView?)?.onItemClickListener =
                object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (isDoubleTap()) {
                            return
                        }
                        // The clicked position is used directly as the function index, which holds
                        // because rows map one-to-one to function items.
                        updatePiker(position)
                    }
                }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Reveals the host's reload item, which reconnects.
        menu?.findItem(R.id.reloadIcon)?.isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Reload disconnects, then reconnects in the callback whatever the disconnect result was.
        if (item.itemId == R.id.reloadIcon) {
            showProgressDialog()
            displayTest.disconnect(
                    info,
                    object : DisplayTest.BooleanCallback {
                        override fun onResult(isSuccess: Boolean) {
                            connect()
                        }
                    })
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the error-dialog flag is saved; choices survive through the retained instance instead.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putBoolean(SavedInstance.IsShowErrorDialog.key, isShowErrorDialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views of the destroyed layout so findViewCached looks them up again in the
        // next view.
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // Connects on each resume, paired with the disconnect in onPause.
        connect()
    }

    override fun onPause() {
        super.onPause()
        // No callback is given, so nothing waits for the disconnect while the screen is paused.
        displayTest.disconnect(info, null)
    }

    // endregion

    // region Util

    override fun clearViewCache() {
        // Only empties the map; a later findViewCached fills it again.
        viewCache?.clear()
    }

    /**
     * Starts the blink on the status text after any progress dialog closes, unless an animation is
     * already attached.
     */
    override fun dismissProgressDialog() {
        super.dismissProgressDialog()

        if ((findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.animation == null) {
            val blink = AnimationUtils.loadAnimation(activity, R.anim.blink)
            (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.startAnimation(blink)
        }
    }

    /**
     * Stops the status blink while a progress dialog is shown; dismissProgressDialog starts it
     * again.
     */
    override fun showProgressDialog() {
        super.showProgressDialog()

        (findViewCached(ResourceIds.Id.statusTextView) as TextView?)?.clearAnimation()
    }

    /**
     * Looks a view up by id once and keeps it; returns null without caching when the fragment has
     * no view.
     */
    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache?.get(id)
        // A null entry gives null here, so a view that was not found is looked up again on the
        // next call.
        if (cachedView == null) {
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            viewCache?.put(id, cachedView)
        }
        return cachedView
    }

    // endregion

    // region SavedInstance

    private enum class SavedInstance : IKey {

        /**
         * Key for saving isShowErrorDialog across state saving.
         */
        IsShowErrorDialog
    }

    // endregion
}
