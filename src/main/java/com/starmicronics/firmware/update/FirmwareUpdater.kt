/*
 * Groups the step and failure enums of a firmware update: getting the file, converting it, then
 * writing it to the printer.
 */
package com.starmicronics.firmware.update

/**
 * Holds the progress steps and error kinds of a firmware update; FirmwareUpdateManager reports
 * with these.
 */
class FirmwareUpdater {
    enum class Progress {
        GETTING_FILE, CONVERTING, WRITING
    }

    enum class ErrorType {
        GET_FILE_ERROR, CONVERT_ERROR, SEND_ERROR
    }
}
