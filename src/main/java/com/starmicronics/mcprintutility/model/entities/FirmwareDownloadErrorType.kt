/*
 * FirmwareDownload.get chooses the error from the HTTP status, request maps an IOException to
 * CommunicationError, and Listener.onError receives the result on the main thread.
 */
package com.starmicronics.mcprintutility.model.entities

/**
 * Why a request to the firmware server failed: the server refused the password (HTTP 401 or 403),
 * or the exchange failed in any other way (no connection, another HTTP status, an unreadable reply).
 */
enum class FirmwareDownloadErrorType {
    InvalidPassword,
    CommunicationError
}
