/*
 * Downloads firmware by file name through FirmwareDownload, converts it with FirmwareConverter and
 * sends it to the printer through Communication, reporting each step to an UpdateListener. A
 * single cache holds the last file name and its converted bytes, so a repeat request for the same
 * name skips download and conversion. Steps arrive as GETTING_FILE (only when downloading),
 * CONVERTING and WRITING, then onComplete or onError. Firmware list requests are forwarded to the
 * downloader unchanged.
 */
package com.starmicronics.firmware

import com.starmicronics.firmware.update.FirmwareUpdater.ErrorType
import com.starmicronics.firmware.update.FirmwareUpdater.Progress as UpdateStep
import com.starmicronics.mcprintutility.command.FirmwareConverter
import com.starmicronics.mcprintutility.communication.Communication
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.model.FirmwareDownload
import com.starmicronics.mcprintutility.model.entities.FirmwareDownloadErrorType
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class FirmwareUpdateManager {
    private val firmwareList = ArrayList<String>()

    private val firmwareDownloader = FirmwareDownload()

    /**
     * Set as soon as a download completes; a cache hit needs both this name to match and the
     * converted bytes below to be non-empty.
     */
    private var firmwareDataCacheFileName = ""

    private var firmwareDataCache: ByteArray = ByteArray(0)

    fun updateFirmware(
        info: PrintSettingInfo,
        model: String,
        password: String,
        fileName: String,
        listener: UpdateListener
    ) {
        // キャッシュの状態を確認して、ダウンロードが必要か決める
        if (firmwareDataCacheFileName.compareTo(fileName) == 0 && firmwareDataCache.isNotEmpty()) {
            // convert and send file
            update(info, null, listener)
            return
        }

        // firmware download
        listener.onNext(UpdateStep.GETTING_FILE)
        firmwareDownloader.requestFirmwareData(
            model, password, fileName,
            object : FirmwareDownload.Listener {
                override fun onComplete() {
                    val firmwareData = firmwareDownloader.firmwareData
                    if (firmwareData == null) {
                        // A completed download with no data is reported the same way as a failed
                        // download.
                        listener.onError(ErrorType.GET_FILE_ERROR)
                        return
                    }
                    firmwareDataCacheFileName = fileName
                    // Clears the previous file's bytes, so a request for the new name downloads
                    // again until conversion has stored its bytes.
                    firmwareDataCache = ByteArray(0)
                    update(info, firmwareData, listener)
                }

                override fun onError(result: FirmwareDownloadErrorType) {
                    listener.onError(ErrorType.GET_FILE_ERROR)
                }
            })
    }

    fun downloadFirmwareList(
        model: String,
        password: String,
        listener: DownloadListListener
    ) {
        firmwareDownloader.requestFirmwareList(model, password, object :
            FirmwareDownload.Listener {
            override fun onComplete() {
                // The list is read from the downloader only after it reports completion.
                listener.onComplete(firmwareDownloader.firmwareList)
            }

            override fun onError(result: FirmwareDownloadErrorType) {
                listener.onError(result)
            }
        })
    }

    interface DownloadListListener {
        fun onComplete(list: List<String>)
        fun onError(errorType: FirmwareDownloadErrorType)
    }

    interface UpdateListener {
        fun onNext(step: UpdateStep)
        fun onError(errorType: ErrorType)
        fun onComplete()
    }

    private fun update(
        info: PrintSettingInfo,
        fileData: ByteArray?,
        listener: UpdateListener
    ) : Boolean{

        listener.onNext(UpdateStep.CONVERTING)

        // conversion and sending run in the background; progress is reported on the UI thread
        GlobalScope.launch {
            // On a cache hit fileData is null and the cached bytes are already converted, so they
            // are sent as they are; downloaded bytes are converted first.
            val firmwareData =  fileData?.let { FirmwareConverter.convert(it) } ?: firmwareDataCache
            // Stores the converted result so a later call with the same file name can reuse it.
            firmwareDataCache = firmwareData
            launch(Dispatchers.Main) {
                listener.onNext(UpdateStep.WRITING)
            }
            // A send error maps to SEND_ERROR and completion maps to onComplete; the bytes it
            // emits are ignored.
            Communication.printerObservable(info, firmwareData, Communication.SendType.WaitFwRewrite)
                .subscribe(EmptyByteArrayConsumer, { listener.onError(ErrorType.SEND_ERROR) },
                    { listener.onComplete() })
        }
        // Returns before the background conversion and send have finished.
        return true
    }

    /**
     * The data Communication.printerObservable emits is ignored; only its error and completion
     * reach the listener.
     */
    private object EmptyByteArrayConsumer : Consumer<ByteArray> {
        override fun accept(t: ByteArray) {}
    }
}
