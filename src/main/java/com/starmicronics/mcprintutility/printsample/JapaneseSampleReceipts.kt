/*
 * Supplies SampleReceipts with Japanese text for a shop receipt, a kitchen order and coupon lines;
 * the CP932 printer code page matches the Shift_JIS charset the text is encoded in.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object JapaneseSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.CP932, "Shift_JIS",
    ReceiptText("さくらベーカリー", listOf("東京都中央区1-2-3", "TEL 03-0000-0000"),
        listOf("食パン" to "250円", "メロンパン" to "180円", "コーヒー" to "300円"),
        "合計" to "730円", "ご来店ありがとうございました"),
    ReceiptText("キッチン伝票", listOf("テーブル 4", "担当: 佐藤"),
        listOf("ラーメン" to "x2", "餃子" to "x1", "炒飯" to "x1"),
        "点数" to "4", "餃子は急ぎでお願いします"),
    listOf("さくらベーカリー", "20%引き", "次回のお買い物で使えます", "有効期限: 今月末まで")
)
