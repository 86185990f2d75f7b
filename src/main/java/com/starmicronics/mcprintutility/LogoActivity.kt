/*
 * Hosts LogoFragment and closes when a printer communication error is broadcast.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.LogoFragment

class LogoActivity : FragmentHostActivity(finishOnCommunicateError = true) {
    override fun createFragment() = LogoFragment()
}
