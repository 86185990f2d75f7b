/*
 * Supplies SampleReceipts with Russian text for a shop receipt, a kitchen order and coupon lines;
 * the windows-1251 encoding and the CP1251 printer code page agree, so Cyrillic letters and the
 * guillemets print as written.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object RussianSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.CP1251, "windows-1251",
    ReceiptText("КАФЕ «БЕРЁЗКА»", listOf("ул. Садовая, 12", "Тел. 8 800 000-00-00"),
        listOf("Чай" to "90 руб.", "Блины x2" to "240 руб.", "Пирожок" to "70 руб."),
        "ИТОГО" to "400 руб.", "Спасибо за покупку!"),
    ReceiptText("ЗАКАЗ НА КУХНЮ", listOf("Стол 4", "Официант: Ольга"),
        listOf("Борщ" to "x2", "Пельмени" to "x1", "Компот" to "x1"),
        "ПОЗИЦИЙ" to "4", "Борщ со сметаной"),
    listOf("КАФЕ «БЕРЁЗКА»", "СКИДКА 20%", "на следующий заказ", "Действует до конца месяца")
)
