/*
 * Holds two int lookup tables that turn enum constants into small case numbers for switch
 * statements elsewhere. Each table is sized to the enum's full constant count and filled once in
 * the static initializer, indexed by ordinal().
 */
package com.starmicronics.mcprintutility.fragment;

import com.starmicronics.mcprintutility.model.FirmwareInfo;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts;

// Ordinal lookup tables used by switch statements over FirmwareInfo.Model and ISampleReceipts.Language.
public final class ModelLanguageSwitchMaps {
    /**
     * Index is FirmwareInfo.Model.ordinal(). mCP2 maps to 1 and mCP3 to 2. Any other model keeps
     * the array default of 0, which matches no case numbered from 1 and so reaches a switch's
     * default branch.
     */
    public static final int[] $SwitchMap$com$starmicronics$mcprintutility$model$FirmwareInfo$Model = new int[FirmwareInfo.Model.values().length];
    /**
     * Assigned in the static block, not here, so it is created after the model table.
     */
    public static final int[] $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language;

    static {
        $SwitchMap$com$starmicronics$mcprintutility$model$FirmwareInfo$Model[FirmwareInfo.Model.mCP2.ordinal()] = 1;
        $SwitchMap$com$starmicronics$mcprintutility$model$FirmwareInfo$Model[FirmwareInfo.Model.mCP3.ordinal()] = 2;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language = new int[ISampleReceipts.Language.values().length];
        // Languages are numbered 1 to 9 in the order listed below. Constants not listed stay 0 and
        // match no case.
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.ENGLISH.ordinal()] = 1;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.FRENCH.ordinal()] = 2;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.GERMAN.ordinal()] = 3;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.JAPANESE.ordinal()] = 4;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.PORTUGUESE.ordinal()] = 5;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.RUSSIAN.ordinal()] = 6;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.SIMPLIFIED_CHINESE.ordinal()] = 7;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.SPANISH.ordinal()] = 8;
        $SwitchMap$com$starmicronics$mcprintutility$printsample$ISampleReceipts$Language[ISampleReceipts.Language.TRADITIONAL_CHINESE.ordinal()] = 9;
    }
}
