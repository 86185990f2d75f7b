/*
 * Hosts MaintenanceCounterFragment with the reload menu and closes on a printer communication
 * error.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.MaintenanceCounterFragment

class MaintenanceCounterActivity : FragmentHostActivity(reloadMenu = true, finishOnCommunicateError = true) {
    override fun createFragment() = MaintenanceCounterFragment()
}
