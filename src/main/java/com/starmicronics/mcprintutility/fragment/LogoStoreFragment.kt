/*
 * Lets the user preview an image file as a printer logo, test-print it, and store it on the
 * printer under a two-byte key code. onCreate reads the image URI, the stored key codes with their
 * used space, and the capacity from the arguments or saved state, and builds a LogoManager from
 * them. onViewCreated then decodes the image and wires the controls. Each change of the switch or
 * either seek bar reruns the same steps on the decoded logo: resize to the size bar, dither by the
 * switch and brightness bar, then scale to the screen. Test print and store repeat the first two
 * steps, and store and overwrite requests pass through dialogs whose results onDialogResult routes
 * by dialog tag to the next step.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.ResourceIds
import com.starmicronics.mcprintutility.command.LogoEditor
import com.starmicronics.mcprintutility.command.LogoPrint
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseFragment
import com.starmicronics.mcprintutility.fragment.common.IKey
import com.starmicronics.mcprintutility.model.FirmwareInfo
import com.starmicronics.mcprintutility.model.LogoManager
import com.starmicronics.mcprintutility.model.entities.LogoKeyCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Implements DialogResultListener so the dialogs it shows can report back through onDialogResult.
 * That method tells them apart by the string resource id passed to create as the tag.
 */
class LogoStoreFragment : BaseFragment(), AlertDialogFragment.DialogResultListener {
    /**
     * Printer model derived from the firmware name. mCP3 selects the 576 widths, and any other
     * model uses 432 and 384.
     */
    private lateinit var mModel: FirmwareInfo.Model
    /**
     * Built once in onCreate from the stored key codes with their used space, the capacity and the
     * used space. It performs the capacity checks, store and replace.
     */
    private lateinit var mLogoManager: LogoManager
    /**
     * Maps a picker index to a key byte: index i holds 0x20 + i, so the 95 entries run from 0x20
     * to 0x7E.
     */
    private lateinit var mAvailableKeyCodeList: List<Byte>
    /**
     * The image to register. Only its path is used, so it must name a local file that
     * BitmapFactory can read.
     */
    private lateinit var mUri: Uri
    /**
     * Key codes stored from this screen, restored after recreation. findUnusedMinimumKeyCode skips
     * these as well as the manager's keys.
     */
    private lateinit var mStoredLogoKeyCodeList: ArrayList<LogoKeyCode>

    /**
     * The decoded image resized to the full model width, and the source of every preview, print
     * and store. It stays null if decoding fails, and then those paths do nothing.
     */
    private var mOriginalLogo: Bitmap? = null
    /**
     * Screen pixels per logo pixel. It stays 0.0 until setupLogoPreView sets it.
     */
    private var mScreenScale = 0.0
    /**
     * Receivers of onRegistered. onCreate fills it from the activity and the parent fragment when
     * they implement LogoStoreListener, so both can be present.
     */
    private val selectedListener = ArrayList<LogoStoreListener>()

    // Scroll position when the preview screen is displayed
    internal var mLogoPreViewLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Centers the preview vertically. For an image 1000 pixels tall in a 600-pixel container,
        // the scroll goes to (1000 - 600) / 2 = 200. It runs on each layout pass while it is
        // registered, between onResume and onPause.
        val scroll = requireView().findViewById<ScrollView>(ResourceIds.Id.logoPreViewContainer)
        val scrollH = scroll.height

        val img = requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView)
        val imgH = img.height

        requireView().findViewById<ScrollView>(ResourceIds.Id.logoPreViewContainer).scrollTo(0, (imgH - scrollH) / 2)
    }

    /**
     * Argument keys the caller supplies. FILE_URI, KEYCODE_LIST and USED_SPACE_LIST are read with
     * !!, so a missing one throws in onCreate, while CAPACITY and USED_SPACE default to 0.
     */
    enum class Bundle : IKey {
        KEYCODE_LIST,
        USED_SPACE_LIST,
        USED_SPACE,
        CAPACITY,
        FILE_URI
    }

    /**
     * Keys written by onSaveInstanceState and read by the restore branch of onCreate.
     * REGISTERED_KEYCODE_LIST exists only here and restores mStoredLogoKeyCodeList.
     */
    private enum class SAVED_INSTANCE : IKey {
        REGISTERED_KEYCODE_LIST,
        KEYCODE_LIST,
        USED_SPACE_LIST,
        USED_SPACE,
        CAPACITY
    }

    /**
     * Resizes and dithers on a background coroutine, then switches to the main thread to build
     * printer settings and send the bitmap. The result arrives in the listener, and on an error
     * the Retry button leads onDialogResult to call this again.
     */
    private fun printTest(logo: Bitmap?) {
        microsoftLoggerWithTime("printTest")
        showProgressDialog()

        logo?.let {
            GlobalScope.launch {
                // Adjust the size of the print image
                val seekBar = requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar)
                // Uses the same resize and dithering as the preview but no screen scaling, so the
                // printer receives the image at the size-bar width.
                var printImage = LogoEditor.resize(it, seekBar.progress)

                // Adjust the density of the printed image
                printImage = LogoEditor.applyDithering(printImage, getSelectedDitheringMethod(), calcSelectedBrightness())

                // Activity access and the print call run on the main dispatcher; only the image
                // work runs off it.
                launch(Dispatchers.Main) {
                    // Generate printer setting information
                    val printerInfo = PrinterInfo(requireActivity())

                    val printSettingInfo = PrintSettingInfo(
                        printerInfo.portName,
                        printerInfo.subPrinterInfo,
                        10000,
                        requireActivity()
                    )

                    LogoPrint.printBitmap(printSettingInfo, printImage, object : LogoPrint.Listener {
                        override fun onComplete() {
                            checkBackground {
                                dismissProgressDialog()
                                Toast
                                    .makeText(requireContext(), getString(R.string.Common_Success), Toast.LENGTH_LONG)
                                    .show()
                            }
                        }

                        override fun onError() {
                            checkBackground {
                                dismissProgressDialog()
                                // The dialog cannot be dismissed without a button. Its tag
                                // LogoStorePrintErrorTag makes Retry call printTest again.
                                AlertDialogFragment
                                    .factory
                                    .create(requireContext(), R.string.LogoStorePrintErrorTag)
                                    .apply {
                                        setMessage(this@LogoStoreFragment.getString(R.string.Common_CommunicateError))
                                        setPositiveButtonText(this@LogoStoreFragment.getString(R.string.Common_Retry))
                                        setNegativeButtonText(this@LogoStoreFragment.getString(R.string.Common_Cancel))
                                        setCancelable(false)
                                    }
                                    .show(childFragmentManager)
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Converts a stored key code to picker indices by subtracting 0x20. For example, key bytes '0'
     * (0x30) and '1' (0x31) select indices 16 and 17.
     */
    private fun setupKeyCodePickers(logoKeyCode: LogoKeyCode) {
        setupKeyCodePickers(logoKeyCode.highByte - 0x20, logoKeyCode.lowByte - 0x20)
    }

    /**
     * Sets the error-diffusion switch and redraws the preview on each toggle. The listener is
     * attached after the initial state is set, so that first assignment causes no redraw.
     */
    private fun setupBinaryMethodSwitch(isCheckDefault: Boolean) {
        requireView().findViewById<Switch>(ResourceIds.Id.errorDiffusionSwitch).isChecked = isCheckDefault
        requireView().findViewById<Switch>(ResourceIds.Id.errorDiffusionSwitch).setOnCheckedChangeListener { _, _ ->
            updateLogoPreview()
        }
    }

    /**
     * Checked selects FloydSteignberg and unchecked selects Straight. It is read anew for every
     * preview, print and store.
     */
    private fun getSelectedDitheringMethod(): LogoEditor.DitheringMethod {
        return if (requireView().findViewById<Switch>(ResourceIds.Id.errorDiffusionSwitch).isChecked) {
            LogoEditor.DitheringMethod.FloydSteignberg

        } else {
            LogoEditor.DitheringMethod.Straight
        }
    }

    /**
     * Returns false when the file cannot be decoded, which onViewCreated reports as a permission
     * error. On success the image is resized to 576 wide for mCP3 or 432 otherwise.
     */
    private fun setupOriginalLogo(): Boolean {
        val original = BitmapFactory.decodeFile(mUri.path)
        if (original == null) {
            return false
        } else {
            val width =
                if (mModel == FirmwareInfo.Model.mCP3) {
                    DEFAULT_LOGO_3INCH_WIDTH
                } else {
                    DEFAULT_LOGO_2INCH_WIDTH
                }
            mOriginalLogo = LogoEditor.resize(original, width)
        }
        return true
    }

    /**
     * Sets mScreenScale to display width over model width, using only half the width in landscape.
     * A 1080-pixel portrait display with mCP3 gives 1080 / 576 = 1.875. A 2400-pixel landscape
     * display with another model gives (2400 shr 1) / 432 ≈ 2.78.
     */
    private fun setupLogoPreView() {
        val outMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(outMetrics)

        val orientation = resources.configuration.orientation

        val screenW =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                outMetrics.widthPixels
            } else {
                outMetrics.widthPixels shr 1
            }.toDouble()

        val standardW =
            if (mModel == FirmwareInfo.Model.mCP3) {
                DEFAULT_LOGO_3INCH_WIDTH
            } else {
                DEFAULT_LOGO_2INCH_WIDTH
            }.toDouble()

        mScreenScale = screenW / standardW

        updateLogoPreview()
    }

    /**
     * Rebuilds from mOriginalLogo each time instead of from the last preview, so repeated slider
     * moves do not stack resizing or dithering.
     */
    private fun updateLogoPreview() {
        mOriginalLogo?.let {
            // Adjust the size of the print image
            val seekBar = requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar)
            val resizedImage = LogoEditor.resize(it, seekBar.progress)

            // Adjust the density of the printed image
            val printImage = LogoEditor.applyDithering(resizedImage, getSelectedDitheringMethod(), calcSelectedBrightness())
            // Generate a preview image
            val scaledW = (printImage.width * mScreenScale).toInt()
            // With a size of 384 and a scale of 1.875, the preview becomes 720 wide while the
            // printable image stays 384.
            val previewImage = LogoEditor.resize(printImage, scaledW)

            requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView).setImageBitmap(previewImage)
        }
    }

    /**
     * Ignores double taps and taps made before the preview has been laid out with a nonzero size,
     * then prints from the current mOriginalLogo.
     */
    private fun setupTestPrintButton() {
        requireView().findViewById<Button>(ResourceIds.Id.logoTestPrintButton).setOnClickListener {

            if (isDoubleTap()) {
                return@setOnClickListener
            }

            // A zero width or height means the preview has not been laid out yet.
            if ((requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView).width == 0) || (requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView).height == 0)) {
                return@setOnClickListener
            }

            printTest(mOriginalLogo)
        }
    }

    /**
     * original is captured when the listener is attached, which onViewCreated does after
     * setupOriginalLogo has run.
     */
    private fun setupAppendButton() {
        val original = mOriginalLogo
        requireView().findViewById<Button>(ResourceIds.Id.logoAppendButton).setOnClickListener {

            if (isDoubleTap()) {
                return@setOnClickListener
            }

            if (original == null) {
                return@setOnClickListener
            }

            if ((requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView).width == 0) || (requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView).height == 0)) {
                return@setOnClickListener
            }

            // Picker values are indices into mAvailableKeyCodeList, so value 16 maps to byte 0x30.
            val highByte = mAvailableKeyCodeList[requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerHigh).value]
            val lowByte = mAvailableKeyCodeList[requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerLow).value]

            val k = LogoKeyCode(highByte, lowByte)

            // Adjust the size of the print image
            val seekBar = requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar)
            var printImage = LogoEditor.resize(original, seekBar.progress)

            // Adjust the density of the printed image
            printImage = LogoEditor.applyDithering(printImage, getSelectedDitheringMethod(), calcSelectedBrightness())

            val dialog: AlertDialogFragment

            // A result of zero or more from calcLogoCapacity leads to the append confirmation. A
            // negative result shows the overflow dialog, which has no branch in onDialogResult, so
            // OK just closes it.
            if (0 <= mLogoManager.calcLogoCapacity(printImage, k)) {
                dialog = AlertDialogFragment
                    .factory
                    .create(requireActivity(), R.string.LogoStoreConfirmAppendTag)

                dialog.setMessage(getString(R.string.LogoDialogAppendMessage))
                dialog.setPositiveButtonText(getString(R.string.Common_Yes))
                dialog.setNegativeButtonText(getString(R.string.Common_No))
            } else {
                dialog = AlertDialogFragment
                    .factory
                    .create(requireActivity(), R.string.LogoStoreCapacityOverflowTag)

                dialog.setMessage(getString(R.string.LogoDialogCapacityOverflowMessage))
                dialog.setPositiveButtonText(getString(R.string.Common_Ok))
            }

            dialog.show(childFragmentManager)
        }
    }

    /**
     * Maps the brightness bar to the range 0.0 to 2.0 as progress / max * 2. If the bar's max were
     * 200, the default 100 would give 1.0.
     */
    private fun calcSelectedBrightness(): Float {
        return (requireView().findViewById<SeekBar>(ResourceIds.Id.logoBrightnessSeekBar).progress.toFloat() / requireView().findViewById<SeekBar>(ResourceIds.Id.logoBrightnessSeekBar).max.toFloat() * 2.0f)
    }

    /**
     * Chooses the key the pickers start on. It tries the codes built from 1 to 99, then every byte
     * pair from 0x20 to 0x7E in order (95 x 95 = 9025 pairs), skipping any key held by the manager
     * or stored here. When every key is taken it falls back to '0','1', even though that key is in
     * use.
     */
    private fun findUnusedMinimumKeyCode(): LogoKeyCode {
        val firstAvailableCode = 0x20.toByte()
        val lastAvailableCode = 0x7E.toByte()

        val usedKeyCodeSet = mLogoManager.keyCodes
        // First search from 01
        for (i in 1..99) {
            val k = LogoKeyCode(i)
            if (!usedKeyCodeSet.contains(k) && !mStoredLogoKeyCodeList.contains(k)) {
                return k
            }
        }
        // Search pairs of printable ASCII characters
        for (i in firstAvailableCode..lastAvailableCode) {
            for (j in firstAvailableCode..lastAvailableCode) {
                // Both bytes range over the printable ASCII span, starting with the pair (0x20,
                // 0x20).
                val k = LogoKeyCode(String(byteArrayOf(i.toByte(), j.toByte())))
                if (!usedKeyCodeSet.contains(k) && !mStoredLogoKeyCodeList.contains(k)) {
                    return k
                }
            }
        }

        // All keycodes are in use, so return 01.
        return LogoKeyCode('0'.code.toByte(), '1'.code.toByte())
    }

    /**
     * Has three outcomes for the picked key. A nonzero individual capacity shows the overwrite
     * dialog; otherwise 512 or more stored keys show the continue dialog; otherwise the logo is
     * stored at once. Through onDialogResult the two dialogs lead to appendLogo(true) and
     * appendLogo(false).
     */
    private fun appendLogoWithConfirm() {
        mOriginalLogo?.let {
            val highByte = mAvailableKeyCodeList[requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerHigh).value]
            val lowByte = mAvailableKeyCodeList[requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerLow).value]

            val k = LogoKeyCode(highByte, lowByte)

            val dialog: AlertDialogFragment

            // A nonzero capacity for k is taken as an existing logo, which gets replaceLogo
            // instead of storeLogo.
            if (0 != mLogoManager.getIndividualLogoCapacity(k)) {
                dialog = AlertDialogFragment
                    .factory
                    .create(requireActivity(), R.string.LogoStoreOverwriteTag)

                dialog.setTitle(getString(R.string.Common_Ask_Overwrite))
                dialog.setMessage(getString(R.string.LogoDialogOverwriteKeyCodeMessage1) + k.toString() + getString(R.string.LogoDialogOverwriteKeyCodeMessage2))
                dialog.setPositiveButtonText(getString(R.string.Common_Yes))
                dialog.setNegativeButtonText(getString(R.string.Common_No))
            } else {
                if (512 <= mLogoManager.keyCodes.size) {
                    dialog = AlertDialogFragment
                        .factory
                        .create(requireActivity(), R.string.LogoStoreTooManyLogoStoredTag)

                    dialog.setTitle(getString(R.string.Common_Ask_Continue))
                    dialog.setMessage(getString(R.string.LogoDialogTooManyLogoStoredMessage))
                    dialog.setPositiveButtonText(getString(R.string.Common_Yes))
                    dialog.setNegativeButtonText(getString(R.string.Common_No))
                    dialog.setCancelable(true)
                } else {
                    showProgressDialog()

                    // Adjust the size of the print image
                    val seekBar = requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar)
                    var printImage = LogoEditor.resize(it, seekBar.progress)

                    // Adjust the density of the printed image
                    printImage = LogoEditor.applyDithering(printImage, getSelectedDitheringMethod(), calcSelectedBrightness())

                    microsoftLoggerWithTime("storeLogo")
                    mLogoManager.storeLogo(printImage, k, object : LogoManager.Listener {
                        override fun onComplete() {
                            checkBackground {
                                dismissProgressDialog()
                                // Recording k makes the next search skip it, and the pickers then
                                // move to the next free code.
                                mStoredLogoKeyCodeList.add(k)
                                setupKeyCodePickers(findUnusedMinimumKeyCode())
                                for (listener in selectedListener) {
                                    listener.onRegistered(k)
                                }
                                Toast
                                    .makeText(requireContext(), getString(R.string.Common_Success), Toast.LENGTH_LONG)
                                    .show()
                            }
                        }

                        override fun onError() {
                            checkBackground {
                                dismissProgressDialog()
                                // Retry on LogoStoreConfirmAppendErrorTag reruns this whole
                                // method, so the overwrite and count checks are repeated.
                                AlertDialogFragment
                                    .factory
                                    .create(requireActivity(), R.string.LogoStoreConfirmAppendErrorTag)
                                    .apply {
                                        setMessage(this@LogoStoreFragment.getString(R.string.Common_CommunicateError))
                                        setPositiveButtonText(this@LogoStoreFragment.getString(R.string.Common_Retry))
                                        setNegativeButtonText(this@LogoStoreFragment.getString(R.string.Common_Cancel))
                                        setCancelable(false)
                                    }
                                    .show(childFragmentManager)
                            }
                        }
                    })
                    // Returns early because dialog is assigned only in the other branches. This
                    // path shows the progress dialog instead.
                    return
                }
            }
            dialog.show(childFragmentManager)
        }
    }

    /**
     * Both pickers share the 95 labels built from mAvailableKeyCodeList, and their values are
     * indices, not bytes. Wrapping is off, so scrolling stops at space and '~'.
     */
    private fun setupKeyCodePickers(keyCodeValueH: Int, keyCodeValueL: Int) {
        val displayedValues = mutableListOf<String>()
        for (code in mAvailableKeyCodeList) {
            // Each byte becomes a one-character US-ASCII string; for example, 0x41 shows as A.
            displayedValues.add(String(byteArrayOf(code), Charset.forName("US-ASCII")))
        }

        requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerLow).apply {
            // Blocks focus on the picker's text field, so values are chosen only by scrolling.
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            minValue = 0x00
            this.displayedValues = displayedValues.toTypedArray()
            maxValue = mAvailableKeyCodeList.size - 1
            wrapSelectorWheel = false
            value = keyCodeValueL
        }

        requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerHigh).apply {
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            minValue = 0x00
            this.displayedValues = displayedValues.toTypedArray()
            maxValue = mAvailableKeyCodeList.size - 1
            wrapSelectorWheel = false
            value = keyCodeValueH
        }
    }

    /**
     * Runs after the overwrite or too-many dialog is confirmed. It repeats the resize and
     * dithering, then calls replaceLogo when isOverwrite is true and storeLogo otherwise, with the
     * same success handling either way.
     */
    private fun appendLogo(isOverwrite: Boolean) {
        showProgressDialog()
        mOriginalLogo?.let {
            val highByte = mAvailableKeyCodeList[requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerHigh).value]
            val lowByte = mAvailableKeyCodeList[requireView().findViewById<NumberPicker>(ResourceIds.Id.keyCodeNumberPickerLow).value]

            val k = LogoKeyCode(highByte, lowByte)

            // Adjust the size of the print image
            val seekBar = requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar)
            var printImage = LogoEditor.resize(it, seekBar.progress)

            // Adjust the density of the printed image
            printImage = LogoEditor.applyDithering(printImage, getSelectedDitheringMethod(), calcSelectedBrightness())

            showProgressDialog()

            if (isOverwrite) {
                microsoftLoggerWithTime("replaceLogo")

                mLogoManager.replaceLogo(printImage, k, object : LogoManager.Listener {
                    override fun onComplete() {
                        checkBackground {
                            dismissProgressDialog()
                            mStoredLogoKeyCodeList.add(k)
                            setupKeyCodePickers(findUnusedMinimumKeyCode())
                            for (listener in selectedListener) {
                                listener.onRegistered(k)
                            }
                            Toast
                                .makeText(requireContext(), getString(R.string.Common_Success), Toast.LENGTH_LONG)
                                .show()
                        }
                    }

                    override fun onError() {
                        checkBackground {
                            dismissProgressDialog()
                            // Its tag makes Retry call appendLogo(true) again.
                            AlertDialogFragment
                                .factory
                                .create(requireActivity(), R.string.LogoStoreOverwriteErrorTag)
                                .apply {
                                    setMessage(this@LogoStoreFragment.getString(R.string.Common_CommunicateError))
                                    setPositiveButtonText(this@LogoStoreFragment.getString(R.string.Common_Retry))
                                    setNegativeButtonText(this@LogoStoreFragment.getString(R.string.Common_Cancel))
                                    setCancelable(false)
                                }
                                .show(childFragmentManager)
                        }
                    }
                })
            } else {
                microsoftLoggerWithTime("storeLogo")
                mLogoManager.storeLogo(printImage, k, object : LogoManager.Listener {
                    override fun onComplete() {
                        checkBackground {
                            dismissProgressDialog()
                            mStoredLogoKeyCodeList.add(k)
                            setupKeyCodePickers(findUnusedMinimumKeyCode())
                            for (listener in selectedListener) {
                                listener.onRegistered(k)
                            }
                            Toast
                                .makeText(requireContext(), getString(R.string.Common_Success), Toast.LENGTH_LONG)
                                .show()
                        }
                    }

                    override fun onError() {
                        checkBackground {
                            dismissProgressDialog()
                            // Its tag makes Retry call appendLogo(false) again.
                            AlertDialogFragment
                                .factory
                                .create(requireActivity(), R.string.LogoStoreTooManyLogoStoredErrorTag)
                                .apply {
                                    setMessage(this@LogoStoreFragment.getString(R.string.Common_CommunicateError))
                                    setPositiveButtonText(this@LogoStoreFragment.getString(R.string.Common_Retry))
                                    setNegativeButtonText(this@LogoStoreFragment.getString(R.string.Common_Cancel))
                                    setCancelable(false)
                                }
                                .show(childFragmentManager)
                        }
                    }
                })
            }
        }
    }

    /**
     * The bar's max is the model width: 576 for mCP3 or 432 otherwise.
     */
    private fun setupSizeSeekBar(currentSize: Int) {
        requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar).max =
            if (mModel == FirmwareInfo.Model.mCP3) {
                DEFAULT_LOGO_3INCH_WIDTH
            } else {
                DEFAULT_LOGO_2INCH_WIDTH
            }
        requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar).progress = currentSize
        requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Keeps the size at 2 or more. A drag to 0 or 1 puts the bar back at 2, and the label
            // and preview use 2.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // 最小値を制限
                val adjustProgress = if (progress < 2) {
                    2
                } else {
                    progress
                }
                seekBar.progress = adjustProgress

                requireView().findViewById<TextView>(ResourceIds.Id.logoSizeValue).text = String.format(
                    Locale.US,
                    "%d",
                    adjustProgress
                )
                updateLogoPreview()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // The progress was set before the listener was attached, so the starting label is filled
        // here.
        requireView().findViewById<TextView>(ResourceIds.Id.logoSizeValue).text = String.format(
            Locale.US,
            "%d",
            requireView().findViewById<SeekBar>(ResourceIds.Id.logoSizeSeekBar).progress
        )
    }

    /**
     * No minimum is enforced here, unlike the size bar, so progress 0 gives a brightness factor of
     * 0.0.
     */
    private fun setupBrightnessSeekBar(currentBrightness: Int) {
        requireView().findViewById<SeekBar>(ResourceIds.Id.logoBrightnessSeekBar).progress = currentBrightness
        requireView().findViewById<SeekBar>(ResourceIds.Id.logoBrightnessSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                requireView().findViewById<TextView>(ResourceIds.Id.logoBrightnessValue).text = String.format(
                    Locale.US,
                    "%d",
                    progress
                )
                updateLogoPreview()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Fills the starting label, because setting progress above happened before the listener
        // existed.
        requireView().findViewById<TextView>(ResourceIds.Id.logoBrightnessValue).text = String.format(
            Locale.US,
            "%d",
            requireView().findViewById<SeekBar>(ResourceIds.Id.logoBrightnessSeekBar).progress
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_logo_store, container, false)
    }

    /**
     * When the AlertDialog is closed
     * @param dialogId dialog ID
     * @param intent Intent
     */
    override fun onDialogResult(dialogId: Int, intent: Intent) {
        // Whether the positive button has been pressed
        val isPressedPositiveButton = intent.hasExtra("bundle_label_positive")

        // Dialogs are told apart by the tag passed to create. Tags with no branch, such as
        // LogoStoreCapacityOverflowTag, just close.
        when (dialogId) {
            // Both the append confirmation and its error Retry rerun appendLogoWithConfirm, so all
            // checks run again before storing.
            R.string.LogoStoreConfirmAppendErrorTag, R.string.LogoStoreConfirmAppendTag -> {
                if (isPressedPositiveButton) {
                    appendLogoWithConfirm()
                }
            }
            // Closing the unreadable-image dialog ends the activity, whichever button was used.
            R.string.PermissionErrorDialog -> requireActivity().finish()
            R.string.LogoStoreOverwriteErrorTag, R.string.LogoStoreOverwriteTag -> {
                if (isPressedPositiveButton) {
                    appendLogo(true)
                }
            }
            R.string.LogoStorePrintErrorTag -> {
                if (isPressedPositiveButton) {
                    printTest(mOriginalLogo)
                }
            }
            R.string.LogoStoreTooManyLogoStoredErrorTag,
            R.string.LogoStoreTooManyLogoStoredTag-> {
                if (isPressedPositiveButton) {
                    appendLogo(false)
                }
            }
        }
    }

    /**
     * Sets every lateinit field that onViewCreated and the handlers depend on.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep this fragment across configuration changes
        retainInstance = true

        (requireActivity() as? LogoStoreListener)?.let {
            this.selectedListener.add(it)
        }

        (parentFragment as? LogoStoreListener)?.let {
            this.selectedListener.add(it)
        }

        // Get the URI of the print image registered from the arguments
        mUri = requireArguments().getParcelable(Bundle.FILE_URI.key)!!

        var capacity: Int
        var usedSpace: Int
        val keyCodeList: ArrayList<LogoKeyCode>
        val usedSpaceList: IntArray

        // Arguments are read on first creation. After recreation, the values saved by
        // onSaveInstanceState are read instead.
        if (null == savedInstanceState) {
            // Get the list of KeyCode in use from the arguments
            capacity = requireArguments().getInt(Bundle.CAPACITY.key, 0)
            usedSpace = requireArguments().getInt(Bundle.USED_SPACE.key, 0)
            keyCodeList = requireArguments().getParcelableArrayList(Bundle.KEYCODE_LIST.key)!!
            usedSpaceList = requireArguments().getIntArray(Bundle.USED_SPACE_LIST.key)!!
        } else {
            // Get the list of KeyCode in use from SavedInstance
            capacity = savedInstanceState.getInt(SAVED_INSTANCE.CAPACITY.key, 0)
            usedSpace = savedInstanceState.getInt(SAVED_INSTANCE.USED_SPACE.key, 0)
            keyCodeList = savedInstanceState.getParcelableArrayList(SAVED_INSTANCE.KEYCODE_LIST.key)!!
            usedSpaceList = savedInstanceState.getIntArray(SAVED_INSTANCE.USED_SPACE_LIST.key)!!
        }

        // Pairs each key with the used-space entry at the same index, so usedSpaceList must be at
        // least as long as keyCodeList. A duplicate key keeps its first position but takes the
        // later value.
        val keyCodes = LinkedHashMap<LogoKeyCode, Int>()
        for (i in keyCodeList.indices) {
            keyCodes[keyCodeList[i]] = usedSpaceList[i]
        }

        // Generate printer setting information
        val printerInfo = PrinterInfo(requireContext())
        val portName: String = printerInfo.portName
        val subPrinterInfo: String = printerInfo.subPrinterInfo
        val printSettingInfo = PrintSettingInfo(portName, subPrinterInfo, 10000, requireActivity())

        // The model decides every width used in this class: mCP3 versus all others.
        mModel = FirmwareInfo.getModel(printerInfo.firmwareName)
        mLogoManager = LogoManager(printSettingInfo, keyCodes, capacity, usedSpace)

        // All available keyCodes (0x20 .. 0x7E)
        val availableKeyCodes = mutableListOf<Byte>()
        // A Byte..Byte range yields Ints, so each value is converted back, giving 95 bytes.
        for (it in 0x20.toByte()..0x7E.toByte()) {
            availableKeyCodes.add(it.toByte())
        }

        mAvailableKeyCodeList = availableKeyCodes

        // Registered KeyCodes
        mStoredLogoKeyCodeList = savedInstanceState?.getParcelableArrayList(SAVED_INSTANCE.REGISTERED_KEYCODE_LIST.key) ?: ArrayList()
    }

    /**
     * Wires the size bar, brightness bar and switch before setupLogoPreView, because its call to
     * updateLogoPreview reads them.
     */
    override fun onViewCreated(view: View?, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (setupOriginalLogo()) {
            setupBinaryMethodSwitch(true)
            // The starting size is 576 for mCP3 or 384 otherwise, which is below the 432 max used
            // for other models.
            setupSizeSeekBar(if (mModel == FirmwareInfo.Model.mCP3) LOGO_3INCH_MAX else LOGO_2INCH_MAX)
            setupBrightnessSeekBar(DEFAULT_BRIGHTNESS)
            setupLogoPreView()
            setupKeyCodePickers(findUnusedMinimumKeyCode())
            setupTestPrintButton()
            setupAppendButton()
        } else {
            // A decoding failure is shown as a permission error, and onDialogResult finishes the
            // activity when the dialog closes.
            val dialog = AlertDialogFragment
                .factory
                .create(requireActivity(), R.string.PermissionErrorDialog)
            dialog.setMessage(getString(R.string.LogoStore_ErrorOnPermission))
            dialog.setPositiveButtonText(getString(R.string.Common_Ok))
            dialog.show(childFragmentManager)
        }
    }

    /**
     * Saves the manager's keys in iteration order, the values from getCapacities alongside them,
     * and the keys stored here, for the restore branch of onCreate.
     */
    override fun onSaveInstanceState(outState: android.os.Bundle?) {
        super.onSaveInstanceState(outState)

        val list = ArrayList<LogoKeyCode>()
        for (k in mLogoManager.keyCodes) {
            list.add(k)
        }

        outState?.putInt(SAVED_INSTANCE.CAPACITY.key, mLogoManager.getUsedSpace())
        outState?.putInt(SAVED_INSTANCE.USED_SPACE.key, mLogoManager.getCapacity())
        outState?.putParcelableArrayList(SAVED_INSTANCE.KEYCODE_LIST.key, list)
        outState?.putParcelableArrayList(SAVED_INSTANCE.REGISTERED_KEYCODE_LIST.key, mStoredLogoKeyCodeList)
        outState?.putIntArray(SAVED_INSTANCE.USED_SPACE_LIST.key, mLogoManager.getCapacities().toIntArray())
    }

    override fun onResume() {
        super.onResume()

        // Added here and removed in onPause with the same instance, so the centering runs only
        // while the fragment is resumed.
        requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView).viewTreeObserver.addOnGlobalLayoutListener(mLogoPreViewLayoutListener)
    }

    override fun onPause() {
        super.onPause()

        requireView().findViewById<ImageView>(ResourceIds.Id.logoPreView).viewTreeObserver.removeOnGlobalLayoutListener(mLogoPreViewLayoutListener)
    }


    /**
     * Widths in image pixels. 576 and 432 are the full widths for mCP3 and other models; 576 and
     * 384 are the starting sizes.
     */
    companion object {
        // 3inch size
        private const val DEFAULT_LOGO_3INCH_WIDTH = 576
        private const val DEFAULT_LOGO_2INCH_WIDTH = 432

        // 3inch MAX Print Image Size(Logo size)
        private const val LOGO_3INCH_MAX = 576
        private const val LOGO_2INCH_MAX = 384

        // Predetermined brightness value
        private const val DEFAULT_BRIGHTNESS = 100
    }

    /**
     * Implemented by the hosting activity or parent fragment. onRegistered receives the key after
     * each successful store or replace.
     */
    interface LogoStoreListener {
        fun onRegistered(keycode: LogoKeyCode)
    }
}
