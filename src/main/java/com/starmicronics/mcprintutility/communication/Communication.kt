/*
 * Sends byte commands to a StarIO printer port and reads the replies back, cutting them into
 * blocks by per-item read rules, and exposes each exchange as an RxJava Observable or Single that
 * runs on the io scheduler and delivers on the Android main thread. printerObservable wraps its
 * arguments in ComItem lists for printerObservableInternal. That method handles each item in turn:
 * it does a status check first, writes the data, and cuts reply blocks out of a buffer with
 * detectVariableReadBlock and detectHeaderPattern. It then waits in the way the item's SendType
 * picks, including the reset waits that poll with quickResponseCheck and may close and reopen the
 * port. peripheralObservable runs a similar write-and-parse exchange driven by a
 * PeripheralAnalyzer. The printer and peripheral exchanges hold info.lock while they run, and
 * getPort and releasePort open and close the shared info.port off the main thread, reporting
 * through PortListener.
 */
package com.starmicronics.mcprintutility.communication

import android.content.Context
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.stario.StarPrinterStatus
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.reflect.full.functions
import kotlin.reflect.jvm.isAccessible
import java.util.concurrent.TimeoutException

/**
 * Holds no state of its own; the port, lock, settings and context all come from the
 * PrintSettingInfo passed to each call.
 */
object Communication {

    /**
     * Picks what printerObservableInternal does around each write: Standard wraps it in a checked
     * block, SendOnly does no status check before or after, and the Wait types read status first
     * and then wait in their own way after the reads.
     */
    enum class SendType {
        Standard,
        SendOnly,
        WaitQuickResponse,
        /**
         * Waits with endCheckedSoftReset, given 30000 ms.
         */
        WaitSoftReset,
        /**
         * Waits with endCheckedHardReset, given 30000 ms.
         */
        WaitHardReset,
        /**
         * Waits with endCheckedReset, given 300000 ms; on a port whose name contains TCP the data
         * is written through reflection instead of writePort.
         */
        WaitFwRewrite
    }

    /**
     * Says how to find the end of one reply block; detectVariableReadBlock turns each value into
     * the block's length, or 0 while it is incomplete. SpecificNByte means exactly N bytes, Null
     * ends at the first 0x00, LfNull at the first 0x0A 0x00, and the two pLpH kinds first find
     * 0x1B 0x1D and skip a fixed header before looking for 0x0A 0x00.
     */
    enum class ReadType {
        Specific1Byte,
        Specific2Byte,
        Specific3Byte,
        Specific4Byte,
        Specific5Byte,
        Specific6Byte,
        Specific7Byte,
        Specific8Byte,
        Specific9Byte,
        Specific10Byte,
        Specific11Byte,
        Specific12Byte,
        Specific13Byte,
        Specific14Byte,
        Specific15Byte,
        Null,
        LfNull,
        pLpHLfNull,
        pLpH3ByteLfNull
    }

    /**
     * One command to send plus the ordered read rules for its replies; each rule yields one
     * emitted block. readTypeList is declared in the body, so the data-class equals, hashCode,
     * copy and toString ignore it, and sendData, being a ByteArray, is compared by reference.
     */
    data class ComItem(val sendData: ByteArray, val sendType: SendType) {
        val readTypeList = arrayListOf<ReadType>()

        /**
         * No read rules: nothing is read back after the write.
         */
        constructor(sendData: ByteArray) : this(sendData, SendType.Standard)

        /**
         * Repeats one rule count times; for example count 3 gives three blocks of the same kind,
         * and a count of 0 or less leaves the list empty.
         */
        constructor(sendData: ByteArray, sendType: SendType, readType: ReadType, count: Int) : this(sendData, sendType) {
            for (i in 1..count) {
                readTypeList.add(readType)
            }
        }

        constructor(sendData: ByteArray, sendType: SendType, readTypeList: List<ReadType>) : this(sendData, sendType) {
            this.readTypeList.addAll(readTypeList)
        }
    }

    /**
     * Returns the length of the first complete block of the given kind at the start of the first
     * size bytes of readData, or 0 when it has not all arrived. For the pattern kinds the length
     * is the index just past the terminator, so it covers everything before it. Example: LfNull
     * over 41 42 0A 00 with size 4 gives 4.
     */
    private fun detectVariableReadBlock(readType: ReadType, readData: ByteArray, size: Int): Int {
        // Only the fixed-size kinds are keys; the other kinds give null and are handled by their
        // own branches below.
        val readMap = mapOf(
            ReadType.Specific1Byte to 1,
            ReadType.Specific2Byte to 2,
            ReadType.Specific3Byte to 3,
            ReadType.Specific4Byte to 4,
            ReadType.Specific5Byte to 5,
            ReadType.Specific6Byte to 6,
            ReadType.Specific7Byte to 7,
            ReadType.Specific8Byte to 8,
            ReadType.Specific9Byte to 9,
            ReadType.Specific10Byte to 10,
            ReadType.Specific11Byte to 11,
            ReadType.Specific12Byte to 12,
            ReadType.Specific13Byte to 13,
            ReadType.Specific14Byte to 14,
            ReadType.Specific15Byte to 15
        )

        val readSize = readMap[readType]

        return when (readType) {
            ReadType.Null -> {
                val responsePattern = byteArrayOf(0x00)
                return detectHeaderPattern(readData, size, responsePattern)
            }

            ReadType.LfNull -> {
                val responsePattern = byteArrayOf(0x0A, 0x00)
                return detectHeaderPattern(readData, size, responsePattern)
            }

            ReadType.pLpHLfNull -> {
                // {\x1b\x1d} is required.
                val pLpHPattern = byteArrayOf(0x1B, 0x1D)
                // pLpHIndex is the index just after the 0x1B 0x1D pair, so readData[pLpHIndex] is
                // the byte that follows it; 0 means the pair has not arrived yet.
                val pLpHIndex = detectHeaderPattern(readData, size, pLpHPattern)
                if (pLpHIndex == 0) {
                    return 0
                }
                var pLpH = pLpHIndex
                // The byte after the pair sets how many header bytes are skipped before the
                // terminator search: 4 after 0x28 or 0x29, 6 after 0x38, none otherwise. Example:
                // pair at 0 and 1 and 0x28 at 2 gives pLpHIndex 2, and the search starts at 6.
                when (readData[pLpHIndex].toInt()) {
                    0x28, 0x29 -> pLpH = pLpHIndex + 4
                    0x38 -> pLpH = pLpHIndex + 6
                }

                val lfPattern = byteArrayOf(0x0A, 0x00)

                // Starting at pLpH keeps a 0x0A 0x00 inside the skipped header from counting as
                // the end; the result is still an index from the buffer start.
                return detectHeaderPattern(readData, pLpH, size, lfPattern)
            }

            ReadType.pLpH3ByteLfNull -> {
                // {\x1b\x1d} is required.
                val pLpHPattern = byteArrayOf(0x1B, 0x1D)
                val pLpHIndex = detectHeaderPattern(readData, size, pLpHPattern)
                if (pLpHIndex == 0) {
                    return 0
                }
                var pLpH = pLpHIndex
                when (readData[pLpHIndex].toInt()) {
                    0x28, 0x29 -> pLpH = pLpHIndex + 4
                    0x38 -> pLpH = pLpHIndex + 6
                }

                val lfPattern = byteArrayOf(0x0A, 0x00)

                // Same as pLpHLfNull but three more bytes past the header are skipped; with the
                // example above the search starts at 9.
                return detectHeaderPattern(readData, pLpH + 3, size, lfPattern)
            }

            else -> {
                // A fixed-size block is complete once size reaches its length; any extra bytes
                // stay in the buffer for the next rule.
                if (readSize != null && readSize <= size) {
                    readSize
                } else {
                    0
                }
            }
        }
    }

    /**
     * Writes an empty buffer, then reads and discards whatever the port sends until 100 ms pass
     * with no new data, so later reads start from empty input. Each non-empty read sleeps 100 ms
     * and restarts the quiet period; if data keeps coming for more than 5000 ms from the start it
     * throws. If nothing arrives within 100 ms of the write it returns at once.
     */
    @Throws(StarIOPortException::class)
    private fun enableAsbNsb(port: StarIOPort) {
        val t1 = System.currentTimeMillis()
        val byteBuffer = ByteArray(1024)

        port.writePort(byteArrayOf(), 0, 0)

        var t2 = System.currentTimeMillis()

        while (true) {
            val read = port.readPort(byteBuffer, 0, byteBuffer.size)

            if (read != 0) {
                Thread.sleep(100L)
                t2 = System.currentTimeMillis()
            }

            if (System.currentTimeMillis() - t2 > 100) {
                break
            }

            if (System.currentTimeMillis() - t1 > 5000) {
                throw StarIOPortException("Error")
            }
        }
    }

    /**
     * Waits for a printer to go through a reset: it polls with quickResponseCheck while the
     * printer still answers, then until it answers again, then reads status until that is
     * non-empty with an ETB counter of 0. The two answer phases share a budget capped at 10000 ms
     * from t1 and just end when it runs out; only the status phase throws, once the full timeout
     * has passed. Example: timeout 30000 gives 10000 ms for answering and throws after 30000 ms in
     * total.
     */
    @Throws(StarIOPortException::class)
    private fun endCheckedSoftReset(port: StarIOPort, timeout: Int) {
        val t1 = System.currentTimeMillis()
        val timeoutTime = if (timeout < 10000) {
            timeout
        } else {
            10000
        }
        // Holds quickResponseCheck's result, which is true when the printer answered, so the first
        // loop runs while the printer still answers.
        var printerOffline = false

        do {
            // Printer offline check
            printerOffline = quickResponseCheck(port, 1000)
        } while (timeoutTime >= System.currentTimeMillis() - t1 && printerOffline)

        var printerOnline = false

        do {
            // Printer online check
            printerOnline = quickResponseCheck(port, 1000)
        } while (timeoutTime >= System.currentTimeMillis() - t1 && !printerOnline)

        do {
            val status = port.retreiveStatus()

            if (timeout < System.currentTimeMillis() - t1) {
                throw StarIOPortException("Wait Reset Timeout. 1")
            }

            // Get Status error check
        } while (status.statusLength == 0 || status.etbCounterValue != 0)
    }

    /**
     * Waits for the printer to stop answering and closes the given port. It then reopens a port
     * with the same name and settings, polls it until the printer answers, and releases that new
     * port before returning. The given port is released here and not reopened for the caller, and
     * every stage measures from the same t1 against timeout.
     */
    @Throws(StarIOPortException::class)
    @Suppress("NAME_SHADOWING")
    private fun endCheckedHardReset(port: StarIOPort, context: Context?, timeout: Int) {
        var port = port
        val t1 = System.currentTimeMillis()

        try {
            // The timeout thrown in this loop is caught just below, so running out of time here
            // only ends the wait for the printer to stop answering; the steps after it still run.
            Thread.sleep(1000)

            var printerOffline = false
            do {
                printerOffline = quickResponseCheck(port, 1000)

                if (timeout < System.currentTimeMillis() - t1) {
                    throw StarIOPortException("Wait Reset Timeout. 1")
                }
            } while (printerOffline)
        } catch (e: StarIOPortException) {
        }

        try {
            // Release errors are ignored, so reopening is tried even if the old port could not be
            // closed.
            StarIOPort.releasePort(port)
        } catch (e: StarIOPortException) {
        }

        var port2: StarIOPort? = null
        var printerOnline = false

        // Each pass opens a new port with a 5000 ms open timeout if none is held, and checks it. A
        // failed check, or the timeout 2 throw inside the try, releases port2 and clears it for a
        // fresh open on the next pass. The loop ends when the printer answers, or throws at the
        // timeout 3 check after the 500 ms sleep.
        while (true) {
            if (port2 == null) {
                try {
                    port2 = StarIOPort.getPort(port.portName, port.portSettings, 5000, context)
                } catch (e: StarIOPortException) {
                    e.printStackTrace()
                }

            }

            if (port2 != null) {
                try {
                    printerOnline = quickResponseCheck(port2, 1000)

                    if (timeout < System.currentTimeMillis() - t1) {
                        throw StarIOPortException("Wait Reset Timeout 2")
                    }

                    // Not yet online: check again at once
                    if (!printerOnline) {
                        continue
                    }
                } catch (e: StarIOPortException) {
                    try {
                        StarIOPort.releasePort(port2)
                        port2 = null
                    } catch (e: StarIOPortException) {
                    }
                }
            }

            Thread.sleep(500)

            if (timeout < System.currentTimeMillis() - t1) {
                throw StarIOPortException("Wait Reset Timeout 3")
            }

            if (printerOnline) {
                break
            }
        }

        // A last check confirms the reopened port still answers; a failure is logged and rethrown,
        // and the port is released in finally either way.
        if (port2 != null) {
            var port = port2
            try {
                while (true) {
                    printerOnline = quickResponseCheck(port, 1000)

                    if (timeout < System.currentTimeMillis() - t1) {
                        throw StarIOPortException("Wait Reset Timeout 4")
                    }

                    if (printerOnline) {
                        break
                    }
                }
            } catch (e: StarIOPortException) {
                e.printStackTrace()
                throw e
            } finally {
                StarIOPort.releasePort(port)
            }
        }
    }

    /**
     * Waits for the end of a firmware write: every second it appends what the port sends to a
     * 1024-byte buffer and looks for either reply. On the success reply it takes the same path as
     * endCheckedHardReset and returns: it waits for the printer to stop answering, releases the
     * port, then reopens it and polls until it answers. On the model reply it throws Model ID
     * Error; otherwise it throws once timeout has passed.
     */
    @Throws(StarIOPortException::class)
    @Suppress("NAME_SHADOWING")
    private fun endCheckedReset(port: StarIOPort, context: Context?, timeout: Int) {
        val t1: Long = System.currentTimeMillis()
        val byteBuffer = ByteArray(1024)
        // ESC # F W O K LF NUL: the firmware is written and the printer restarts
        val onlinePattern = byteArrayOf(0x1b, 0x23, 0x46, 0x57, 0x4f, 0x4b, 0x0a, 0x00)
        // ESC # F W I D LF NUL: the firmware does not fit the printer's model
        val onbuttonLongPushAndFwRewritePattern = byteArrayOf(0x1b, 0x23, 0x46, 0x57, 0x49, 0x44, 0x0a, 0x00)
        var printerOffline = false
        var printerOnline = false
        var totalRead = 0

        while (true) {
            Thread.sleep(1000)
            val read = port.readPort(byteBuffer, totalRead, byteBuffer.size - totalRead)
            totalRead += read

            // The whole 1024-byte buffer is searched here, not just the totalRead bytes read so
            // far.
            if (detectHeaderPattern(byteBuffer, byteBuffer.size, onlinePattern) > 0) {
                try {
                    Thread.sleep(1000)

                    // As in endCheckedHardReset, the timeout thrown in this loop is caught below,
                    // so it only ends this wait.
                    do {
                        printerOffline = quickResponseCheck(port, 1000)

                        if (timeout < System.currentTimeMillis() - t1) {
                            throw StarIOPortException("Wait Reset Timeout. 1")
                        }

                    } while (printerOffline)
                } catch (e: StarIOPortException) {
                }

                try {
                    StarIOPort.releasePort(port)
                } catch (e: StarIOPortException) {
                }

                var port2: StarIOPort? = null

                // Same reopen loop as endCheckedHardReset: a failed check or the timeout 2 throw
                // releases port2, so the next pass opens a new one.
                while (true) {
                    if (port2 == null) {
                        try {
                            port2 = StarIOPort.getPort(
                                port.portName,
                                port.portSettings,
                                5000,
                                context
                            )
                        } catch (e: StarIOPortException) {
                            e.printStackTrace()
                        }

                    }

                    if (port2 != null) {
                        try {
                            printerOnline = quickResponseCheck(port2, 1000)

                            if (timeout < System.currentTimeMillis() - t1) {
                                throw StarIOPortException("Wait Reset Timeout 2")
                            }

                            // Not yet online: check again at once
                            if (!printerOnline) {
                                continue
                            }
                        } catch (e: StarIOPortException) {
                            try {
                                StarIOPort.releasePort(port2)
                                port2 = null
                            } catch (e: StarIOPortException) {
                            }
                        }
                    }

                    Thread.sleep(500)

                    if (timeout < System.currentTimeMillis() - t1) {
                        throw StarIOPortException("Wait Reset Timeout 3")
                    }

                    if (printerOnline) {
                        break
                    }
                }

                if (port2 != null) {
                    var port = port2
                    try {
                        while (true) {
                            printerOnline = quickResponseCheck(port, 1000)

                            if (timeout < System.currentTimeMillis() - t1) {
                                throw StarIOPortException("Wait Reset Timeout 4")
                            }

                            if (printerOnline) {
                                break
                            }
                        }
                    } catch (e: StarIOPortException) {
                        e.printStackTrace()
                        throw e
                    } finally {
                        StarIOPort.releasePort(port)
                    }
                }

                // Returns once the reopened port is confirmed and released; the port passed in was
                // already released above.
                return
            }

            val patternPos =
                detectHeaderPattern(byteBuffer, byteBuffer.size, onbuttonLongPushAndFwRewritePattern)
            if (patternPos > 0) {
                throw StarIOPortException("Model ID Error")
            }

            if (timeout < System.currentTimeMillis() - t1) {
                throw StarIOPortException("Wait Reset Timeout. 1")
            }
        }
    }

    /**
     * Returns true when the printer answers a short probe within timeout ms. It first reads once
     * to discard pending input and writes the 5-byte probe. Then every 100 ms it appends what has
     * arrived and looks for the probe's first three bytes coming back. Example: with timeout 1000
     * it gives up after a little over one second and returns false; a StarIOPortException from the
     * port goes to the caller.
     */
    @Throws(StarIOPortException::class, InterruptedException::class)
    private fun quickResponseCheck(port: StarIOPort, timeout: Int): Boolean {
        val byteBuffer = ByteArray(1024)
        val sendBuffer = byteArrayOf(0x1b, 0x23, 0x2a, 0x0a, 0)
        val chkResBuffer = byteArrayOf(0x1b, 0x23, 0x2a)
        var totalByte = 0
        var found: Boolean

        // dummy read & write
        port.readPort(byteBuffer, 0, byteBuffer.size)
        port.writePort(sendBuffer, 0, sendBuffer.size)

        val t1 = System.currentTimeMillis()

        while (true) {
            val numRead = port.readPort(byteBuffer, totalByte, byteBuffer.size - totalByte)
            totalByte += numRead
            found = detectHeaderPattern(byteBuffer, totalByte, chkResBuffer) > 0

            if (found) {
                break
            } else if (timeout < System.currentTimeMillis() - t1) {
                break
            }

            Thread.sleep(100)
        }

        return found
    }

    /**
     * Searches src for pattern, starting at index offset and with the whole match below index
     * length, and returns the index just after the first match, or 0 when there is none. A match
     * ends at least pattern.size bytes in, so a real result is never 0. Example: 1B 1D at indexes
     * 3 and 4 gives 5. When fewer than pattern.size bytes lie between offset and length the range
     * is empty and 0 is returned.
     */
    fun detectHeaderPattern(src: ByteArray, offset: Int, length: Int, pattern: ByteArray): Int {
        for (i in offset..length - pattern.size) {
            for (j in 0 until pattern.size) {
                if (src[i + j] != pattern[j]) {
                    break
                }
                if (j == pattern.lastIndex) {
                    return i + j + 1
                }
            }
            if (i == length - pattern.size) {
                break
            }
        }
        return 0
    }

    /**
     * Searches from the start of src.
     */
    fun detectHeaderPattern(src: ByteArray, length: Int, pattern: ByteArray): Int {
        return detectHeaderPattern(src, 0, length, pattern)
    }

    /**
     * Called on the main thread by getPort and releasePort, with whether the open or close went
     * through.
     */
    interface PortListener {
        fun onGetPort(result: Boolean, info: PrintSettingInfo)
    }

    /**
     * One exchange on an open port: starIOObservableInternal calls execute once per subscription
     * and completes the emitter afterwards, and any exception thrown from it ends the stream with
     * that error.
     */
    interface SariObservable {
        @Throws(StarIOPortException::class, InterruptedException::class)
        fun execute(emitter: ObservableEmitter<ByteArray>, port: StarIOPort)
    }

    /**
     * Each subscription runs the analyser's exchange once and emits what getData returns for the
     * complete reply.
     */
    fun peripheralObservable(
        info: PrintSettingInfo,
        analyser: PeripheralAnalyzer
    ): Observable<ByteArray> {
        return peripheralObservableInternal(
            info,
            analyser
        )
    }

    /**
     * Runs the items in order on one port; the emitted arrays are the reply blocks, in the order
     * of the items and then of their read rules.
     */
    fun printerObservable(info: PrintSettingInfo, items: List<ComItem>): Observable<ByteArray> {
        return printerObservableInternal(info, items)
    }

    /**
     * A single item with no read rules, so only completion or an error comes through.
     */
    fun printerObservable(
        info: PrintSettingInfo,
        sendData: ByteArray,
        sendType: SendType
    ): Observable<ByteArray> {
        return printerObservableInternal(
            info,
            mutableListOf(ComItem(sendData, sendType))
        )
    }

    fun printerObservable(
        info: PrintSettingInfo,
        sendData: ByteArray,
        sendType: SendType,
        readType: ReadType,
        repeat: Int
    ): Observable<ByteArray> {
        return printerObservableInternal(
            info,
            mutableListOf(ComItem(sendData, sendType, readType, repeat))
        )
    }

    fun printerObservable(
        info: PrintSettingInfo,
        sendData: ByteArray,
        sendType: SendType,
        readTypeList: List<ReadType>
    ): Observable<ByteArray> {
        return printerObservableInternal(
            info,
            mutableListOf(ComItem(sendData, sendType, readTypeList))
        )
    }

    /**
     * Reads one status, using info.port or, when none is set, opening a port and storing it there,
     * in which case finally releases it and clears info.port again. An exception is rethrown only
     * while the subscriber is still there, so Single.create turns it into onError; after disposal
     * it is only printed. The result is delivered on the main thread.
     */
    fun retrieveStatusObservable(info: PrintSettingInfo): Single<StarPrinterStatus> {
        return Single.create<StarPrinterStatus> { emitter ->
            var port: StarIOPort? = null
            var shouldClosePort = false
            try {
                port = if (info.port == null) {
                    shouldClosePort = true
                    StarIOPort.getPort(
                        info.portName,
                        info.portSettings,
                        info.timeout,
                        info.context
                    ).also {
                        info.port = it
                    }
                } else {
                    info.port
                }

                if (port == null) {
                    throw NullPointerException("StarIO Port is NULL.")
                }

                val printerStatus = port.retreiveStatus()
                emitter.onSuccess(printerStatus)
            } catch (e: Exception) {
                e.printStackTrace()
                if (!emitter.isDisposed) {
                    throw e
                }
            } finally {
                try {
                    if (shouldClosePort && info.port != null) {
                        StarIOPort.releasePort(info.port)
                        info.port = null
                    }
                } catch (e: StarIOPortException) { /* Do nothing */
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError {
            it.printStackTrace()
        }
    }

    /**
     * Opens the shared port on a background coroutine under info.lock, and only when none is open.
     * result is true only when this call opened it, so the listener gets false both on failure and
     * when a port was already open; the callback runs on the main thread.
     */
    fun getPort(info: PrintSettingInfo, listener: PortListener) {
        GlobalScope.launch {
            var result = false
            synchronized(info.lock) {
                if (info.port == null) {
                    try {
                        info.port = StarIOPort.getPort(
                            info.portName,
                            info.portSettings,
                            info.timeout,
                            info.context
                        )
                        result = true
                    } catch (e: StarIOPortException) {
                        info.port = null
                    }
                }
            }
            launch(Dispatchers.Main) {
                listener.onGetPort(result, info)
            }
        }
    }

    /**
     * Closes the shared port under info.lock and clears info.port even when the close throws;
     * result tells whether the close went through. The listener may be null.
     */
    fun releasePort(info: PrintSettingInfo, listener: PortListener?) {
        GlobalScope.launch {
            var result = false
            synchronized(info.lock) {
                try {
                    StarIOPort.releasePort(info.port)
                    result = true
                } catch (e: StarIOPortException) { /* Nothing */
                }

                info.port = null
            }
            launch(Dispatchers.Main) {
                listener?.onGetPort(result, info)
            }
        }
    }

    /**
     * Under info.lock it drains USB input, writes the before-command and reads until beforeAnalyze
     * accepts the bytes so far. It then writes the send command, sends the request and reads until
     * analyze reports a complete reply, which it emits from getData. Both reading stages share one
     * 10000 ms limit from sequenceStartTime and throw TimeoutException past it.
     */
    private fun peripheralObservableInternal(
        info: PrintSettingInfo,
        analyser: PeripheralAnalyzer
    ): Observable<ByteArray> {
        return starIOObservableInternal(info, object : SariObservable {
            @Throws(StarIOPortException::class, InterruptedException::class)
            override fun execute(emitter: ObservableEmitter<ByteArray>, port: StarIOPort) {
                val sequenceStartTime = System.currentTimeMillis()
                synchronized(info.lock) {
                    var readBytes: Int
                    var executeCount = 0

                    if (port.portName.toLowerCase().contains("usb")) {
                        enableAsbNsb(port)
                    }
                    var dataByte = 0
                    val sendBuffer = analyser.createBeforeSendCommand()
                    val recvBuffer = ByteArray(4096)
                    port.writePort(sendBuffer, 0, sendBuffer.size)
                    // beforeAnalyze always gets a copy of just the dataByte bytes received so far;
                    // a read of 0 bytes waits 100 ms before trying again.
                    while (!analyser.beforeAnalyze(recvBuffer.copyOf(dataByte))) {
                        readBytes = port.readPort(recvBuffer, dataByte, recvBuffer.size - dataByte)
                        if (readBytes == 0) {
                            Thread.sleep(100)
                        }
                        dataByte += readBytes
                        if (10000 < System.currentTimeMillis() - sequenceStartTime) {
                            throw TimeoutException("Read timeout.")
                        }
                    }

                    val sendCommand = analyser.createSendCommand()
                    port.writePort(sendCommand, 0, sendCommand.size)

                    // request command
                    val temp = analyser.createRequestDataCommand()
                    // executeCount starts at 0 and rises with each emitted reply, so after the
                    // first one continue@request ends this loop and the exchange completes.
                    request@ while (executeCount < 1) {
                        port.writePort(temp, 0, temp.size)
                        var str = "getDataCommand "
                        for (b in temp) {
                            val hex = b.toInt().toString(16)
                            str += "$hex "
                        }

                        var nextIndex: Int
                        do {
                            Thread.sleep(100)
                            dataByte +=
                                port.readPort(recvBuffer, dataByte, recvBuffer.size - dataByte)
                            if (10000 < System.currentTimeMillis() - sequenceStartTime) {
                                throw TimeoutException("Read timeout.")
                            }
                            val analyzeResult = analyser.analyze(recvBuffer.copyOf(dataByte))
                            // While this index is negative, reading goes on without resending;
                            // once it is 0 or more, that many bytes are dropped below and the
                            // request is written again.
                            nextIndex = analyzeResult.second
                            if (analyzeResult.first) {
                                executeCount++
                                emitter.onNext(analyser.getData())
                                continue@request
                            }
                        } while (nextIndex < 0)

                        // Drop the handled bytes and keep the rest at the buffer's start
                        System.arraycopy(
                            recvBuffer,
                            nextIndex,
                            recvBuffer,
                            0,
                            recvBuffer.size - nextIndex
                        )
                        dataByte -= nextIndex
                    }
                }
            }
        })
    }

    /**
     * Under info.lock it runs each item in turn on one port. For each it does a pre-check chosen
     * by sendType, drains input for non-Standard items on a port whose name contains usb, and
     * writes the data. It then reads, cutting out one block per read rule, and does a completion
     * wait chosen by sendType. Any throw skips the remaining items and ends the stream with that
     * error.
     */
    private fun printerObservableInternal(
        info: PrintSettingInfo,
        items: List<ComItem>
    ): Observable<ByteArray> {
        return starIOObservableInternal(info, object : SariObservable {
            @Throws(StarIOPortException::class, InterruptedException::class)
            override fun execute(emitter: ObservableEmitter<ByteArray>, port: StarIOPort) {
                synchronized(info.lock) {
                    items.forEach { item ->
                        val sendData = item.sendData
                        val readTypeList = item.readTypeList

                        val isStandard = item.sendType == SendType.Standard
                        val isWaitQuickResponse = item.sendType == SendType.WaitQuickResponse
                        val isWaitSoftReset = item.sendType == SendType.WaitSoftReset
                        val isWaitHardReset = item.sendType == SendType.WaitHardReset
                        val isWaitFwRewrite = item.sendType == SendType.WaitFwRewrite

                        // SendOnly gets neither check here, and after its reads nothing waits for
                        // completion.
                        if (isStandard) {
                            port.beginCheckedBlock()
                        } else if (isWaitQuickResponse || isWaitSoftReset || isWaitHardReset || isWaitFwRewrite) {
                            val printerStatus = port.retreiveStatus()
                            if (printerStatus.statusLength == 0) {
                                throw StarIOPortException("Get Status Error")
                            }
                        }

                        // Draining first means the reads below see only replies to this write.
                        if (!isStandard && port.portName.contains("usb", true)) {
                            enableAsbNsb(port)
                        }

                        // Send data
                        if (isWaitFwRewrite && port.portName.contains("TCP", true)) { // Writes through the port's internal method, found by reflection.
                            // If no internalWritePort is found, method is null and nothing is
                            // written for this item; the call passes 10000 as its last argument.
                            val method = port::class.functions.firstOrNull {
                                it.name == "internalWritePort"
                            }
                            method?.apply {
                                isAccessible = true

                                call(port, sendData, 0, sendData.size, 10000)
                            }
                        } else {
                            port.writePort(sendData, 0, sendData.size)
                        }

                        // Receive data
                        val byteBuffer = ByteArray(2048)
                        var totalBytesRead = 0
                        var numBytesRead: Int
                        var readIndex = 0

                        val t1 = System.currentTimeMillis()

                        // Each pass reads more, then checks the current rule against all bytes
                        // held; a found block is emitted as a copy, the rest moves to the buffer
                        // start and the next rule begins. Example: rules Specific2Byte then LfNull
                        // with 41 42 43 0A 00 received emit 41 42, keep 43 0A 00 as 3 bytes, and
                        // on the next pass emit those 3.
                        while (readIndex < readTypeList.size) {
                            numBytesRead =
                                port.readPort(byteBuffer, totalBytesRead, byteBuffer.size - totalBytesRead)
                            val readLength = detectVariableReadBlock(
                                readTypeList[readIndex],
                                byteBuffer,
                                totalBytesRead + numBytesRead
                            )
                            totalBytesRead += numBytesRead
                            if (readLength > 0) {
                                // result found
                                emitter.onNext(byteBuffer.copyOf(readLength))
                                val readBlockData = byteBuffer.copyOf((readLength))

                                var str = "readBlockData "
                                for (b in readBlockData) {
                                    val hex = b.toInt().toString(16)
                                    str += "$hex "
                                }

                                System.arraycopy(
                                    byteBuffer,
                                    readLength,
                                    byteBuffer,
                                    0,
                                    byteBuffer.size - readLength
                                )
                                totalBytesRead -= readLength

                                readIndex++
                            } else {
                                Thread.sleep(100)
                            }

                            // A full 2048-byte buffer with the current block still incomplete
                            // stops the item.
                            if (totalBytesRead >= byteBuffer.size) {
                                throw IndexOutOfBoundsException("It seemed required over ${byteBuffer.size} bytes data. Current Max read block size is ${byteBuffer.size} Bytes.")
                            }

                            // The 10000 ms limit runs from just after the write and covers all
                            // read rules of this item together.
                            if (10000 < System.currentTimeMillis() - t1) {
                                throw TimeoutException("Read timeout. Request read block size is ${readTypeList.size}, but currently read block size is $readIndex")
                            }
                        }
                        // Standard items end the checked block with a 30000 ms limit and fail if
                        // the printer is offline; WaitQuickResponse only needs a non-empty status.
                        if (isStandard) {
                            port.setEndCheckedBlockTimeoutMillis(30000)
                            val status = port.endCheckedBlock()

                            if (status.printerOffline) {
                                throw StarIOPortException("Printer is offline")
                            }
                        } else if (isWaitQuickResponse) {
                            val status = port.retreiveStatus()
                            if (status.statusLength == 0) {
                                throw StarIOPortException("Cannot confirm send data complete.")
                            }
                        } else if (isWaitSoftReset) {
                            endCheckedSoftReset(port, 30000)
                        } else if (isWaitHardReset) {
                            endCheckedHardReset(port, info.context, 30000)
                        } else if (isWaitFwRewrite) {
                            endCheckedReset(port, info.context, 300000)
                        }
                    }
                }
            }
        })
    }

    /**
     * Wraps one SariObservable run in an Observable on the io scheduler, delivered on the main
     * thread. shouldClosePort is decided when the Observable is built, from whether info.port was
     * null then. The port is picked at each subscription: info.port if set, otherwise a new one.
     * When shouldClosePort holds, finally releases that port after the run, whether it completed
     * or threw.
     */
    private fun starIOObservableInternal(
        info: PrintSettingInfo,
        observer: SariObservable
    ): Observable<ByteArray> {
        val shouldClosePort = info.port == null
        return Observable.create<ByteArray> { emitter ->
            // A port opened here stays this subscription's own, so one that starts before it is
            // released cannot take it over.
            val port = info.port ?: StarIOPort.getPort(
                info.portName,
                info.portSettings,
                info.timeout,
                info.context
            )
            try {
                observer.execute(emitter, port)
                emitter.onComplete()
            } finally {
                if (shouldClosePort) {
                    try {
                        StarIOPort.releasePort(port)
                    } catch (e: StarIOPortException) { /* Do nothing */
                    }
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError {
            it.printStackTrace()
        }
    }

    /**
     * The device-specific half of peripheralObservableInternal: it supplies the three commands,
     * judges the received bytes, which it always gets as a copy of everything held so far, and
     * returns the parsed reply through getData.
     */
    interface PeripheralAnalyzer {
        fun analyze(data: ByteArray): Pair<Boolean, Int>
        fun beforeAnalyze(data: ByteArray): Boolean
        fun createBeforeSendCommand(): ByteArray
        fun createRequestDataCommand(): ByteArray
        fun createSendCommand(): ByteArray
        fun getData(): ByteArray
    }
}
