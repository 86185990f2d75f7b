/*
 * Hosts FirmwareUpdateFragment; communication errors do not close this screen.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.FirmwareUpdateFragment

class FirmwareUpdateActivity : FragmentHostActivity() {
    override fun createFragment() = FirmwareUpdateFragment()
}
