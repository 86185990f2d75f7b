/*
 * Passes the firmware bytes through as a new array made by copyOf, so later changes to data do not
 * reach the result.
 */
package com.starmicronics.mcprintutility.command

/**
 * Turns a downloaded firmware file into the bytes written to the printer in firmware-rewrite mode.
 * Nothing in the app gives the file another format than the one the printer takes, so the bytes
 * are passed on as they were downloaded.
 */
object FirmwareConverter {
    fun convert(data: ByteArray): ByteArray = data.copyOf()
}
