/*
 * Shows help content in a WebView hosted by this fragment. onCreate reads the URL, asset image
 * path and overview flag from the arguments. onCreateView then builds and configures the WebView,
 * applying the overview flag. onViewCreated loads either the URL or the image path through
 * WebViewLoader. The flag must be read in onCreate, before onCreateView uses it.
 */
package com.starmicronics.mcprintutility.fragment.help

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.model.entities.WebViewLoader

class HelpWebViewFragment : BaseFragment() {

    /**
     * Argument keys for this fragment; each entry's key string comes from IKey.
     */
    enum class BundleKey : IKey {
        Url,
        ImageFromAsset,
        LoadOverview
    }

    private lateinit var container: LinearLayout
    private lateinit var webView: WebView
    private var url: String? = null
    private var imagePath: String? = null
    /**
     * Set from the arguments in onCreate and used in onCreateView; it is false when the argument
     * is absent.
     */
    private var isLoadOverview = false

    private fun loadUrlInternal(url: String) {
        webView.loadUrl(url)
    }

    private fun loadDataInternal(imagePath: String) {
        WebViewLoader.load(webView, imagePath)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater?, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to viewGroup; the layout's root must be a LinearLayout or the
        // cast throws.
        this.container = inflater?.inflate(R.layout.fragment_webview, viewGroup, false) as LinearLayout
        webView = this.container.findViewById(R.id.webView)
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.clearCache(true)
        webView.settings.builtInZoomControls = true
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webView.settings.displayZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.javaScriptEnabled = true

        // Only switched on when requested; otherwise the WebView default is left unchanged.
        if (isLoadOverview) {
            webView.settings.loadWithOverviewMode = true
        }

        // Back key walks the page history first, then closes the activity
        webView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event != null) {
                    if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack()
                            return true
                        }
                        else {
                            activity.finish()
                            return true
                        }
                    }
                }
                // Back key presses on key-down, other keys and null events are not consumed.
                return false
            }
        })

        return this.container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = arguments.getString(BundleKey.Url.key, null)
        imagePath = arguments.getString(BundleKey.ImageFromAsset.key, null)
        isLoadOverview = arguments.getBoolean(BundleKey.LoadOverview.key, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A URL takes priority over an image path; when neither argument is given, nothing is
        // loaded.
        if (url != null) {
            loadUrlInternal(url!!)
        }
        else if (imagePath != null) {
            loadDataInternal(imagePath!!)
        }
    }

}
