/*
 * Hosts MswFragment with the reload menu and closes on a printer communication error.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.MswFragment

class MswSettingsActivity : FragmentHostActivity(reloadMenu = true, finishOnCommunicateError = true) {
    override fun createFragment() = MswFragment()
}
