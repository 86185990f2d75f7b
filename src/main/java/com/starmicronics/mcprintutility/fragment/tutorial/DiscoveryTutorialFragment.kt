/*
 * Builds the tutorial's search wizard from pages of WizardPagerFragment's adapter. onCreate adds
 * the model and interface pages, and the local broadcast receiver appends or swaps the search page
 * whenever the interface page reports a new choice. searchInterfaces is the one piece of state
 * shared by the receiver, addSearchPage and the saved state. It holds the flags behind the current
 * search page, so a repeated broadcast changes nothing. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the fragment, including across a
 * restore from saved state.
 */
package com.starmicronics.mcprintutility.fragment.tutorial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.widget.Button
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds
import com.starmicronics.mcprintutility.fragment.common.PageIndicatorView
import com.starmicronics.mcprintutility.fragment.common.viewpager.WizardPagerFragment

/**
 * Printer setting by search: the model page, the interface page and, once an interface is chosen
 * (broadcast "TutorialFragment.next_allowed" from Tutorial2ndFragment), the search page with the
 * chosen interfaces as its BLUETOOTH/LAN/USB arguments. Another choice replaces the search page.
 */
class DiscoveryTutorialFragment : WizardPagerFragment() {

    /** Bluetooth, LAN, USB of the search page added last; null until an interface is chosen. **/
    private var searchInterfaces: BooleanArray? = null

    /**
     * Reads the three interface flags from the broadcast, each false when absent. For example,
     * choosing LAN alone yields [false, true, false], which becomes the search page's LAN
     * argument.
     */
    private val nextAllowedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val chosen = booleanArrayOf(
                    intent.getBooleanExtra(Tutorial2ndFragment.INTERFACE_KEY.BLUETOOTH.key, false),
                    intent.getBooleanExtra(Tutorial2ndFragment.INTERFACE_KEY.LAN.key, false),
                    intent.getBooleanExtra(Tutorial2ndFragment.INTERFACE_KEY.USB.key, false))
            // The same choice again (a restored radio button sends it too) keeps the search page.
            if (chosen contentEquals searchInterfaces) {
                return
            }
            searchInterfaces = chosen
            addSearchPage(chosen)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the saved-state branch, so a recreated fragment also hears the
        // interface page, whose restored radio button sends the choice again.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(nextAllowedReceiver, IntentFilter(ACTION_NEXT_ALLOWED))
        // A recreated fragment gets its pages back from the saved state in super.onCreate.
        if (savedInstanceState != null) {
            // Restoring the flags lets that repeated broadcast match and be ignored instead of
            // adding a second search page.
            searchInterfaces = savedInstanceState.getBooleanArray(SAVE_KEY_SEARCH_INTERFACES)
            return
        }
        mSectionPageAdapter?.add(Tutorial1stFragment::class.java, Bundle(), getString(R.string.Tutorial_Page1stTitle))
        mSectionPageAdapter?.add(Tutorial2ndFragment::class.java, Bundle(), getString(R.string.Tutorial_Page2ndTitle))
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putBooleanArray(SAVE_KEY_SEARCH_INTERFACES, searchInterfaces)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(nextAllowedReceiver)
    }

    private fun addSearchPage(chosen: BooleanArray) {
        val adapter = mSectionPageAdapter ?: return
        // More than two pages means a search page already follows the model and interface pages.
        // On the first choice the count is 2 and nothing is removed.
        if (adapter.count > 2) {
            // The old search page must be gone from the fragment manager before the new one is
            // added: the pager finds its pages by position and would take the old one back.
            adapter.remove()
            childFragmentManager.executePendingTransactions()
        }
        val args = Bundle()
        args.putBoolean(PrinterSearchFragment.BundleKey.BLUETOOTH.key, chosen[0])
        args.putBoolean(PrinterSearchFragment.BundleKey.LAN.key, chosen[1])
        args.putBoolean(PrinterSearchFragment.BundleKey.USB.key, chosen[2])
        adapter.add(PrinterSearchFragment::class.java, args, getString(R.string.Tutorial_Page3rdTitle))
        // After the first choice the indicator goes from 2 to 3 pages. If the fragment's view does
        // not exist yet, both lookups do nothing.
        view?.findViewById<PageIndicatorView>(ResourceIds.Id.page_indicator_view)?.pagesNumber = adapter.count
        // The interface page the choice was made on is no longer the last page.
        view?.findViewById<Button>(ResourceIds.Id.nextButton)?.setText(R.string.Common_Next)
    }

    companion object {
        const val ACTION_NEXT_ALLOWED = "TutorialFragment.next_allowed"
        private const val SAVE_KEY_SEARCH_INTERFACES = "save_key_search_interfaces"
    }
}
