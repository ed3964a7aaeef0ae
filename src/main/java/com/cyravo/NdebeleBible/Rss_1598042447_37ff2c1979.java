/*
 * Configures one feed-list screen on top of RSSActivityBase by overriding its hooks. It takes the
 * feed URL, title and theme from resources and builds a FeedAdapter with a 16:9 ratio string. It
 * returns fixed numbers for the grid layout and item decoration. In onCreate it finds the
 * SwipeRefreshLayout and binds a swipe to refreshFeed(true); startRefreshing and stopRefreshing
 * then drive that same view's spinner.
 */
package com.cyravo.NdebeleBible;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss_1598042447_37ff2c1979 extends RSSActivityBase
{
    /**
     * Static, so the one instance made on the first getItemBindingUtils call is shared by every
     * instance of this screen.
     */
    private static FeedItemBindingUtils itemBindingUtils;
    /**
     * A single static checker, used by isParentReachable for every instance.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Never changed in this class. It is both passed to the adapter and returned by
     * isRefreshEnabled.
     */
    private boolean refreshEnabled = true;

    int activityId = RSSActivityBase.ActivityType.LIST;

    @Override
    protected final int getActivityId()
    {
        return activityId;
    }

    @Override
    protected final String getFeedUrl()
    {
        return getString(R.string.Rss_1598042447_37ff2c1979_rss_feed_url);
    }

    @Override
    protected final boolean isRefreshEnabled()
    {
        return this.refreshEnabled;
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        // The ratio is passed to the adapter as the literal string "16:9".
        return new FeedAdapter(this, this, this, refreshEnabled, "16:9");
    }

    @Override
    protected final String getCategoryName()
    {
        return "RSS";
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Rss_1598042447_37ff2c1979_activity_title);
    }

    @Override
    protected float getDecorationSize()
    {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;

    }

    @Override
    protected int getLayoutStyle() {
        return 0;

    }

    @Override
    protected int getLayoutColumns() {
        return 4;

    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;

    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected final void startRefreshing()
    {
        // swipeContainer stays null before onCreate has found it, or when the layout has no
        // swipe_container view. Calls made then do nothing.
        if(swipeContainer != null) {
            swipeContainer.setRefreshing(true);
        }
    }

    @Override
    protected final void stopRefreshing()
    {
        if(swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Assigned only in onCreate.
     */
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected final Class<?> getClassicActivityClass()
    {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final Intent createLaunchIntent()
    {
        return IntentHelper.createIntent(this, Rss_1598042447_37ff2c1979.class);
    }

    @Override
    protected boolean isParentReachable()
    {
        // The "material" string is passed as it stands.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public final int getThemeResId()
    {
        return R.style.ActivityTheme_Rss_1598042447_37ff2c1979;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss_1598042447_37ff2c1979_activity_title);

        // Looked up only after super.onCreate returns. If the view is missing, swipe-to-refresh is
        // simply never bound.
        swipeContainer = findViewById(R.id.swipe_container);

        if(swipeContainer != null) {
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // The qualified this is needed inside the anonymous listener to reach the
                    // activity's refreshFeed.
                    Rss_1598042447_37ff2c1979.this.refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.rss_list_options_menu, menu);
        // The menu is inflated before super runs, so the base class sees these items and its
        // result is the one returned.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.rss_main);
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Created on the first call and reused afterwards, also by later instances, because the
        // field is static.
        if(itemBindingUtils == null) {
            itemBindingUtils = new FeedItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    public String[] getParentClassNamesArray() {
            // The parent class names come from the shared activity_000_classes array resource.
            return getResources().getStringArray(R.array.activity_000_classes);
    }
}
