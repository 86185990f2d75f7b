/*
 * Wraps a list of ItemListAdapter.SwitchInfo entries given to the constructor and returns that
 * same list reference from getSwitchList, without copying or null checks.
 */
package com.starmicronics.mcprintutility.model.entities;

import java.util.List;

import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter;

public final class BarcodeReaderItemList {

    private final List<ItemListAdapter.SwitchInfo> switchList;

    public final List<ItemListAdapter.SwitchInfo> getSwitchList() {
        return this.switchList;
    }

    public BarcodeReaderItemList(List<ItemListAdapter.SwitchInfo> switchList) {
        this.switchList = switchList;
    }
}
