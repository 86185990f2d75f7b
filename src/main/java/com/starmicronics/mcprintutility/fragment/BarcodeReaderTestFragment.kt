/*
 * Runs BarcodeReaderTest only while the fragment is resumed. onResume builds the connection
 * settings from the stored printer info, sets this fragment as the listener and connects. onPause
 * clears the listener before disconnecting. The listener callbacks set the status line's text and
 * color and append each scan to the data view.
 */
package com.starmicronics.mcprintutility.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.model.BarcodeReaderTest

/**
 * Barcode reader test: connects to the reader through the printer on resume and disconnects on
 * pause. The status text follows the reader (connected blue; disconnected or printer impossible
 * red), and the data of each scan is added as a line below it.
 */
class BarcodeReaderTestFragment : BaseFragment(), BarcodeReaderTest.Listener {

    private val barcodeReaderTest = BarcodeReaderTest()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_barcode_reader_test, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The application context, not the activity's, is given to PrinterInfo, PrintSettingInfo
        // and connect.
        val context = requireContext().applicationContext
        val printerInfo = PrinterInfo(context)
        // Uses a 10000 ms open timeout, the same as the settings screens.
        val info = PrintSettingInfo(printerInfo.portName, printerInfo.subPrinterInfo, 10000, context)
        barcodeReaderTest.listener = this
        // Only a failed connect is reported here; a success is shown through
        // onBarcodeReaderConnect.
        barcodeReaderTest.connect(context, info, BarcodeReaderTest.ConnectionListener { isConnected ->
            if (!isConnected) {
                onBarcodeReaderImpossible()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        barcodeReaderTest.listener = null
        // The empty listener ignores the result of the disconnect.
        barcodeReaderTest.disconnect(BarcodeReaderTest.ConnectionListener { })
    }

    /**
     * Kotlin's String(ByteArray) decodes as UTF-8, and each scan gets its own line; without a view
     * nothing is shown.
     */
    override fun onBarcodeDataReceive(data: ByteArray) {
        (findViewCached(ResourceIds.Id.dataTextView) as TextView?)?.append(String(data) + "\n")
    }

    override fun onBarcodeReaderConnect() {
        showStatus(R.string.StarIoExtBarcodeReaderConnectStatusMessage, Color.BLUE)
    }

    override fun onBarcodeReaderDisconnect() {
        showStatus(R.string.StarIoExtBarcodeReaderDisconnectStatusMessage, Color.RED)
    }

    override fun onBarcodeReaderImpossible() {
        showStatus(R.string.StarIoExtPrinterImpossible, Color.RED)
    }

    private fun showStatus(textId: Int, color: Int) {
        // Without a view nothing happens, so a callback after the view is gone is harmless.
        val statusTextView = findViewCached(ResourceIds.Id.statusTextView) as TextView? ?: return
        statusTextView.text = getString(textId)
        statusTextView.setTextColor(color)
    }
}
