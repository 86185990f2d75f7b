/*
 * Shows a list of buttons, one for each PageItem passed in the launching intent under the Array
 * key, each labeled with the string for that item's titleId. Tapping a button reads the row
 * position stored on the button and fetches the same item again from the intent. The item is then
 * either added as a fragment with its args, or started as an activity with its args plus its title
 * id. A nonzero TitleId extra sets the screen title and is logged as an analytics event. The item
 * list must already be in the intent extras before onCreate runs, because both onCreate and the
 * click handler read it from there.
 */
package com.starmicronics.mcprintutility

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.microsoft.appcenter.analytics.Analytics
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.PageItem
import kotlinx.android.synthetic.main.activity_menu_button.*

open class ButtonMenuActivity : BaseActivity() {
    enum class BundleKey : IKey {
        Array
    }

    class MenuArrayAdapter(context: Context,
                           resource: Int,
                           private val buttonId: Int,
                           private val items: Array<String>,
                           private val clickListener: View.OnClickListener)
        : ArrayAdapter<String>(context, resource, buttonId, items) {

        /**
         * The parent adapter's view is reused, and the button is rebound on every call because a
         * recycled row still holds the previous position's tag and listener.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return super.getView(position, convertView, parent).apply {
                findViewById<Button>(buttonId)!!.apply {
                    tag = position
                    text = items[position]
                    setOnClickListener(clickListener)
                }
            }
        }
    }

    // The tag is the row index, and it matches the index in the intent's list because onCreate
    // builds the titles in the same order; tapping the second row gives tag 1, which opens the
    // item at index 1.
    private val mListener = View.OnClickListener { view ->
        val position = view?.tag as Int

        val pageItem = intent.getParcelableArrayListExtra<PageItem>(BundleKey.Array.key)!![position]
        if (pageItem.isFragment) {
            // The class is instantiated through its no-argument constructor and then added by tag
            // alone, with no container view.
            val fragment = pageItem.clazz?.newInstance() as Fragment
            fragment.arguments = pageItem.args
            supportFragmentManager
                    .beginTransaction()
                    .add(fragment, "tag")
                    .commit()
        } else {
            Intent(this, pageItem.clazz).also {
                val args = pageItem.args
                // This writes the title id into the item's own args under the same TitleId key
                // that onCreate here reads, so a started ButtonMenuActivity can title itself.
                args.putInt(BaseBundle.TitleId.key, pageItem.titleId)
                it.putExtras(args)
                startActivity(it)
                overridePendingTransition(R.anim.open_in_anim, R.anim.open_out_anim)
            }
        }
    }

    protected override fun createIntentFilter(): IntentFilter = IntentFilter().apply {
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_menu_button)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent.getParcelableArrayListExtra<PageItem>(BundleKey.Array.key)

        val pageItems = intent.getParcelableArrayListExtra<PageItem>(BundleKey.Array.key)

        val titleId = intent.getIntExtra(BaseBundle.TitleId.key, 0)
        // The value 0 is the getIntExtra default, meaning no title was given, so both the title
        // and the analytics event are skipped.
        if (titleId != 0) {
            setTitle(titleId)
            Analytics.trackEvent(getString(titleId))
        }

        val titles = ArrayList<String>().apply {
            pageItems?.forEach {
                add(getString(it.titleId))
            }
        }

        val adapter = MenuArrayAdapter(this, R.layout.menu_row, R.id.button, titles.toTypedArray(), mListener)
        val listView = (listView as ListView).apply {
            this.adapter = adapter
        }
        listView.divider = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the up arrow enabled in onCreate, and selecting it closes this screen.
        if (item!=null && item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
