package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.BarcodeReaderSettingFragment

class BarcodeReaderSettingActivity : FragmentHostActivity() {
    override fun createFragment() = BarcodeReaderSettingFragment()
}
