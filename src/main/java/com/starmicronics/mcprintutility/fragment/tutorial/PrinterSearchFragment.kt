/*
 * Runs a printer search over the Bluetooth, LAN and USB interfaces that the fragment arguments
 * turn on, lists what it finds, and hands the chosen printer to a registration child fragment.
 * runDiscovery first makes sure Bluetooth is on and permitted when it is requested, and drops it
 * from the search when it is not but other interfaces remain. startDiscovery then clears the lists
 * and starts a BluetoothSetup scan, a StarIO search through PrinterDiscovery and a timed progress
 * bar side by side. Both searches feed addItem and both report their end to
 * updateUiWhenDiscoveryAllFinished, which acts only once neither is still running. The instance is
 * retained, so flags and lists outlive a rebuilt view.
 */
package com.starmicronics.mcprintutility.fragment.tutorial

import android.animation.ObjectAnimator
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.Toast
import com.starmicronics.mcprintutility.HintSelectActivity
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.communication.InterfaceType
import com.starmicronics.mcprintutility.communication.PortInfoAnalyser
import com.starmicronics.mcprintutility.communication.PrinterDiscovery
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.PrinterRegistrationFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.TextInfo
import com.starmicronics.bluetoothsetup.BluetoothSetup
import com.starmicronics.bluetoothsetup.IBluetoothEnableListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_tutorial_3rd.*
import java.util.concurrent.TimeUnit

class PrinterSearchFragment : TutorialFragment() {

    companion object {
        /**
         * One tag is shared by the add in registrationPrinter and the lookups in
         * isRegisteringPrinter and removePrinterRegistrationFragment, so all three must keep the
         * same string.
         */
        private const val PrinterRegistrationTag = "PrinterRegistrationFragment"
    }

    /**
     * Argument keys read in onViewCreated: BLUETOOTH, LAN and USB are booleans that read as false
     * when absent, and MAC_ADDRESS_FILTER_PATTERN is an optional regular expression string.
     */
    enum class BundleKey : IKey {
        BLUETOOTH,
        LAN,
        USB,
        UNKNOWN,
        MAC_ADDRESS_FILTER_PATTERN
    }

    private enum class SavedInstance : IKey {
        TEXT_VIEW_STRING,
        SEARCH_IF_STRING
    }

    /**
     * Keys of each map in deviceInfoList; IF_TYPE holds a DiscoveryState name, which
     * isRegisteredPrinter and registrationPrinter turn back into a port or interface by comparing
     * strings.
     */
    private enum class MapKey : IKey {
        PRINTER_INFO,
        DISCOVERY_STATE_INFO,
        SUB_PRINTER_INFO,
        MAC_ADDR,
        IF_TYPE
    }

    /**
     * BLUETOOTH_NOT_PAIRED rows come from the BluetoothSetup scan, while BLUETOOTH_PAIRED rows
     * come from StarIO results of Bluetooth type.
     */
    private enum class DiscoveryState {
        BLUETOOTH_NOT_PAIRED,
        BLUETOOTH_PAIRED,
        LAN,
        USB,
        UNKNOWN
    }

    private var bluetoothDiscovery = false
    private var lanDiscovery = false
    private var usbDiscovery = false
    private val bluetoothSetup = BluetoothSetup()
    private val printerDiscovery = PrinterDiscovery()
    private lateinit var deviceListAdapter: ItemListAdapter
    /**
     * Holds one map per listed printer at the same index as its adapter row, so a clicked
     * position, or index 0 after a single hit, picks the matching data.
     */
    private val deviceInfoList = ArrayList<MutableMap<String, String>>()
    /**
     * This list is handed to the adapter and its size drives the result count, while addItem
     * appends rows only through deviceListAdapter.
     */
    private val deviceList = ArrayList<ItemList>()
    private var progressBarDisposable: Disposable? = null
    private var discoveryDisposable: Disposable? = null
    /**
     * True from startDiscovery until updateUiWhenDiscoveryAllFinished sees both searches ended;
     * onPause copies it into interrupted to tell a cut-off search from a finished one.
     */
    private var discovering = false
    private var interrupted = false
    private var requestDiscovery = false
    /**
     * Replaced on every progress tick and cancelled once both searches have ended.
     */
    private var animator = ObjectAnimator()

    /**
     * Null when the argument is absent, which leaves StarIO results unfiltered; Bluetooth scan
     * results never go through it.
     */
    private var macAddressFilterRegex: Regex? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_tutorial_3rd, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A retained fragment gets onCreate only once, even across rotation, so requestDiscovery
        // is true only for the first view and a rebuilt view restores its saved text instead of
        // searching again.
        retainInstance = true
        requestDiscovery = true
        // Drops any registration child fragment left in the child manager, so isRegisteringPrinter
        // does not report a stale one.
        removePrinterRegistrationFragment()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bluetoothDiscovery = arguments.getBoolean(BundleKey.BLUETOOTH.key)
        lanDiscovery = arguments.getBoolean(BundleKey.LAN.key)
        usbDiscovery = arguments.getBoolean(BundleKey.USB.key)

        // A pattern that is not a valid regular expression makes the Regex constructor throw here.
        macAddressFilterRegex = arguments.getString(BundleKey.MAC_ADDRESS_FILTER_PATTERN.key)?.let {
            Regex(it)
        }

        updateSearchInterface()

        deviceListAdapter = ItemListAdapter(activity, deviceList)
        listView.adapter = deviceListAdapter

        rediscoveryButton.setOnClickListener {
            if(isDoubleTap()) {
                return@setOnClickListener
            }
            runDiscovery()
        }

        helpButton.setOnClickListener {
            if(isDoubleTap()) {
                return@setOnClickListener
            }

            // Bluetooth has priority over LAN whenever not all three are on; for example Bluetooth
            // plus LAN gives BLUETOOTH, and with no interface on the hint falls back to USB.
            val whichInterface = when {
                lanDiscovery && bluetoothDiscovery && usbDiscovery -> HintSelectActivity.Interface.ALL
                bluetoothDiscovery -> HintSelectActivity.Interface.BLUETOOTH
                lanDiscovery -> HintSelectActivity.Interface.LAN
                else -> HintSelectActivity.Interface.USB
            }
            val intent = Intent(activity.applicationContext, HintSelectActivity::class.java)
            intent.putExtra(HintSelectActivity.BundleKey.Interface.key, whichInterface)
            startActivity(intent)
        }

        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if(isDoubleTap()) {
                    return@OnItemClickListener
                }

                microsoftLoggerWithAction("selectPrinter")

                // A Bluetooth scan is stopped before registering. With one listed printer during a
                // search, of any interface, the click does nothing more here, because that single
                // result is registered at the end of discovery.
                if (bluetoothDiscovery){
                    bluetoothSetup.cancelDiscovery()
                }
                if (discovering && deviceList.size == 1) return@OnItemClickListener

                registrationPrinter(deviceInfoList[position])
            }

        // On a rebuilt view the button is enabled directly, because a search still running was cut
        // off in onPause.
        if (requestDiscovery){
            runDiscovery()
            requestDiscovery = false
        }else{
            rediscoveryButton.isEnabled = true
            textView.text = savedInstanceState?.getString(SavedInstance.TEXT_VIEW_STRING.key)
        }

        savedInstanceState?.also {
            searchInterfaceTextView.text = it.getString(SavedInstance.SEARCH_IF_STRING.key)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        outState?.putString(SavedInstance.TEXT_VIEW_STRING.key, textView.text.toString())
        outState?.putString(SavedInstance.SEARCH_IF_STRING.key, searchInterfaceTextView.text.toString())
    }

    override fun onPause() {
        super.onPause()

        // Must be read before the disposals below, since updateUiWhenDiscoveryAllFinished uses it
        // to pick the interrupted message.
        interrupted = discovering

        progressBarDisposable?.dispose()
        discoveryDisposable?.dispose()
        bluetoothSetup.cancelDiscovery()

        if (interrupted) {
            // Disposing the StarIO subscription marks that side finished, so the call can reset
            // the screen once the Bluetooth side also reports no scan.
            updateUiWhenDiscoveryAllFinished()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        unlockOrientation()
    }

    /**
     * Writes the data map and the adapter row in the same call and order, keeping deviceInfoList
     * and the rows aligned by index.
     */
    private fun addItem(printerInfo: String, subPrinterInfo: String, macAddr: String, discoveryState: DiscoveryState) {
        val discoveryStateInfo = getString(
            when (discoveryState) {
                DiscoveryState.BLUETOOTH_PAIRED -> R.string.PrinterSearch_FoundPairedBT
                DiscoveryState.BLUETOOTH_NOT_PAIRED -> R.string.PrinterSearch_FoundUnPairedBT
                DiscoveryState.LAN -> R.string.PrinterSearch_FoundLAN
                DiscoveryState.USB -> R.string.PrinterSearch_FoundUSB
                else -> R.string.PrinterSearch_FoundUnknown
            }
        )
        val item = mutableMapOf<String, String>().also {
            it[MapKey.PRINTER_INFO.key] = printerInfo
            it[MapKey.DISCOVERY_STATE_INFO.key] = discoveryStateInfo
            it[MapKey.SUB_PRINTER_INFO.key] = subPrinterInfo
            it[MapKey.MAC_ADDR.key] = macAddr
            it[MapKey.IF_TYPE.key] = discoveryState.name   // データに埋め込んでおく
        }
        deviceInfoList.add(item)

        val texts = ArrayList<TextInfo>().also {
            it.add(TextInfo(printerInfo, R.id.PrinterInfoTextView))
            it.add(TextInfo(discoveryStateInfo, R.id.discoveryStateInfoTextView))
            it.add(TextInfo(subPrinterInfo, R.id.subPrinterInfoTextView))
            it.add(TextInfo(macAddr, R.id.addressTextView))
        }
        val images = ArrayList<ItemListAdapter.ImgInfo>()     // 使わない
        val isRegisteredPrinter = isRegisteredPrinter(item)
        // A printer whose built port name equals the stored one gets the selected row layout.
        val layoutLine = if(isRegisteredPrinter) R.layout.list_discovery_printer_selected else R.layout.list_discovery_printer
        deviceListAdapter.add(ItemList(layoutLine, texts, images, true))
    }

    private fun isRegisteredPrinter(deviceInfo: MutableMap<String, String>): Boolean {
        val portName = when (deviceInfo[MapKey.IF_TYPE.key]) {
            // Only paired Bluetooth entries get a real port name; an unpaired scan result falls to
            // the unknown port name and is matched only if that name is stored.
            DiscoveryState.BLUETOOTH_PAIRED.name -> getString(R.string.PrinterSearch_PortNameBT) + deviceInfo[MapKey.MAC_ADDR.key]
            DiscoveryState.LAN.name -> getString(R.string.PrinterSearch_PortNameLAN) + deviceInfo[MapKey.PRINTER_INFO.key]
            DiscoveryState.USB.name -> getString(R.string.PrinterSearch_PortNameUSB) + deviceInfo[MapKey.PRINTER_INFO.key]
            else -> getString(R.string.PrinterSearch_PortNameUnknown)
        }
        return portName.compareTo(PrinterInfo(activity).portName) == 0
    }

    private fun updateSearchInterface() {
        var ifText = "${getString(R.string.PrinterSearch_WhatIFSearchMessage)} : "
        ifText += if (bluetoothDiscovery) " Bluetooth /" else ""
        ifText += if (lanDiscovery) " LAN /" else ""
        ifText += if (usbDiscovery) " USB /" else ""

        // Cuts the last character; for Bluetooth plus LAN the text ends " Bluetooth / LAN " after
        // dropping "/", and with nothing selected it drops the space after the colon.
        ifText = ifText.substring(0, ifText.length - 1)
        searchInterfaceTextView.text = ifText
    }

    private fun runDiscovery() {
        if (bluetoothDiscovery) {
            // When the adapter check passes, only the permission check remains; otherwise an
            // enable request is shown and its answer decides the next step.
            if (bluetoothSetup.checkBluetoothAdapter()) {
                requestRuntimePermissionCheck()
                return
            }

            bluetoothSetup.requestBluetoothEnable(childFragmentManager, object : IBluetoothEnableListener {
                override fun onEnableResult(isEnable: Boolean) {
                    checkBackground {
                        if (isEnable) {
                            requestRuntimePermissionCheck()
                        } else {
                            // If Bluetooth was the only interface the search cannot run, so the
                            // error is shown and the button re-enabled for another try.
                            if (!lanDiscovery && !usbDiscovery) {
                                textView.text =
                                    getString(R.string.PrinterSearch_ErrorBTOff)
                                rediscoveryButton.isEnabled =
                                    true
                                return@checkBackground
                            }

                            // Clearing the flag also turns Bluetooth off for the StarIO search and
                            // makes updateUiWhenDiscoveryAllFinished count the Bluetooth side as
                            // finished.
                            bluetoothDiscovery = false


                            Toast.makeText(activity,
                                getString(R.string.PrinterSearch_SearchWithoutBTOff),
                                Toast.LENGTH_LONG
                            ).show()
                            updateSearchInterface()
                            startDiscovery()
                        }
                    }
                }
            })
        }else{
            startDiscovery()
        }
    }

    private fun requestRuntimePermissionCheck() {
        // Without the runtime permission a request is shown; a refusal is handled like Bluetooth
        // being off, with its own messages.
        if(!bluetoothSetup.checkRuntimePermission(activity)){
            bluetoothSetup.requestDiscoveryPermission(childFragmentManager, object : BluetoothSetup.OnPermissionListener{
                override fun onPermissionRequested(isGranted: Boolean) {
                    checkBackground {
                        if (!isGranted) {
                            if (!lanDiscovery && !usbDiscovery) {
                                textView.text = getString(R.string.PrinterSearch_ErrorBTLocation)
                                rediscoveryButton.isEnabled = true
                                return@checkBackground
                            }
                            bluetoothDiscovery = false

                            Toast.makeText(activity, getString(R.string.PrinterSearch_SearchWithoutBTLocation), Toast.LENGTH_LONG).show()
                            updateSearchInterface()
                        }
                        // Runs both when access was granted and when it was refused but LAN or USB
                        // is still searched.
                        startDiscovery()
                    }
                }
            })
        }else {
            startDiscovery()
        }
    }

    private fun startDiscovery(){
        Exception().printStackTrace()
        interrupted = false
        discovering = true
        // Orientation stays locked for the whole search and is unlocked in
        // updateUiWhenDiscoveryAllFinished or onDestroy.
        lockOrientation()

        textView.text = getString(R.string.PrinterSearch_InSearching)
        rediscoveryButton.isEnabled = false

        // Results from an earlier search are cleared from both lists and the adapter before new
        // ones arrive, so indexes start again at 0.
        deviceList.clear()
        deviceInfoList.clear()
        deviceListAdapter.clear()

        // The Bluetooth scan returns at once when Bluetooth is off, so only the StarIO search and
        // the progress bar run then.
        startDiscoveryBluetooth()
        startDiscoveryWithStarIO()
        startProgressBar()
    }
    
    private fun updateUiWhenDiscoveryAllFinished() {
        val bluetoothDiscoveryFinished =
            when {
                !bluetoothDiscovery -> true
                // With Bluetooth searched, its side counts as finished only once BluetoothSetup no
                // longer reports a running scan.
                !bluetoothSetup.isDiscovery() -> true
                else -> false
            }
        // This is true once the StarIO subscription has been disposed in onPause, has completed or
        // has failed.
        // While the field is still null, the StarIO side counts as unfinished.
        val starIoDiscoveryFinished = discoveryDisposable?.isDisposed == true
        // Each search calls this when it ends, so the first call normally does nothing and the
        // later one settles the screen.
        if (bluetoothDiscoveryFinished && starIoDiscoveryFinished) {
            animator.cancel()

            discovering = false

            if (interrupted) {
                textView.text = getString(R.string.PrinterSearch_Interrupted)
                progressBar.progress = 0
                rediscoveryButton.isEnabled = true
            } else {
                when {
                    deviceList.size == 0 -> {
                        textView.text = getString(R.string.PrinterSearch_PrinterNotFound)
                    }
                    else -> {
                        textView?.also {
                            // Builds the count text, for example 3 printers give "3 " followed by
                            // the many-printers string and one printer the single-printer string.
                            it.text = "" + deviceList.size + " " +
                            if(deviceList.size == 1){
                                getString(R.string.PrinterSearch_PrinterFoundOne)
                            }else{
                                getString(R.string.PrinterSearch_PrinterFound)
                            }
                        }
                    }
                }

                rediscoveryButton?.also {
                    it.isEnabled = true
                }

                // A single result is registered without a click, which is why item clicks with one
                // row are ignored while discovering.
                if (deviceList.size == 1){
                    registrationPrinter(deviceInfoList[0])
                }

                progressBarDisposable?.dispose()
                progressBar.progress = progressBar.max
            }
            // While a registration fragment is showing, the orientation stays locked until
            // onDestroy.
            if(!isRegisteringPrinter()){
                unlockOrientation()
            }
        }
    }

    private fun removePrinterRegistrationFragment() {
        val printerRegistrationFragment = childFragmentManager.findFragmentByTag(PrinterRegistrationTag)
        if(printerRegistrationFragment != null){
            // Removal uses commitAllowingStateLoss.
            childFragmentManager.beginTransaction().remove(printerRegistrationFragment).commitAllowingStateLoss()
        }
    }

    private fun isRegisteringPrinter(): Boolean {
        return childFragmentManager.findFragmentByTag(PrinterRegistrationTag) != null
    }

    private fun startDiscoveryBluetooth() {
        if (!bluetoothDiscovery) return

        bluetoothSetup.startDiscovery(activity, object : BluetoothSetup.OnDiscoveryListener {
            override fun onDiscovered(bluetoothDevice: BluetoothDevice) {
    
                // Each found device is checked through a new PrinterDiscovery, and devices that
                // fail are not listed; these rows have an empty sub text.
                if (PrinterDiscovery().filteredBluetoothDevice(bluetoothDevice.address)) {
                    addItem(
                        bluetoothDevice.name,
                        "",
                        bluetoothDevice.address,
                        DiscoveryState.BLUETOOTH_NOT_PAIRED
                    )
                }
            }

            override fun onDiscoverFinished() {
                // The scan can end after the fragment has left its activity, and the UI update
                // needs the activity and views.
                if (isDetached || activity == null) return

                updateUiWhenDiscoveryAllFinished()
            }
        })
    }

    private fun startDiscoveryWithStarIO() {
        printerDiscovery.setInterfaceLan(lanDiscovery)
        printerDiscovery.setInterfaceUsb(usbDiscovery)
        printerDiscovery.setInterfaceBluetooth(bluetoothDiscovery)
        // Copied to a local val so the null check below lets Kotlin smart-cast it inside the
        // lambda.
        val macAddressFilterRegex = macAddressFilterRegex
        // Both an error and normal completion end the StarIO side through
        // updateUiWhenDiscoveryAllFinished, which then sees the subscription disposed.
        discoveryDisposable = printerDiscovery.startDiscovery(activity)
            .subscribe(
                Consumer<PortInfoAnalyser> { portInfo ->
                    val discoveryState = when (portInfo.type) {
                        InterfaceType.LAN -> DiscoveryState.LAN 
                        InterfaceType.USB -> DiscoveryState.USB 
                        InterfaceType.BLUETOOTH -> DiscoveryState.BLUETOOTH_PAIRED
                        else -> DiscoveryState.UNKNOWN
                    }

                    // containsMatchIn needs only a partial match; for example the pattern "^00:11"
                    // keeps only addresses that start with "00:11".
                    if (macAddressFilterRegex != null && !macAddressFilterRegex.containsMatchIn(portInfo.macAddr)) {
                        return@Consumer
                    }
                    addItem(
                        portInfo.portName,
                        portInfo.printerInfo,
                        portInfo.macAddr,
                        discoveryState
                    )
                },
                Consumer<Throwable> { updateUiWhenDiscoveryAllFinished() },
                Action { updateUiWhenDiscoveryAllFinished() }
            )
    }

    private fun startProgressBar() {
        // Bluetooth sets the time even when LAN is also on; with only USB it is 0, giving a
        // maximum of 200 and no ticks.
        val processTimeMs = if (bluetoothDiscovery) 30000 else if (lanDiscovery) 6000 else 0
        progressBar.apply {
            max = processTimeMs
            max += 200
            progress = 0
        }
        val period = 200
        // For Bluetooth the maximum is 30200, so 30200 / 200 - 1 gives 150 ticks of 200 each,
        // every 200 ms.
        val progressTick = (progressBar.max / period) - 1
        progressBarDisposable = Observable.intervalRange(0, progressTick.toLong(), 0, 200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The first tick, index 0, resets the bar so the first step starts from zero.
                if ((it ?: 0L) == 0L) {
                    progressBar.progress = 0
                }
                val nextProgress =
                    if (progressBar != null) {
                        // Each tick targets 200 above the current progress, which an animation
                        // still running may not have reached yet.
                        progressBar.progress + 200
                    } else {
                        0
                    }
                animator = ObjectAnimator.ofInt(progressBar, "progress", nextProgress)
                animator.apply {
                    duration = 200
                    interpolator = DecelerateInterpolator()
                    // Auto-cancel stops an earlier progress animation on the same bar when this
                    // one starts.
                    setAutoCancel(true)
                }.start()
            }
    }


    private fun registrationPrinter(deviceInfo: MutableMap<String, String>) {
        // Both Bluetooth states map to one interface type, and UNKNOWN or a missing value becomes
        // UNDEFINED.
        val interfaceType =
            when(deviceInfo[MapKey.IF_TYPE.key]){
                DiscoveryState.BLUETOOTH_PAIRED.name -> InterfaceType.BLUETOOTH
                DiscoveryState.BLUETOOTH_NOT_PAIRED.name -> InterfaceType.BLUETOOTH
                DiscoveryState.LAN.name -> InterfaceType.LAN 
                DiscoveryState.USB.name -> InterfaceType.USB 
                else -> InterfaceType.UNDEFINED
            }

        val bundle = Bundle().apply {
            putString(PrinterRegistrationFragment.BundleKey.PRINTER_INFO.key, deviceInfo[MapKey.PRINTER_INFO.key])
            putString(PrinterRegistrationFragment.BundleKey.SUB_PRINTER_INFO.key, deviceInfo[MapKey.SUB_PRINTER_INFO.key])
            putString(PrinterRegistrationFragment.BundleKey.MAC_ADDR.key, deviceInfo[MapKey.MAC_ADDR.key])
            putSerializable(PrinterRegistrationFragment.BundleKey.IF_TYPE.key, interfaceType)
            putInt(BaseFragment.BaseBundle.TitleId.key, R.string.PrinterRegister)
        }

        val registrationFragment = PrinterRegistrationFragment()
        registrationFragment.arguments = bundle

        // The fragment is added with a tag and no container view; that tag is what the lookups for
        // a running registration find.
        childFragmentManager
            .beginTransaction()
            .add(registrationFragment, PrinterRegistrationTag)
            .commit()
    }
}
