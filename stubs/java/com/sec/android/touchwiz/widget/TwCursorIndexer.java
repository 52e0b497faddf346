/*
 * Stand-in for the OEM list widgets' cursor indexer: it finds, for each index letter, the first row
 * of a sorted cursor whose column starts with that letter. It does this with stock
 * android.widget.AlphabetIndexer, which it follows through the adapter's data-set callbacks.
 */
package com.sec.android.touchwiz.widget;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.widget.AlphabetIndexer;

public class TwCursorIndexer extends DataSetObserver {

    private final AlphabetIndexer mIndexer;

    /** indexChars holds one string of index letters per language; lang picks the one used. */
    public TwCursorIndexer(Cursor cursor, int column, String[] indexChars, int lang) {
        mIndexer = new AlphabetIndexer(cursor, column, indexChars[lang]);
    }

    Object[] getSections() {
        return mIndexer.getSections();
    }

    int getPositionForSection(int section) {
        return mIndexer.getPositionForSection(section);
    }

    int getSectionForPosition(int position) {
        return mIndexer.getSectionForPosition(position);
    }

    @Override
    public void onChanged() {
        mIndexer.onChanged();
    }

    @Override
    public void onInvalidated() {
        mIndexer.onInvalidated();
    }
}
