package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.starmicronics.mcprintutility.fragment.common.ExtendException;
import com.starmicronics.mcprintutility.fragment.common.ItemList;
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter;
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderItemList;

import java.util.Iterator;
import java.util.List;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

/** <summary>
 *      ListViewのアダプター。
 */
@Metadata(d1 = {"\0D\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\n\u0002\u0010!\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\b\0\u0018\u00002\u00020\u0001B)\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\f\u0010\u0004\u001a\b\u0012\u0004\u0012\u00020\u00060\u0005\u0012\f\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\b\u00a2\u0006\u0002\u0010\nJ\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u0006H\u0016J\u0016\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u00062\u0006\u0010\u000e\u001a\u00020\tJ\b\u0010\u000f\u001a\u00020\fH\u0016J$\u0010\u0010\u001a\u0004\u0018\u00010\u00112\u0006\u0010\u0012\u001a\u00020\u00132\b\u0010\u0014\u001a\u0004\u0018\u00010\u00112\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u001e\u0010\u0017\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u00062\u0006\u0010\u000e\u001a\u00020\t2\u0006\u0010\u0018\u001a\u00020\u0013J\u001a\u0010\u0017\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0018\u001a\u00020\u0013H\u0016J\u0016\u0010\u0019\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u00062\u0006\u0010\u000e\u001a\u00020\tJ\u0012\u0010\u0019\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u0006H\u0016R\u0014\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001a"}, d2 = {"Lcom/starmicronics/mcprintutility/fragment/BarcodeReaderListAdapter;",
        "Lcom/starmicronics/mcprintutility/fragment/common/ItemListAdapter;", "context", "Landroid/content/Context;",
        "items", "", "Lcom/starmicronics/mcprintutility/fragment/common/ItemList;", "mItems", "",
        "Lcom/starmicronics/mcprintutility/model/entities/BarcodeReaderItemList;",
        "(Landroid/content/Context;Ljava/util/List;Ljava/util/List;)V", "add", "", "object", "object2", "clear",
        "getView", "Landroid/view/View;", "position", "", "convertView", "parent", "Landroid/view/ViewGroup;", "insert",
        "index", "remove", "app_release"})
public final class BarcodeReaderListAdapter extends ItemListAdapter {
    private final List<BarcodeReaderItemList> barcodeItems;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = super.getView(position, convertView, parent);

        Iterator switchIterator = this.barcodeItems.get(position).getSwitchList().iterator();

        while(switchIterator.hasNext()) {
            ItemListAdapter.SwitchCell cell = (ItemListAdapter.SwitchCell)switchIterator.next();
            Switch switchView = view != null ? (Switch)view.findViewById(cell.getSwitchId()) : null;
            if(switchView != null) {
                switchView.setOnCheckedChangeListener(null);
            }
            if (switchView != null) {
                switchView.setTag(position);
            }
            if (switchView != null) {
                switchView.setChecked(cell.isChecked());
            }
            if (switchView != null) {
                switchView.setOnCheckedChangeListener(cell.getListener());
            }
        }

        return view;
    }

    public void addItemUnsupported(ItemList object) {
        throw sneakyThrow(new ExtendException("add(ItemList object, BCRItemList object2)を呼び出すこと"));
    }

    public final void addItem(ItemList object, BarcodeReaderItemList object2) {
        Intrinsics.checkParameterIsNotNull(object, "object");
        Intrinsics.checkParameterIsNotNull(object2, "object2");
        this.barcodeItems.add(object2);
        super.add(object);
    }

    @Override
    public void clear() {
        super.clear();
        this.barcodeItems.clear();
    }

    public void insertItemUnsupported(ItemList object, int index) {
        throw sneakyThrow(new ExtendException("ItemList object, BCRItemList object2, int index)を呼び出すこと"));
    }

    public final void insertItem(ItemList object, BarcodeReaderItemList object2, int index) {
        Intrinsics.checkParameterIsNotNull(object, "object");
        Intrinsics.checkParameterIsNotNull(object2, "object2");
        this.barcodeItems.add(index, object2);
        super.insert(object, index);
    }

    @Override
    public void removeItemUnsupported(ItemList object) {
        throw sneakyThrow(new ExtendException("remove(ItemList object, BCRItemList object2)を呼び出すこと"));
    }

    public final void removeBarcodeItem(ItemList object, BarcodeReaderItemList object2) {
        Intrinsics.checkParameterIsNotNull(object, "object");
        Intrinsics.checkParameterIsNotNull(object2, "object2");
        this.barcodeItems.remove(object2);
        super.removeItemUnsupported(object);
    }

    public BarcodeReaderListAdapter(Context context, List<ItemList> items, List<BarcodeReaderItemList> mItems) {
        super(context, items);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(items, "items");
        Intrinsics.checkParameterIsNotNull(mItems, "mItems");
        this.barcodeItems = mItems;
    }

    @Override
    public void add(ItemList object) {
        addItemUnsupported(object);
    }

    @Override
    public void insert(ItemList object, int index) {
        insertItemUnsupported(object, index);
    }

    @Override
    public void remove(ItemList object) {
        removeItemUnsupported(object);
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
