/*
 * Supplies SampleReceipts with Simplified Chinese text for a shop receipt, a kitchen order and
 * coupon lines, encoded in UTF-8 and sent with the UTF8 code page.
 */
package com.starmicronics.mcprintutility.printsample

import com.starmicronics.command.CommandOptions

object SimplifiedChineseSampleReceipts : ISampleReceipts by SampleReceipts(
    CommandOptions.CodePage.UTF8, "UTF-8",
    ReceiptText("阳光面包店", listOf("建国路1号", "电话 010-0000-0000"),
        listOf("面包" to "8.00元", "蛋糕" to "15.00元", "咖啡" to "12.00元"),
        "合计" to "35.00元", "谢谢惠顾！"),
    ReceiptText("厨房订单", listOf("4号桌", "服务员：小王"),
        listOf("宫保鸡丁" to "x2", "麻婆豆腐" to "x1", "米饭" to "x1"),
        "数量" to "4", "麻婆豆腐少辣"),
    listOf("阳光面包店", "八折优惠", "下次购物可用", "有效期至本月底")
)
