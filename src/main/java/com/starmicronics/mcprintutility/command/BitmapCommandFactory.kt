/*
 * Builds the complete byte sequence for printing one bitmap as a standalone job: the image lines
 * followed by a partial cut with feed, returned as a single array ready to send.
 */
package com.starmicronics.mcprintutility.command

import android.graphics.Bitmap
import com.starmicronics.command.CommandBuilder
import com.starmicronics.command.CommandOptions

object BitmapCommandFactory {

    /**
     * Prints the bitmap scaled to width (its own width when width <= 0) with its proportions kept,
     * dithered when diffusion is true, then feeds and cuts.
     */
    fun createBitmapCommand(bitmap: Bitmap, diffusion: Boolean, width: Int): ByteArray {
        val builder = CommandBuilder()
        builder.addBitmap(bitmap, diffusion, width, true)
        builder.addCut(CommandOptions.CutType.PartialCutWithFeed)
        return builder.toByteArray()
    }
}
