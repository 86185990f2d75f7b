/*
 * Holds two option enums, peripheral channel and bitmap rotation, and no methods.
 */
package com.starmicronics.starioextension;

/**
 * Command builder options; com.starmicronics.command.PrinterCommands extends it.
 */
public interface ICommandBuilder {
    enum PeripheralChannel {No1, No2}

    enum BitmapConverterRotation {Normal, Right90, Left90, Rotate180}
}
