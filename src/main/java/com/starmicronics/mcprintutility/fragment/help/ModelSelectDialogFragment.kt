/*
 * Shows the dialog through its own child fragment manager, so AlertDialogFragment sends both
 * listener calls here rather than to the activity. Only calls carrying R.string.ModelSelectDialog
 * are acted on. A row click builds HelpHandlerFragment's arguments from the chosen row and from
 * this fragment's own HelpType and TitleId.
 */
package com.starmicronics.mcprintutility.fragment.help

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.fragment.HelpHandlerFragment
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment

/**
 * Fragment with no view of its own, opened from a menu row with HelpHandlerFragment's HelpType and
 * the TitleId. It asks for the printer model in a list dialog, hands the choice to
 * HelpHandlerFragment as BundleKey.Model (R.string.Common_MCP2 or R.string.Label_MCP3), then
 * removes itself; a cancelled dialog only removes it.
 */
class ModelSelectDialogFragment : BaseFragment(), AlertDialogFragment.DialogItemClickListener, AlertDialogFragment.DialogResultListener {

    /** The list rows, in dialog order. **/
    private val models = listOf(R.string.Common_MCP2, R.string.Label_MCP3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated fragment gets its dialog back from the child fragment manager.
        if (savedInstanceState != null) {
            return
        }
        // R.string.ModelSelectDialog is both the dialog's tag string and its request code, and
        // both callbacks check it.
        val dlg = AlertDialogFragment.factory.create(activity, R.string.ModelSelectDialog)
        dlg.setTitle(getString(R.string.ModelSelect_Title))
        dlg.setListLayout(R.layout.dialog_list)
        // Row positions match the indices of models, which onDialogItemClickListener relies on.
        dlg.setItems(models.map { getString(it) })
        dlg.show(childFragmentManager)
    }

    override fun onDialogItemClickListener(id: Int, parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        if (id != R.string.ModelSelectDialog) {
            return
        }
        val args = Bundle()
        // Example: the second row, position 1, stores R.string.Label_MCP3.
        args.putInt(HelpHandlerFragment.BundleKey.Model.key, models[position])
        // Both values are copied from this fragment's own arguments, which must be present.
        args.putInt(HelpHandlerFragment.BundleKey.HelpType.key, arguments!!.getInt(HelpHandlerFragment.BundleKey.HelpType.key))
        args.putInt(BaseFragment.BaseBundle.TitleId.key, arguments!!.getInt(BaseFragment.BaseBundle.TitleId.key))
        val fragment = HelpHandlerFragment()
        fragment.arguments = args
        // HelpHandlerFragment is added without a container, so it has no view, and the single
        // commit adds it and removes this fragment together.
        fragmentManager!!.beginTransaction().add(fragment, "HelpHandlerFragment").remove(this).commit()
    }

    override fun onDialogResult(dialogId: Int, intent: Intent) {
        // The list dialog has no buttons, so only a cancel comes here.
        if (dialogId == R.string.ModelSelectDialog) {
            fragmentManager!!.beginTransaction().remove(this).commit()
        }
    }
}
