/*
 * Hosts DisplayTestFragment with the reload menu and closes on a printer communication error.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.DisplayTestFragment

class DisplayTestActivity : FragmentHostActivity(reloadMenu = true, finishOnCommunicateError = true) {
    override fun createFragment() = DisplayTestFragment()
}
