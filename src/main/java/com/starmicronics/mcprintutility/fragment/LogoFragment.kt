/*
 * Shows the logos stored in a printer's memory as a list with capacity figures, and lets the user
 * print one or all of them, delete one or all of them, or add a new one from an image file.
 * onCreate builds the adapter and LogoManager and starts reloadLogoManager, whose success callback
 * refills the list through updateLogoList and opens LogoStoreActivity if a store was put off. Each
 * user action opens an AlertDialogFragment whose id comes back through onDialogResult, which
 * dispatches to the print, delete or clear methods. Their error dialogs reuse the same branches,
 * so Retry goes down the same path again. mSelectedLogoKeyCode carries the clicked row to the
 * dialog result, and mLogoUri with mRequiredLogoStoreFragment carries a picked image across a
 * running read.
 */
package com.starmicronics.mcprintutility.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.starmicronics.mcprintutility.BaseActivity
import com.starmicronics.mcprintutility.ImageFileSelectActivity
import com.starmicronics.mcprintutility.LogoStoreActivity
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds
import com.starmicronics.mcprintutility.command.LogoPrint
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.model.LogoManager
import com.starmicronics.mcprintutility.model.entities.LogoKeyCode

import java.io.UnsupportedEncodingException
import java.text.NumberFormat

/**
 * Dialogs are shown on childFragmentManager and report back through onDialogResult, keyed by the
 * string resource id that was passed as the dialog id when the dialog was created.
 */
class LogoFragment : BaseFragment(), AlertDialogFragment.DialogResultListener {

    /**
     * onActivityResult tells the two launched activities apart by these codes, so each code must
     * stay distinct.
     */
    companion object {
        // request codes for startActivityForResult
        private const val REQUEST_CODE_IMAGE_FILE_SELECT_ACTIVITY = 100
        private const val REQUEST_CODE_LOGO_STORE_ACTIVITY = 101
    }

    // UI
    private lateinit var mAdapter: ArrayAdapter<ItemList>

    // Business logic
    private lateinit var mLogoManager: LogoManager
    private var mIsStoredLogoChanged: Boolean = false
    /**
     * Set in the list click handler and read in onDialogResult. It is not cleared after an action,
     * so Retry on a print or delete error dialog acts on the same logo again.
     */
    private var mSelectedLogoKeyCode: LogoKeyCode? = null
    /**
     * Set when an image is picked while LogoManager is communicating. The success path of
     * reloadLogoManager consumes it and opens the store screen then, so that screen never opens in
     * the middle of a read.
     */
    private var mRequiredLogoStoreFragment: Boolean = false
    /**
     * Image Uri returned by ImageFileSelectActivity and handed on to LogoStoreActivity under
     * FILE_URI. It is null if the result carried no such extra.
     */
    private var mLogoUri: Uri? = null

    /**
     * A negative usedSpace is treated as "not read yet", and then all three fields show the
     * unknown placeholder. Otherwise the numbers are formatted with the default locale's grouping,
     * so 12345 becomes "12,345" in an English locale. The test reads mLogoManager while the values
     * come from the parameter; every shown call passes mLogoManager.
     */
    private fun updateCapacitiesText(logoManager: LogoManager) {
        if (mLogoManager.usedSpace >= 0) {
            val formatter = NumberFormat.getNumberInstance()
            requireView().findViewById<TextView>(ResourceIds.Id.totalCapacityValue).text =
                formatter.format(logoManager.usedSpace.toLong())
            requireView().findViewById<TextView>(ResourceIds.Id.freeCapacityValue).text =
                formatter.format(logoManager.freeSpace.toLong())
            requireView().findViewById<TextView>(ResourceIds.Id.storedCapacityValue).text =
                formatter.format(logoManager.capacity.toLong())
        } else {
            requireView().findViewById<TextView>(ResourceIds.Id.totalCapacityValue).text =
                getString(R.string.LogoUnknownCapacityValue)
            requireView().findViewById<TextView>(ResourceIds.Id.freeCapacityValue).text =
                getString(R.string.LogoUnknownCapacityValue)
            requireView().findViewById<TextView>(ResourceIds.Id.storedCapacityValue).text =
                getString(R.string.LogoUnknownCapacityValue)
        }
    }

    // region Listener callbacks(printer)

    private fun printSelectedLogo(keyCode: LogoKeyCode) {
        // Prints one stored logo using setting info built fresh for this call. The progress dialog
        // shown here is dismissed in both callbacks. On error, a dialog tagged
        // LogoDialogPrintErrorTag opens, and its Retry lands in the same onDialogResult branch as
        // the Print button.
        microsoftLoggerWithTime("printLogo")
        showProgressDialog()

        LogoPrint.printLogo(
            getPrintSettingInfo(),
            keyCode,
            object : LogoPrint.Listener {

                override fun onComplete() {
                    checkBackground {
                        dismissProgressDialog()
                        Toast.makeText(
                            context,
                            getString(R.string.Common_Success),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onError() {
                    checkBackground {
                        dismissProgressDialog()

                        // show error dialog
                        AlertDialogFragment.factory.create(
                            requireContext(),
                            R.string.LogoDialogPrintErrorTag
                        )
                            .apply {
                                setMessage(this@LogoFragment.getString(R.string.Common_CommunicateError))
                                setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Retry))
                                setNegativeButtonText(this@LogoFragment.getString(R.string.Common_Cancel))
                                setCancelable(false)
                            }
                            .show(childFragmentManager)
                    }
                }

            }
        )
    }

    /**
     * The key code text goes into R.id.logoKeyCode, and the row click handler reads that text back
     * to build a LogoKeyCode. The string from LogoKeyCode.toString() must therefore parse again in
     * the LogoKeyCode constructor. Clicks are handled by the ListView listener, so the row's own
     * listener list stays empty.
     */
    private fun addItem(keyCode: String, logoSizeKb: String) {

        val clickListeners = ArrayList<ItemListAdapter.ClickListener>()

        ArrayList<ItemListAdapter.TextInfo>().apply {
            add(ItemListAdapter.TextInfo(keyCode, R.id.logoKeyCode))
            add(ItemListAdapter.TextInfo(logoSizeKb, R.id.logoSize))
        }.also {
            mAdapter.add(
                ItemList(
                    R.layout.list_stored_logo,
                    it,
                    clickListeners,
                    true
                )
            )
        }
    }

    /**
     * Safe-call on view because onCreate calls this before the view exists. In that case only the
     * progress dialog shows, and onViewCreated later decides the mask's visibility. The list is
     * emptied before the read starts. On error, the mask stays and the list stays empty until
     * Retry calls this again.
     */
    private fun reloadLogoManager() {
        // show progress dialog
        view?.findViewById<Button>(ResourceIds.Id.maskButton)?.visibility = View.VISIBLE
        showProgressDialog()
        mAdapter.clear()

        mLogoManager.initialize(object : LogoManager.Listener {

            override fun onComplete() {
                checkBackground {
                    // close progress dialog
                    dismissProgressDialog()
                    requireView().findViewById<Button>(ResourceIds.Id.maskButton).visibility = View.GONE
                    updateLogoList()
                    // When 512 or more key codes are stored, an information dialog is shown after
                    // the list is drawn. For example, with 512 stored the dialog appears, and with
                    // 511 it does not.
                    if (512 <= mLogoManager.getKeyCodes().size) {
                        // show a dialog to inform that the maximum number of images that can be saved
                        AlertDialogFragment.factory.create(
                            requireActivity(),
                            R.string.LogoFragmentKeyCodeInformationDialog
                        ).apply {
                            setTitle(this@LogoFragment.getString(R.string.Common_Confirm))
                            setMessage(this@LogoFragment.getString(R.string.LogoDialogTooManyLogoStoredMessage))
                            setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Ok))
                        }.show(childFragmentManager)
                    }
                    // The flag is cleared before the activity is started, so a later reload does
                    // not open the store screen a second time.
                    if (mRequiredLogoStoreFragment) {
                        mRequiredLogoStoreFragment = false
                        startLogoStoreActivity()
                    }
                }
            }

            override fun onError() {
                checkBackground {
                    // close progress dialog
                    dismissProgressDialog()

                    // show error dialog
                    AlertDialogFragment.factory.create(
                        requireActivity(),
                        R.string.LogoFragmentReadErrorDialog
                    ) .apply {
                        setMessage(this@LogoFragment.getString(R.string.Common_CommunicateError))
                        setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Retry))
                        setNegativeButtonText(this@LogoFragment.getString(R.string.Common_Cancel))
                        setCancelable(false)
                    }
                        .show(childFragmentManager)
                }
            }

        })

    }

    /**
     * Rebuilds the adapter from scratch: one header row, then one row per key code in
     * LogoKeyCodeComparator order, each with its individual capacity formatted by locale.
     * sortedKeyCodes is the unsorted list from getKeyCodes(), and sortedWith returns a new list.
     * The all-print button is enabled only when at least one key code exists.
     */
    private fun updateLogoList() {
        // update UI with current logo list
        mAdapter.clear()
        addSeparate(getString(R.string.LogoStoredLogoInfoTitle))
        val sortedKeyCodes = mLogoManager.getKeyCodes()
        val formatter = NumberFormat.getNumberInstance()
        sortedKeyCodes
                .sortedWith(LogoKeyCode.LogoKeyCodeComparator())
                .forEach {
                    val capacity = mLogoManager.getIndividualLogoCapacity(it)
                    addItem(it.toString(), formatter.format(capacity.toLong()))
                }

        // control all print button
        requireView()
            .findViewById<Button>(ResourceIds.Id.logoAllPrintButton)
            .isEnabled = sortedKeyCodes.isNotEmpty()


        updateCapacitiesText(mLogoManager)
    }

    /**
     * PrinterInfo is read on every call, so printing picks up the current port settings.
     * LogoManager, in contrast, gets its PrintSettingInfo once in onCreate and keeps it.
     */
    private fun getPrintSettingInfo(): PrintSettingInfo {
        val portInfo = PrinterInfo(requireContext())
        return PrintSettingInfo(
            portName = portInfo.portName,
            portSettings = portInfo.subPrinterInfo,
            timeout = 10000,
            context = requireActivity()
        )


    }

    /**
     * Sends every key code in the same comparator order as the list, so logos print in the order
     * they are shown. The error dialog id shares its onDialogResult branch with
     * LogoDialogAllPrintTag, so Retry prints all of them again.
     */
    private fun printAllLogo() {
        microsoftLoggerWithTime("printAllLogo")
        showProgressDialog()

        LogoPrint.printAllLogo(
            getPrintSettingInfo(),
            mLogoManager.getKeyCodes().sortedWith(LogoKeyCode.LogoKeyCodeComparator()),
            object : LogoPrint.Listener {

                override fun onComplete() {
                    checkBackground {
                        dismissProgressDialog()
                        Toast.makeText(
                            context,
                            getString(R.string.Common_Success),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onError() {
                    checkBackground {
                        dismissProgressDialog()

                        // show error dialog
                        AlertDialogFragment.factory.create(
                            requireContext(),
                            R.string.LogoDialogAllPrintErrorDialog

                        )
                            .apply {
                                setMessage(this@LogoFragment.getString(R.string.Common_CommunicateError))
                                setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Retry))
                                setNegativeButtonText(this@LogoFragment.getString(R.string.Common_Cancel))
                                setCancelable(false)
                            }
                            .show(childFragmentManager)
                    }
                }

            }
        )
    }

    /**
     * On success this does not dismiss the progress dialog itself. reloadLogoManager shows it
     * again and its callbacks dismiss it, while the success toast appears during that read. On
     * error, Retry re-enters here through the LogoDialogAllClearErrorDialog branch.
     */
    private fun clearAllLogo() {
        microsoftLoggerWithTime("clearAllLogo")
        showProgressDialog()

        mLogoManager.clearLogo(object : LogoManager.Listener {

            override fun onComplete() {
                checkBackground {
                    reloadLogoManager()
                    Toast.makeText(
                        context,
                        getString(R.string.Common_Success),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onError() {
                checkBackground {
                    dismissProgressDialog()
                    // show error dialog
                    AlertDialogFragment.factory.create(
                        requireContext(),
                        R.string.LogoDialogAllClearErrorDialog
                    )
                        .apply {
                            setMessage(this@LogoFragment.getString(R.string.Common_CommunicateError))
                            setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Retry))
                            setNegativeButtonText(this@LogoFragment.getString(R.string.Common_Cancel))
                            setCancelable(false)
                        }
                        .show(childFragmentManager)
                }
            }

        })
    }

    // endregion

    // region Event callbacks

    private fun startLogoStoreActivity() {
        // start following activity with keyCodes, used capacity, total space
        val args = Bundle()

        // putParcelableArrayList needs an ArrayList of Parcelable items, so the key codes are
        // copied into one.
        val keyCodes = ArrayList<LogoKeyCode>()
        for (keyCode in mLogoManager.getKeyCodes()) {
            keyCodes.add(keyCode)
        }
        // LogoStoreFragment reads these entries back by the same Bundle keys. The per-logo
        // capacities from getCapacities() are converted to an IntArray for putIntArray.
        args.putInt(LogoStoreFragment.Bundle.CAPACITY.key, mLogoManager.usedSpace)
        args.putInt(LogoStoreFragment.Bundle.USED_SPACE.key, mLogoManager.capacity)
        args.putParcelableArrayList(LogoStoreFragment.Bundle.KEYCODE_LIST.key, keyCodes)
        args.putIntArray(
            LogoStoreFragment.Bundle.USED_SPACE_LIST.key,
            mLogoManager.getCapacities().toIntArray()
        )
        args.putParcelable(LogoStoreFragment.Bundle.FILE_URI.key, mLogoUri)

        // set activity title
        args.putInt(BaseActivity.BaseBundle.TitleId.key, R.string.LogoStoreTitle)

        // The result comes back to this fragment under REQUEST_CODE_LOGO_STORE_ACTIVITY. On
        // RESULT_OK, onActivityResult rereads the printer.
        val intent = Intent(requireActivity().applicationContext, LogoStoreActivity::class.java)
        intent.putExtras(args)

        startActivityForResult(intent, REQUEST_CODE_LOGO_STORE_ACTIVITY)
    }

    // endregion

    // region Listener callbacks

    private fun deleteSelectedLogo(keyCode: LogoKeyCode) {
        // On success the list is redrawn from what LogoManager now holds through updateLogoList,
        // without rereading the printer as clearAllLogo does. Retry on the error dialog deletes
        // mSelectedLogoKeyCode again.
        microsoftLoggerWithTime("deleteSelectedLogo")
        showProgressDialog()

        mLogoManager.removeLogo(
            keyCode,
            object : LogoManager.Listener {

                override fun onComplete() {
                    checkBackground {
                        dismissProgressDialog()
                        updateLogoList()
                        Toast.makeText(
                            context,
                            getString(R.string.Common_Success),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onError() {
                    checkBackground {
                        dismissProgressDialog()
                        // show error dialog
                        AlertDialogFragment.factory.create(
                            requireContext(),
                            R.string.LogoDialogDeleteErrorTag
                        )
                            .apply {
                                setMessage(this@LogoFragment.getString(R.string.Common_CommunicateError))
                                setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Retry))
                                setNegativeButtonText(this@LogoFragment.getString(R.string.Common_Cancel))
                                setCancelable(false)
                            }
                            .show(childFragmentManager)
                    }
                }

            }
        )
    }

    // endregion

    private fun addSeparate(text: String) {

        // Header row in list_separate_row with one text in separateTextView. It passes false where
        // logo rows pass true.
        val clickListeners = ArrayList<ItemListAdapter.ClickListener>()

        ArrayList<ItemListAdapter.TextInfo>().apply {
            add(ItemListAdapter.TextInfo(
                    text,
                    R.id.separateTextView
            ))
        }.also {
            mAdapter.add(
                    ItemList(
                            R.layout.list_separate_row,
                            it,
                            clickListeners,
                            false))
        }
    }

    // region Fragment

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is given. The view is inflated without attaching it,
        // because the fragment manager adds it to the container.
        return inflater?.inflate(R.layout.fragment_logo, container, false)
    }

    /**
     * Cancelled results are ignored. A picked image is stored and then either opened in the store
     * screen at once or put off until the running read finishes. After a successful store the list
     * is reread, but a result that arrives while communication is in progress queues no reread.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {
            REQUEST_CODE_IMAGE_FILE_SELECT_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    mLogoUri =
                        data?.getParcelableExtra(ImageFileSelectActivity.IntentKey.URI.key)

                    if (mLogoManager.isCommunication) {
                        mRequiredLogoStoreFragment = true
                    } else {
                        startLogoStoreActivity()
                    }
                }
            }
            REQUEST_CODE_LOGO_STORE_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (!mLogoManager.isCommunication) {
                        reloadLogoManager()
                    }
                }
            }
        }
    }

    /**
     * The button pressed is inferred from which label extra the result intent carries; a negative
     * press has neither extra. Each action shares a branch with its error dialog. For example, a
     * positive result from LogoDialogDeleteErrorTag calls deleteSelectedLogo again with the same
     * key code.
     */
    override fun onDialogResult(dialogId: Int, intent: Intent) {
        val positive = intent.hasExtra("bundle_label_positive")
        val neutral = intent.hasExtra("bundle_label_neutral")
        when (dialogId) {
            R.string.LogoDialogPrintErrorTag,
            R.string.LogoDialogSelectTag -> {
                // In the select dialog, Print is positive and Clear is neutral, and Clear opens a
                // Yes/No confirmation tagged LogoDialogClearConfirmTag. Nothing happens if no key
                // code was selected.
                mSelectedLogoKeyCode?.let {
                    if (positive) {
                        printSelectedLogo(it)
                    } else if (neutral) {
                        AlertDialogFragment.factory
                                .create(requireContext(), R.string.LogoDialogClearConfirmTag)
                                .apply {
                                    setMessage(this@LogoFragment.getString(R.string.LogoDialogClearMessage))
                                    setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Yes))
                                    setNegativeButtonText(this@LogoFragment.getString(R.string.Common_No))
                                }
                                .show(childFragmentManager)
                    }
                }
            }
            R.string.LogoDialogClearConfirmTag,
            R.string.LogoDialogDeleteErrorTag -> {
                mSelectedLogoKeyCode?.let {
                    if (positive) {
                        deleteSelectedLogo(it)
                    }
                }
            }
            R.string.LogoDialogAllPrintTag,
            R.string.LogoDialogAllPrintErrorDialog -> {
                if (positive) {
                    printAllLogo()
                }
            }
            R.string.LogoDialogAllClearDialog,
            R.string.LogoDialogAllClearErrorDialog -> {
                if (positive) {
                    clearAllLogo()
                }
            }
            // Retry rereads the printer, while any other answer reports the action
            // "PrinterCommunicateError" through sendAction.
            R.string.LogoFragmentReadErrorDialog -> {
                if (positive) {
                    // Retry the operation
                    reloadLogoManager()
                }
                else {
                    sendAction("PrinterCommunicateError")
                }
            }
        }
    }

    /**
     * With retainInstance set, the same instance, adapter and LogoManager survive configuration
     * changes, so onCreate and the first read run once per instance. The adapter must exist before
     * reloadLogoManager, because that method clears it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true

        // logo list adapter is created in onCreate()
        mAdapter = ItemListAdapter(requireActivity(), ArrayList())

        // logo manager needs print setting info
        mLogoManager = LogoManager(getPrintSettingInfo())

        mIsStoredLogoChanged = false
        reloadLogoManager()
    }

    /**
     * The read may finish before or after the view exists, so the mask's visibility is decided
     * here as well as in reloadLogoManager's success callback. For example, after a rotation with
     * usedSpace 2048, the mask is hidden and the capacities are shown at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // if updated response was arrived, hide mask button
        if (mLogoManager.usedSpace >= 0) {
            requireView().findViewById<Button>(ResourceIds.Id.maskButton).visibility = View.GONE

            updateCapacitiesText(mLogoManager)
        } else {
            requireView().findViewById<Button>(ResourceIds.Id.maskButton).visibility = View.VISIBLE
        }

        // set logo list adapter in onViewCreated()
        requireView().findViewById<ListView>(ResourceIds.Id.logoList).adapter = mAdapter

        // set logo list click listener in onViewCreated()
        requireView().findViewById<ListView>(ResourceIds.Id.logoList)
                .setOnItemClickListener { parent, view, position, _ ->
                    // create alert dialog to make select print, clear, none
                    if (isDoubleTap()) return@setOnItemClickListener

                    // get selected logo key code
                    val keyCode = view.findViewById<TextView>(R.id.logoKeyCode).text.toString()
                    // The key code is rebuilt from the text of the clicked row. If parsing throws
                    // UnsupportedEncodingException, the click is ignored and no dialog opens.
                    mSelectedLogoKeyCode = try {
                        LogoKeyCode(keyCode)
                    }
                    catch (e: UnsupportedEncodingException) {
                        return@setOnItemClickListener
                    }

                    // Offers Print as positive, Clear as neutral and Cancel as negative. The
                    // answer reaches onDialogResult under LogoDialogSelectTag.
                    AlertDialogFragment.factory.create(
                            requireActivity(),
                            R.string.LogoDialogSelectTag
                    )
                    .apply {
                        setTitle(this@LogoFragment.getString(R.string.LogoDialogStoredLogoTitle))
                        setPositiveButtonText(this@LogoFragment.getString(R.string.LogoDialogPrintButton))
                        setNegativeButtonText(this@LogoFragment.getString(R.string.Common_Cancel))
                        setNeutralLabel(this@LogoFragment.getString(R.string.LogoDialogClearButton))
                        setCancelable(true)
                    }.show(childFragmentManager)
                }




        // Opens a Yes/No confirmation; Yes reaches printAllLogo through onDialogResult. The button
        // is enabled only when updateLogoList found key codes.
        requireView().findViewById<Button>(ResourceIds.Id.logoAllPrintButton)
            .setOnClickListener {
                // create alert dialog to check print all
                if (isDoubleTap()) return@setOnClickListener

                AlertDialogFragment.factory.create(
                    requireActivity(),
                    R.string.LogoDialogAllPrintTag
                )
                    .apply {
                        setMessage(this@LogoFragment.getString(R.string.LogoDialogAllPrintMessage))
                        setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Yes))
                        setNegativeButtonText(this@LogoFragment.getString(R.string.Common_No))
                        setCancelable(true)
                    }.show(childFragmentManager)
            }

        // Opens a Yes/No confirmation tagged LogoDialogAllClearDialog; Yes leads to clearAllLogo.
        requireView().findViewById<Button>(ResourceIds.Id.logoAllClearButton)
            .setOnClickListener {
                // create alert dialog to check clearing all
                if (isDoubleTap()) return@setOnClickListener

                AlertDialogFragment.factory.create(requireActivity(), R.string.LogoDialogAllClearDialog)
                    .apply {
                        setMessage(this@LogoFragment.getString(R.string.LogoDialogAllClearMessage))
                        setPositiveButtonText(this@LogoFragment.getString(R.string.Common_Yes))
                        setNegativeButtonText(this@LogoFragment.getString(R.string.Common_No))
                        setCancelable(true)
                    }.show(childFragmentManager)
            }

        // Starts the image picker. Its result returns under
        // REQUEST_CODE_IMAGE_FILE_SELECT_ACTIVITY and may lead to LogoStoreActivity.
        requireView().findViewById<Button>(ResourceIds.Id.logoAppendButton)
            .setOnClickListener {
                // start ImageFileSelectActivity to select image in android file system
                if (isDoubleTap()) return@setOnClickListener

                val args = Bundle().apply {
                    putInt(BaseActivity.BaseBundle.TitleId.key, R.string.FileSelect_Title)
                }

                val intent = Intent(requireActivity().applicationContext, ImageFileSelectActivity::class.java)
                intent.putExtras(args)

                startActivityForResult(intent, REQUEST_CODE_IMAGE_FILE_SELECT_ACTIVITY)
            }


        // Fills the new view from LogoManager's current state, so a retained instance shows its
        // data after recreation without reading the printer again.
        updateLogoList()
    }

    /**
     * Because the instance is retained, this runs only when the fragment is finally removed, not
     * on each configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        microsoftLoggerWithTime("Logo")
    }

    // endregion

}
