// Stands in for the Kotlin Android Extensions plugin, which cannot run under Maven: the view
// properties it would generate for layout activity_menu_button, written by hand.
package kotlinx.android.synthetic.main.activity_menu_button

import android.app.Activity
import android.widget.ListView
import com.starmicronics.mcprintutility.R

/** The ListView with id listView (the only view of the layout that ButtonMenuActivity uses). **/
val Activity.listView: ListView?
    get() = findViewById(R.id.listView)
