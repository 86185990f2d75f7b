/*
 * Builds the function list once from resources. Each text pattern keeps its string resource id and
 * that string's bytes, and the list holds a separator followed by the text function.
 */
package com.starmicronics.mcprintutility.model.entities

import android.content.res.Resources
import com.starmicronics.mcprintutility.R

/**
 * The functions offered by the customer display test, in list order. An item without sub-items is
 * a separator; otherwise its sub-items are the patterns the picker offers, and defaultIndex is the
 * pattern selected at first. A pattern's data is what DisplayTest.sendData sends: the pattern's own
 * text.
 */
class DisplayInfo(resources: Resources) {

    class SubItem(val id: Int, val data: ByteArray)

    class FunctionItem(val title: Int, val subItems: List<SubItem>?, val defaultIndex: Int)

    val functionItems: List<FunctionItem>

    init {
        /**
         * Kotlin's toByteArray encodes in UTF-8. The strings are read at construction, so a later
         * locale change needs a new DisplayInfo.
         */
        val textPatterns = listOf(
            R.string.DisplayTest_TextPattern_Hello,
            R.string.DisplayTest_TextPattern_Welcome,
            R.string.DisplayTest_TextPattern_ThankYou
        ).map { SubItem(it, resources.getString(it).toByteArray()) }

        functionItems = listOf(
            FunctionItem(R.string.DisplayTest_Group_Display, null, 0),
            FunctionItem(R.string.DisplayTest_Text, textPatterns, 0)
        )
    }
}
