/*
 * Describes what each language's receipt set must produce and which language applies. The
 * CommandType values name the kinds of receipt, and getLanguage maps the device locale to the
 * Language whose implementation is used. Every receipt method returns command bytes.
 */
package com.starmicronics.mcprintutility.printsample

import android.content.res.Resources
import com.starmicronics.starioextension.ICommandBuilder
import java.util.Locale

/**
 * Sample receipts of one language. Line receipts and kitchen receipts are text; the raster
 * receipts and coupons are drawn into a bitmap and scaled to the width given.
 */
interface ISampleReceipts {

    /**
     * Every value can come from getLanguage; ENGLISH is also its fallback.
     */
    enum class Language {
        ENGLISH,
        JAPANESE,
        FRENCH,
        GERMAN,
        SPANISH,
        RUSSIAN,
        SIMPLIFIED_CHINESE,
        TRADITIONAL_CHINESE,
        PORTUGUESE
    }

    enum class CommandType {
        LINE_RECEIPT,
        RASTER_RECEIPT,
        WIDTH_REDUCED_RASTER_RECEIPT,
        BOTH_REDUCED_RASTER_RECEIPT,
        KITCHEN_RECEIPT,
        RASTER_COUPON,
        ROTATED_RASTER_COUPON
    }

    /** Text receipt for three-inch paper. */
    fun largeLineReceipt(): ByteArray

    /** Text receipt for two-inch paper. */
    fun smallLineReceipt(): ByteArray

    fun largeKitchenReceipt(): ByteArray

    fun smallKitchenReceipt(): ByteArray

    /**
     * The three-inch receipt as a raster image scaled to width; with bothScale the height is
     * scaled with it, otherwise only the width.
     */
    fun rasterReceipt(width: Int, bothScale: Boolean): ByteArray

    /** The two-inch receipt as a raster image, scaled as in rasterReceipt. */
    fun smallRasterReceipt(width: Int, bothScale: Boolean): ByteArray

    /** A receipt drawn wider than three-inch paper, reduced to width as in rasterReceipt. */
    fun largeReducedRasterReceipt(width: Int, bothScale: Boolean): ByteArray

    /**
     * Unlike the other receipts, the coupon also takes a bitmap rotation and Resources.
     */
    fun couponReceipt(width: Int, rotation: ICommandBuilder.BitmapConverterRotation, resources: Resources): ByteArray

    /**
     * getDefaultLanguage returns getLanguage unchanged, so both follow the device locale.
     */
    companion object {
        /**
         * The language of the device locale; ENGLISH for a language with no sample receipts.
         * Chinese is Traditional for the Hant script or Taiwan, Hong Kong and Macau, else Simplified.
         */
        fun getLanguage(): Language {
            // The locale is read on every call, so a change in the device locale takes effect the
            // next time.
            val locale = Locale.getDefault()
            // For example, ja_JP gives JAPANESE, zh_CN gives SIMPLIFIED_CHINESE, and zh_HK and
            // zh-Hant-CN give TRADITIONAL_CHINESE. pt_BR gives PORTUGUESE, and it_IT gives
            // ENGLISH.
            return when (locale.language) {
                "ja" -> Language.JAPANESE
                "fr" -> Language.FRENCH
                "de" -> Language.GERMAN
                "es" -> Language.SPANISH
                "ru" -> Language.RUSSIAN
                "pt" -> Language.PORTUGUESE
                "zh" -> if (locale.script == "Hant" || locale.country in listOf("TW", "HK", "MO")) Language.TRADITIONAL_CHINESE else Language.SIMPLIFIED_CHINESE
                else -> Language.ENGLISH
            }
        }

        /** The language first selected on the sample receipt screen: the device's. */
        fun getDefaultLanguage(): Language = getLanguage()
    }
}
