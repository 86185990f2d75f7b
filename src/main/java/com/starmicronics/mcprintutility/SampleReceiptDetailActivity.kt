/*
 * Hosts SampleReceiptDetailFragment with the default host options.
 */
package com.starmicronics.mcprintutility

import com.starmicronics.mcprintutility.fragment.SampleReceiptDetailFragment

class SampleReceiptDetailActivity : FragmentHostActivity() {
    override fun createFragment() = SampleReceiptDetailFragment()
}
