/*
 * Shows a launcher list of the activities named in a string array resource, labelled with each
 * one's manifest label, and starts the chosen one on tap. classNames is filled once in onCreate
 * and read again on every click, so a list position maps straight to the class name at the same
 * index.
 */
package com.cyravo.NdebeleBible;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Activity_000 extends ListActivity
{
    private String[] classNames;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        CharSequence[] labels = new CharSequence[classNames.length];
        for(int i = 0; i < labels.length; i++) {
            labels[i] = new Intent().setClassName(this, classNames[i]).resolveActivityInfo(getPackageManager(), 0).loadLabel(getPackageManager());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        startActivity(new Intent().setClassName(this, classNames[position]));
    }
}
