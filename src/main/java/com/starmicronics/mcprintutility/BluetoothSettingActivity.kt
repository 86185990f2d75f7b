/*
 * Hosts BluetoothSettingFragment and closes when a printer communication error is broadcast.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.BluetoothSettingFragment

class BluetoothSettingActivity : FragmentHostActivity(finishOnCommunicateError = true) {
    override fun createFragment() = BluetoothSettingFragment()
}
