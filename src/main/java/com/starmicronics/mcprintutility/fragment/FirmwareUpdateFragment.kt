/*
 * Runs a two-step firmware update through one FirmwareUpdateManager. A tap on the button fetches
 * the firmware file names for the registered printer's firmware name and the typed password. A tap
 * on a list row then passes that file name, with the model and password read again, to
 * updateFirmware. Both requests report through listener objects, and each callback does its view
 * work inside checkBackground and writes a string resource into statusTextView. showBusy(true) is
 * set before each request and cleared only by a completion or error callback, so no second request
 * can start while one runs.
 */
package com.starmicronics.mcprintutility.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.starmicronics.firmware.FirmwareUpdateManager
import com.starmicronics.firmware.update.FirmwareUpdater
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.model.FirmwareDownload
import com.starmicronics.mcprintutility.model.entities.FirmwareDownloadErrorType

/**
 * Lists the firmware files the firmware server holds for the registered printer's model (after
 * the server password), writes the one picked to the printer and shows each step and the result.
 * The server address is the setting [SERVER_ADDRESS_KEY]; without it FirmwareDownload's default
 * stays.
 */
class FirmwareUpdateFragment : BaseFragment() {
    /**
     * A single manager serves both the list request and the update for as long as this fragment
     * instance lives.
     */
    private val manager = FirmwareUpdateManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate and overwrites the address held on FirmwareDownload itself, so a
        // preference changed elsewhere takes effect the next time this screen is created.
        FirmwareDownload.serverAddress = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString(SERVER_ADDRESS_KEY, FirmwareDownload.serverAddress)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_firmware_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.button).setOnClickListener { downloadList() }
        // Rows hold exactly the strings that downloadList gave the ArrayAdapter, so the cast to
        // String matches.
        view.findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, _, position, _ ->
            update(parent.getItemAtPosition(position) as String)
        }
    }

    /**
     * Read anew on every call, so each request uses whatever printer is registered at that moment.
     */
    private fun model() = PrinterInfo(requireContext()).firmwareName

    /**
     * Read at call time, so an update sends the field's current text, which may differ from the
     * text used to fetch the list.
     */
    private fun password() = requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()

    private fun downloadList() {
        showBusy(true)
        // The callbacks below are the only place busy is cleared, so the button stays disabled
        // until the server answers.
        manager.downloadFirmwareList(model(), password(), object : FirmwareUpdateManager.DownloadListListener {
            override fun onComplete(list: List<String>) {
                checkBackground {
                    showBusy(false)
                    // A new adapter replaces the old one, so an empty result clears earlier rows;
                    // the select-a-file prompt is shown even then.
                    requireView().findViewById<ListView>(R.id.listView).adapter =
                        ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, list)
                    showMessage(R.string.FirmwareUpdate_SelectFile)
                }
            }

            override fun onError(errorType: FirmwareDownloadErrorType) {
                checkBackground {
                    showBusy(false)
                    // Only InvalidPassword gets its own message; every other error type shows the
                    // generic server error.
                    showMessage(when (errorType) {
                        FirmwareDownloadErrorType.InvalidPassword -> R.string.FirmwareUpdate_InvalidPassword
                        else -> R.string.FirmwareUpdate_ServerError
                    })
                }
            }
        })
    }

    private fun update(fileName: String) {
        val printerInfo = PrinterInfo(requireContext())
        // Built from the registered printer each time, so the update targets the printer
        // registered when the row is tapped.
        val info = PrintSettingInfo(printerInfo.portName, printerInfo.subPrinterInfo, 10000, requireContext())
        showBusy(true)
        manager.updateFirmware(info, model(), password(), fileName, object : FirmwareUpdateManager.UpdateListener {
            // A progress step only changes the status text; busy stays on until onError or
            // onComplete.
            override fun onNext(step: FirmwareUpdater.Progress) {
                checkBackground {
                    // The when is used as a value, so it must cover all three Progress constants
                    // or it will not compile.
                    showMessage(when (step) {
                        FirmwareUpdater.Progress.GETTING_FILE -> R.string.FirmwareUpdate_GettingFile
                        FirmwareUpdater.Progress.CONVERTING -> R.string.FirmwareUpdate_Converting
                        FirmwareUpdater.Progress.WRITING -> R.string.FirmwareUpdate_Writing
                    })
                }
            }

            override fun onError(errorType: FirmwareUpdater.ErrorType) {
                checkBackground {
                    showBusy(false)
                    // Each error type maps to the message for the stage that failed: getting the
                    // file, converting it, or sending it.
                    showMessage(when (errorType) {
                        FirmwareUpdater.ErrorType.GET_FILE_ERROR -> R.string.FirmwareUpdate_GetFileError
                        FirmwareUpdater.ErrorType.CONVERT_ERROR -> R.string.FirmwareUpdate_ConvertError
                        FirmwareUpdater.ErrorType.SEND_ERROR -> R.string.FirmwareUpdate_SendError
                    })
                }
            }

            // Clearing busy here re-enables the button and the list for another request.
            override fun onComplete() {
                checkBackground {
                    showBusy(false)
                    showMessage(R.string.FirmwareUpdate_Complete)
                }
            }
        })
    }

    // While busy the progress shows and the button and the list take no taps.
    private fun showBusy(busy: Boolean) {
        requireView().findViewById<View>(R.id.progressBar).visibility = if (busy) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.button).isEnabled = !busy
        requireView().findViewById<View>(R.id.listView).isEnabled = !busy
    }

    /**
     * Takes a string resource id, never raw text.
     */
    private fun showMessage(id: Int) {
        requireView().findViewById<TextView>(R.id.statusTextView).setText(id)
    }

    companion object {
        /** SharedPreferences key of the firmware server's base address, ending in '/'. */
        const val SERVER_ADDRESS_KEY = "pref_key_firmware_server_address"
    }
}
