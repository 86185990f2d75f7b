// Stands in for the Kotlin Android Extensions plugin, which cannot run under Maven: these are the
// synthetic view properties it would generate for layout fragment_tutorial_3rd, only those that
// PrinterSearchFragment uses. Each one looks its view up with findViewById and R.id in the
// fragment's view and gives null while there is none. As with the plugin, the type is a platform
// type (Class.cast keeps it), so both plain and safe calls compile.
package kotlinx.android.synthetic.main.fragment_tutorial_3rd

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import com.starmicronics.mcprintutility.R

/**
 * Every read calls findViewById again, whereas the plugin caches the views it finds per fragment.
 */
val Fragment.helpButton get() = Button::class.java.cast(view?.findViewById<View>(R.id.helpButton))
val Fragment.listView get() = ListView::class.java.cast(view?.findViewById<View>(R.id.listView))
val Fragment.progressBar get() = ProgressBar::class.java.cast(view?.findViewById<View>(R.id.progressBar))
val Fragment.rediscoveryButton get() = Button::class.java.cast(view?.findViewById<View>(R.id.rediscoveryButton))
val Fragment.searchInterfaceTextView get() = TextView::class.java.cast(view?.findViewById<View>(R.id.searchInterfaceTextView))
val Fragment.textView get() = TextView::class.java.cast(view?.findViewById<View>(R.id.textView))
