package net.taldalor.xfinityshare.common.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

import net.taldalor.xfinityshare.types.DerivedFileType;

/**
 * Shows only the rows of the master cursor whose derived_file_type is the given type (the photo
 * and video tabs of an album). Positions are those of the filtered rows; the master cursor stays
 * owned by its loader, so closing the wrapper leaves it open.
 */
public class CollectionsCursorWrapper extends CursorWrapper {

    private final int[] mRows;
    private int mPosition = -1;

    public CollectionsCursorWrapper(Cursor master, DerivedFileType type) {
        super(master);
        List<Integer> rows = new ArrayList<Integer>();
        int column = master.getColumnIndex("derived_file_type");
        int saved = master.getPosition();
        master.moveToPosition(-1);
        while (master.moveToNext()) {
            if (master.getInt(column) == type.getTypeValue()) {
                rows.add(master.getPosition());
            }
        }
        master.moveToPosition(saved);
        mRows = new int[rows.size()];
        for (int i = 0; i < mRows.length; i++) {
            mRows[i] = rows.get(i);
        }
    }

    @Override
    public int getCount() {
        return mRows.length;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position < 0) {
            mPosition = -1;
            return false;
        }
        if (position >= mRows.length) {
            mPosition = mRows.length;
            return false;
        }
        mPosition = position;
        return super.moveToPosition(mRows[position]);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(mRows.length - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mRows.length > 0 && mPosition == 0;
    }

    @Override
    public boolean isLast() {
        return mRows.length > 0 && mPosition == mRows.length - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        return mRows.length == 0 || mPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mRows.length == 0 || mPosition == mRows.length;
    }

    @Override
    public void close() {
        // The master cursor is closed by the loader that delivered it.
    }
}
