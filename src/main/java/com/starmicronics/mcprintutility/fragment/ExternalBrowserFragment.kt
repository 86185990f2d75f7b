/*
 * A fragment that, when resumed, builds a view intent from its arguments, starts an activity with
 * it, and then removes itself. A custom URI argument is opened as given. Otherwise the cloud
 * argument yields the connected LAN printer's cloud page, or a toast when the saved printer is not
 * on LAN. findViewCached keeps looked-up views in a lazily created map that is cleared when the
 * view is destroyed.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.communication.InterfaceType
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import java.util.HashMap

class ExternalBrowserFragment : BaseFragment() {

    /**
     * For FW_PRINTER_CLOUD only the key's presence is checked, while CUSTOM_URI must also carry
     * the address string.
     */
    enum class BundleKey : IKey {
        CUSTOM_URI,
        FW_PRINTER_CLOUD;

        override fun getName() = name
        override fun getKey() = IKey.IKeyUtil.getKey(this)
    }

    /**
     * Needs arguments holding a CUSTOM_URI string; a missing bundle or value throws here.
     */
    private fun createCustomUri(): Intent? {
        microsoftLoggerWithAction(arguments!!.getString(BundleKey.CUSTOM_URI.getKey()))
        val uri = Uri.parse(arguments!!.getString(BundleKey.CUSTOM_URI.getKey())!!)

        return Intent(Intent.ACTION_VIEW, uri)
    }

    private fun createPrinterCloudURI(): Intent? {
        var intent: Intent? = null
        val printerInfo = PrinterInfo(context)
        if (printerInfo.type == InterfaceType.LAN) {
            microsoftLoggerWithAction("cloudURI")
            // Strip the 4-character interface prefix from the port name to get the host
            val host = printerInfo.portName.substring(4, printerInfo.portName.length)
            val uri = Uri.parse("http://$host/html/cloudserv.htm")
            intent = Intent(Intent.ACTION_VIEW, uri)

        } else {
            microsoftLoggerWithAction("cloudURI_not_LAN")
            Toast.makeText(context, getString(R.string.ConnectPrinterToCloud_ChangeIF),
                Toast.LENGTH_LONG).show()
        }
        // Returns null on the non-LAN path, so onResume starts no activity.
        return intent
    }

    override fun onResume() {
        super.onResume()

        var intent: Intent? = null
        // CUSTOM_URI takes priority when both keys are present. With neither key, nothing is
        // started, but the fragment is still removed.
        if (arguments!!.containsKey(BundleKey.CUSTOM_URI.getKey())) {
            intent = createCustomUri()
        } else if (arguments!!.containsKey(BundleKey.FW_PRINTER_CLOUD.getKey())) {
            intent = createPrinterCloudURI()
        }

        if (intent != null) {
            startActivity(intent)
        }
        // Removing itself right after launching keeps the fragment from firing the intent again on
        // a later resume.
        fragmentManager.beginTransaction().remove(this).commit()
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var v = viewCache?.get(id)
        // A cached null also triggers a fresh lookup, so ids that are not found are searched again
        // on each call. Without a fragment view, null is returned and nothing is cached.
        if (v == null) {
            val fragmentView = view ?: return null
            v = fragmentView.findViewById(id)
            viewCache?.set(id, v)
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here stops cached views from outliving the destroyed view hierarchy.
        clearViewCache()
    }

}
