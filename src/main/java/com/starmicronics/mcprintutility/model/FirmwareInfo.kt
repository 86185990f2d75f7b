/*
 * Requests firmware and printer details from a printer, then parses the replies into fields that
 * the getters read back. request builds one of three commands: the firmware query, the
 * printer-info query, or both joined together. It sends the command through
 * Communication.printerObservable and passes each received byte array to analyze. analyze looks
 * for one of two header byte patterns. A firmware reply sets the name and version fields, and a
 * printer-info reply clears and refills printerInfoTagMap. Until a reply has been parsed, the
 * getters return the initial values: an empty string or an empty list.
 */
package com.starmicronics.mcprintutility.model

import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import java.util.ArrayList
import java.util.regex.Pattern

class FirmwareInfo {

    enum class Model {
        mCP2,
        mCP3,
        unknown
    }

    enum class ErrorHistoryType {
        Unknown, None, CutterError, VoltageError, HeadThermistorError, BluetoothCommunicateError, FlashRomError, EEPROMError, SRAMError, FWRewriteError, FWError
    }

    enum class Information {
        PrinterHardwareVersion,
        PrinterErrorHistory,
        PrinterSerialNumber,
        BluetoothDeviceName,
        BluetoothAutoConnection,
        BluetoothNewPairingPermission,
        BluetoothIOSPortName,
        BluetoothLeAdvertisement,
        BluetoothDiscoveryPermission,
        UsbSerialNumber
    }

    enum class RequestType {
        All, FirmwareInformation, PrinterInformation
    }

    interface Listener {
        fun onSuccess()
        fun onFailure()
    }

    companion object {
        /**
         * Matching is exact, so any other string, including one that differs only in case, gives
         * unknown.
         */
        fun getModel(firmwareName: String): Model {
            return when (firmwareName) {
                "mC-Print2" -> Model.mCP2
                "mC-Print3" -> Model.mCP3
                else -> Model.unknown
            }
        }
    }

    /**
     * Each value in a printer-info reply follows its tag text. Most values end at the next comma;
     * analyze handles the two Bluetooth name tags separately, as fixed-length fields.
     */
    private val printerInfoMap: MutableMap<Information, String> = mutableMapOf(
        Information.PrinterHardwareVersion to "PrHwV=",
        Information.PrinterErrorHistory to "PrErL=",
        Information.PrinterSerialNumber to "PrSrN=",
        Information.BluetoothDeviceName to "BtDvN=",
        Information.BluetoothAutoConnection to "BtAtC=",
        Information.BluetoothIOSPortName to "BtIpN=",
        Information.BluetoothNewPairingPermission to "BtNpP=",
        Information.BluetoothLeAdvertisement to "BtAdV=",
        Information.BluetoothDiscoveryPermission to "BtDsC=",
        Information.UsbSerialNumber to "UsSrN="
    )

    /**
     * These are two-character codes that appear in the error-history string; any code not listed
     * here becomes Unknown in getErrorHistory.
     */
    private val errorHistoryInfoMap: MutableMap<String, ErrorHistoryType> = mutableMapOf(
        "00" to ErrorHistoryType.None,
        "01" to ErrorHistoryType.CutterError,
        "02" to ErrorHistoryType.VoltageError,
        "03" to ErrorHistoryType.HeadThermistorError,
        "04" to ErrorHistoryType.BluetoothCommunicateError,
        "05" to ErrorHistoryType.FlashRomError,
        "06" to ErrorHistoryType.EEPROMError,
        "07" to ErrorHistoryType.SRAMError,
        "08" to ErrorHistoryType.FWRewriteError,
        "09" to ErrorHistoryType.FWError
    )

    private var mFirmwareName = ""
    private var mVersion = ""
    private var majorVersion = -1
    private var minorVersion = -1
    private val printerInfoTagMap: MutableMap<Information, String> = mutableMapOf()

    private val VERSION_NAME_SPLIT = "Ver"
    /**
     * For a version such as "1.2", group 1 is "1" and group 2 is "2". Either group may be empty,
     * and the parsers below turn that into -1.
     */
    private val VERSION_PATTERN = "^(\\d*).(\\d*)"

    /**
     * Cuts the text at the first control character (below 0x20) found at index 1 or later. Because
     * the loop runs downward, the last truncation is at the lowest such index, so "AB\rC\n"
     * becomes "AB". Index 0 is never checked.
     */
    private fun removeControlCode(str: String): String {

        var retStr = str
        for (index in str.lastIndex downTo 1) {
            if (str[index].code < 0x20) {
                retStr = str.substring(0, index)
            }
        }

        return retStr
    }

    /**
     * Reads the 16 characters after the key and stores them. It then deletes the key, the value
     * and one following character from the string, so the comma scan in analyze does not meet
     * them. Example: with the key at 0, the value is chars 6 to 21 and chars 0 to 22 are removed.
     */
    private fun analyzeConstPrinterInfo(infoStr: String, key: Information): String {
        var retInfoStr = infoStr
        val keyStr = printerInfoMap[key]
        if (keyStr != null) {
            if (infoStr.contains(keyStr)) {
                // The value of this key has a fixed length of 16 characters
                val start = infoStr.indexOf(keyStr)
                val information = infoStr.substring(start + keyStr.length, start + keyStr.length + 16)
                printerInfoTagMap[key] = removeControlCode(information)
                retInfoStr = infoStr.removeRange(start, start + keyStr.length + 16 + 1)
            }
        }

        return retInfoStr
    }

    private fun analyze(data: ByteArray): Boolean {

        val firmwareTag: ByteArray = byteArrayOf(0x1B.toByte(), 0x23.toByte(), 0x2A.toByte(), 0x2C.toByte())
        val printerInfoTag: ByteArray = byteArrayOf(0x1B.toByte(), 0x1D.toByte(), 0x29.toByte(), 0x49.toByte())
        // A result of 0 from either search is treated below as "tag not present".
        val firmwareTagIndex = Communication.detectHeaderPattern(data, 0, data.size, firmwareTag)
        val printerInfoIndex = Communication.detectHeaderPattern(data, 0, data.size, printerInfoTag)

        //Analyze of firmware information
        if (firmwareTagIndex != 0) {
            // The decoded text starts at the tag index and leaves out the last two bytes of the
            // reply.
            val infoStr = String(data, firmwareTagIndex, data.size - firmwareTagIndex - 2, Charsets.UTF_8)

            val surplusIndex = infoStr.indexOf(VERSION_NAME_SPLIT)

            // The text before "Ver" becomes the name and the text after it becomes the version.
            // The check needs at least one character before "Ver"; otherwise parsing falls through
            // to the printer-info check.
            if (surplusIndex > 0) {
                mFirmwareName = infoStr.substring(0, surplusIndex)
                mVersion = infoStr.substring(surplusIndex + VERSION_NAME_SPLIT.length)
                majorVersion = analyzeMajorVersion(mVersion)
                minorVersion = analyzeMinorVersion(mVersion)
                // A reply that yields firmware data is not also parsed as printer info.
                return true
            }
        }

        //Analyze of printer information
        if (printerInfoIndex != 0) {
            var infoStr = String(data, printerInfoIndex, data.size - printerInfoIndex - 2, Charsets.UTF_8)

            // Clearing first makes any key missing from this reply read as "" in getInformation.
            printerInfoTagMap.clear()

            // The fixed-length values are pulled out and removed before the comma-delimited pass.
            infoStr = analyzeConstPrinterInfo(infoStr, Information.BluetoothDeviceName)
            infoStr = analyzeConstPrinterInfo(infoStr, Information.BluetoothIOSPortName)

            for (CheckKey in printerInfoMap.keys) {

                if (CheckKey != Information.BluetoothDeviceName && CheckKey != Information.BluetoothIOSPortName) {

                    val keyStr = printerInfoMap[CheckKey]

                    if (keyStr != null) {
                        if (infoStr.contains(keyStr)) {
                            val indexFrom = infoStr.indexOf(keyStr)
                            // The value runs up to the next comma. If no comma follows, indexTo is
                            // -1, so the check below skips the key.
                            val indexTo = infoStr.indexOf(",", indexFrom)
                            if (indexFrom <= indexTo) {
                                val information = infoStr.substring(indexFrom + keyStr.length, indexTo)

                                printerInfoTagMap[CheckKey] = removeControlCode(information)
                            }
                        }
                    }
                }

            }

            return true
        }

        return false

    }

    /**
     * Returns -1 when the pattern finds nothing or the group is not a valid integer.
     */
    private fun analyzeMajorVersion(versionStr: String): Int {
        val pattern = Pattern.compile(VERSION_PATTERN)
        val matcher = pattern.matcher(versionStr)
        var ret = -1

        if (matcher.find()) {
            try {
                ret = matcher.group(1).toInt()
            } catch (e: NumberFormatException) {
                ret = -1
            }
        }

        return ret
    }

    private fun analyzeMinorVersion(versionStr: String): Int {
        val pattern = Pattern.compile(VERSION_PATTERN)
        val matcher = pattern.matcher(versionStr)
        var ret = -1

        if (matcher.find()) {
            try {
                ret = matcher.group(2).toInt()
            } catch (e: NumberFormatException) {
                ret = -1
            }
        }

        return ret
    }

    val firmwareName: String
        get() = mFirmwareName

    fun getInformation(key: Information): String {

        // Returns an empty string for any key that the latest printer-info reply did not supply.
        return printerInfoTagMap[key] ?: ""
    }

    /**
     * For All, the two commands are sent together and the read types are listed in the same order:
     * the firmware read first, then the printer-info read.
     */
    fun request(info: PrintSettingInfo, requestType: RequestType, listener: Listener) {
        var commandByteArray = getCommandFirmwareInfoRequest()
        var readTypes = arrayListOf(Communication.ReadType.LfNull)

        if (requestType == RequestType.FirmwareInformation) {
            //do nothing
        } else if (requestType == RequestType.PrinterInformation) {
            commandByteArray = getCommandPrinterInfoRequest()
            readTypes = arrayListOf(Communication.ReadType.pLpHLfNull)
        } else {
            commandByteArray += getCommandPrinterInfoRequest()
            readTypes = arrayListOf(Communication.ReadType.LfNull, Communication.ReadType.pLpHLfNull)
        }

        // Each emitted reply goes to analyze, and its Boolean result is ignored. The listener
        // learns only whether the stream ended with an error or completed.
        Communication.printerObservable(info, commandByteArray, Communication.SendType.WaitQuickResponse, readTypes).subscribe(
            {
                analyze(it)
            },
            { listener.onFailure() },
            { listener.onSuccess() }
        )
    }

    fun getFirmwareVersion(): String {
        return mVersion
    }

    fun isStandardFirmware(): Boolean {
        // True when the version contains digits, then any character, then digits; for example
        // "1.0".
        return Regex("\\d+.\\d+").containsMatchIn(mVersion)
    }

    fun getErrorHistory(): ArrayList<ErrorHistoryType> {

        val ret = arrayListOf<ErrorHistoryType>()

        val errorString = getInformation(Information.PrinterErrorHistory)

        var index = 0

        // Reads the string two characters at a time, so a trailing odd character is ignored. For
        // example, "0001" gives [None, CutterError].
        while (index + 2 <= errorString.length) {
            val errorCheckStr = errorString.substring(index, index + 2)

            val errorHistoryType = errorHistoryInfoMap[errorCheckStr] ?: ErrorHistoryType.Unknown

            ret.add(errorHistoryType)

            index += 2
        }

        return ret
    }

    fun getCommandPrinterInfoRequest(): ByteArray {
        // Its first four bytes are the same pattern that analyze looks for as printerInfoTag.
        return byteArrayOf(0x1B, 0x1D, 0x29, 0x49, 0x01, 0x00, 0x31)
    }

    fun getCommandFirmwareInfoRequest(): ByteArray {
        // Its first three bytes match the start of firmwareTag in analyze.
        return byteArrayOf(0x1B, 0x23, 0x2A, 0x0A, 0x00)
    }

}
