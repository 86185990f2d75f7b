/*
 * Gets every receipt through Kotlin delegation to a SampleReceipts built from English text. Its
 * arguments are the code page with its matching charset name, the line and kitchen receipt texts,
 * and the coupon lines. Only the drawer command is added here.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions
import com.starmicronics.starioextension.ICommandBuilder

object EnglishSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.CP1252, "windows-1252",
    ReceiptText("CORNER CAFE", listOf("12 Market Street", "Tel. 555-0123"),
        listOf("Coffee" to "3.00", "Orange juice" to "2.50", "Bagel" to "1.80"),
        "TOTAL" to "7.30", "Thank you for your visit!"),
    ReceiptText("KITCHEN ORDER", listOf("Table 4", "Server: Anna"),
        listOf("Pancakes" to "x2", "Omelette" to "x1", "Green salad" to "x1"),
        "ITEMS" to "4", "No onions in the salad"),
    listOf("CORNER CAFE", "20% OFF", "your next coffee", "Valid until the end of the month")
) {
    /**
     * Opens the cash drawer on the channel. The tree has no drawer command, so this is our own, in
     * the style of com.starmicronics.command.CommandBuilder: ESC GS D n, n = '1' or '2'.
     */
    fun createPeripheralCommand(channel: ICommandBuilder.PeripheralChannel): ByteArray = when (channel) {
        // The two channels differ only in the last byte. The when is exhaustive over the enum, so
        // a new channel needs its own branch.
        ICommandBuilder.PeripheralChannel.No1 -> byteArrayOf(0x1b, 0x1d, 'D'.code.toByte(), '1'.code.toByte())
        ICommandBuilder.PeripheralChannel.No2 -> byteArrayOf(0x1b, 0x1d, 'D'.code.toByte(), '2'.code.toByte())
    }
}
