/*
 * Compared by name with the string that PrinterInfo holds as helpModel.
 */
package com.starmicronics.mcprintutility.fragment.help

/**
 * Printer model whose help images are shown. Its name is what PrinterInfo.saveHelpModel stores.
 */
enum class HelpModel {
    MCP2,
    MCP3
}
