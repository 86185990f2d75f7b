/*
 * Turns a printable width into a paper size, builds printer command bytes for a bitmap, a
 * language-specific sample receipt or a peripheral command, and sends them through
 * Communication.printerObservable, reporting back through a Listener. setPrintableArea must be
 * called first. Until then mPaperSize stays undefined, so printReceipt reports "Invalid Paper
 * Size." and printBitmap passes -1 as the width. Both print methods build commands in a
 * GlobalScope coroutine and then hand the send to the main thread. operatePeripheral builds and
 * sends on the caller's thread.
 */
package com.starmicronics.mcprintutility.model

import android.content.res.Resources
import android.graphics.Bitmap
import com.starmicronics.mcprintutility.command.BitmapCommandFactory
import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.printsample.EnglishSampleReceipts
import com.starmicronics.mcprintutility.printsample.FrenchSampleReceipts
import com.starmicronics.mcprintutility.printsample.GermanSampleReceipts
import com.starmicronics.mcprintutility.printsample.ISampleReceipts
import com.starmicronics.mcprintutility.printsample.JapaneseSampleReceipts
import com.starmicronics.mcprintutility.printsample.PortugueseSampleReceipts
import com.starmicronics.mcprintutility.printsample.RussianSampleReceipts
import com.starmicronics.mcprintutility.printsample.SimplifiedChineseSampleReceipts
import com.starmicronics.mcprintutility.printsample.SpanishSampleReceipts
import com.starmicronics.mcprintutility.printsample.TraditionalChineseSampleReceipts
import com.starmicronics.starioextension.ICommandBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SamplePrint {

    /**
     * Receives the outcome of one send: onComplete when the observable completes, onError with the
     * failure message otherwise.
     */
    interface Listener {
        fun onComplete()
        fun onError(reason: String)
    }

    /**
     * Written only by setPrintableArea and read by the print methods inside their coroutines, so
     * the value used is the one present when the coroutine runs, not when the call was made.
     */
    private var mPaperSize : PaperSize = PaperSize.PAPER_SIZE_UNDEFINED

    /**
     * value is the dot width handed to the command builders; -1 marks a width that matched no
     * known size.
     */
    enum class PaperSize(val value:Int) {
        PAPER_SIZE_TWO_INCH_384(384),
        PAPER_SIZE_TWO_INCH_406(406),
        PAPER_SIZE_TWO_INCH_416(416),
        PAPER_SIZE_TWO_INCH_432(432),
        PAPER_SIZE_THREE_INCH_576(576),
        PAPER_SIZE_UNDEFINED(-1)
    }

    /**
     * Items emitted before completion are ignored; only the terminal error or completion reaches
     * the listener. The "" + concatenation turns a throwable with a null message into the text
     * "null" rather than passing null to onError.
     */
    private fun sendInternal(info: PrintSettingInfo, command: ByteArray, sendType: Communication.SendType, listener: Listener) {
        Communication.printerObservable(info, command, sendType)
            .subscribe( {

            }, {
                listener.onError("" + it.message)
            }, {
                listener.onComplete()
            })
    }

    /**
     * Only exact widths match, so 400 or 580 fall to PAPER_SIZE_UNDEFINED, while 576 selects the
     * three-inch size.
     */
    fun setPrintableArea(width: Int) {
        when (width) {
            384 -> mPaperSize = PaperSize.PAPER_SIZE_TWO_INCH_384
            406 -> mPaperSize = PaperSize.PAPER_SIZE_TWO_INCH_406
            416 -> mPaperSize = PaperSize.PAPER_SIZE_TWO_INCH_416
            432 -> mPaperSize = PaperSize.PAPER_SIZE_TWO_INCH_432
            576 -> mPaperSize = PaperSize.PAPER_SIZE_THREE_INCH_576
            else -> mPaperSize = PaperSize.PAPER_SIZE_UNDEFINED
        }
    }

    /**
     * There is no undefined-size check here, so a bitmap printed before a valid setPrintableArea
     * is converted with width -1.
     */
    fun printBitmap(info: PrintSettingInfo, bitmap: Bitmap, listener: Listener) {
        GlobalScope.launch {
            val commands = BitmapCommandFactory.createBitmapCommand(bitmap, true, mPaperSize.value)

            // The Deferred is never awaited; async is used only to move sendInternal onto the main
            // thread after the conversion finishes.
            async(Dispatchers.Main) {
                sendInternal(info, commands, Communication.SendType.Standard, listener)
            }
        }
    }

    /**
     * The peripheral command always comes from EnglishSampleReceipts, whatever the language chosen
     * elsewhere, and uses SendOnly instead of Standard.
     */
    fun operatePeripheral(info: PrintSettingInfo, channel: ICommandBuilder.PeripheralChannel, listener: Listener) {
        sendInternal(info, EnglishSampleReceipts.createPeripheralCommand(channel), Communication.SendType.SendOnly, listener)
    }

    fun printReceipt(info: PrintSettingInfo, language: ISampleReceipts.Language, type: ISampleReceipts.CommandType, resources: Resources, listener: Listener) {

        // The when is exhaustive over the Language enum, so adding a language requires a new
        // branch here before this compiles.
        val receipts = when (language) {
            ISampleReceipts.Language.ENGLISH -> com.starmicronics.mcprintutility.printsample.EnglishSampleReceipts
            ISampleReceipts.Language.JAPANESE -> com.starmicronics.mcprintutility.printsample.JapaneseSampleReceipts
            ISampleReceipts.Language.FRENCH -> com.starmicronics.mcprintutility.printsample.FrenchSampleReceipts
            ISampleReceipts.Language.PORTUGUESE -> com.starmicronics.mcprintutility.printsample.PortugueseSampleReceipts
            ISampleReceipts.Language.SPANISH -> com.starmicronics.mcprintutility.printsample.SpanishSampleReceipts
            ISampleReceipts.Language.GERMAN -> com.starmicronics.mcprintutility.printsample.GermanSampleReceipts
            ISampleReceipts.Language.RUSSIAN -> com.starmicronics.mcprintutility.printsample.RussianSampleReceipts
            ISampleReceipts.Language.SIMPLIFIED_CHINESE -> com.starmicronics.mcprintutility.printsample.SimplifiedChineseSampleReceipts
            ISampleReceipts.Language.TRADITIONAL_CHINESE -> com.starmicronics.mcprintutility.printsample.TraditionalChineseSampleReceipts
        }

        // Build the commands in the background, then send them from the UI thread
        GlobalScope.launch {
            // Evaluates to null only for PAPER_SIZE_UNDEFINED, which the main-thread block below
            // turns into an error callback. The three-inch width uses the large receipt builders,
            // and the two-inch widths use the small ones.
            val commands = when (mPaperSize) {

                PaperSize.PAPER_SIZE_THREE_INCH_576 -> {
                    when(type) {
                        ISampleReceipts.CommandType.LINE_RECEIPT -> receipts.largeLineReceipt()
                        ISampleReceipts.CommandType.RASTER_RECEIPT -> receipts.rasterReceipt(mPaperSize.value, true)
                        // On three-inch paper both reduced variants use largeReducedRasterReceipt;
                        // the boolean selects width-only (false) or both dimensions (true).
                        ISampleReceipts.CommandType.WIDTH_REDUCED_RASTER_RECEIPT -> receipts.largeReducedRasterReceipt(mPaperSize.value, false)
                        ISampleReceipts.CommandType.BOTH_REDUCED_RASTER_RECEIPT -> receipts.largeReducedRasterReceipt(mPaperSize.value, true)
                        ISampleReceipts.CommandType.KITCHEN_RECEIPT -> receipts.largeKitchenReceipt()
                        ISampleReceipts.CommandType.RASTER_COUPON -> receipts.couponReceipt(mPaperSize.value, ICommandBuilder.BitmapConverterRotation.Normal, resources)
                        ISampleReceipts.CommandType.ROTATED_RASTER_COUPON -> receipts.couponReceipt(mPaperSize.value, ICommandBuilder.BitmapConverterRotation.Right90, resources)
                    }
                }

                // Maps each command type exactly as the 406/416/432 branch below does; only the
                // width passed through differs.
                PaperSize.PAPER_SIZE_TWO_INCH_384 -> {
                    when(type) {
                        ISampleReceipts.CommandType.LINE_RECEIPT -> receipts.smallLineReceipt()
                        ISampleReceipts.CommandType.RASTER_RECEIPT -> receipts.smallRasterReceipt(mPaperSize.value, true)
                        // On two-inch paper the reduced variants fall back to rasterReceipt with
                        // the narrow width, e.g. 384 with BOTH_REDUCED_RASTER_RECEIPT calls
                        // rasterReceipt(384, true).
                        ISampleReceipts.CommandType.WIDTH_REDUCED_RASTER_RECEIPT -> receipts.rasterReceipt(mPaperSize.value, false)
                        ISampleReceipts.CommandType.BOTH_REDUCED_RASTER_RECEIPT -> receipts.rasterReceipt(mPaperSize.value, true)
                        ISampleReceipts.CommandType.KITCHEN_RECEIPT -> receipts.smallKitchenReceipt()
                        ISampleReceipts.CommandType.RASTER_COUPON -> receipts.couponReceipt(mPaperSize.value, ICommandBuilder.BitmapConverterRotation.Normal, resources)
                        ISampleReceipts.CommandType.ROTATED_RASTER_COUPON -> receipts.couponReceipt(mPaperSize.value, ICommandBuilder.BitmapConverterRotation.Right90, resources)
                    }
                }

                // For example, width 416 with LINE_RECEIPT yields smallLineReceipt(), and with
                // RASTER_COUPON yields couponReceipt(416, Normal, resources).
                PaperSize.PAPER_SIZE_TWO_INCH_406,
                PaperSize.PAPER_SIZE_TWO_INCH_416,
                PaperSize.PAPER_SIZE_TWO_INCH_432 -> {
                    when(type) {
                        ISampleReceipts.CommandType.LINE_RECEIPT -> receipts.smallLineReceipt()
                        ISampleReceipts.CommandType.RASTER_RECEIPT -> receipts.smallRasterReceipt(mPaperSize.value, true)
                        ISampleReceipts.CommandType.WIDTH_REDUCED_RASTER_RECEIPT -> receipts.rasterReceipt(mPaperSize.value, false)
                        ISampleReceipts.CommandType.BOTH_REDUCED_RASTER_RECEIPT -> receipts.rasterReceipt(mPaperSize.value, true)
                        ISampleReceipts.CommandType.KITCHEN_RECEIPT -> receipts.smallKitchenReceipt()
                        ISampleReceipts.CommandType.RASTER_COUPON -> receipts.couponReceipt(mPaperSize.value, ICommandBuilder.BitmapConverterRotation.Normal, resources)
                        ISampleReceipts.CommandType.ROTATED_RASTER_COUPON -> receipts.couponReceipt(mPaperSize.value, ICommandBuilder.BitmapConverterRotation.Right90, resources)
                    }
                }

                else -> null
            }

            // Both the send and the invalid-size error are delivered from the main thread, so the
            // listener's onError sees the same thread in either case.
            async(Dispatchers.Main) {
                if (commands != null) {
                    sendInternal(info, commands, Communication.SendType.Standard, listener)
                } else {
                    listener.onError("Invalid Paper Size.")
                }
            }
        }
    }

}
