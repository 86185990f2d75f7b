/*
 * Declares the printing operations a command builder offers on top of ICommandBuilder: plain,
 * styled, scaled and aligned text bytes, images, and toByteArray, which returns what has been
 * built. The option enums come in through the inherited interfaces.
 */
package com.starmicronics.command;

import android.graphics.Bitmap;

import com.starmicronics.starioextension.ICommandBuilder;

/**
 * Builder operations over a command buffer. Rotation is ICommandBuilder.BitmapConverterRotation and
 * BarcodeSize is CommandOptions.BarcodeSize, both inherited.
 */
public interface PrinterCommands extends CommandOptions, ICommandBuilder {
    /**
     * An implementation that sends the ordinal, as CommandBuilder.setAlignment does, depends on
     * this order.
     */
    enum Alignment {Left, Center, Right}

    /** An image to print, as a bitmap. */
    interface ImageSource {
        /**
         * CommandBuilder.printImageWithDensity calls this once per image and takes the width from
         * the result.
         */
        Bitmap getBitmap();
    }

    void addBytes(byte[] bytes);

    void setAlignment(Alignment alignment);

    void setBold(boolean enabled);

    void setSpacing(int characterSize, int lineSize);

    void printImage(ImageSource imageSource);

    void appendBytes(byte[] bytes);

    void addBytesWithHeight(byte[] bytes, int heightMultiplier);

    void addBytesWithWidth(byte[] bytes, int widthMultiplier);

    void addBytesWithSpacing(byte[] bytes, int characterSpacing, int lineSpacing);

    void addBytesAligned(byte[] bytes, Alignment alignment);

    byte[] toByteArray();

    void addBoldBytes(byte[] bytes);

    void addUnderlinedBytes(byte[] bytes);

    void addInvertedBytes(byte[] bytes);

    void addBitmap(Bitmap bitmap, boolean differentialPrinting, int printSize, boolean printDensity);

    void addBitmapWithRotation(Bitmap bitmap, boolean differentialPrinting, int printSize, boolean printDensity, BitmapConverterRotation rotation);
}
