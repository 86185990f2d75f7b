/*
 * Hosts HelpWebViewFragment and holds the two-value Model enum.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.help.HelpWebViewFragment

class HelpWebViewActivity : FragmentHostActivity() {
    override fun createFragment() = HelpWebViewFragment()

    enum class Model {
        MCP2,
        MCP3
    }
}
