/*
 * Keeps the edited switch state and serial number between the screen and the printer. readSetting
 * fills both from the printer information, the setters change them as the user edits, and
 * writeSetting turns them into a set or an initialize command. Both writes go through send, which
 * reports only when the printer's reset has finished or the exchange has failed.
 */
package com.starmicronics.mcprintutility.model

import com.starmicronics.mcprintutility.command.UsbSerialNumberCommand
import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo

/**
 * The USB serial number of the printer. readSetting takes it from the printer information (the
 * UsSrN= field that FirmwareInfo reads); writeSetting and writeInitialize send
 * UsbSerialNumberCommand and wait until the printer has reset and answers again.
 *
 * The initialize command stores the placeholder "????????", which reads back as no serial number:
 * the switch off and an empty field. Writing with the switch off, or with an empty field, stores
 * that placeholder again.
 */
class UsbSerialNumberSetting {

    interface OperationCallback {
        fun onSuccess()
        fun onFailure()
    }

    companion object {
        /**
         * Seventeen characters fail isValidLength and sixteen pass. An empty value passes both
         * checks, so callers test for emptiness themselves, as readSetting does.
         */
        private const val MAX_LENGTH = 16

        // Counts the whole value, so a value being typed passes until it is longer than 16.
        fun isValidLength(serialNumber: String): Boolean = serialNumber.length <= MAX_LENGTH

        // Digits and upper-case letters; the input filter upper-cases the text before this check.
        fun isValidCharacters(serialNumber: String): Boolean =
            serialNumber.all { it in '0'..'9' || it in 'A'..'Z' }
    }

    /**
     * Both start off and empty and stay so until readSetting succeeds or a setter runs.
     */
    private var serialNumberEnabled = false
    private var newSerialNumber = ""

    fun isSerialNumberEnabled(): Boolean = serialNumberEnabled

    /**
     * Neither setter validates; writeSetting sends whatever is stored.
     */
    fun setSerialNumberEnabled(enabled: Boolean) {
        serialNumberEnabled = enabled
    }

    fun getNewSerialNumber(): String = newSerialNumber

    fun setNewSerialNumber(serialNumber: String) {
        newSerialNumber = serialNumber
    }

    fun readSetting(info: PrintSettingInfo, callback: OperationCallback) {
        val firmwareInfo = FirmwareInfo()
        firmwareInfo.request(info, FirmwareInfo.RequestType.PrinterInformation, object : FirmwareInfo.Listener {
            override fun onSuccess() {
                // A reply without the field reads as "", the same as the placeholder.
                val serialNumber = firmwareInfo.getInformation(FirmwareInfo.Information.UsbSerialNumber)
                // The switch turns on only for a non-empty value made of digits and upper-case
                // letters. "AB12" gives on and AB12, while "????????" fails the character check
                // and gives off and "".
                serialNumberEnabled = serialNumber.isNotEmpty() && isValidCharacters(serialNumber)
                newSerialNumber = if (serialNumberEnabled) serialNumber else ""
                // The state is updated before the callback, so the caller can read the getters at
                // once.
                callback.onSuccess()
            }

            override fun onFailure() {
                callback.onFailure()
            }
        })
    }

    fun writeSetting(info: PrintSettingInfo, callback: OperationCallback) {
        val command = if (serialNumberEnabled && newSerialNumber.isNotEmpty()) {
            UsbSerialNumberCommand.INSTANCE.createSetUsbSerialNumber(newSerialNumber)
        } else {
            UsbSerialNumberCommand.INSTANCE.createInitializeUsbSerialNumber()
        }
        send(info, command, callback)
    }

    /**
     * Ignores the stored switch and number.
     */
    fun writeInitialize(info: PrintSettingInfo, callback: OperationCallback) {
        send(info, UsbSerialNumberCommand.INSTANCE.createInitializeUsbSerialNumber(), callback)
    }

    // The printer resets after the setting is stored; a USB printer comes back as a new device, so
    // the port is opened again, as after the other interface settings.
    private fun send(info: PrintSettingInfo, command: ByteArray, callback: OperationCallback) {
        // Items are ignored; only the error or the completion reaches the callback.
        Communication.printerObservable(info, command, Communication.SendType.WaitHardReset).subscribe(
            {
            }, {
                callback.onFailure()
            }, {
                callback.onSuccess()
            }
        )
    }
}
