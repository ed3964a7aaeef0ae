package com.cyravo.NdebeleBible;

import android.database.Cursor;
import android.view.View;

/** Shows the cursor's current item in a list row's or the item screen's views. */
public abstract class ItemBindingUtils
{
    public abstract void bind(View view, Cursor cursor);
}
