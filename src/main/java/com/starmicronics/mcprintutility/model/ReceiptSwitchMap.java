/*
 * Maps each listed ISampleReceipts.Language and CommandType constant, by its ordinal, to a fixed
 * number starting at 1, so code can switch on plain ints. The tables are filled once in the static
 * initializer when the class is first used. Any constant not assigned there keeps the array
 * default of 0, which matches no case.
 */
package com.starmicronics.mcprintutility.model;

import com.starmicronics.mcprintutility.printsample.ISampleReceipts;

// Ordinal lookup tables for switches over the ISampleReceipts enums.
public final class ReceiptSwitchMap {
   /**
    * Sized from values().length so every Language ordinal is a valid index. For example, FRENCH's
    * slot holds 3 whatever FRENCH's ordinal is.
    */
   public static final int[] $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language = new int[ISampleReceipts.Language.values().length];
   /**
    * A blank final assigned in the static block below, holding the seven CommandType mappings.
    */
   public static final int[] $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType;
   /**
    * Holds the same seven mappings as the table above but in its own array, so editing one table
    * does not change the other.
    */
   public static final int[] $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$;

   static {
      // The numbers follow the order written here, not the order the enum declares its constants
      // in. Any switch that reads this table must use these same numbers.
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.ENGLISH.ordinal()] = 1;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.JAPANESE.ordinal()] = 2;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.FRENCH.ordinal()] = 3;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.PORTUGUESE.ordinal()] = 4;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.SPANISH.ordinal()] = 5;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.GERMAN.ordinal()] = 6;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.RUSSIAN.ordinal()] = 7;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.SIMPLIFIED_CHINESE.ordinal()] = 8;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.TRADITIONAL_CHINESE.ordinal()] = 9;
      // A fresh array, so any CommandType constant not listed below reads 0.
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType = new int[ISampleReceipts.CommandType.values().length];
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType[ISampleReceipts.CommandType.LINE_RECEIPT.ordinal()] = 1;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType[ISampleReceipts.CommandType.RASTER_RECEIPT.ordinal()] = 2;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType[ISampleReceipts.CommandType.WIDTH_REDUCED_RASTER_RECEIPT.ordinal()] = 3;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType[ISampleReceipts.CommandType.BOTH_REDUCED_RASTER_RECEIPT.ordinal()] = 4;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType[ISampleReceipts.CommandType.KITCHEN_RECEIPT.ordinal()] = 5;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType[ISampleReceipts.CommandType.RASTER_COUPON.ordinal()] = 6;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType[ISampleReceipts.CommandType.ROTATED_RASTER_COUPON.ordinal()] = 7;
      // A second, separate array with the same values as the table above. A new CommandType
      // constant gets 0 in both tables until a line is added to each.
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$ = new int[ISampleReceipts.CommandType.values().length];
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$[ISampleReceipts.CommandType.LINE_RECEIPT.ordinal()] = 1;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$[ISampleReceipts.CommandType.RASTER_RECEIPT.ordinal()] = 2;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$[ISampleReceipts.CommandType.WIDTH_REDUCED_RASTER_RECEIPT.ordinal()] = 3;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$[ISampleReceipts.CommandType.BOTH_REDUCED_RASTER_RECEIPT.ordinal()] = 4;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$[ISampleReceipts.CommandType.KITCHEN_RECEIPT.ordinal()] = 5;
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$[ISampleReceipts.CommandType.RASTER_COUPON.ordinal()] = 6;
      // ROTATED_RASTER_COUPON takes 7, the highest number, which covers the seven CommandType
      // constants listed here.
      $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$CommandType$[ISampleReceipts.CommandType.ROTATED_RASTER_COUPON.ordinal()] = 7;
   }
}
