/*
 * Builds a two-entry help menu whose first entry depends on the printer interface type. Before the
 * parent's onCreate runs, it writes into its own intent the item list and title id that
 * ButtonMenuActivity reads. Both entries start HelpPagerActivity as an activity, and each passes a
 * bundle naming which help content to show.
 */
package com.starmicronics.mcprintutility

import android.os.Bundle
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.PageItem

class HintSelectActivity : ButtonMenuActivity() {
    enum class BundleKey : IKey {
        Interface
    }

    enum class Interface {
        BLUETOOTH,
        LAN,
        USB,
        ALL,
    }

    private fun getFragmentTitle(): Bundle {
        // The Interface extra must be present and must hold an Interface value, otherwise this
        // cast throws.
        val type = intent.getSerializableExtra(BundleKey.Interface.key) as Interface
        val pageDescriptions1 = Bundle()
        val pageDescriptions2 = Bundle()
        // LAN and USB get their own no-discovery help; Bluetooth and ALL share the Bluetooth page,
        // and every type gets the same printer-choice page.
        when (type) {
            HintSelectActivity.Interface.BLUETOOTH,
            HintSelectActivity.Interface.ALL -> {
                pageDescriptions1.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.key, HelpPagerActivity.Help.NO_DISCOVERY_BLUETOOTH)
                pageDescriptions2.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.key, HelpPagerActivity.Help.HOW_TO_CHOOSE_PRINTER)
            }
            HintSelectActivity.Interface.LAN,
            HintSelectActivity.Interface.USB -> {
                pageDescriptions1.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.key, if (type == HintSelectActivity.Interface.USB) HelpPagerActivity.Help.NO_DISCOVERY_USB else HelpPagerActivity.Help.NO_DISCOVERY_LAN)
                pageDescriptions2.putSerializable(HelpPagerActivity.BundleKey.DESCRIPTION.key, HelpPagerActivity.Help.HOW_TO_CHOOSE_PRINTER)
            }
        }
        return Bundle().apply {
            // Both items target HelpPagerActivity, and each carries one of the description bundles
            // built above as its args.
            this.putParcelableArrayList(ButtonMenuActivity.BundleKey.Array.key, arrayListOf(
                    PageItem(R.string.Tutorial_NotToFindPrinter, HelpPagerActivity::class.java, false, false, pageDescriptions1),
                    PageItem(R.string.Tutorial_NotToKnowPrinter, HelpPagerActivity::class.java, false, false, pageDescriptions2)
                ))
            this.putInt(BaseBundle.TitleId.key, R.string.Tutorial_WhenInTrouble)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before super.onCreate, which reads the list and title from the intent;
        // putExtras merges, so the Interface extra is kept.
        intent.putExtras(getFragmentTitle())
        super.onCreate(savedInstanceState)

        Bundle().putSerializable("test", HintSelectActivity::class.java)
    }
}
