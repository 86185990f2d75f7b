/*
 * Supplies SampleReceipts with Spanish text for a shop receipt, a kitchen order and coupon lines;
 * the windows-1252 encoding matches the CP1252 code page, which covers the accented letters, the
 * inverted exclamation mark and the euro sign.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object SpanishSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.CP1252, "windows-1252",
    ReceiptText("PANADERÍA SOL", listOf("Calle Mayor 8", "Tel. 910 000 000"),
        listOf("Pan de leña" to "1,50 €", "Churros x6" to "3,00 €", "Café con leche" to "1,40 €"),
        "TOTAL" to "5,90 €", "¡Gracias por su visita!"),
    ReceiptText("COMANDA DE COCINA", listOf("Mesa 4", "Camarero: Pablo"),
        listOf("Paella" to "x2", "Tortilla española" to "x1", "Gazpacho" to "x1"),
        "ARTÍCULOS" to "4", "Gazpacho sin pepino"),
    listOf("PANADERÍA SOL", "20 % DE DESCUENTO", "en su próxima compra", "Válido hasta fin de mes")
)
