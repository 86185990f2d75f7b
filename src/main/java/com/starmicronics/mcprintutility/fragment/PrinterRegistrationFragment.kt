/*
 * Registers a printer described either by a scheme URI or by explicit arguments. It reads the
 * interface type, address and name, asks the user to confirm, pairs over Bluetooth when the device
 * is not yet bonded, then reads the firmware and saves the printer. Control passes through
 * dialogs: each AlertDialogFragment id is handled in onDialogResult, which restarts a step on a
 * positive answer or broadcasts cancellation. The isPairing flag is set by showConfirmDialog and
 * kept across recreation, and it decides whether startRegistration pairs first. Either outcome
 * sends a local broadcast and removes the fragment.
 */
package com.starmicronics.mcprintutility.fragment

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.starmicronics.bluetoothsetup.BluetoothSetup
import com.starmicronics.bluetoothsetup.IBluetoothEnableListener
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.communication.InterfaceType
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.communication.UriSettingDataAnalysis
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.model.FirmwareInfo

class PrinterRegistrationFragment : BaseFragment(), AlertDialogFragment.DialogResultListener {

    /**
     * Argument keys. When SCHEME_URI is present, the other four keys are ignored.
     */
    enum class BundleKey : IKey {
        SCHEME_URI,
        IF_TYPE,
        MAC_ADDR,
        PRINTER_INFO,
        SUB_PRINTER_INFO,
    }

    private enum class SavedInstanceKey : IKey {
        IS_PAIRING,
    }

    private var macAddr: String = ""
    private var printerInfo: String = ""
    private var subPrinterInfo: String = ""
    private var interfaceType: InterfaceType = InterfaceType.UNDEFINED
    /**
     * True means the device is already bonded, so startRegistration skips pairing despite the
     * name.
     */
    private var isPairing: Boolean = false

    /**
     * Prefix for the port name. For example, LAN with printerInfo "P" gives "TCP:P", and BLUETOOTH
     * gives "BT:" plus macAddr.
     */
    private val portNamePrefixMap = mapOf(
            InterfaceType.BLUETOOTH to "BT:",
            InterfaceType.LAN to "TCP:",
            InterfaceType.USB to "USB:",
            InterfaceType.UNDEFINED to ""
    )

    /**
     * Local broadcast actions sent by sendLocalBroadcast when the flow ends.
     */
    companion object {
        const val ACTION_PRINTER_SETTING_CANCELED = "ACTION_PRINTER_SETTING_CANCELED"
        const val ACTION_PRINTER_SETTING_COMPLETE = "ACTION_PRINTER_SETTING_COMPLETE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the parsed fields and isPairing in the same instance across configuration changes.
        retainInstance = true

        // Values come from the URI first. subPrinterInfo stays empty on this branch.
        if (arguments.containsKey(BundleKey.SCHEME_URI.key)) {
            val schemeUri = arguments.getString(BundleKey.SCHEME_URI.key, "")
            val uriSetting = UriSettingDataAnalysis()
            uriSetting.parse(schemeUri)
            interfaceType = uriSetting.type
            macAddr = uriSetting.macAddress
            printerInfo = uriSetting.printerInfo
        } else {
            // Without SCHEME_URI, IF_TYPE must hold an InterfaceType, because a null or other
            // value makes this cast throw.
            interfaceType = arguments.getSerializable(BundleKey.IF_TYPE.key) as InterfaceType
            macAddr = arguments.getString(BundleKey.MAC_ADDR.key, "")
            printerInfo = arguments.getString(BundleKey.PRINTER_INFO.key, "")
            subPrinterInfo = arguments.getString(BundleKey.SUB_PRINTER_INFO.key, "")
        }

        // On recreation, only isPairing is restored, and the early return keeps the confirmation
        // flow from starting again.
        if (savedInstanceState != null) {
            isPairing = savedInstanceState.getBoolean(SavedInstanceKey.IS_PAIRING.key, false)
            return
        }

        // Bluetooth must be on before the confirm dialog, since that dialog reads the bond state
        // through the adapter.
        if (interfaceType == InterfaceType.BLUETOOTH) {
            checkBluetoothEnabled(true)
        } else {
            showConfirmDialog()
        }


    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // outState is nullable in this signature, so nothing is saved when it is null.
        if (outState == null) {
            return
        }

        outState.putBoolean(SavedInstanceKey.IS_PAIRING.key, isPairing)
    }

    /**
     * Builds a title and a message for the current interface type. The dialog id it uses tells
     * onDialogResult whether to continue or cancel.
     */
    private fun showConfirmDialog() {
        var title = when (interfaceType) {
            InterfaceType.BLUETOOTH -> R.string.PrinterRegister_BT
            InterfaceType.LAN -> R.string.PrinterRegister_LAN
            InterfaceType.USB -> R.string.PrinterRegister_USB
            else -> R.string.PrinterRegister_Unknown

        }.let {
            getString(it)
        }

        // Each branch yields an (isError, message) pair. An invalid Bluetooth address or an
        // unknown interface type counts as an error.
        val (isError, msg) = when (interfaceType) {
            InterfaceType.BLUETOOTH ->
                if (BluetoothAdapter.checkBluetoothAddress(macAddr)) {
                    val adapter = BluetoothAdapter.getDefaultAdapter()
                    val device = adapter.getRemoteDevice(macAddr)
                    // An already bonded device skips pairing: with isPairing true,
                    // startRegistration goes straight to loadFirmwareName.
                    if (device.bondState == BluetoothDevice.BOND_BONDED) {
                        isPairing = true
                        false to (""
                                + printerInfo + "\n"
                                + "  ($macAddr)" + "\n"
                                + getString(R.string.PrinterRegister_WillRegisterDialog))
                    } else {
                        isPairing = false
                        false to (""
                                + printerInfo + "\n"
                                + "  ($macAddr)" + "\n"
                                + getString(R.string.PrinterRegister_WillPairDialog))
                    }
                } else {
                    true to (""
                            + getString(R.string.PrinterRegister_InvalidBTAddr) + " ($macAddr)")
                }

            // LAN shows macAddr in parentheses, but the port name is later built from printerInfo.
            InterfaceType.LAN -> false to (""
                    + printerInfo + "\n"
                    + "  ($macAddr)" + "\n"
                    + getString(R.string.PrinterRegister_WillRegisterDialog))

            // USB has no address to show, so the literal "(USB)" takes its place.
            InterfaceType.USB -> false to ("" +
                    printerInfo + "\n"
                    + "  (USB)" + "\n"
                    + getString(R.string.PrinterRegister_WillRegisterDialog))
            else -> true to getString(R.string.PrinterRegister_InvalidIF)
        }

        val dlg: AlertDialogFragment
        // An error dialog has only OK, and onDialogResult answers it by broadcasting cancellation.
        // The confirm dialog offers Yes or No.
        if (isError) {
            dlg = AlertDialogFragment.factory
                    .create(activity, R.string.PrinterSettingFragmentInvalidQRDialog)
            dlg.setPositiveButtonText(getString(R.string.Common_Ok))
        } else {
            dlg = AlertDialogFragment.factory
                    .create(activity, R.string.PrinterSettingFragmentConfirmDialog)
            dlg.setPositiveButtonText(getString(R.string.Common_Yes))
            dlg.setNegativeButtonText(getString(R.string.Common_No))
        }

        dlg.setTitle(title)
        dlg.setMessage(msg)
        dlg.setCancelable(false)
        dlg.show(childFragmentManager)

    }

    /**
     * Asks for Bluetooth to be enabled. When enabled, fromEnterScreen true shows the confirm
     * dialog and false resumes startRegistration. When refused, a retry dialog appears, and its
     * positive answer in onDialogResult calls this again with true.
     */
    private fun checkBluetoothEnabled(fromEnterScreen: Boolean) {
        val bluetoothSetup = BluetoothSetup()

        bluetoothSetup.requestBluetoothEnable(childFragmentManager, object: IBluetoothEnableListener {
            override fun onEnableResult(isEnabled: Boolean) {

                if (isEnabled) {
                    if (fromEnterScreen) {
                        showConfirmDialog()
                    } else {
                        startRegistration()
                    }
                } else {
                    val dlg = AlertDialogFragment.factory
                            .create(activity, R.string.PrinterSettingFragmentRetryPermissionDialog)

                    dlg.setMessage(getString(R.string.PrinterRegister_ErrorBluetoothOff))
                    dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                    dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                    dlg.setCancelable(false)
                    dlg.show(childFragmentManager)

                }

            }
        })
    }

    /**
     * Reached from the confirm, pairing-retry and firmware-failure dialogs. A Bluetooth device
     * that is not bonded is paired first, and the firmware is read on the pairing callback. Every
     * other case reads the firmware directly.
     */
    private fun startRegistration() {

        if (interfaceType == InterfaceType.BLUETOOTH && !isPairing) {
            if (!pairing(macAddr)) {
                // A false result from pairing leads to a Bluetooth check, which calls
                // startRegistration again once Bluetooth is enabled.
                checkBluetoothEnabled(false)
            }
        } else {
            loadFirmwareName(interfaceType, printerInfo, macAddr)
        }

    }

    /**
     * Reads the firmware information over the derived port name. On success, it stores the
     * firmware name, saves the printer and broadcasts completion. On failure, it shows a retry
     * dialog whose positive answer restarts startRegistration.
     */
    private fun loadFirmwareName(interfaceType: InterfaceType, printerName: String, macAddr: String) {
        microsoftLoggerWithAction("Registration_${interfaceType.name}")

        // Same derivation as savePrinterInfo. Bluetooth uses the MAC address and other types use
        // the printer name, and "Unknown:" applies only to a type missing from the map.
        val deviceIdentifier = (portNamePrefixMap[interfaceType] ?: "Unknown:") + if (interfaceType == InterfaceType.BLUETOOTH) macAddr else printerName

        // A 10000 timeout and an empty second argument are passed for this one firmware request.
        val printSetting = PrintSettingInfo(deviceIdentifier, "", 10000, context)

        val firmwareInfo = FirmwareInfo()

        // Both callbacks dismiss this progress dialog. On the pairing path, pairing has already
        // shown one.
        showProgressDialog()

        firmwareInfo.request(printSetting, FirmwareInfo.RequestType.FirmwareInformation, object: FirmwareInfo.Listener {
            override fun onSuccess() {
                checkBackground {

                    dismissProgressDialog()
                    PrinterInfo(activity).saveFirmwareName(firmwareInfo.firmwareName)

                    savePrinterInfo(interfaceType, printerName, macAddr)

                    sendLocalBroadcast(ACTION_PRINTER_SETTING_COMPLETE)

                }
            }

            override fun onFailure() {

                checkBackground {
                    dismissProgressDialog()

                    val dlg = AlertDialogFragment.factory
                            .create(context, R.string.PrinterSettingFragmentGetModelFailureDialog)
                    dlg.setMessage(getString(R.string.PrinterRegister_ErrorGetModel))
                    dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                    dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                    dlg.setCancelable(false)
                    dlg.show(childFragmentManager)

                }

            }

        })

    }

    /**
     * Shows progress and starts pairing. The return value of bluetoothSetup.pairing goes straight
     * to startRegistration.
     */
    private fun pairing(address: String): Boolean {
        microsoftLoggerWithAction("Bluetooth_Pairing")
        showProgressDialog()

        val bluetoothSetup = BluetoothSetup()

        return bluetoothSetup.pairing(activity, address, object : BluetoothSetup.OnPairingListener {
            // The follow-up reads the fields rather than the address parameter. On success, the
            // progress dialog stays up until loadFirmwareName's callback dismisses it.
            override fun onPaired(success: Boolean, device: BluetoothDevice) {
                checkBackground {
                    if (success) {
                        loadFirmwareName(interfaceType, printerInfo, macAddr)
                    } else {
                        dismissProgressDialog()

                        val dlg = AlertDialogFragment.factory
                                .create(activity, R.string.PrinterSettingFragmentRetryDialog)
                        // macAddr is appended directly to the error text with no separator.
                        dlg.setMessage(getString(R.string.PrinterRegister_ErrorPairingDialog) + macAddr)
                        dlg.setPositiveButtonText(getString(R.string.Common_Retry))
                        dlg.setNegativeButtonText(getString(R.string.Common_Cancel))
                        dlg.setCancelable(false)
                        dlg.show(childFragmentManager)

                    }
                }
            }

        })

    }

    /**
     * Saves the port name, the display name and the MAC. For example, USB with printerName "P"
     * stores target "USB:P".
     */
    private fun savePrinterInfo(interfaceType: InterfaceType, printerName: String, macAddress: String) {

        val portName = portNamePrefixMap[interfaceType] ?: "Unknown:"
        val target = portName + if (interfaceType == InterfaceType.BLUETOOTH) macAddress else printerName

        PrinterInfo(activity).save(interfaceType, target, printerName, macAddress)

    }

    /**
     * Ends the flow for both completion and cancellation: it broadcasts the action, then removes
     * this fragment from its manager.
     */
    private fun sendLocalBroadcast(action: String) {
        val intent = Intent().apply {
            this.action = action
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        fragmentManager.beginTransaction().remove(this).commit()
    }

    /**
     * Routes every dialog's answer by its id. A positive answer continues the flow and returns.
     * Negative answers, and any answer to the invalid-QR dialog, fall through to the cancel
     * broadcast.
     */
    override fun onDialogResult(dialogId: Int, intentExtra: Intent) {

        val isPositive = intentExtra.getBooleanExtra("bundle_label_positive", false)

        when (dialogId) {

            R.string.PrinterSettingFragmentInvalidQRDialog -> {}

            // These three dialogs share a retry: a positive answer re-enters startRegistration,
            // which picks pairing or a firmware read from isPairing.
            R.string.PrinterSettingFragmentRetryDialog,
            R.string.PrinterSettingFragmentConfirmDialog,
            R.string.PrinterSettingFragmentGetModelFailureDialog -> {
                if (isPositive) {
                    startRegistration()
                    return
                }
            }

            // This is the Bluetooth-off dialog. Retry checks Bluetooth again from the entry point.
            R.string.PrinterSettingFragmentRetryPermissionDialog -> {

                if (isPositive) {

                    if (interfaceType == InterfaceType.BLUETOOTH) {
                        checkBluetoothEnabled(true)
                    } else {
                        showConfirmDialog()
                    }

                    return
                }
            }

            else -> return
        }

        sendLocalBroadcast(ACTION_PRINTER_SETTING_CANCELED)

    }

}
