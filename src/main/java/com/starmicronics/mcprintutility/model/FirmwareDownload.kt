/*
 * Both public requests go through request. It builds the URL, runs get on a background coroutine,
 * stores the body through the caller's onBody lambda and then reports on the main thread. get
 * turns the HTTP status into a DownloadException, and request turns that, or any IOException, into
 * a FirmwareDownloadErrorType. Callers read firmwareList or firmwareData only after onComplete,
 * because the properties are written on the background thread before the main-thread report is
 * posted.
 */
package com.starmicronics.mcprintutility.model

import com.starmicronics.mcprintutility.model.entities.FirmwareDownloadErrorType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Fetches firmware from the firmware server at [serverAddress]:
 * - `GET <serverAddress><model>/?password=<password>` answers the file names, one a line;
 * - `GET <serverAddress><model>/<fileName>?password=<password>` answers the file itself.
 * The server answers a wrong password with HTTP 401 or 403. The work runs in the background and
 * the listener is called on the main thread.
 */
class FirmwareDownload {

    companion object {
        /** Base address of the firmware server, ending in '/'; FirmwareUpdateFragment sets it from the app's setting. */
        @JvmStatic
        var serverAddress = "http://127.0.0.1:8080/"

        private const val TIMEOUT_MILLIS = 10000
    }

    interface Listener {
        fun onComplete()
        fun onError(result: FirmwareDownloadErrorType)
    }

    private class DownloadException(val errorType: FirmwareDownloadErrorType) : Exception()

    /**
     * Set to null at the start of each data request, so after onError it holds nothing rather than
     * an earlier file.
     */
    var firmwareData: ByteArray? = null
        private set

    /**
     * A failed list request leaves the previous list in place.
     */
    var firmwareList: List<String> = listOf()
        private set

    fun requestFirmwareList(model: String, password: String, listener: Listener) {
        // An empty fileName ends the path at the model's slash. A body of "a.bin\r\n\n b.bin"
        // gives [a.bin, b.bin]: blank lines drop out and surrounding spaces are trimmed.
        request(model, "", password, listener) { body ->
            firmwareList = String(body, Charsets.UTF_8).lines().map { it.trim() }.filter { it.isNotEmpty() }
        }
    }

    fun requestFirmwareData(model: String, password: String, fileName: String, listener: Listener) {
        firmwareData = null
        request(model, fileName, password, listener) { body ->
            firmwareData = body
        }
    }

    private fun request(model: String, fileName: String, password: String, listener: Listener, onBody: (ByteArray) -> Unit) {
        // Without a dispatcher argument the launch runs on Dispatchers.Default, so the network
        // call stays off the main thread.
        GlobalScope.launch {
            val error = try {
                onBody(get(serverAddress + encode(model) + "/" + encode(fileName) + "?password=" + encode(password)))
                null
            } catch (e: DownloadException) {
                e.errorType
            } catch (e: IOException) {
                e.printStackTrace()
                FirmwareDownloadErrorType.CommunicationError
            }
            launch(Dispatchers.Main) {
                if (error == null) listener.onComplete() else listener.onError(error)
            }
        }
    }

    @Throws(IOException::class, DownloadException::class)
    private fun get(address: String): ByteArray {
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            // Set before responseCode opens the connection, so both ten-second limits apply to it.
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            when (connection.responseCode) {
                HttpURLConnection.HTTP_OK -> return connection.inputStream.use { it.readBytes() }
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN ->
                    throw DownloadException(FirmwareDownloadErrorType.InvalidPassword)
                else -> throw DownloadException(FirmwareDownloadErrorType.CommunicationError)
            }
        } finally {
            // Runs after the body is read or an exception is thrown, so every path closes the
            // connection.
            connection.disconnect()
        }
    }

    /**
     * URLEncoder writes a space as '+', which a URL path does not read as a space. A literal '+'
     * is already %2B, so only spaces change: "A B" becomes A%20B and "a+b" becomes a%2Bb.
     */
    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
