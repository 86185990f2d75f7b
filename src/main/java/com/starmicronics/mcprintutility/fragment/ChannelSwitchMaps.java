/*
 * Holds four lookup tables that turn an InterfaceSettingFragment.InterfaceType constant into a
 * small case number, indexed by the constant's ordinal(). Each table is sized to the enum's value
 * count. A constant given no entry reads as 0, which matches no case, so a switch on it falls to
 * its default branch.
 */
package com.starmicronics.mcprintutility.fragment;

public final class ChannelSwitchMaps {
    /**
     * Created in its own initializer, which runs before the static block below, so the block can
     * fill it right away.
     */
    public static final int[] $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType = new int[InterfaceSettingFragment.InterfaceType.values().length];
    public static final int[] $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$;
    public static final int[] $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$$;
    public static final int[] $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$$$;

    static {
        // The first and fourth tables hold the same mapping, USB to 1 and LAN to 2, so USB and LAN
        // get separate cases.
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType[InterfaceSettingFragment.InterfaceType.USB.ordinal()] = 1;
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType[InterfaceSettingFragment.InterfaceType.LAN.ordinal()] = 2;
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$ = new int[InterfaceSettingFragment.InterfaceType.values().length];
        // The second and third tables mark only LAN, with 1; every other type, USB included, stays
        // 0.
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$[InterfaceSettingFragment.InterfaceType.LAN.ordinal()] = 1;
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$$ = new int[InterfaceSettingFragment.InterfaceType.values().length];
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$$[InterfaceSettingFragment.InterfaceType.LAN.ordinal()] = 1;
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$$$ = new int[InterfaceSettingFragment.InterfaceType.values().length];
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$$$[InterfaceSettingFragment.InterfaceType.USB.ordinal()] = 1;
        $SwitchMap$com$starmicronics$mcprintutility$fragment$InterfaceSettingFragment$InterfaceType$$$[InterfaceSettingFragment.InterfaceType.LAN.ordinal()] = 2;
    }
}
