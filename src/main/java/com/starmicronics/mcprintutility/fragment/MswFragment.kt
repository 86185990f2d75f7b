/*
 * Hosts the screen that reads a printer's MSW settings, lets two child fragments show and edit
 * them, and writes them back or restores factory values. Each read or write builds a
 * PrintSettingInfo from PrinterInfo, shows a progress dialog and hands the work to one shared
 * MswSetting, whose listener refreshes the views or opens a dialog. Each confirmation, retry and
 * top-margin notice comes back through onDialogResult, keyed by the dialog's string-resource id,
 * so that method decides what runs next. The MswValue methods read and edit the mswFactoryValue
 * array of that same MswSetting. Until a read succeeds, the settings area stays hidden behind a
 * mask button.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.model.MswSetting
import com.starmicronics.mcprintutility.model.entities.MswInfo
import com.starmicronics.mcprintutility.model.entities.MswValue

/**
 * Outer fragment that owns the MswSetting state, routes dialog results, and serves MSW values
 * through the MswValue interface.
 */
class MswFragment : BaseFragment(), AlertDialogFragment.DialogResultListener, MswValue {

    companion object {
        /**
         * Tags used to find the child fragments again after the child fragment manager restores
         * them.
         */
        private const val TAG_NAME_FUNCTION_FRAGMENT = "tagFunctionFragment"
        private const val TAG_NAME_BIT_FRAGMENT = "tagBitFragment"
    }

    /**
     * Assigned in onCreateView, either newly built or found by tag, and used by every later view
     * refresh.
     */
    private lateinit var mMswFunctionFragment: MswFunctionFragment
    private lateinit var mMswBitFragment: MswBitFragment
    /**
     * Built in onCreate from the firmware name, before the first read starts; its items feed the
     * function child view.
     */
    private lateinit var mMswInfo: MswInfo
    /**
     * Holds the read state and the value array for the whole life of the fragment, which is kept
     * across configuration changes by retainInstance.
     */
    private val mswSetting = MswSetting()

    //--------------------------------------------------------------------------------
    // override method
    //--------------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the layout is inflated here; the child fragments fill mswContainer.
        val view = inflater!!.inflate(R.layout.fragment_msw, container, false)

        // save fragment instance
        val functionFragment = childFragmentManager.findFragmentByTag(TAG_NAME_FUNCTION_FRAGMENT) as MswFunctionFragment?
        val bitFragment = childFragmentManager.findFragmentByTag(TAG_NAME_BIT_FRAGMENT) as MswBitFragment?
        if (functionFragment == null) {
            // On a first creation both children get this fragment's arguments and are added to the
            // same container, and changeView later decides which root is visible.
            mMswFunctionFragment = MswFunctionFragment()
            mMswFunctionFragment.arguments = arguments
            mMswBitFragment = MswBitFragment()
            mMswBitFragment.arguments = arguments
            val fragmentManager = childFragmentManager
            fragmentManager.beginTransaction()
                    .add(R.id.mswContainer, mMswFunctionFragment, TAG_NAME_FUNCTION_FRAGMENT)
                    .add(R.id.mswContainer, mMswBitFragment, TAG_NAME_BIT_FRAGMENT)
                    .commit()
        } else if (bitFragment != null) {
            // On recreation the restored children are reused instead of adding a second pair.
            mMswFunctionFragment = functionFragment
            mMswBitFragment = bitFragment
        }
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // show MSW setting
        if (mswSetting.isReadSetting) {
            // After a successful read, the settings show and the mask button goes away; the
            // children are refreshed with the current items.
            val mswContainer = requireView().findViewById<LinearLayout>(ResourceIds.Id.mswContainer)
            mswContainer.visibility = View.VISIBLE
            val maskButton = requireView().findViewById<Button>(ResourceIds.Id.maskButton)
            maskButton.visibility = View.GONE
            this.mMswFunctionFragment.updateView(mMswInfo.items)
            this.mMswBitFragment.updateView()
        } else {
            val mswContainer = requireView().findViewById<LinearLayout>(ResourceIds.Id.mswContainer)
            // Before a read, INVISIBLE keeps the container's layout space while the mask button
            // covers it.
            mswContainer.visibility = View.INVISIBLE
            val maskButton = requireView().findViewById<Button>(ResourceIds.Id.maskButton)
            maskButton.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Keeping the instance means mswSetting and its read state survive rotation without
        // reading the printer again.
        retainInstance = true
        val context = requireContext()
        val printerInfo = PrinterInfo(context)
        val firmwareName = printerInfo.firmwareName
        mMswInfo = MswInfo(firmwareName)
        // The first read starts as soon as the fragment is created, so this can run before any
        // view exists.
        readMswSetting()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Items are not inflated here; this only makes the reload item visible among the items
        // already in the menu.
        for (i in 0 until menu!!.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.reloadIcon) item.isVisible = true
        }
    }

    override fun onResume() {
        super.onResume()

        // view is not created yet
        if (view == null) return

        val radioGroup: RadioGroup = requireView().findViewById(ResourceIds.Id.mswRadioGroup)
        // Re-applies the visibility for the current radio choice, because read state may have
        // changed while paused.
        changeView(radioGroup.checkedRadioButtonId, mswSetting.isReadSetting)

        // Listeners are set again on every resume. Switching tabs also refreshes both children so
        // the newly shown one reflects the current values.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            changeView(checkedId, mswSetting.isReadSetting)
            mMswFunctionFragment.updateView(mMswInfo.items)
            mMswBitFragment.updateView()
        }

        val applyButton = requireView().findViewById<Button>(R.id.mswApplyButton)
        applyButton.setOnClickListener {
            // isDoubleTap stops a quick second tap from opening a second dialog.
            if (isDoubleTap) return@setOnClickListener
            AlertDialogFragment.factory.create(requireActivity(), R.string.MSWDialogApplyTag).apply {
                setTitle(this@MswFragment.getString(R.string.MSW_AskApply))
                // Compares against the current values, not factory values. When no item needs a
                // hardware reset the string is empty, so no message is set.
                val message = createHardwareResetMessage(false)
                if (1 < message.length) setMessage(message)
                setPositiveButtonText(this@MswFragment.getString(R.string.Common_Yes))
                setNegativeButtonText(this@MswFragment.getString(R.string.Common_No))
                isCancelable = true
            }.show(childFragmentManager)
        }
        val factoryResetButton = requireView().findViewById<Button>(R.id.mswFactoryResetButton)
        // Same flow as apply, but the message compares against factory values and the result comes
        // back under the factory-reset tag.
        factoryResetButton.setOnClickListener {
            if (isDoubleTap) return@setOnClickListener
            AlertDialogFragment.factory.create(requireActivity(), R.string.MSWDialogFactoryResetTag).apply {
                setTitle(this@MswFragment.getString(R.string.MSW_AskInitialize))
                val message = createHardwareResetMessage(true)
                if (1 < message.length) setMessage(message)
                setPositiveButtonText(this@MswFragment.getString(R.string.Common_Yes))
                setNegativeButtonText(this@MswFragment.getString(R.string.Common_No))
                isCancelable = true
            }.show(childFragmentManager)
        }
    }

    override fun onPause() {
        super.onPause()
        // The progress dialog is closed when leaving, and a listener callback may show it again
        // later.
        dismissProgressDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.reloadIcon) {
            // Reload runs the same read as onCreate; super still gets the item.
            readMswSetting()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns only the bits of one MSW word that are selected by mask; an out-of-range index reads
     * as 0.
     */
    override fun getMswValue(msw: Int, mask: Int): Int {
        return getMswValue(msw) and mask
    }

    /**
     * Clears the masked bits of one word, then adds value, so value is expected to hold only bits
     * inside mask. Example: word 0x0F, mask 0x03, value 0x02 gives 0x0F and 0xFC = 0x0C, then 0x0C
     * + 0x02 = 0x0E. An index past the end of the array is ignored.
     */
    override fun setMswValue(msw: Int, mask: Int, value: Int) {
        val array = this.mswSetting.mswFactoryValue
        if (array.size > msw) {
            array[msw] = array[msw] and mask.inv()
            array[msw] = array[msw] + value
        }
    }

    /**
     * Full word at index msw, or 0 when msw is not below the array size.
     */
    fun getMswValue(msw: Int): Int {
        val array = this.mswSetting.mswFactoryValue
        return if (array.size > msw) {
            array[msw]
        } else {
            0
        }
    }

    //--------------------------------------------------------------------------------
    // AlertDialogFragment.DialogResultListener
    //--------------------------------------------------------------------------------

    override fun onDialogResult(dialogId: Int, intent: Intent) {
        // Any dialog button that is not positive leaves this extra out, and that counts as a no.
        val isPositiveResult = intent.hasExtra("bundle_label_positive")
        when (dialogId) {
            R.string.MSWDialogApplyTag -> if (isPositiveResult) {

                val context = requireContext()
                val printerInfo = PrinterInfo(context)
                val firmwareName = printerInfo.firmwareName

                // The false argument matches the apply path's message, which compares against
                // current values rather than factory values.
                if (mswSetting.isNeedTopMarginNotice(firmwareName, false)) {
                    showTopMarginNotice(R.string.MSWDialogApplyTopMarginNoticeTag)
                } else {
                    writeMswSetting()
                }
            }
            // A retry after a failed write, or a Yes on the top-margin notice, writes at once, so
            // the notice is not shown again.
            R.string.MSWDialogApplyResultFailureTag, R.string.MSWDialogApplyTopMarginNoticeTag -> {
                if (isPositiveResult) writeMswSetting()
            }

            // A failed read can be retried; cancelling reports the error out through sendAction
            // instead of leaving the mask in place.
            R.string.MSWDialogReadSettingFailureTag -> if (isPositiveResult) {
                readMswSetting()
            } else {
                sendAction("PrinterCommunicateError")
            }

            // As for apply, a first request waits for the top-margin notice when one applies.
            R.string.MSWDialogFactoryResetTag -> if (isPositiveResult) {
                if (mswSetting.isNeedTopMarginNotice(PrinterInfo(requireContext()).firmwareName, true)) {
                    showTopMarginNotice(R.string.MSWDialogFactoryResetTopMarginNoticeTag)
                } else {
                    writeFactoryResetMswSetting()
                }
            }
            // A retry after failure and a confirmed notice run the same factory-reset write.
            R.string.MSWDialogFactoryResetFailureTag, R.string.MSWDialogFactoryResetTopMarginNoticeTag -> if (isPositiveResult) {
                writeFactoryResetMswSetting()
            }
            else -> {
            }
        }
    }

    //--------------------------------------------------------------------------------
    // private method
    //--------------------------------------------------------------------------------

    /** Asks about the mC-Print3 top margin; a positive answer comes back under dialogId. **/
    private fun showTopMarginNotice(dialogId: Int) {
        AlertDialogFragment.factory.create(requireContext(), dialogId).apply {
            setTitle(this@MswFragment.getString(R.string.MSW_AskTopMarginNoticeTitle))
            setMessage(this@MswFragment.getString(R.string.MSW_AskTopMarginNoticeMessage))
            setPositiveButtonText(this@MswFragment.getString(R.string.Common_Yes))
            setNegativeButtonText(this@MswFragment.getString(R.string.Common_No))
        }.show(childFragmentManager)
    }

    /**
     * Builds the prompt text for apply or factory reset. Example: two items with titles A and B
     * give the header string followed by "\n - A\n - B". No items gives an empty string.
     */
    private fun createHardwareResetMessage(isCompareToFactoryValue: Boolean): String {
        val context = requireContext()
        val printerInfo = PrinterInfo(context)
        val firmwareName = printerInfo.firmwareName
        var message = ""

        val items = mswSetting.getNeedHardwareResetItemList(firmwareName, isCompareToFactoryValue)
        if (!items.isEmpty()) {
            message = getString(R.string.MSW_AskRequiresHardwareResetMessage)
            for (item in items) {
                message += "\n - " + getString(item.titleId)
            }
        }
        return message
    }

    /**
     * Both buttons are enabled on every call. With settings read, the radio choice picks which
     * child root is shown; the function button shows the function root and any other id shows the
     * bit root.
     */
    private fun changeView(checkedId: Int, isReadSetting: Boolean) {
        // view is not created yet
        if (view == null) return

        val initializeLayout = requireView().findViewById<Button>(ResourceIds.Id.mswFactoryResetButton)
        initializeLayout.isEnabled = true
        val applyLayout = requireView().findViewById<Button>(ResourceIds.Id.mswApplyButton)
        applyLayout.isEnabled = true

        if (isReadSetting) {
            val mswContainer = requireView().findViewById<LinearLayout>(ResourceIds.Id.mswContainer)
            mswContainer.visibility = View.VISIBLE
            val maskButton = requireView().findViewById<Button>(ResourceIds.Id.maskButton)
            maskButton.visibility = View.GONE
            if (checkedId == R.id.mswFunctionRadioButton) {

                val layoutBit = requireView().findViewById<LinearLayout>(ResourceIds.Id.RootContainerMSWBit)
                layoutBit.visibility = View.GONE

                val layoutFunction = requireView().findViewById<LinearLayout>(ResourceIds.Id.RootContainerMSWFunction)
                layoutFunction.visibility = View.VISIBLE
            } else {
                val layoutBit = requireView().findViewById<LinearLayout>(ResourceIds.Id.RootContainerMSWBit)
                layoutBit.visibility = View.VISIBLE

                val layoutFunction = requireView().findViewById<LinearLayout>(ResourceIds.Id.RootContainerMSWFunction)
                layoutFunction.visibility = View.GONE
            }
        } else {

            // Without a read, neither root matters, because the whole container is hidden behind
            // the mask button.
            val mswContainer = requireView().findViewById<LinearLayout>(ResourceIds.Id.mswContainer)
            mswContainer.visibility = View.INVISIBLE
            val maskButton = requireView().findViewById<Button>(ResourceIds.Id.maskButton)
            maskButton.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the printer into mswSetting, with a progress dialog up until a listener callback runs.
     */
    private fun readMswSetting() {
        val context = requireContext()
        val printerInfo = PrinterInfo(context)
        val portName = printerInfo.portName
        val subPrinterInfo = printerInfo.subPrinterInfo
        val settingInfo = PrintSettingInfo(portName, subPrinterInfo, 10000, context)
        showProgressDialog()
        mswSetting.readSetting(settingInfo, object : MswSetting.Listener {
            override fun onComplete() {
                // The listener callbacks run their UI work through checkBackground.
                checkBackground {
                    dismissProgressDialog()
                    // Both children and the visibility are refreshed here, because a successful
                    // read is what makes isReadSetting true.
                    mMswFunctionFragment.updateView(mMswInfo.items)
                    mMswBitFragment.updateView()
                    val mswRadioGroup = requireView().findViewById<RadioGroup>(ResourceIds.Id.mswRadioGroup)
                    changeView(mswRadioGroup.checkedRadioButtonId, mswSetting.isReadSetting)
                }
            }

            override fun onError() {
                checkBackground {
                    dismissProgressDialog()

                    // Not cancelable, so the user has to choose Retry, which reads again, or
                    // Cancel, which sends the error action.
                    AlertDialogFragment.factory.create(requireContext(), R.string.MSWDialogReadSettingFailureTag).apply {
                        setMessage(this@MswFragment.getString(R.string.Common_CommunicateError))
                        setPositiveButtonText(this@MswFragment.getString(R.string.Common_Retry))
                        setNegativeButtonText(this@MswFragment.getString(R.string.Common_Cancel))
                        isCancelable = false
                    }.show(childFragmentManager)
                }
            }
        })
    }

    /**
     * Writes the edited values to the printer; callers reach this only after a confirmation or a
     * top-margin notice.
     */
    private fun writeMswSetting() {
        microsoftLoggerWithTime("Write")
        val context = requireContext()
        val printerInfo = PrinterInfo(context)
        val portName = printerInfo.portName
        val subPrinterInfo = printerInfo.subPrinterInfo
        val settingInfo = PrintSettingInfo(portName, subPrinterInfo, 10000, context)
        showProgressDialog()
        mswSetting.writeSetting(settingInfo, object : MswSetting.Listener {
            override fun onComplete() {
                checkBackground {
                    dismissProgressDialog()
                    // Success is only reported. The values are not read back, so the screen keeps
                    // the values the user edited.
                    AlertDialogFragment.factory.create(requireContext(), R.string.CommonSuccessDialog).apply {
                        setMessage(this@MswFragment.getString(R.string.Common_Success))
                        setPositiveButtonText(this@MswFragment.getString(R.string.Common_Ok))
                        isCancelable = true
                    }.show(childFragmentManager)
                }
            }

            override fun onError() {
                checkBackground {
                    dismissProgressDialog()
                    // Retry comes back under this tag, and onDialogResult then writes again
                    // without another notice.
                    AlertDialogFragment.factory.create(requireContext(), R.string.MSWDialogApplyResultFailureTag).apply {
                        setMessage(this@MswFragment.getString(R.string.Common_CommunicateError))
                        setPositiveButtonText(this@MswFragment.getString(R.string.Common_Retry))
                        setNegativeButtonText(this@MswFragment.getString(R.string.Common_Cancel))
                        isCancelable = false
                    }.show(childFragmentManager)
                }
            }
        })
    }

    /**
     * Restores the printer's factory MSW values, then reads them back so the screen matches the
     * printer.
     */
    private fun writeFactoryResetMswSetting() {
        microsoftLoggerWithTime("Initialize")
        val context = requireContext()
        val printerInfo = PrinterInfo(context)
        val portName = printerInfo.portName
        val subPrinterInfo = printerInfo.subPrinterInfo
        val settingInfo = PrintSettingInfo(portName, subPrinterInfo, 10000, context)
        showProgressDialog()
        mswSetting.writeFactorySetting(settingInfo, object : MswSetting.Listener {
            override fun onComplete() {
                checkBackground {
                    // Unlike the other success paths, the progress dialog is not dismissed here.
                    // The read below shows it again and dismisses it when that read finishes.
                    AlertDialogFragment.factory.create(requireContext(), R.string.CommonSuccessDialog).apply {
                        setMessage(this@MswFragment.getString(R.string.Common_Success))
                        setPositiveButtonText(this@MswFragment.getString(R.string.Common_Ok))
                        isCancelable = true
                    }.show(childFragmentManager)

                    // The read that follows refreshes both children with the restored values.
                    readMswSetting()
                }
            }

            override fun onError() {
                checkBackground {
                    dismissProgressDialog()

                    // Retry comes back under the factory-reset failure tag and runs this method
                    // again directly.
                    AlertDialogFragment.factory.create(requireContext(), R.string.MSWDialogFactoryResetFailureTag).apply {
                        setMessage(this@MswFragment.getString(R.string.Common_CommunicateError))
                        setPositiveButtonText(this@MswFragment.getString(R.string.Common_Retry))
                        setNegativeButtonText(this@MswFragment.getString(R.string.Common_Cancel))
                        isCancelable = false
                    }.show(childFragmentManager)
                }
            }
        })
    }
}
