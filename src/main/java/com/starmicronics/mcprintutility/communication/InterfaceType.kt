/*
 * Printer link kinds plus UNDEFINED; Serializable, so values fit into a Bundle.
 */
package com.starmicronics.mcprintutility.communication

import java.io.Serializable

enum class InterfaceType : Serializable {
    BLUETOOTH,
    LAN,
    USB,
    UNDEFINED
}
