/*
 * Same delegation as the English receipts, with German text. The umlauts, ß and the euro sign all
 * exist in windows-1252, so the English code page serves here too.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object GermanSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.CP1252, "windows-1252",
    ReceiptText("BÄCKEREI MÜLLER", listOf("Hauptstraße 5", "Tel. 030 000000"),
        listOf("Brötchen x4" to "1,60 €", "Apfelstrudel" to "2,90 €", "Kaffee" to "2,20 €"),
        "SUMME" to "6,70 €", "Vielen Dank für Ihren Besuch!"),
    ReceiptText("KÜCHENBON", listOf("Tisch 4", "Bedienung: Jonas"),
        listOf("Schnitzel" to "x2", "Kartoffelsalat" to "x1", "Gulaschsuppe" to "x1"),
        "ARTIKEL" to "4", "Schnitzel ohne Zitrone"),
    listOf("BÄCKEREI MÜLLER", "20 % RABATT", "auf Ihren nächsten Einkauf", "Gültig bis Monatsende")
)
