/*
 * Keeps three 28-word memory-switch tables (printer, custom and factory), reads them from the
 * printer and writes them back. readSetting sends one query per switch character for both the
 * current and the factory values, and passes each reply through analyze. analyze fills the printer
 * and factory tables from '?' replies and the custom table from ';' replies. The comparison
 * methods XOR the printer table against one of the other two tables, so their results depend on a
 * completed readSetting. writeSetting sends the factory table and, once the write is done, copies
 * it into the printer table.
 */
package com.starmicronics.mcprintutility.model

import com.starmicronics.mcprintutility.command.MswCommand.INSTANCE as MswCommand
import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.model.entities.MswInfo
import com.starmicronics.mcprintutility.model.entities.MswItem

class MswSetting{

    /**
     * Receives the outcome of readSetting, writeSetting and writeFactorySetting from the printer
     * observable's subscribe callbacks.
     */
    interface Listener {
        fun onComplete()
        fun onError()
    }

    var isReadSetting = false
    // 印字環境値
    private val mswPrinterValue = IntArray(28)
    // カスタム値
    var mswCustomValue = IntArray(28)
        private set
    // 工場出荷値
    var mswFactoryValue = IntArray(28)
        private set
    // ０-９、A-Rの文字とintのマッピング情報
    private val numberCharMap = mutableMapOf<Int, Char>()
    // ０-９、a-r、A-Rの文字とintのマッピング情報
    private val numberIntMap = mutableMapOf<Char, Int>()

    /**
     * Maps indices 0 to 27 to digits for 0-9 and to letters from index 10, so 27 maps to 'R'. From
     * index 10 on, the uppercase letter overwrites the lowercase one in numberCharMap, while
     * numberIntMap keeps both cases, so 'a' and 'A' both resolve to 10. mutableMapOf keeps
     * insertion order, so iterating numberCharMap walks keys 0..27 in order.
     */
    init {
        for (i in 0 until 28) {
            if (i < 10) {
                numberCharMap[i] = i.toString().toCharArray()[0]
                numberIntMap[i.toString().toCharArray()[0]] = i
            } else {
                numberCharMap[i] = 'a' + (i - 10)
                numberIntMap['a' + (i - 10)] = i
                numberCharMap[i] = 'A' + (i - 10)
                numberIntMap['A' + (i - 10)] = i
            }
        }
    }

    /**
     * XORs each printer word with mswCustomValue when the flag is true, otherwise with
     * mswFactoryValue. An item that needs a hardware reset is listed when its valueCode shares a
     * set bit with the XOR of its functionCode word. Example: printer 0x0001 against 0x0003 gives
     * 0x0002, so an item with valueCode 0x0002 is listed and one with 0x0001 is not.
     */
    fun getNeedHardwareResetItemList(modelName: String, isCompareToFactoryValue: Boolean): ArrayList<MswItem> {
        val mswInfo = MswInfo(modelName)
        val xorList = IntArray(28)
        val array: ArrayList<MswItem> = arrayListOf()

        val value = if (isCompareToFactoryValue) {
            mswCustomValue
        } else {
            mswFactoryValue
        }

        for (i in xorList.indices) {
            xorList[i] = mswPrinterValue[i] xor value[i]
        }

        mswInfo.items.forEach { item ->
            if (item.isHardwareResetRequired() && (xorList[item.functionCode] and item.valueCode) != 0) {
                array.add(item)
            }
        }
        return array
    }

    /**
     * Clears the printer and factory tables but keeps the custom table. It then builds 56
     * commands: a set query per character, followed by a factory read per character. Each command
     * gets one LfNull read type, so the read list lines up with the command list. A stream error
     * calls onError directly.
     */
    fun readSetting(info: PrintSettingInfo, listener: Listener) {
        mswPrinterValue.fill(0)
        mswFactoryValue.fill(0)

        // 設定値読み出しコマンド
        var cmdSetValue: ByteArray = byteArrayOf()
        val cmdSetReadType = ArrayList<Communication.ReadType>()
        var isParseError = false

        for (i in numberCharMap.values){
            cmdSetValue += MswCommand.createSet(i)
            cmdSetReadType.add(Communication.ReadType.LfNull)
        }
        for (i in numberCharMap.values){
            cmdSetValue += MswCommand.createFactoryRead(i)
            cmdSetReadType.add(Communication.ReadType.LfNull)
        }
        Communication.printerObservable(
            info, cmdSetValue,
            Communication.SendType.WaitQuickResponse, cmdSetReadType
        ).subscribe({
            // Returning false does not end the subscription, so the remaining replies are still
            // parsed, but onComplete is then suppressed.
            val success = analyze(
                it
            )
            if (!success) {
                isParseError = true
                isReadSetting = false
                listener.onError()
            }
        }, {
            isReadSetting = false
            it.printStackTrace()
            listener.onError()
        }, {
            // This is set true only when the whole read stream completes with every reply parsed.
            if (!isParseError) {
                isReadSetting = true
                listener.onComplete()
            }
        })
    }

    /**
     * Parses one reply of the form ESC # n, then '?' or ';', then four hex digits, where n is
     * looked up in numberIntMap. It returns true once a value is stored, and false when neither
     * marker with a known key is found.
     */
    private fun analyze(bytes: ByteArray): Boolean {
        var codes = byteArrayOf(
            0x1B, 0x23
        )
        var index = Communication.detectHeaderPattern(bytes, 0, bytes.size, codes)

        // ESC # n ? xxxx : 印字環境値/工場出荷値
        val key =
            bytes[index++].toInt().toChar()
        if (bytes[index++].toChar() == '?') {
            var hex = bytes.copyOfRange(index, index + 4)
            // Example: the reply ESC # 5 ? 00A0 parses "00A0" as hex 160 and stores it at index 5
            // of both the printer and factory tables.
            val value = hex.toString(Charsets.UTF_8).toInt(16)
            numberIntMap[key]?.let {
                mswPrinterValue[it] = value
                mswFactoryValue[it] = value
                return true
            }
        }

        codes = byteArrayOf(
            0x1B, 0x23
        )
        // The search restarts at offset 0, so it finds the same header again and rereads the byte
        // after the key, this time testing for ';'.
        index = Communication.detectHeaderPattern(bytes, 0, bytes.size, codes)

        // ESC # n ; xxxx : カスタム値
        val customKey =
            bytes[index++].toInt().toChar()
        if (bytes[index++].toChar() == ';') {
            var hex = bytes.copyOfRange(index, index + 4)
            val value = hex.toString(Charsets.UTF_8).toInt(16)
            numberIntMap[customKey]?.let {
                mswCustomValue[it] = value
                return true
            }
        }
        return false
    }

    // MC-Print3のtopマージン
    fun isNeedTopMarginNotice(modelName: String, isFactoryValue: Boolean): Boolean {
        if (modelName.compareTo("mC-Print3") == 0 && numberIntMap['R'] != null){
            val index = numberIntMap['R']!!
            val value = if (isFactoryValue) {
                mswCustomValue
            } else {
                mswFactoryValue
            }
            return (value[index] xor mswPrinterValue[index]) and 0b1111_0000_0000 != 0 && (value[index] and 0b1111_0000_0000).shr(8) in 1..10
        }
        return false
    }

    /**
     * Sends a set command for every index, carrying its character with the printer and factory
     * words, then the write command, and waits for a soft reset. On completion the printer table
     * takes the factory values, so later comparisons show no difference; on error the tables stay
     * unchanged.
     */
    fun writeSetting(info: PrintSettingInfo, listener: Listener) {
        var cmdSetValue: ByteArray = byteArrayOf()

        for (i in numberCharMap.keys){
            numberCharMap[i]?.let {
                cmdSetValue += MswCommand.createSet(
                    it,
                    mswPrinterValue[i],
                    mswFactoryValue[i]
                )
            }
        }
        cmdSetValue += MswCommand.createWrite()

        Communication.printerObservable(
            info,
            cmdSetValue,
            Communication.SendType.WaitSoftReset
        ).subscribe(
            {

            }, {
                listener.onError()
            }, {
                for (i in mswFactoryValue.indices) {
                    mswPrinterValue[i] = mswFactoryValue[i]
                }
                listener.onComplete()
            }
        )
    }

    /**
     * Sends MswCommand.createRead() alone and waits for a soft reset; the in-memory tables are not
     * updated here.
     */
    fun writeFactorySetting(info: PrintSettingInfo,
                            listener: Listener) {
        val cmdWrite = MswCommand.createRead()
        Communication.printerObservable(
            info,
            cmdWrite,
            Communication.SendType.WaitSoftReset
        ).subscribe (
            {
            },
            {
                listener.onError()
            },
            {
                listener.onComplete()
            }
            )
    }
}
