/*
 * Shows a menu list built from the PageItem ArrayList passed in the intent under
 * ButtonMenuActivity.BundleKey.Array, and opens the fragment or activity of a tapped row. onResume
 * rebuilds the adapter from that extra on each resume. Items with no activityClass become
 * separator rows. The rest become rows, which are grayed out when the saved printer interface is
 * UNDEFINED and the item allows it. The click listener reads the same extra by position, so list
 * order and adapter order must match one-to-one. onCreate attaches RegisteredPrinterInfoFragment
 * once, and the home menu item returns to MainActivity.
 */
package com.starmicronics.mcprintutility

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import com.starmicronics.mcprintutility.communication.InterfaceType
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.RegisteredPrinterInfoFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.fragment.common.PageItem

open class ListMenuActivity : BaseActivity() {

    /** ListViewに表示するAdapter **/
    private lateinit var mAdapter: ItemListAdapter

    /** リスト選択コールバック設定 **/
    private val mListener = AdapterView.OnItemClickListener { parent, view, position, id ->

        val classItem = intent.getParcelableArrayListExtra<PageItem>(ButtonMenuActivity.BundleKey.Array.key)!![position]

        // A tap on a view with either disabled-row id is ignored, so grayed-out items open
        // nothing.
        if (view.id == R.id.listMenuDisableRowLayout || view.id == R.id.listMenuImageDisableRowLayout) {
            return@OnItemClickListener
        }

        // The item's argument Bundle gets the title id under BaseFragment's TitleId key, so the
        // opened fragment or activity can read its title.
        val args = classItem.arguments
        args.putInt(BaseFragment.BaseBundle.TitleId.key, classItem.titleId)

        if (classItem.isFragment) {
            // newInstance needs a no-argument constructor, and the class must be a Fragment or the
            // cast throws.
            val fragment = classItem.activityClass?.newInstance() as Fragment
            fragment.arguments = args
            // The fragment is added with no container id, so it takes no place in this layout.
            supportFragmentManager.beginTransaction().add(fragment, "tag").commit()
        } else {
            // Non-fragment items start as activities that receive the same arguments, with the
            // forward transition animation.
            val intent = Intent(applicationContext, classItem.activityClass)
            intent.putExtras(args)
            startActivity(intent)
            overridePendingTransition(R.anim.open_in_anim, R.anim.open_out_anim)
        }
    }

    /** リスト行を追加する*/
    private fun addItem(menu: String, icon: Int, isGrayOut: Boolean) {

        val imgList = ArrayList<ItemListAdapter.ListItem>()

        val textList = ArrayList<ItemListAdapter.TextInfo>()
        textList.add(ItemListAdapter.TextInfo(menu, R.id.menuListItemText))

        // Four layouts are possible: an icon chooses between the image layouts and the plain ones,
        // and gray-out chooses the disabled variant. For example, icon 0 with isGrayOut true gives
        // list_menu_disable_row.
        val layoutId: Int
        when {
            icon != 0 -> {
                imgList.add(ItemListAdapter.ListItem(icon, R.id.menuIconImage))
                layoutId = if (isGrayOut) R.layout.list_menu_image_disable_row else R.layout.list_menu_image_row
            }
            else -> {
                layoutId = if (isGrayOut) R.layout.list_menu_disable_row else R.layout.list_menu_row
            }
        }
        mAdapter.add(ItemList(layoutId, textList, imgList, true))
    }

    /** リスト区切り線を追加する*/
    private fun addSeparator(text: String) {

        val imgList = ArrayList<ItemListAdapter.ListItem>()

        val textList = ArrayList<ItemListAdapter.TextInfo>()
        textList.add(ItemListAdapter.TextInfo(text, R.id.separateTextView))
        mAdapter.add(ItemList(R.layout.list_separate_row, textList, imgList, false))
    }

    /**
     * Returns a filter with no actions for BaseActivity.
     */
    override fun createIntentFilter(): IntentFilter {
        return IntentFilter()
    }

    /** アクティビティ生成ハンドラーです。 **/
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_menu_list)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val arrayList = ArrayList<ItemList>()
        mAdapter = ItemListAdapter(this, arrayList)

        intent.getParcelableArrayListExtra<PageItem>(ButtonMenuActivity.BundleKey.Array.key)

        val listView = findViewById<ListView>(R.id.listView)!!
        listView.adapter = mAdapter
        listView.onItemClickListener = mListener

        // 登録済みプリンター情報フラグメント登録
        val fragment = supportFragmentManager.findFragmentByTag("RegisteredPrinterInfoFragment")
        // The tag lookup keeps a recreated activity, whose fragment manager restored the fragment,
        // from adding a second copy; commitNow attaches it at once.
        if (fragment == null) {
            val args = intent.extras
            val infoFragment = RegisteredPrinterInfoFragment()
            infoFragment.arguments = args
            supportFragmentManager.beginTransaction().add(R.id.container, infoFragment, "RegisteredPrinterInfoFragment").commitNow()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (null != item && item.itemId == R.id.homeIcon) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            // If MainActivity is already in the task, the activities above it are cleared instead
            // of stacking a new instance.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            overridePendingTransition(R.anim.close_in_anim, R.anim.close_out_anim)
        } else {
            // Any other item, including the up arrow enabled in onCreate, simply closes this
            // screen.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /** アクティビティ再開ハンドラーです。 **/
    override fun onResume() {
        super.onResume()
        // リストアイテムのリストを生成する
        mAdapter.clear()
        val items = intent.getParcelableArrayListExtra<PageItem>(ButtonMenuActivity.BundleKey.Array.key)
        if (null != items) {
            for (item in items) {
                // A separator is still added for each such item, which keeps click positions
                // aligned with the intent list.
                if (null == item.activityClass) {
                    // リストの区切り線
                    val title = getString(item.titleId)
                    addSeparator(title)
                    continue
                }
                // リスト行
                val printerInfo = PrinterInfo(this)
                // A new PrinterInfo is read for each row, so a printer registered while away takes
                // effect on return.
                val isGrayOut = InterfaceType.UNDEFINED == printerInfo.type && item.isGrayOutEnabled
                val title = getString(item.titleId)
                addItem(title, item.iconId, isGrayOut)
            }
        }
    }

    /** バンドルキーです。 **/
    enum class BundleKey : IKey
    {
        /** リストアイテムArrayList **/
        Array;
    }

    companion object {

    }

}
