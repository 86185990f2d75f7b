/*
 * Parses a custom-scheme link that names a printer connection. The text must start with one of two
 * accepted schemes and then a Bluetooth or LAN marker, and only after that are the query
 * parameters read. On success, the interface type, a colon-separated upper-case MAC address and
 * the printer's address or device name go into the read-only properties. On failure, parse returns
 * false and leaves all three untouched.
 */
package com.starmicronics.mcprintutility.communication

import android.net.Uri

class UriSettingDataAnalysis {

    companion object {
        private val schemeList = arrayListOf(
                "jp.star-m.mcp2://",
                "jp.star-m.mcp3://"
        )
        private val interfaceMap = mapOf(
                "BT?" to InterfaceType.BLUETOOTH,
                "LAN?" to InterfaceType.LAN
        )
    }

    var type = InterfaceType.UNDEFINED
        private set
    var macAddress = ""
        private set
    var printerInfo = ""
        private set

    /**
     * Both prefix checks ignore case. When a query parameter is missing, macAddress or printerInfo
     * keeps whatever an earlier call stored.
     */
    fun parse(data: String): Boolean {
        var protocol = data
        var schemeFound = false
        for (scheme in schemeList) {
            if (data.startsWith(scheme, ignoreCase = true)) {
                protocol = data.substring(scheme.length)
                schemeFound = true
                break
            }
        }
        if (!schemeFound) {
            return false
        }

        var type = InterfaceType.UNDEFINED
        var interfaceFound = false
        for (key in interfaceMap.keys) {
            if (protocol.startsWith(key, ignoreCase = true)) {
                protocol = protocol.substring(key.length)
                // The lookup cannot miss because key comes from the map's own key set, so the
                // fallback to the current type never applies.
                type = interfaceMap[key] ?: type
                interfaceFound = true
                break
            }
        }
        if (!interfaceFound) {
            return false
        }

        // Plus signs become %20 so that Uri decodes them as spaces rather than returning them
        // literally.
        val uri = Uri.parse(data.replace("+", "%20"))
        uri.getQueryParameter("para1")
        val ip = uri.getQueryParameter("ip")
        val dev = uri.getQueryParameter("dev")
        val mac = uri.getQueryParameter("mac")
        if (mac != null) {
            var macForAddress = ""
            // An odd trailing character is dropped, so 13 characters give six pairs.
            val macAddressLength = mac.toUpperCase().length
            // Groups the text into two-character pairs joined by colons, e.g. "0011223344aa"
            // becomes "00:11:22:33:44:AA"; an empty or one-character mac gives an empty address.
            for (i in 0 until macAddressLength / 2) {
                macForAddress += mac.toUpperCase().substring(i * 2, i * 2 + 2) + ":"
            }
            macAddress = macForAddress.removeSuffix(":")
        }
        if (dev != null) {
            printerInfo = dev
        }
        // ip is checked after dev, so when both are present the IP address wins.
        if (ip != null) {
            printerInfo = ip
        }

        // The property is assigned only after both prefix checks have passed.
        this.type = type
        return true
    }

}
