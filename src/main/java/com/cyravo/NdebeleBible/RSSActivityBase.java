/*
 * Base activity for a feed screen: subclasses supply the feed URL, theme, layout numbers and
 * adapter, and this class shows the channel's stored items in a grid and asks RssService to
 * refresh them. On create it ensures a channel row exists for the URL, reads its _id and items,
 * then refreshes only if no refresh date is stored. Service broadcasts toggle the refresh
 * indicator and reload items once processing ends.
 */
package com.cyravo.NdebeleBible;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyravo.NdebeleBible.FeedContract.ChannelsTable;
import com.cyravo.NdebeleBible.FeedContract.ItemsTable;

public abstract class RSSActivityBase extends AndromoActivity
{
    protected interface ActivityType
    {
        int LIST = 1;
    }

    /**
     * Set by loadItems from the channel row of the feed URL; the item query and refreshFeed depend
     * on it.
     */
    private long channelId;
    private FeedAdapter adapter;

    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any processed broadcast ends refreshing and reloads; a starting broadcast counts
            // only when its URL is this screen's feed.
            if(!intent.getBooleanExtra("STARTING", false)) {
                stopRefreshing();
                loadItems();
            } else if(getFeedUrl().equals(intent.getStringExtra("URL"))) {
                startRefreshing();
            }
        }
    };

    abstract int getActivityId();
    abstract String getFeedUrl();
    abstract boolean isRefreshEnabled();
    abstract RecyclerView.Adapter createAdapter();
    abstract String getCategoryName();
    abstract String getActivityTitle();
    abstract float getDecorationSize();
    abstract int getDecorationType();
    abstract int getLayoutStyle();
    abstract int getLayoutColumns();
    abstract boolean getLayoutMatchNaturalSpanSize();
    abstract float getLayoutMinSpanSize();
    abstract float getLayoutMaxSpanSize();
    abstract int getLayoutMinSpans();
    abstract int getLayoutMaxSpansPortrait();
    abstract int getLayoutMaxSpansLandscape();
    abstract void startRefreshing();
    abstract void stopRefreshing();
    abstract Class<?> getClassicActivityClass();
    abstract Intent createLaunchIntent();
    abstract boolean isParentReachable();
    public abstract int getThemeResId();
    abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and the content view, so views inflate with it.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        // dp turned into pixels, e.g. size 4 at density 2.0 gives 8 px on every side.
        final int spacing = (int) (getDecorationSize() * getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });
        // createAdapter must return a FeedAdapter, because swapCursor is called on it.
        adapter = (FeedAdapter) createAdapter();
        recyclerView.setAdapter(adapter);
        getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());

        ContentValues channel = new ContentValues();
        channel.put("url", getFeedUrl());
        // With url UNIQUE this is a no-op for a stored channel, so loadItems finds a row either
        // way.
        getContentResolver().insert(ChannelsTable.CONTENT_URI, channel);
        IntentFilter filter = new IntentFilter("com.cyravo.NdebeleBible.intent.action.FEED_STARTING");
        filter.addAction("com.cyravo.NdebeleBible.intent.action.FEED_PROCESSED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // loadItems runs first so channelId is set before refreshFeed sends it to the service.
        loadItems();
        refreshFeed(false);
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(feedReceiver);
        adapter.swapCursor(null);
        super.onDestroy();
    }

    int getSpanCount()
    {
        Configuration configuration = getResources().getConfiguration();
        int maxSpans = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        // e.g. 360 dp wide with a minimum span size of 150 gives 2, and columns 4 with max spans 3
        // give 3, so the grid gets 2 spans; never fewer than 1.
        return Math.max(1, Math.min((int) (configuration.screenWidthDp / getLayoutMinSpanSize()), Math.min(getLayoutColumns(), maxSpans)));
    }

    private void loadItems()
    {
        Cursor channel = getContentResolver().query(ChannelsTable.CONTENT_URI, new String[]{"_id", "title"},
                "url=?", new String[]{getFeedUrl()}, null);
        // The row exists because onCreate inserted it; its title becomes the subtitle and stays
        // NULL until a refresh saves one.
        channel.moveToFirst();
        channelId = channel.getLong(0);
        getActionBar().setSubtitle(channel.getString(1));
        channel.close();
        adapter.swapCursor(getContentResolver().query(ItemsTable.CONTENT_URI, null, "channel_id=?",
                new String[]{String.valueOf(channelId)}, "date DESC"));
    }

    protected void refreshFeed(boolean force)
    {
        // Unforced, the service starts only while the preferences hold no key for this channel id,
        // so reopening a refreshed screen skips it.
        if(force || !getSharedPreferences("com.cyravo.NdebeleBible.RssRefreshDates", 0).contains(String.valueOf(channelId))) {
            startService(new Intent(this, RssService.class).putExtra("CHANNEL_ID", channelId).putExtra("URL", getFeedUrl())
                    .putExtra("MEDIA_SUPPORT", true).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true));
        }
    }

    protected void setToolbarTitle(int titleResId)
    {
        setTitle(titleResId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.findItem(R.id.refresh).setVisible(isRefreshEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.refresh) {
            refreshFeed(true);
        }
        // Refresh is consumed here; anything else, such as Up, goes to the platform handling.
        return item.getItemId() == R.id.refresh || super.onOptionsItemSelected(item);
    }

    void onItemClick(long itemId)
    {
        // The launch intent travels along so the item screen can return here on Up.
        startActivity(new Intent(this, getClassicActivityClass()).putExtra("ITEM_ID", itemId).putExtra("LAUNCH_INTENT", createLaunchIntent()));
    }
}
