/*
 * Hosts NetworkConfigurationFragment with the reload menu and closes on a printer communication
 * error.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.NetworkConfigurationFragment

class NetworkConfigurationActivity : FragmentHostActivity(reloadMenu = true, finishOnCommunicateError = true) {
    override fun createFragment() = NetworkConfigurationFragment()
}
