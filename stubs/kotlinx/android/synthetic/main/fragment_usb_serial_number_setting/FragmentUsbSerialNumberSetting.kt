// Stands in for the Kotlin Android Extensions plugin, which cannot run under Maven: these are the
// synthetic view properties it would generate for layout fragment_usb_serial_number_setting, only
// those that UsbSerialNumberSettingFragment uses. Each one looks its view up with findViewById and
// R.id; on a Fragment it reads the fragment's view and gives null while there is none. As with the
// plugin, the type is a platform type (Class.cast keeps it), so both plain and safe calls compile.
package kotlinx.android.synthetic.main.fragment_usb_serial_number_setting

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.starmicronics.mcprintutility.R

val View.maskButton get() = Button::class.java.cast(findViewById<View>(R.id.maskButton))
val View.newSerialNumber get() = EditText::class.java.cast(findViewById<View>(R.id.newSerialNumber))
val View.newSerialNumberTitle get() = TextView::class.java.cast(findViewById<View>(R.id.newSerialNumberTitle))
val View.serialNumberApplyButton get() = Button::class.java.cast(findViewById<View>(R.id.serialNumberApplyButton))
val View.serialNumberEnableSwitch get() = Switch::class.java.cast(findViewById<View>(R.id.serialNumberEnableSwitch))
val View.serialNumberInitializeButton get() = Button::class.java.cast(findViewById<View>(R.id.serialNumberInitializeButton))

/**
 * Every read calls findViewById again, whereas the plugin caches the views it finds per fragment.
 * The View properties above work as the plugin's do, which also has no cache on a View.
 */
val Fragment.maskButton get() = Button::class.java.cast(view?.findViewById<View>(R.id.maskButton))
val Fragment.newSerialNumber get() = EditText::class.java.cast(view?.findViewById<View>(R.id.newSerialNumber))
val Fragment.newSerialNumberTitle get() = TextView::class.java.cast(view?.findViewById<View>(R.id.newSerialNumberTitle))
val Fragment.serialNumberApplyButton get() = Button::class.java.cast(view?.findViewById<View>(R.id.serialNumberApplyButton))
val Fragment.serialNumberEnableSwitch get() = Switch::class.java.cast(view?.findViewById<View>(R.id.serialNumberEnableSwitch))
val Fragment.serialNumberInitializeButton get() = Button::class.java.cast(view?.findViewById<View>(R.id.serialNumberInitializeButton))
