/*
 * Supplies SampleReceipts with Traditional Chinese text for a shop receipt, a kitchen order and
 * coupon lines, encoded in UTF-8 and sent with the UTF8 code page.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object TraditionalChineseSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.UTF8, "UTF-8",
    ReceiptText("陽光麵包店", listOf("中正路1號", "電話 02-0000-0000"),
        listOf("麵包" to "NT$35", "蛋糕" to "NT$60", "咖啡" to "NT$50"),
        "合計" to "NT$145", "謝謝惠顧！"),
    ReceiptText("廚房訂單", listOf("4號桌", "服務員：小陳"),
        listOf("牛肉麵" to "x2", "小籠包" to "x1", "珍珠奶茶" to "x1"),
        "數量" to "4", "牛肉麵不要香菜"),
    listOf("陽光麵包店", "八折優惠", "下次購物可用", "有效期限至本月底")
)
