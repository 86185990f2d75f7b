package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.tutorial.PrinterSearchFragment

class PrinterSelectActivity : FragmentHostActivity() {
    override fun createFragment() = PrinterSearchFragment()
}
