/*
 * Holds an IPv4 address as dotted text and as four bytes, set from either form. Both setters share
 * one format check, which also fills the list that getBytes returns.
 */
package com.starmicronics.mcprintutility.model

class NetworkConfigurationIpAddress {

    private var address: String? = null // "192.168.0.100"
    private var addressBytes: ArrayList<Byte>? = null

    private fun isValidIpv4Format(address: String): Boolean {
        addressBytes = null
        val regExp = Regex("^\\d+\\.\\d+\\.\\d+\\.\\d+$")
        if (!regExp.matches(address)) {
            return false
        }

        val addressBytes = ArrayList<Byte>()
        address.split(Regex("\\.")).forEach string@{
            try {
                if (0 <= it.toInt() && 255 >= it.toInt()) {
                    addressBytes.add(it.toInt().toByte())
                } else {
                    return false
                }
            } catch (e: NumberFormatException) {
                return false
            }
        }
        this.addressBytes = addressBytes
        return true
    }

    fun getAddress() = address

    fun setAddress(address: String): Boolean {
        if (isValidIpv4Format(address)) {
            this.address = address
            return true
        }
        return false
    }

    /**
     * Turns each signed byte into its unsigned value (-64 + 256 = 192), joins the four values with
     * dots, and validates the result like the string setter.
     */
    fun setAddress(addressByteArray: ByteArray): Boolean {
        if (addressByteArray.size != 4) {
            return false
        }

        val addressString = StringBuilder()
        for (i in 0..3) {
            addressString.append(
                if (addressByteArray[i] in (-128).toByte()..-1.toByte()) {
                    addressByteArray[i] + 256
                } else {
                    addressByteArray[i].toInt()
                }
            )
            if (i in 0..2) {
                addressString.append(".")
            }
        }

        if (isValidIpv4Format(addressString.toString())) {
            address = addressString.toString()
            return true
        }
        return false
    }

    fun getBytes() = addressBytes
}
