/*
 * Same delegation as the English receipts, with French text. The accented letters and the euro
 * sign all exist in windows-1252, so the English code page serves here too. No drawer command is
 * added.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object FrenchSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.CP1252, "windows-1252",
    ReceiptText("BOULANGERIE DU PORT", listOf("3 rue des Quais", "Tél. 01 00 00 00 00"),
        listOf("Baguette" to "1,20 €", "Croissant x2" to "2,40 €", "Tarte aux pommes" to "3,50 €"),
        "TOTAL" to "7,10 €", "Merci de votre visite !"),
    ReceiptText("BON DE CUISINE", listOf("Table 4", "Serveur : Luc"),
        listOf("Soupe à l'oignon" to "x2", "Steak frites" to "x1", "Crème brûlée" to "x1"),
        "ARTICLES" to "4", "Steak à point"),
    listOf("BOULANGERIE DU PORT", "-20 %", "sur votre prochain achat", "Valable jusqu'à la fin du mois")
)
