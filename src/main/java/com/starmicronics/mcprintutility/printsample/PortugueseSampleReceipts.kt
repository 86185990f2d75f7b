/*
 * Supplies SampleReceipts with Portuguese text for a shop receipt, a kitchen order and coupon
 * lines; the text is encoded in windows-1252 and the printer is set to CP1252, which holds the
 * accented letters and the euro sign.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object PortugueseSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.CP1252, "windows-1252",
    ReceiptText("PADARIA LUSO", listOf("Rua Augusta 10", "Tel. 21 000 0000"),
        listOf("Pão de forma" to "1,80 €", "Pastel de nata x2" to "2,40 €", "Café" to "0,80 €"),
        "TOTAL" to "5,00 €", "Obrigado pela sua visita!"),
    ReceiptText("PEDIDO DA COZINHA", listOf("Mesa 4", "Empregado: João"),
        listOf("Bacalhau à Brás" to "x2", "Caldo verde" to "x1", "Arroz doce" to "x1"),
        "ITENS" to "4", "Caldo verde sem chouriço"),
    listOf("PADARIA LUSO", "20% DE DESCONTO", "na sua próxima compra", "Válido até ao fim do mês")
)
