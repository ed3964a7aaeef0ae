/*
 * Shows one stored feed item, chosen by the ITEM_ID extra; its link opens in a viewer, and Up
 * returns to the feed screen that launched it.
 */
package com.cyravo.NdebeleBible;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class RSSClassicContentActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(FeedContract.ItemsTable.CONTENT_URI, null, "_id=?",
                new String[]{String.valueOf(getIntent().getLongExtra("ITEM_ID", -1))}, null);
        // a refresh may have removed the item
        if(!cursor.moveToFirst()) {
            finish();
        } else {
            setContentView(R.layout.rss_content);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // Binding on the decor view lets the shared binder find the title, date, description
            // and image views of rss_content.
            new FeedItemBindingUtils().bind(getWindow().getDecorView(), cursor);
            TextView link = findViewById(R.id.link);
            link.setText(cursor.getString(cursor.getColumnIndexOrThrow("link")));
            link.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getText().toString()))));
        }
        cursor.close();
    }

    @Override
    public boolean onNavigateUp()
    {
        Intent launchIntent = getIntent().getParcelableExtra("LAUNCH_INTENT");
        // CLEAR_TOP with SINGLE_TOP brings back the existing feed screen instead of stacking a new
        // one.
        startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
        return true;
    }
}
