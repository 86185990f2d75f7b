/*
 * Edits the barcode reader's settings as one selected index per row in selectedIndexes, which both
 * child list fragments read and change through the BarcodeReaderSettingValue methods. onCreate
 * fills in the defaults and starts a read, and applyMemory maps the returned memory bytes onto the
 * rows. Apply turns each selected entry into its code, sends all codes in one pass-through, and
 * then checks the printer's information byte. Every exchange goes through a ReplyAnalyzer, which
 * finds the reply header in the peripheral data and cuts out its payload. The UI work after each
 * exchange runs inside checkBackground.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.command.BarcodeReaderSettingCommand
import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderItem
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderSettingInfo
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderSettingValue
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderValue

/**
 * Barcode reader settings: holds the edited values for two BarcodeReaderSettingListFragments, the
 * standard list and the detail list (the radio group shows one of them), reads the reader's
 * setting memory on create, writes every setting with Apply, and Reset puts back the defaults.
 * The reader is reached through the printer with Communication.peripheralObservable.
 */
class BarcodeReaderSettingFragment : BaseFragment(), BarcodeReaderSettingValue, AlertDialogFragment.DialogResultListener {

    companion object {
        /**
         * The tags let onCreateView find the two child list fragments again after recreation, so
         * they are added only once.
         */
        private const val TAG_NORMAL_FRAGMENT = "tagBarcodeReaderSettingNormal"
        private const val TAG_DETAIL_FRAGMENT = "tagBarcodeReaderSettingDetail"
    }

    /**
     * Describes the rows: standardList feeds the normal view and detailList the detail view. Every
     * lookup by key (findItem, resetValues, applyMemory, writeSetting) searches detailList only.
     */
    private val settingInfo = BarcodeReaderSettingInfo()

    // Selected entry of each setting row, keyed by BarcodeReaderItem.key, as an index into its list
    private val selectedIndexes = HashMap<Int, Int>()

    // Reader commands end with CR, as the clear request does. The one that returns the reader's
    // setting memory is not in the tree; this app's own: "MEMORY?".
    private val readMemoryCommand = "MEMORY?\r".toByteArray(Charsets.US_ASCII)

    /**
     * The reply to the request command starts with the same four bytes. With hasLength a two-byte
     * length (low byte first) and that many data bytes follow (ESC GS B 2), else one byte (ESC GS
     * B 1). Before sending, the reader's buffer is cleared.
     */
    private class ReplyAnalyzer(
        private val sendCommand: ByteArray,
        private val requestCommand: ByteArray,
        private val hasLength: Boolean
    ) : Communication.PeripheralAnalyzer {
        // The payload of the last matched reply; it stays empty until analyze finds a complete
        // reply.
        private var data = ByteArray(0)

        override fun createBeforeSendCommand(): ByteArray = BarcodeReaderSettingCommand.INSTANCE.createClearRequest()

        // Every chunk goes straight to analyze; nothing is filtered out first.
        override fun beforeAnalyze(data: ByteArray): Boolean = true

        override fun createSendCommand(): ByteArray = sendCommand

        override fun createRequestDataCommand(): ByteArray = requestCommand

        // Returns (true, the offset just past the payload) when a complete reply is in the data,
        // and (false, -1) when none is.
        override fun analyze(data: ByteArray): Pair<Boolean, Int> {
            val headerSize = requestCommand.size
            // The range leaves at least one byte after the header, so a header sitting at the very
            // end of the data is not tried.
            for (i in 0..data.size - headerSize - 1) {
                if (!data.copyOfRange(i, i + headerSize).contentEquals(requestCommand)) {
                    continue
                }
                // With a four-byte header and hasLength, a header at 0 puts the length in bytes 4
                // and 5 and the data from byte 6 on.
                val start = if (hasLength) i + headerSize + 2 else i + headerSize
                // If the length bytes are not all there, the whole search stops instead of looking
                // for a later header.
                if (data.size < start) {
                    break
                }
                // The length is little-endian and unsigned. Example: the bytes 0x10 0x01 give 16 +
                // 1 * 256 = 272.
                val length = if (hasLength) {
                    (data[i + headerSize].toInt() and 0xFF) + (data[i + headerSize + 1].toInt() and 0xFF) * 256
                } else {
                    1
                }
                // A payload that is not yet complete also ends the search.
                if (data.size < start + length) {
                    break
                }
                this.data = data.copyOfRange(start, start + length)
                // Example: a header at 0 with hasLength and length 16 gives data from 6 to 22, and
                // 22 is returned as the offset used.
                return Pair(true, start + length)
            }
            return Pair(false, -1)
        }

        override fun getData(): ByteArray = data
    }

    override fun getItemList(): List<BarcodeReaderItem> = settingInfo.standardList

    override fun getDetailItemList(): List<BarcodeReaderItem> = settingInfo.detailList

    /**
     * Returns null when the row has no selection or when the stored index lies outside its list,
     * because getOrNull is used.
     */
    override fun getValue(key: Int): BarcodeReaderValue? {
        val index = selectedIndexes[key] ?: return null
        return findItem(key)?.list?.getOrNull(index)
    }

    /**
     * Keys whose row has no list are ignored. The index is not range-checked here, so getValue can
     * later return null for it.
     */
    override fun setValue(key: Int, index: Int) {
        if (findItem(key)?.list != null) {
            selectedIndexes[key] = index
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the edited values across configuration changes.
        retainInstance = true
        // The defaults come first, so every row has a value even when the read fails or the memory
        // does not cover it.
        resetValues()
        readSetting()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bcr_setting, container, false)
        // After recreation the fragment manager restores the child fragments, and this tag check
        // keeps them from being added a second time.
        if (childFragmentManager.findFragmentByTag(TAG_NORMAL_FRAGMENT) == null) {
            val normalFragment = BarcodeReaderSettingListFragment()
            normalFragment.arguments = Bundle().apply { putBoolean(BarcodeReaderSettingValue.detailModeKey, false) }
            val detailFragment = BarcodeReaderSettingListFragment()
            detailFragment.arguments = Bundle().apply { putBoolean(BarcodeReaderSettingValue.detailModeKey, true) }
            childFragmentManager.beginTransaction()
                .add(R.id.bcrSettingContainer, normalFragment, TAG_NORMAL_FRAGMENT)
                .add(R.id.bcrSettingContainer, detailFragment, TAG_DETAIL_FRAGMENT)
                .commit()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        val rootView = view ?: return

        // The current radio selection is read on every resume, so the visible list always matches
        // it.
        val radioGroup = rootView.findViewById<RadioGroup>(R.id.bcrRadioGroup)!!
        changeView(radioGroup.checkedRadioButtonId)
        radioGroup.setOnCheckedChangeListener { _, checkedId -> changeView(checkedId) }

        rootView.findViewById<Button>(R.id.bcrApplyButton)!!.setOnClickListener {
            // Taps flagged by isDoubleTap are dropped, so one press starts only one write.
            if (isDoubleTap) return@setOnClickListener
            writeSetting()
        }
        rootView.findViewById<Button>(R.id.bcrResetButton)!!.setOnClickListener {
            if (isDoubleTap) return@setOnClickListener
            // Reset only changes the local values and redraws the lists; nothing is sent to the
            // reader until Apply.
            resetValues()
            updateLists()
        }
    }

    override fun onDialogResult(dialogId: Int, intent: Intent) {
        // The positive answer comes from the boolean extra, which counts as false when it is
        // absent.
        val isPositive = intent.getBooleanExtra("bundle_label_positive", false)
        when (dialogId) {
            R.string.BarcodeReaderSettingReadErrorTag -> if (isPositive) {
                readSetting()
            } else {
                // Cancelling a failed read hands PrinterCommunicateError to sendAction, while
                // cancelling a failed write does nothing more.
                sendAction("PrinterCommunicateError")
            }
            R.string.BarcodeReaderSettingWriteErrorTag -> if (isPositive) {
                writeSetting()
            }
        }
    }

    /**
     * Returns the first row with the key, or null when no row has it.
     */
    private fun findItem(key: Int): BarcodeReaderItem? = settingInfo.detailList.firstOrNull { it.key == key }

    private fun resetValues() {
        for (item in settingInfo.detailList) {
            if (item.list != null) {
                selectedIndexes[item.key] = item.defaultListIndex
            }
        }
    }

    // Shows the list whose root view carries the tag of the checked mode and hides the other.
    private fun changeView(checkedId: Int) {
        val rootView = view ?: return
        val isDetail = checkedId == R.id.bcrSettingDetailRadioButton
        // Each change is null-safe, so a list whose view is not attached yet is simply skipped.
        rootView.findViewWithTag<View>(BarcodeReaderSettingValue.normalTag)?.visibility = if (isDetail) View.GONE else View.VISIBLE
        rootView.findViewWithTag<View>(BarcodeReaderSettingValue.detailTag)?.visibility = if (isDetail) View.VISIBLE else View.GONE
    }

    private fun updateLists() {
        for (tag in listOf(TAG_NORMAL_FRAGMENT, TAG_DETAIL_FRAGMENT)) {
            (childFragmentManager.findFragmentByTag(tag) as BarcodeReaderSettingListFragment?)?.updateView()
        }
    }

    private fun createPrintSettingInfo(): PrintSettingInfo {
        val printerInfo = PrinterInfo(requireContext())
        // The stored sub printer info is used as the port settings, with a 10000 ms open timeout.
        return PrintSettingInfo(printerInfo.portName, printerInfo.subPrinterInfo, 10000, requireContext())
    }

    // A row takes the entry whose value equals its bits of the memory byte; rows the memory does
    // not reach, or whose bits match no entry, keep their value.
    private fun applyMemory(memory: ByteArray) {
        for (item in settingInfo.detailList) {
            val memoryInformation = item.memoryInformation ?: continue
            val list = item.list ?: continue
            // The row's byte index must lie inside the reply, or the row keeps its current value.
            if (memory.size <= memoryInformation.number) {
                continue
            }
            // Example: with mask 0x0C and a memory byte of 0x2D, bits = 0x2D and 0x0C = 0x0C. The
            // entry whose value is 0x0C is chosen, so entry values keep their bits in place,
            // unshifted.
            val mask = memoryInformation.mask.toInt() and 0xFF
            val bits = memory[memoryInformation.number].toInt() and mask
            // Both sides are masked with 0xFF, so bytes of 0x80 and above compare as unsigned
            // numbers.
            val index = list.indexOfFirst { (it.value.toInt() and 0xFF) == bits }
            if (index >= 0) {
                selectedIndexes[item.key] = index
            }
        }
    }

    private fun readSetting() {
        showProgressDialog()
        val command = BarcodeReaderSettingCommand.INSTANCE
        // hasLength is true because the memory reply carries a two-byte length before its data.
        val analyzer = ReplyAnalyzer(command.createPathThrough(readMemoryCommand), command.createDataRequest(), true)
        // No reader attached: the printer has no memory to give back.
        Communication.peripheralObservable(createPrintSettingInfo(), analyzer).map { check(it.isNotEmpty()) { "No barcode reader" }; it }.subscribe(
            { applyMemory(it) },
            {
                // An error, including the failed empty-memory check, leaves the rows at their
                // current values and offers Retry, which runs readSetting again.
                checkBackground {
                    dismissProgressDialog()
                    showErrorDialog(R.string.BarcodeReaderSettingReadErrorTag)
                }
            },
            {
                // The lists are redrawn only on completion, after applyMemory has stored the
                // indices.
                checkBackground {
                    dismissProgressDialog()
                    updateLists()
                }
            }
        )
    }

    // Sends the code of every setting's selected entry, each ending with CR.
    private fun writeSetting() {
        microsoftLoggerWithTime("Write")
        showProgressDialog()
        // Each selected code is followed by CR. Example: two rows with 3-character and 4-character
        // codes give 3 + 1 + 4 + 1 = 9 bytes.
        var codes = ByteArray(0)
        for (item in settingInfo.detailList) {
            // Rows with no valid selection add nothing.
            val value = getValue(item.key) ?: continue
            codes += (value.code + "\r").toByteArray(Charsets.US_ASCII)
        }
        val command = BarcodeReaderSettingCommand.INSTANCE
        // hasLength is false because the information reply carries a single byte.
        val analyzer = ReplyAnalyzer(command.createPathThrough(codes), command.createGetInformation(), false)
        // The information byte has bit 1 set while a reader is attached (PrinterMonitor).
        Communication.peripheralObservable(createPrintSettingInfo(), analyzer).map { check(it[0].toInt() and 0x02 != 0) { "No barcode reader" }; it }.subscribe(
            { },
            {
                // The dialog id is the write tag, so Retry in onDialogResult sends the current
                // selections again.
                checkBackground {
                    dismissProgressDialog()
                    showErrorDialog(R.string.BarcodeReaderSettingWriteErrorTag)
                }
            },
            {
                checkBackground {
                    dismissProgressDialog()
                    // Unlike the error dialog, the success dialog can be dismissed without
                    // pressing a button.
                    AlertDialogFragment.factory.create(requireContext(), R.string.CommonSuccessDialog).apply {
                        setMessage(this@BarcodeReaderSettingFragment.getString(R.string.Common_Success))
                        setPositiveButtonText(this@BarcodeReaderSettingFragment.getString(R.string.Common_Ok))
                        isCancelable = true
                    }.show(childFragmentManager)
                }
            }
        )
    }

    /**
     * The dialog id chooses the operation that onDialogResult repeats on Retry.
     */
    private fun showErrorDialog(dialogId: Int) {
        AlertDialogFragment.factory.create(requireContext(), dialogId).apply {
            setMessage(this@BarcodeReaderSettingFragment.getString(R.string.Common_CommunicateError))
            setPositiveButtonText(this@BarcodeReaderSettingFragment.getString(R.string.Common_Retry))
            setNegativeButtonText(this@BarcodeReaderSettingFragment.getString(R.string.Common_Cancel))
            // Not cancelable, so the user must choose Retry or Cancel.
            isCancelable = false
        }.show(childFragmentManager)
    }
}
