/*
 * Abstract binder that copies a cursor's current row into an item view.
 */
package com.cyravo.NdebeleBible;

import android.database.Cursor;
import android.view.View;

public abstract class ItemBindingUtils
{
    public abstract void bind(View view, Cursor cursor);
}
