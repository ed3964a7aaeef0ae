package com.cyravo.NdebeleBible;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.cyravo.NdebeleBible.FeedContract.ItemsTable;

/** One item; Up returns to its feed screen through the launch intent it was given. */
public class RSSClassicContentActivity extends Activity
{
    static final String ITEM_ID = "ITEM_ID";
    static final String LAUNCH_INTENT = "LAUNCH_INTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(ItemsTable.CONTENT_URI, null, ItemsTable._ID + "=?",
                new String[]{String.valueOf(getIntent().getLongExtra(ITEM_ID, -1))}, null);
        if(cursor.moveToFirst()) {
            setContentView(R.layout.rss_content);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            new FeedItemBindingUtils().bind(getWindow().getDecorView(), cursor);
            String link = cursor.getString(cursor.getColumnIndexOrThrow(ItemsTable.LINK));
            TextView linkView = findViewById(R.id.link);
            linkView.setText(link);
            linkView.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        } else {
            // removed by a refresh
            finish();
        }
        cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Intent launchIntent = getIntent().getParcelableExtra(LAUNCH_INTENT);
        startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
        return true;
    }
}
