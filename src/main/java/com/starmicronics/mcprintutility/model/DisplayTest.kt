package com.starmicronics.mcprintutility.model

import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo

/**
 * Customer display test: connect opens the printer's port and keeps it in info until disconnect;
 * sendData writes a pattern's data through it (SendOnly). The connection listener hears
 * onConnected after a successful connect, onImpossible after a failed one and onDisconnected after
 * every disconnect. All callbacks run on the main thread.
 */
class DisplayTest {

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

    private var connectionListener: ConnectionListener? = null

    fun setConnectionListener(listener: ConnectionListener) {
        connectionListener = listener
    }

    // The result comes first, so the listener's event is the last word on the connection state.
    fun connect(info: PrintSettingInfo, callback: BooleanCallback) {
        Communication.getPort(info, object : Communication.PortListener {
            override fun onGetPort(result: Boolean, info: PrintSettingInfo) {
                callback.onResult(result)
                if (result) {
                    connectionListener?.onConnected()
                } else {
                    connectionListener?.onImpossible()
                }
            }
        })
    }

    fun disconnect(info: PrintSettingInfo, callback: BooleanCallback?) {
        Communication.releasePort(info, object : Communication.PortListener {
            override fun onGetPort(result: Boolean, info: PrintSettingInfo) {
                callback?.onResult(result)
                connectionListener?.onDisconnected()
            }
        })
    }

    fun sendData(info: PrintSettingInfo, data: ByteArray, callback: SendCallback) {
        Communication.printerObservable(info, data, Communication.SendType.SendOnly).subscribe(
            { },
            { callback.onError() },
            { callback.onSuccess() }
        )
    }
}
