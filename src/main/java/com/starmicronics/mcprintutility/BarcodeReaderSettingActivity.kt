/*
 * Hosts BarcodeReaderSettingFragment and closes when a printer communication error is broadcast.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.BarcodeReaderSettingFragment

class BarcodeReaderSettingActivity : FragmentHostActivity(finishOnCommunicateError = true) {
    override fun createFragment() = BarcodeReaderSettingFragment()
}
