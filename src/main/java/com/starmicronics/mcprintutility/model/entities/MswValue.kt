/*
 * Implementers supply only getMswValue and setMswValue. getValue and setValue forward to them
 * unchanged, so both names reach the same stored bits.
 */
package com.starmicronics.mcprintutility.model.entities

/**
 * Access to the edited memory switch values, implemented by the fragment that holds them. msw is
 * the switch index 0..27 and mask selects the bits of that switch.
 */
interface MswValue {
    fun getMswValue(msw: Int, mask: Int): Int

    fun setMswValue(msw: Int, mask: Int, value: Int)

    fun getValue(msw: Int, mask: Int): Int = getMswValue(msw, mask)

    fun setValue(msw: Int, mask: Int, value: Int) = setMswValue(msw, mask, value)
}
