/*
 * Shows and edits a printer's USB serial number setting. It reads the current value into a switch
 * and a text field, lets the user type a new number, and either writes it back or resets it. Reads
 * and writes go through a UsbSerialNumberSetting model with a PrintSettingInfo that names the
 * port, and before each write a multiple-USB check resolves the port and rebuilds that info.
 * Confirmation and error dialogs are tagged with string resource ids, and onDialogResult routes
 * their buttons back into the port check or a reread. After a successful write on a USB port the
 * user picks the printer again, and returning from that screen triggers a reread.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.starmicronics.mcprintutility.BaseActivity
import com.starmicronics.mcprintutility.PrinterSelectActivity
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.communication.ResetPortCheck
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment
import com.starmicronics.mcprintutility.model.UsbSerialNumberSetting
import kotlinx.android.synthetic.main.fragment_usb_serial_number_setting.*

class UsbSerialNumberSettingFragment : BaseFragment(),AlertDialogFragment.DialogResultListener{
    // Kept so that each new caution toast cancels the previous one instead of queueing behind it.
    private var toast: Toast? = null
    // Holds the values last read from the printer or about to be written to it; readSetting fills
    // it, and writeSetting copies the screen into it first.
    private val usbSetting = UsbSerialNumberSetting()
    // Set in onCreate from the stored port, then replaced by each multiple-USB check with the port
    // that check returns; every read and write uses the current value.
    private lateinit var info: PrintSettingInfo

    companion object {
        /**
         * Request code for the printer selection screen; onActivityResult rereads the setting when
         * that screen returns.
         */
        private const val REQUEST_USB_SELECT = 256
    }

    // Upper-cases typed text and rejects an edit if the whole resulting text is too long or the
    // inserted characters are invalid.
    private inner class DeviceNameInputFilter : InputFilter {
        /**
         * Builds the text as it would read after the edit, to judge its length. For example, dest
         * "ABC" with dstart = dend = 3 and source "d" gives "ABCD". Returning "" drops the insert,
         * and returning sourceStr puts in the upper-cased text.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
            val sourceStr = source.toString().toUpperCase()
            val destStr = dest.toString()
            val destStartStr = destStr.substring(0, dstart)
            val destAppendStr = sourceStr.substring(start, end)
            val destEndStr = destStr.substring(dend, destStr.length)
            val newDestStr: String = destStartStr + destAppendStr + destEndStr

            // Length is judged on the whole result, so a paste that would overflow is refused
            // entirely rather than cut short.
            if (!UsbSerialNumberSetting.isValidLength(newDestStr)) {
                toast?.cancel()
                toast = Toast.makeText(context, R.string.UsbSerialNumberTooLongCautionToast, Toast.LENGTH_SHORT)
                toast?.show()

                return ""
            }

            // Characters are judged on the inserted text alone. For a deletion the source is
            // empty, so returning "" still lets the deletion happen, and no toast is shown.
            if (!UsbSerialNumberSetting.isValidCharacters(sourceStr)) {
                if (source.isNotEmpty()) {
                    toast?.cancel()
                    toast = Toast.makeText(context, R.string.UsbSerialNumberInvalidCharCautionToast, Toast.LENGTH_SHORT)
                    toast?.show()
                }

                return ""
            }

            return sourceStr
        }
    }

    // Resolves the port through the multiple-USB check before writing. On success it rebuilds info
    // with the returned port name and the same 10000 value that onCreate uses, so writeSetting
    // targets that port.
    private fun checkInterfaceTypeWriteSetting() {
        val printerInfo = PrinterInfo(context)
        ResetPortCheck.checkMultipleUsbPort(printerInfo.getPortName(), false,context, object : ResetPortCheck.UsbCheckListener{
            override fun onResult(isSuccess: Boolean, portName: String) {
                checkBackground {
                    if(isSuccess) {
                        info = PrintSettingInfo(
                            portName,
                            printerInfo.getSubPrinterInfo(),
                            10000,
                            context)
                        writeSetting()
                    }else {
                        // This tag makes onDialogResult rerun this check on Retry; Cancel does
                        // nothing further.
                        val dlg = AlertDialogFragment.factory.create(
                            context, R.string.UsbSerialNumberDialogWriteErrorMultipleUsbTag)
                        dlg.setMessage(getString(R.string.Common_MultipleUsbDetectedMessage) )
                        dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                        dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                        dlg.setCancelable(false)
                        dlg.show(childFragmentManager)
                    }
                }
            }
        }
        )
    }

    // Same flow as checkInterfaceTypeWriteSetting, but it ends in writeInitialize and uses the
    // initialize tags, so Retry comes back here.
    private fun checkInterfaceTypeWriteInitialize() {
        val printerInfo = PrinterInfo(context)
        ResetPortCheck.checkMultipleUsbPort(printerInfo.getPortName(), false,context, object : ResetPortCheck.UsbCheckListener{
                override fun onResult(isSuccess: Boolean, portName: String) {
                    checkBackground {
                        if(isSuccess) {
                            info = PrintSettingInfo(
                                portName,
                                printerInfo.getSubPrinterInfo(),
                                10000,
                                context)
                            writeInitialize()
                        }else {
                            val dlg = AlertDialogFragment.factory.create(
                                context, R.string.UsbSerialNumberDialogWriteErrorInitializeMultipleUsbTag)
                            dlg.setMessage(getString(R.string.Common_MultipleUsbDetectedMessage) )
                            dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                            dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                            dlg.setCancelable(false)
                            dlg.show(childFragmentManager)
                        }
                    }
                }
            }
        )
    }


    // Reads the current setting from the port in info and fills the switch and the text field. It
    // is also the refresh step after writes, after the printer picker and for the reload item.
    private fun readSetting() {

        showProgressDialog()


        // Callbacks reach the views through checkBackground, which holds them while paused.
        usbSetting.readSetting(info, object : UsbSerialNumberSetting.OperationCallback {
                override fun onSuccess() {
                    checkBackground {
                        dismissProgressDialog()
                        // The read value goes into both the text and the hint, so clearing the
                        // field still shows the current number.
                        serialNumberEnableSwitch?.isChecked = usbSetting.isSerialNumberEnabled()
                        newSerialNumber?.setText(usbSetting.getNewSerialNumber())
                        newSerialNumber?.hint = usbSetting.getNewSerialNumber()

                        maskButton.visibility = View.GONE
                    }
                }
                override fun onFailure() {
                    checkBackground {
                        dismissProgressDialog()

                        // Retry rereads through onDialogResult, while Cancel sends
                        // "PrinterCommunicateError" through sendAction.
                        val dlg = AlertDialogFragment.factory.create(
                            context,
                            R.string.UsbSerialNumberDialogReadFailureTag
                        )
                        dlg.setMessage(getString(R.string.Common_CommunicateError))
                        dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                        dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                        dlg.setCancelable(false)
                        dlg.show(childFragmentManager)
                    }
                }
            }
        )
    }

    // Expects info to have been set by checkInterfaceTypeWriteSetting. The field and the switch
    // are copied into usbSetting before the write, so the written values are what the screen shows
    // at that moment.
    private fun writeSetting() {
        microsoftLoggerWithTime("writeSetting")
        usbSetting.setNewSerialNumber(newSerialNumber.text.toString())
        usbSetting.setSerialNumberEnabled(serialNumberEnableSwitch.isChecked)

        showProgressDialog()
        usbSetting.writeSetting(info, object : UsbSerialNumberSetting.OperationCallback {
                override fun onSuccess() {
                    // The progress dialog is not dismissed on success. readSetting's callbacks
                    // dismiss it, and readSetting runs right here for other ports or after the
                    // printer picker returns for USB ports.
                    checkBackground {
                        val portName = info.portName
                        // A port name that begins with "USB:", in any letter case, opens the
                        // printer picker in USB mode, and the toast asks the user to select the
                        // device anew; any other port shows the success dialog instead.
                        if (portName != null && portName.startsWith("USB:", true)) {
                            val args = Bundle()
                            args.putBoolean(PrinterSearchFragment.BundleKey.USB.key, true)
                            args.putInt(
                                BaseActivity.BaseBundle.TitleId.key,
                                R.string.MenuOperationCheck_SelectPrinter
                            )

                            startActivityForResult(
                                Intent(activity.applicationContext, PrinterSelectActivity::class.java).apply {
                                    putExtras(args)
                                 },
                                REQUEST_USB_SELECT
                            )
                            Toast.makeText(context, getString(R.string.UsbSerialSelectNewUsbDevice), Toast.LENGTH_LONG).show()
                        } else {
                            AlertDialogFragment.factory.create(
                                context,
                                    R.string.CommonSuccessDialog
                                )
                                .apply {
                                    setMessage(this@UsbSerialNumberSettingFragment.getString(R.string.Common_Success))
                                    setPositiveButtonText(this@UsbSerialNumberSettingFragment.getString(R.string.Common_Ok))
                                    setCancelable(true)
                                }.show(childFragmentManager)

                            // Rereads so that the screen shows what the printer now holds.
                            readSetting()
                        }
                    }
                }
                override fun onFailure() {
                    checkBackground {
                        dismissProgressDialog()
                        val dlg = AlertDialogFragment.factory.create(
                            context,
                            R.string.UsbSerialNumberDialogWriteErrorTag
                        )
                        dlg.setMessage(getString(R.string.Common_CommunicateError))
                        dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                        dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                        dlg.setCancelable(false)
                        dlg.show(childFragmentManager)
                    }
                }
            }
        )
    }

    // Resets the serial number setting on the port in info; nothing from the screen is copied into
    // usbSetting first. Success and failure are handled as in writeSetting, and on failure Retry
    // returns to checkInterfaceTypeWriteInitialize.
    private fun writeInitialize() {
        microsoftLoggerWithTime("writeInitialize")
        showProgressDialog()
        usbSetting.writeInitialize(info, object : UsbSerialNumberSetting.OperationCallback {
                override fun onSuccess() {
                    checkBackground{
                        val portName = info.portName
                        if (portName != null && portName.startsWith("USB:", true)) {
                            val args = Bundle()
                            args.putBoolean(PrinterSearchFragment.BundleKey.USB.key, true)
                            args.putInt(
                                BaseActivity.BaseBundle.TitleId.key,
                                R.string.MenuOperationCheck_SelectPrinter
                            )
                            startActivityForResult(
                                Intent(activity.applicationContext, PrinterSelectActivity::class.java).apply {
                                    putExtras(args)
                                },
                                REQUEST_USB_SELECT
                            )
                            Toast.makeText(context, getString(R.string.UsbSerialSelectNewUsbDevice), Toast.LENGTH_LONG).show()
                        } else {
                            // Here the reread starts before the success dialog is shown, the
                            // reverse of the order in writeSetting.
                            readSetting()
                            AlertDialogFragment.factory.create(
                                context,
                                    R.string.CommonSuccessDialog
                                )
                                .apply {
                                    setMessage(this@UsbSerialNumberSettingFragment.getString(R.string.Common_Success))
                                    setPositiveButtonText(this@UsbSerialNumberSettingFragment.getString(R.string.Common_Ok))
                                    setCancelable(true)
                                }.show(childFragmentManager)
                        }
                    }
                }
                override fun onFailure() {
                    checkBackground {
                        dismissProgressDialog()
                        val dlg = AlertDialogFragment.factory.create(
                            context,
                            R.string.UsbSerialNumberDialogWriteErrorInitializeTag
                        )
                        dlg.setMessage(getString(R.string.Common_CommunicateError))
                        dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                        dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                        dlg.setCancelable(false)
                        dlg.show(childFragmentManager)
                    }
                }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_usb_serial_number_setting, container, false)
    }

    // Rereads whenever the picker returns, whatever resultCode says, including a cancel.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_USB_SELECT == requestCode) {
            readSetting()
        }
    }

    override fun onDialogResult(dialogId: Int, intent: Intent) {
        // A positive button is recognised only by the presence of this extra; any other close
        // counts as negative.
        val isPositiveButtonClick: Boolean = intent.hasExtra("bundle_label_positive")

        when(dialogId) {

            // Confirming, retrying after a multiple-USB error and retrying after a write error all
            // go through the port check again, so a retry also resolves the port again.
            R.string.UsbSerialNumberDialogApplyTag,
            R.string.UsbSerialNumberDialogWriteErrorMultipleUsbTag,
            R.string.UsbSerialNumberDialogWriteErrorTag -> {
                if (isPositiveButtonClick) {
                    checkInterfaceTypeWriteSetting()
                }
            }

            R.string.UsbSerialNumberDialogInitializeApplyTag,
            R.string.UsbSerialNumberDialogWriteErrorInitializeMultipleUsbTag,
            R.string.UsbSerialNumberDialogWriteErrorInitializeTag -> {
                if (isPositiveButtonClick) {
                    checkInterfaceTypeWriteInitialize()
                }
            }
            R.string.UsbSerialNumberDialogReadFailureTag -> {
                if (isPositiveButtonClick) {
                    readSetting()
                } else {
                    sendAction("PrinterCommunicateError")
                }
            }
        }
    }

    // info is built from the stored port here so that the first read can run before the view
    // exists; later writes replace it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val printerInfo = PrinterInfo(context)
        info = PrintSettingInfo(printerInfo.getPortName(),
            printerInfo.getSubPrinterInfo(),
            10000,
            context)

        readSetting()
    }

    // Inflates nothing; it only makes a reloadIcon visible among the items already in the menu.
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu!!.let {
            for (i in 0 until it.size()) {
                val item = it.getItem(i)
                when (item.itemId) {
                    R.id.reloadIcon -> {
                        item.isVisible = true
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inputTypeText = view?.findViewById<TextView>(R.id.serialNumberInputTypeText)

        // On API 24 and later, flag 0 is the legacy HTML mode; older versions use the one-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inputTypeText?.text = Html.fromHtml(getString(R.string.UsbSerialNumberInputType), 0)
        } else {
            inputTypeText?.text = Html.fromHtml(getString(R.string.UsbSerialNumberInputType))
        }

        // Hide the mask button when a new serial number is already set
        if (usbSetting.getNewSerialNumber().isNotEmpty()) {
            maskButton.visibility = View.GONE
        }
        serialNumberApplyButton.setOnClickListener {

            // A click that isDoubleTap reports is ignored, so the confirmation dialog is not
            // opened twice.
            if (isDoubleTap()) {
                return@setOnClickListener
            }

            // Yes on this dialog leads through onDialogResult to checkInterfaceTypeWriteSetting,
            // and No does nothing.
            AlertDialogFragment.factory.create(context, R.string.UsbSerialNumberDialogApplyTag)
                .apply {
                    setMessage(this@UsbSerialNumberSettingFragment.getString(R.string.InterfaceSetting_AskApplyMessage))
                    setPositiveButtonText(this@UsbSerialNumberSettingFragment.getString(R.string.Common_Yes))
                    setNegativeButtonText(this@UsbSerialNumberSettingFragment.getString(R.string.Common_No))
                }.show(childFragmentManager)
        }
        serialNumberInitializeButton?.setOnClickListener {

            if (isDoubleTap()) {
                return@setOnClickListener
            }

            // Yes on this dialog leads through onDialogResult to
            // checkInterfaceTypeWriteInitialize, and No does nothing.
            AlertDialogFragment.factory.create(context, R.string.UsbSerialNumberDialogInitializeApplyTag)
                .apply {
                    setMessage(this@UsbSerialNumberSettingFragment.getString(R.string.InterfaceSetting_AskInitializeMessage))
                    setPositiveButtonText(this@UsbSerialNumberSettingFragment.getString(R.string.Common_Yes))
                    setNegativeButtonText(this@UsbSerialNumberSettingFragment.getString(R.string.Common_No))
                }.show(childFragmentManager)
        }
        // Replaces any filters set in the layout with the serial number filter alone.
        newSerialNumber?.filters = arrayOf(DeviceNameInputFilter())
        // The visible-password variation shows the text plainly while keeping the keyboard from
        // suggesting or autocorrecting.
        newSerialNumber?.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        newSerialNumber?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) { return }
                // Only an empty field or exactly 8 or 16 characters enables Apply. For example, 9
                // characters disable it and turn the title red until one character is removed or
                // seven are added.
                when(s.length) {
                    0, 8, 16 -> {
                        serialNumberApplyButton.isEnabled = true
                        newSerialNumberTitle.setTextColor(ContextCompat.getColor(context, android.R.color.black))
                    }
                    else -> {
                        serialNumberApplyButton.isEnabled = false
                        newSerialNumberTitle.setTextColor(ContextCompat.getColor(context, R.color.Red))
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}})
    }

    // Reload rereads the setting, and the item is still passed on to the superclass.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.reloadIcon -> {
                readSetting()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
