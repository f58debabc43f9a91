package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A CursorAdapter that turns each row into a value object of type T (getValueObject) and binds
 * that object. It also keeps the list of items the user has selected; items are matched with
 * equals, so a selection survives a cursor swap.
 */
public abstract class PBACursorAdapter<T> extends CursorAdapter {

    protected Context mContext;
    private final int mRowLayoutId;
    List<T> mSelectedList = new ArrayList<T>();

    public PBACursorAdapter(Context context, Cursor c, int rowLayoutId) {
        // The cursors come from loaders, which watch for changes themselves.
        super(context, c, 0);
        mContext = context;
        mRowLayoutId = rowLayoutId;
    }

    /** Builds the value object of the cursor's current row. */
    protected abstract T getValueObject(Cursor cursor);

    public abstract void bindView(View view, Context context, T valueObj);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mRowLayoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindView(view, context, getValueObject(cursor));
    }

    /** The value object at the position, or null when there is no such row. */
    public T getValueObjAt(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
            return null;
        }
        return getValueObject(cursor);
    }

    public boolean isSelected(T item) {
        return mSelectedList.contains(item);
    }

    public void setSelected(T item) {
        if (!mSelectedList.contains(item)) {
            mSelectedList.add(item);
        }
    }

    public void removeFromSelection(T item) {
        mSelectedList.remove(item);
    }

    public int getSelectedItemsCount() {
        return mSelectedList.size();
    }

    public List<T> getSelectedItems() {
        return mSelectedList;
    }
}
