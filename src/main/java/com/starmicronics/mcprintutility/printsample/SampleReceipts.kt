/*
 * Turns one language's texts into printer command bytes, either as encoded text lines or as a
 * drawn bitmap. Each public receipt method picks a ReceiptText and a width and hands them to one
 * of two private builders. lineReceipt selects the code page and sends each encoded line, while
 * rasterReceipt and couponReceipt draw on an Android Canvas and pass the bitmap to CommandBuilder.
 * Every result ends with a partial cut after a feed and comes back whole as a byte array.
 */
package com.starmicronics.mcprintutility.printsample

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.starmicronics.command.CommandBuilder
import com.starmicronics.command.CommandOptions
import com.starmicronics.command.PrinterCommands
import com.starmicronics.starioextension.ICommandBuilder
import java.nio.charset.Charset

/**
 * The text of one receipt: a title and header lines, rows of a name and a value, a total row and
 * a closing line.
 */
internal class ReceiptText(
    val title: String,
    val header: List<String>,
    val items: List<Pair<String, String>>,
    val total: Pair<String, String>,
    val footer: String
)

/**
 * ISampleReceipts over the texts of one language; text is sent in codePage, encoded with charset.
 * Text receipts are 48 columns on three-inch paper and 32 on two-inch; raster receipts are drawn
 * 384, 576 or 832 dots wide and scaled to the width given.
 */
internal class SampleReceipts(
    private val codePage: CommandOptions.CodePage,
    private val charset: String,
    private val receipt: ReceiptText,
    private val kitchen: ReceiptText,
    private val coupon: List<String>
) : ISampleReceipts {

    override fun largeLineReceipt() = lineReceipt(receipt, 48)

    override fun smallLineReceipt() = lineReceipt(receipt, 32)

    override fun largeKitchenReceipt() = lineReceipt(kitchen, 48)

    override fun smallKitchenReceipt() = lineReceipt(kitchen, 32)

    /**
     * Only the shop receipt is drawn as raster; the kitchen text is used only by the line
     * receipts.
     */
    override fun rasterReceipt(width: Int, bothScale: Boolean) = rasterReceipt(576, width, bothScale)

    override fun smallRasterReceipt(width: Int, bothScale: Boolean) = rasterReceipt(384, width, bothScale)

    override fun largeReducedRasterReceipt(width: Int, bothScale: Boolean) = rasterReceipt(832, width, bothScale)

    /** The coupon is drawn from its text; resources are not needed for it. */
    override fun couponReceipt(width: Int, rotation: ICommandBuilder.BitmapConverterRotation, resources: Resources): ByteArray {
        // The coupon is half as high as it is wide, so 576 gives 576 by 288 dots, and the border,
        // 6 dots thick at that width, is inset by its own thickness.
        val bitmap = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; isAntiAlias = true; textAlign = Paint.Align.CENTER }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width / 96f
        canvas.drawRect(paint.strokeWidth, paint.strokeWidth, width - paint.strokeWidth, width / 2 - paint.strokeWidth, paint)
        paint.style = Paint.Style.FILL
        // Baselines start at a ninth of the width, and each one advances by 1.5 times that line's
        // text size; at 576 they fall at 64, 107.2, 215.2 and 258.4.
        var y = width / 9f
        coupon.forEachIndexed { index, line ->
            // The second line is the offer, drawn large and bold.
            paint.textSize = if (index == 1) width / 8f else width / 20f
            paint.isFakeBoldText = index <= 1
            canvas.drawText(line, width / 2f, y, paint)
            y += paint.textSize * 1.5f
        }

        val builder = CommandBuilder()
        builder.addBitmapWithRotation(bitmap, false, width, true, rotation)
        builder.addCut(CommandOptions.CutType.PartialCutWithFeed)
        return builder.toByteArray()
    }

    private fun encode(text: String) = text.toByteArray(Charset.forName(charset))

    /** Ideographs and kana take two columns. */
    private fun columnsOf(text: String) = text.length + text.count { it.code >= 0x2E80 }

    /**
     * Pads between name and value so that the value ends at the last column. For example, a name
     * of three wide characters counts 6, and a value of three digits plus one wide character
     * counts 5, so 48 columns get 37 spaces. At least one space is always kept, so a row wider
     * than the paper runs past the column count.
     */
    private fun row(item: Pair<String, String>, columns: Int) =
        item.first + " ".repeat(maxOf(1, columns - columnsOf(item.first) - columnsOf(item.second))) + item.second + "\n"

    /**
     * The code page is set before any text so that the printer reads the bytes with the same table
     * the charset produced.
     */
    private fun lineReceipt(text: ReceiptText, columns: Int): ByteArray {
        val builder = CommandBuilder()
        builder.setCodePage(codePage)
        builder.setAlignment(PrinterCommands.Alignment.Center)
        builder.addBoldBytes(encode(text.title + "\n"))
        text.header.forEach { builder.addBytes(encode(it + "\n")) }
        // Left alignment from here on holds for the dashed rules, the item rows and the total;
        // only addBytesAligned centres the footer.
        builder.setAlignment(PrinterCommands.Alignment.Left)
        builder.addBytes(encode("-".repeat(columns) + "\n"))
        text.items.forEach { builder.addBytes(encode(row(it, columns))) }
        builder.addBytes(encode("-".repeat(columns) + "\n"))
        builder.addBoldBytes(encode(row(text.total, columns)))
        builder.addBytesAligned(encode("\n" + text.footer + "\n"), PrinterCommands.Alignment.Center)
        builder.addCut(CommandOptions.CutType.PartialCutWithFeed)
        return builder.toByteArray()
    }

    private fun rasterReceipt(drawWidth: Int, width: Int, bothScale: Boolean): ByteArray {
        val paint = Paint().apply { color = Color.BLACK; isAntiAlias = true; textSize = drawWidth / 20f; typeface = Typeface.DEFAULT }
        val lineHeight = paint.textSize * 1.4f
        val bitmap = Bitmap.createBitmap(drawWidth, (lineHeight * (receipt.header.size + receipt.items.size + 7)).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        var y = lineHeight
        // Draws the left or centred text and the right-aligned text on one baseline, then moves
        // down one line; an empty right text leaves nothing visible.
        fun line(left: String, right: String = "", center: Boolean = false, bold: Boolean = false) {
            paint.isFakeBoldText = bold
            paint.textAlign = if (center) Paint.Align.CENTER else Paint.Align.LEFT
            canvas.drawText(left, if (center) drawWidth / 2f else 0f, y, paint)
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(right, drawWidth.toFloat(), y, paint)
            y += lineHeight
        }
        // Draws the rule half a line above the next baseline and then advances half a line, so two
        // rules add one line in all.
        fun rule() {
            canvas.drawLine(0f, y - lineHeight / 2, drawWidth.toFloat(), y - lineHeight / 2, paint)
            y += lineHeight / 2
        }
        line(receipt.title, center = true, bold = true)
        receipt.header.forEach { line(it, center = true) }
        rule()
        receipt.items.forEach { line(it.first, it.second) }
        rule()
        line(receipt.total.first, receipt.total.second, bold = true)
        y += lineHeight
        line(receipt.footer, center = true)

        val builder = CommandBuilder()
        builder.addBitmap(bitmap, false, width, bothScale)
        builder.addCut(CommandOptions.CutType.PartialCutWithFeed)
        return builder.toByteArray()
    }
}
