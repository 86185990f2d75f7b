/*
 * Drives the customer display test through Communication. connect first obtains the port, then
 * sends the status request and reads a five-byte reply to decide which listener event to raise.
 * sendData wraps each pattern in the pass-through frame, and disconnect releases the port. The
 * only state is the single connection listener, which must be set before connect for any event to
 * be heard. Each operation answers its own callback first, then the listener for connect and
 * disconnect.
 */
package com.starmicronics.mcprintutility.model

import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo

/**
 * Customer display test: connect opens the printer's port and keeps it in info until disconnect,
 * and asks the printer whether a display is attached; sendData passes a pattern's data on to the
 * display (SendOnly). The connection listener hears onConnected after a successful connect with a
 * display attached, onDisconnected when none is attached and after every disconnect, and
 * onImpossible when the printer cannot be reached. All callbacks run on the main thread.
 */
class DisplayTest {

    companion object {
        // The tree fixes no display command; this app's own, framed as the reader's
        // (BarcodeReaderSettingCommand): ESC GS C 1 is answered ESC GS C 1 n, bit 1 of n set while a
        // display is attached; ESC GS C 0 nL nH <data> passes data on to the display.
        private val displayStatusRequest = byteArrayOf(0x1b, 0x1d, 0x43, 0x31)

        /**
         * The length goes low byte first: 300 bytes of data give nL 44 and nH 1, followed by the
         * data unchanged.
         */
        private fun createPassThrough(data: ByteArray) =
            byteArrayOf(0x1b, 0x1d, 0x43, 0x30, (data.size % 256).toByte(), (data.size / 256).toByte()) + data
    }

    interface BooleanCallback {
        fun onResult(isSuccess: Boolean)
    }

    interface SendCallback {
        fun onSuccess()
        fun onError()
    }

    interface ConnectionListener {
        fun onConnected()
        fun onDisconnected()
        fun onImpossible()
    }

    /**
     * Null until setConnectionListener is called; every event is skipped while it is null.
     */
    private var connectionListener: ConnectionListener? = null

    /**
     * Replaces any earlier listener; only one is ever notified.
     */
    fun setConnectionListener(listener: ConnectionListener) {
        connectionListener = listener
    }

    // The result comes first, so the listener's event is the last word on the connection state.
    fun connect(info: PrintSettingInfo, callback: BooleanCallback) {
        Communication.getPort(info, object : Communication.PortListener {
            override fun onGetPort(result: Boolean, info: PrintSettingInfo) {
                // A port that cannot be obtained ends here, before any bytes are sent.
                if (!result) {
                    callback.onResult(false)
                    connectionListener?.onImpossible()
                    return
                }
                Communication.printerObservable(info, displayStatusRequest, Communication.SendType.SendOnly, Communication.ReadType.Specific5Byte, 1).subscribe(
                    { reply ->
                        callback.onResult(true)
                        // The reply must repeat the four request bytes before the status byte. A
                        // status of 0x03 has bit 1 set and reports a display; 0x01 does not.
                        if (reply.copyOf(4).contentEquals(displayStatusRequest) && reply[4].toInt() and 0x02 != 0) {
                            connectionListener?.onConnected()
                        } else {
                            connectionListener?.onDisconnected()
                        }
                    },
                    {
                        callback.onResult(true)
                        connectionListener?.onImpossible()
                    }
                )
            }
        })
    }

    /**
     * callback may be null and receives the release result; the listener's event follows whatever
     * that result is.
     */
    fun disconnect(info: PrintSettingInfo, callback: BooleanCallback?) {
        Communication.releasePort(info, object : Communication.PortListener {
            override fun onGetPort(result: Boolean, info: PrintSettingInfo) {
                callback?.onResult(result)
                connectionListener?.onDisconnected()
            }
        })
    }

    /**
     * Emitted items are ignored; completion reports success and an error reports failure.
     */
    fun sendData(info: PrintSettingInfo, data: ByteArray, callback: SendCallback) {
        Communication.printerObservable(info, createPassThrough(data), Communication.SendType.SendOnly).subscribe(
            { },
            { callback.onError() },
            { callback.onSuccess() }
        )
    }
}
