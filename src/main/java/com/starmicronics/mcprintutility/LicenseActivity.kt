/*
 * Reuses HelpWebViewFragment as a licence viewer: instead of a caller supplying the page, onCreate
 * writes a fixed asset URL into its own intent before the fragment is created.
 */
package com.starmicronics.mcprintutility

import android.os.Bundle
import android.support.v4.app.Fragment
import com.starmicronics.mcprintutility.fragment.help.HelpWebViewFragment

/** Shows the licences of the libraries the app ships, from the asset licenses.html. **/
class LicenseActivity : FragmentHostActivity() {
    override fun createFragment(): Fragment? = HelpWebViewFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The page must be in the extras before super.onCreate hands them to the fragment.
        intent.putExtra(HelpWebViewFragment.BundleKey.Url.key, "file:///android_asset/licenses.html")
        super.onCreate(savedInstanceState)
    }
}
