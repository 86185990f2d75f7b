/*
 * Shows a selectable list of image files found under the device's public camera and download
 * folders, and reports the chosen file's Uri to listeners. The list is built once, on the first
 * resume that has read-storage permission: each folder gets a separator row, then a depth-limited
 * directory walk adds a row per image file. A Uri list is kept index-for-index with the adapter
 * rows, so a clicked position maps straight to its Uri. Permission is requested on fresh creation,
 * and a pending request holds back the permission error dialog; that dialog's result is passed on
 * as a permission error.
 */
package com.starmicronics.mcprintutility.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.AdapterView
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseListFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import java.io.File
import java.io.FileFilter

class FileSelectFragment : BaseListFragment(), AlertDialogFragment.DialogResultListener {
    interface FileSelectedListener {
        fun onSelected(uri: Uri)
        fun onPermissionError()
    }

    companion object Companion {
    }

    /**
     * Parallel to the adapter rows: each separator or image row added also appends one entry, so
     * list position N here is the Uri of row N.
     */
    private val mFileUri: MutableList<Uri> = mutableListOf()
    private val selectedListener: MutableList<FileSelectedListener> = mutableListOf()
    /**
     * Set the first time the list is built, so later resumes do not add the rows again.
     */
    private var mIsCreated: Boolean = false
    /**
     * First visible row to scroll back to after the list is built; it is 0 when there is no saved
     * state.
     */
    private var mRestoreListViewPosition: Int = 0

    /**
     * Two separator rows are always added before this is called, so a count of at most 2 means no
     * image row was added.
     */
    private fun isImageNotFound(separatorNum: Int): Boolean {
        return adapter.count <= separatorNum

    }
    /**
     * Separator rows carry Uri.EMPTY in mFileUri only to keep indices aligned with the adapter.
     */
    private fun addSeparator(text: String) {
        val textInfoList: ArrayList<ItemListAdapter.TextInfo> =
            ArrayList<ItemListAdapter.TextInfo>()
        val imageListList: ArrayList<ItemListAdapter.ListItem> =
            ArrayList<ItemListAdapter.ListItem>()
        val imageFileList: ArrayList<ItemListAdapter.ImageFileInfo> =
            ArrayList<ItemListAdapter.ImageFileInfo>()
        textInfoList.add(
                ItemListAdapter.TextInfo(
                    text,
                    R.id.separateTextView
                )
            )
        adapter.add(
            ItemList(
                R.layout.list_separate_row,
                textInfoList,
                imageListList,
                imageFileList,
                false
            )
        )
        mFileUri.add(Uri.EMPTY)
    }

    // Accepts visible directories and files with an image extension
    private object ImageFileFilter : FileFilter {
        /**
         * A visible directory always passes so the walk can descend. Any other entry, including a
         * hidden directory, passes only if its lowercased name ends in png, jpg, jpeg or bmp. For
         * example, "IMG_1.JPG" passes.
         */
        override fun accept(file: File): Boolean {
            if (file.isDirectory && file.isHidden == false) {
                return true
            }
            val name: String = file.name
            val lowerCaseName: String = name.toLowerCase()
            return Regex(".*(png|jpg|jpeg|bmp)$").matches(lowerCaseName)
        }
    }

    private enum class SavedInstance : IKey {
        LIST_VIEW_POSITION
    }

    private fun addItem(
        uri: Uri,
        rootSearchPath: String
    ) {
        val textInfoList: ArrayList<ItemListAdapter.TextInfo> =
            ArrayList<ItemListAdapter.TextInfo>()
        val imageListList: ArrayList<ItemListAdapter.ListItem> =
            ArrayList<ItemListAdapter.ListItem>()
        val imageFileList: ArrayList<ItemListAdapter.ImageFileInfo> =
            ArrayList<ItemListAdapter.ImageFileInfo>()
        // The title shows the path from the search root onward. For a file at
        // /storage/emulated/0/DCIM/Camera/a.jpg under root "DCIM", the greedy pattern strips
        // everything up to the last "/DCIM/", giving "DCIM/Camera/a.jpg".
        var shorterUri: String =
            uri.path!!
        shorterUri = Regex("^.*/$rootSearchPath/").replace(shorterUri, "$rootSearchPath/")
        textInfoList.add(
                ItemListAdapter.TextInfo(
                    shorterUri,
                    R.id.imageFileRowTitle
                )
            )
        imageFileList.add(
                ItemListAdapter.ImageFileInfo(
                    uri,
                    R.id.imageFileRowImage
                )
            )
        adapter.add(
            ItemList(
                R.layout.list_imagefile_row,
                textInfoList,
                imageListList,
                imageFileList,
                true
            )
        )
        mFileUri.add(uri)
    }

    /**
     * rankInput bounds the depth. With 2, entries of dir are listed (rank 1), subdirectories are
     * walked with 1, and their subdirectories get 0 and return at once. So only files in the root
     * and one level below are added. A directory that cannot be listed yields null and is skipped.
     */
    private fun searchImage(dir: File, rootSearchDir: File, rankInput: Int) {
        if (rankInput == 0) {
            return
        }
        val rank: Int = rankInput - 1
        val files: Array<File> = dir.listFiles(ImageFileFilter) ?: return
        for (item: File in files) {
            if (item.isDirectory) {
                searchImage(item, rootSearchDir, rank)
            } else {
                addItem(Uri.fromFile(item), rootSearchDir.name)
            }
        }
    }

    private fun updateImageList() {
        val pictureDisplayName: String = getString(R.string.FileSelect_CameraDirectoryName)
        addSeparator(pictureDisplayName)
        val cameraDir: File =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        searchImage(cameraDir, cameraDir, 2)
        val downloadDisplayName: String = getString(R.string.FileSelect_DownloadDirectoryName)
        addSeparator(downloadDisplayName)
        val downloadDir: File =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        searchImage(downloadDir, downloadDir, 2)

        // When nothing was found, the dialog is shown and the adapter is never attached, so the
        // list stays empty.
        if (isImageNotFound(2)) {
            val alertDialogFragment: AlertDialogFragment =
                AlertDialogFragment.factory.create(getActivity(), R.string.FileSelectDialogImageNotFound)

            alertDialogFragment.let {
                
                it.title =
                    getString(R.string.FileSelect_ImageNotFoundTitle)
                it.message =
                    getString(R.string.FileSelect_ImageNotFoundMessage)
                it.positiveButtonText =
                    getString(R.string.Common_Ok)
                it.setCancelable(true)
                it.show(childFragmentManager)
            }
            return
        }
        listAdapter =
            adapter
        // Restores the scroll position saved in onSaveInstanceState once the rows exist.
        listView.setSelection(mRestoreListViewPosition)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both the activity and the parent fragment may implement the listener; each that does is
        // notified.
        val requiredActivity =
            activity
        if (requiredActivity is FileSelectedListener) {
            selectedListener.add(
                requiredActivity
            )
        }
        val parentFragment = getParentFragment()
        if (parentFragment is FileSelectedListener) {
            selectedListener.add(
                parentFragment
            )
        }
        // Permission is requested only on a fresh creation, not after recreation. The flag keeps
        // onResume from showing the error dialog while the system prompt is open.
        if (!hasReadExternalStoragePermission() && savedInstanceState == null)
        {
            mIsRequestingPermission = true
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 35)
        }

    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRestoreListViewPosition =
            savedInstanceState?.getInt(FileSelectFragment.SavedInstance.LIST_VIEW_POSITION.key) ?: 0
        // position indexes mFileUri directly, which relies on the row/Uri alignment kept by
        // addSeparator and addItem.
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _,_,position,_ ->
                if (isDoubleTap()) {
                    return@OnItemClickListener
                }
                microsoftLoggerWithTime("selected")
                for (listener: FileSelectedListener in selectedListener)
                {
                    listener.onSelected(this.mFileUri.get(position))
                }
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val listViewPositionKey: String =
            FileSelectFragment.SavedInstance.LIST_VIEW_POSITION.key
        // The saved value is the first visible row, read back in onViewCreated.
        outState.putInt(
            listViewPositionKey,
            listView.firstVisiblePosition
        )
    }

    override fun onResume() {
        super.onResume()
        // With permission, the list is built only once per fragment instance; every later resume
        // returns without changes.
        if (hasReadExternalStoragePermission()) {
            if (!this.mIsCreated) {
                this.mIsCreated = true
                updateImageList()
                return
            }
            return
        }
        // Without permission and with no request pending, the error dialog is shown on every
        // resume.
        if (!this.mIsRequestingPermission) {
            val alertDialogFragment: AlertDialogFragment = AlertDialogFragment.factory.create(activity, R.string.PermissionErrorDialog)
            alertDialogFragment.let {
                it.message =
                    getString(R.string.FileSelect_PermissionErrorMessage)
                it.positiveButtonText =
                    getString(R.string.Common_Ok)
                it.show(childFragmentManager)
                return
            }
        }
        return
    }

    private var mIsRequestingPermission = false

    private fun hasReadExternalStoragePermission(): Boolean {
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        return activity.checkSelfPermission(
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the pending flag is cleared here; the grant result is checked again by onResume
        // when the fragment resumes.
        if (requestCode == 35) {
            this.mIsRequestingPermission = false
        }
    }


    override fun onDialogResult(dialogId: Int, intent: Intent) {
        // Only the permission error dialog is forwarded; results from the image-not-found dialog
        // are ignored.
        if (dialogId == R.string.PermissionErrorDialog) {
            for (listener: FileSelectedListener in this.selectedListener) {
                listener.onPermissionError()
            }
        }
    }
}
