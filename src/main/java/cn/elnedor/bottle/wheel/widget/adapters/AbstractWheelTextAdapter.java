package cn.elnedor.bottle.wheel.widget.adapters;

import android.content.Context;

/**
 * Text adapter for a wheel: an item layout, the id of its text view, and the items' texts.
 */
public abstract class AbstractWheelTextAdapter {

    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);
}
