/*
 * Hosts FileSelectFragment and acts as its FileSelectedListener, turning the fragment's two
 * outcomes into the activity result.
 */
package com.starmicronics.mcprintutility

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.starmicronics.mcprintutility.fragment.FileSelectFragment
import com.starmicronics.mcprintutility.fragment.common.IKey

/** Returns the chosen image file as a Uri under IntentKey.URI with RESULT_OK. **/
class ImageFileSelectActivity : FragmentHostActivity(), FileSelectFragment.FileSelectedListener {
    override fun createFragment() = FileSelectFragment()

    override fun onSelected(uri: Uri) {
        setResult(Activity.RESULT_OK, Intent().putExtra(IntentKey.URI.key, uri))
        finish()
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no Uri.
     */
    override fun onPermissionError() {
        finish()
    }

    enum class IntentKey : IKey {
        URI
    }
}
