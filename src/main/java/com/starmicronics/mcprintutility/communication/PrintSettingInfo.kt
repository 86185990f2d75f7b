/*
 * Bundles one printer's connection settings with its open port, so every holder of the same
 * instance shares that port and its lock.
 */
package com.starmicronics.mcprintutility.communication

import android.content.Context
import com.starmicronics.stario.StarIOPort

/**
 * What Communication needs to reach the registered printer: the StarIO port name and settings, the
 * open timeout in milliseconds and the context; [port] holds the port while it is open, and [lock]
 * serialises the work done on it.
 */
class PrintSettingInfo(
    val portName: String,
    val portSettings: String,
    val timeout: Int,
    val context: Context?
) {
    var port: StarIOPort? = null

    val lock: Any = Any()
}
