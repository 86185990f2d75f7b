/*
 * Hosts UsbSerialNumberSettingFragment with the reload menu and closes on a printer communication
 * error.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.UsbSerialNumberSettingFragment

class UsbSerialNumberSettingActivity : FragmentHostActivity(reloadMenu = true, finishOnCommunicateError = true) {
    override fun createFragment() = UsbSerialNumberSettingFragment()
}
