/*
 * Tests the feed pipeline end to end against a local HTTP server, where refresh runs RssService
 * directly for channel 1 and reads back the channel title and stored items as one string. Later
 * tests drive the home list, a feed screen and an item screen. Each test starts with one channel
 * row and a new server.
 */
package com.cyravo.NdebeleBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    static final String RSS = "<rss><channel><title>Rss</title><item><title>A</title><link>a</link><guid>a</guid>"
            + "<pubDate>Mon, 07 Dec 2026 06:00:00 GMT</pubDate><description>&lt;img src='p'&gt;</description>"
            + "<enclosure url='e' type='image/png'/></item><item><title>B</title><link>b</link><media:content url='m'/></item></channel></rss>";
    /**
     * Expected rows as "title link guid image date" with SQL quote(): A keeps its guid and
     * enclosure image, while B has no guid or date and takes its image from media:content.
     */
    static final String A = "A a 'a' 'e' 1796623200000";
    static final String B = "B b NULL 'm' NULL";
    static final Map<String, String> feeds = new HashMap<>();
    static Application app;
    static HttpServer server;
    /**
     * Set by refresh so the /slow handler can destroy the running service.
     */
    static RssService service;

    /** Serves feeds by path, gzipped under ".gz"; "/slow" stops the service while it parses. */
    @Before
    public void serve() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ContentValues channel = new ContentValues();
        channel.put("url", "x");
        // The first channel row, which is the _id 1 that refresh addresses.
        app.getContentResolver().insert(FeedContract.ChannelsTable.CONTENT_URI, channel);
        feeds.put("/rss", RSS);
        feeds.put("/slow", RSS);
        // A padded comment moves the root element past the first 1100 characters; the test expects
        // it still read as RSS.
        feeds.put("/unknown", "<!--" + String.format("%1100s", "") + "-->" + RSS);
        feeds.put("/atom", "<feed><title>Atom</title><entry><title>C</title><link rel='self' href='s'/><link href='c'/><id>c</id>"
                + "<updated>2026-12-07T08:00:00.5+02:00</updated><media:thumbnail url='t'/></entry></feed>");
        feeds.put("/rdf", "<rdf:RDF><channel><title>Rdf</title></channel><item><title>D</title><link>d</link>"
                + "<dc:date>2026-12-07T06:00:00Z</dc:date></item></rdf:RDF>");
        feeds.put("/bad", "<rss><channel><title>Bad</title><item></rss>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean gzip = path.endsWith(".gz");
            exchange.getResponseHeaders().add("Content-Encoding", gzip ? "gzip" : "identity");
            // Length 0 sends a chunked body, written in two parts split after at most 200 bytes,
            // so the parser first sees a partial feed.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
            // ".gz" and the Pinterest host segment are stripped, so those paths reuse the same
            // feeds; a path without an entry, such as /gone, delivers no feed.
            byte[] feed = feeds.get(path.replaceAll("\\.gz|/www.pinterest.com", "")).getBytes();
            int half = Math.min(200, feed.length);
            out.write(feed, 0, half);
            out.flush();
            if(path.equals("/slow")) {
                // The parse has begun and waits for more
                LockSupport.parkNanos(3000000000L);
                service.onDestroy();
            }
            out.write(feed, half, feed.length - half);
            out.close();
        });
        server.start();
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    static String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Refreshes channel 1; returns "channel title: items", each "title link guid image date". */
    static String refresh(String path, String... flags)
    {
        Intent intent = new Intent().putExtra("CHANNEL_ID", 1L).putExtra("URL", path.startsWith("/") ? url(path) : path);
        for(String flag : flags) {
            intent.putExtra(flag, true);
        }
        service = Robolectric.buildService(RssService.class).create().get();
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // In SQLite NULL || anything is NULL, so an untitled channel makes the whole result null;
        // IFNULL gives "" when there are no items.
        Cursor cursor = app.getContentResolver().query(FeedContract.ItemsTable.CONTENT_URI, new String[]{"(SELECT title FROM channels WHERE _id=1)"
                + "||': '||IFNULL(group_concat(title||' '||link||' '||quote(guid)||' '||quote(image)||' '||quote(date)), '')"}, "channel_id=1", null, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    @Test
    public void readsEachDialectAndUpdatesKnownItems()
    {
        for(String feed : new String[]{"/rss Rss: " + A + "," + B, "/atom.gz Atom: C c 'c' 't' 1796623200000",
                "/rdf Rdf: D d NULL NULL 1796623200000", "/unknown Rss: " + A + "," + B}) {
            String path = feed.split(" ")[0];
            app.getContentResolver().delete(FeedContract.ItemsTable.CONTENT_URI, null, null);
            // The first refresh stores the items, and the second must update them by guid or link
            // instead of inserting duplicates.
            refresh(path, "MEDIA_SUPPORT");
            assertEquals(feed, path + " " + refresh(path, "MEDIA_SUPPORT"));
        }
    }

    @Test
    public void broadcastsSavesTheRefreshDateAndRemovesItemsNotInTheFeedOnlyWhenAsked() throws Exception
    {
        refresh("/rss");
        assertTrue(shadowOf(app).getBroadcastIntents().toString().matches(".*FEED_STARTING.*FEED_PROCESSED.*"));
        assertTrue(app.getSharedPreferences("com.cyravo.NdebeleBible.RssRefreshDates", 0).contains("1"));
        // Lets the millisecond clock move on, so later refreshes write newer last_update
        // timestamps.
        Thread.sleep(5);
        // The regex keeps each title's first letter, e.g. "A a 'a' 'e' ..." becomes "A"; without
        // REMOVE_ITEMS_NOT_IN_FEED, earlier items stay.
        assertEquals("Rdf: A,B,D", refresh("/rdf").replaceAll("(\\w) [^,]*", "$1"));
        // /gone delivers nothing, so items and title are kept and one toast is shown.
        assertEquals("Rdf: A,B,D1", refresh("/gone", "REMOVE_ITEMS_NOT_IN_FEED").replaceAll("(\\w) [^,]*", "$1") + ShadowToast.shownToastCount());
        // Only items absent from this feed are removed, leaving D.
        assertEquals("Rdf: D", refresh("/rdf", "REMOVE_ITEMS_NOT_IN_FEED").replaceAll("(\\w) [^,]*", "$1"));
    }

    @Test
    public void reportsMalformedFeedsAndBadUrlsAndStillFinishes()
    {
        // The unclosed item leaves just the channel title saved, plus a parsing error toast.
        assertEquals("Bad: " + app.getString(R.string.error_parsing_xml), refresh("/bad") + ShadowToast.getTextOfLatestToast());
        refresh("127.0.0.1/rss");
        assertEquals(app.getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
        // Starting and processed broadcasts for each refresh show both failed refreshes still
        // finished.
        assertEquals(4, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void imagesFollowMediaSupportFlickrAndPinterest()
    {
        // Without MEDIA_SUPPORT no image is stored, not even the enclosure.
        assertEquals("Rss: A a 'a' NULL 1796623200000,B b NULL NULL NULL", refresh("/rss"));
        assertTrue(refresh("/rss", "FLICKR_ACTIVITY").endsWith(B));
        // The Pinterest path swaps A's enclosure image for the first img src in its description.
        assertTrue(refresh("/www.pinterest.com/rss", "MEDIA_SUPPORT").startsWith("Rss: A a 'a' 'p'"));
    }

    @Test
    public void onDestroyStopsTheParse()
    {
        // The service is destroyed mid-parse, so no channel title is saved and refresh returns
        // null.
        assertEquals(null, refresh("/slow"));
    }

    static RSSActivityBase open()
    {
        return Robolectric.buildActivity(Rss_1598042447_37ff2c1979.class).setup().get();
    }

    static String text(Activity activity)
    {
        return AppLauncher.text(activity.findViewById(android.R.id.content));
    }

    @Test
    public void homeOpensAFeedScreenWithItsTitleAndThemeSayingToPullDownWhileEmptyAndUpReturns() throws Exception
    {
        Activity_000 home = Robolectric.buildActivity(Activity_000.class).setup().get();
        home.getListView().performItemClick(null, 1, 1);
        Activity screen = AppLauncher.openStarted(home);
        // The screen theme's colorPrimary shows that the subclass theme was applied.
        int color = screen.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, 0);
        assertEquals("Daily Verse News, News " + 0xFF2E6B30, text(home) + ", " + screen.getTitle() + " " + color);
        assertEquals("No items. Pull down to refresh.", text(screen));
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(Activity_000.class.getName(), screen.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void firstOpenRefreshesIntoAGridOfTheLayoutValuesAndPullOrMenuRefreshAgain()
    {
        RSSActivityBase screen = open();
        String feedUrl = shadowOf(app).peekNextStartedService().getStringExtra("URL");
        // A starting broadcast with this screen's URL shows the indicator at child 1 of the swipe
        // container.
        app.sendBroadcast(new Intent("com.cyravo.NdebeleBible.intent.action.FEED_STARTING").putExtra("URL", feedUrl).putExtra("STARTING", true));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup swipe = screen.findViewById(R.id.swipe_container);
        assertTrue(swipe.getChildAt(1).isShown() && feedUrl.endsWith("feed1.xml"));
        // Runs the pending refresh against the local RSS feed; its processed broadcast hides the
        // indicator and loads the items.
        AppLauncher.runServices(url("/rss"));
        assertTrue(!swipe.getChildAt(1).isShown() && text(screen).matches("A Dec 7, 2026.* B") && "Rss".equals(screen.getActionBar().getSubtitle()));
        open();
        // A second open starts no refresh, because the first one saved its refresh date.
        assertEquals(null, shadowOf(app).getNextStartedService());
        // A 390 px downward drag triggers pull-to-refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        assertTrue(swipe.getChildAt(1).isShown() && shadowOf(app).getNextStartedService() != null);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(shadowOf(app).getNextStartedService() != null);
        // Default qualifiers give 1 span; a 1000 dp wide landscape screen gives 4.
        assertEquals(1, screen.getSpanCount());
        RuntimeEnvironment.setQualifiers("w1000dp-h600dp-land");
        assertEquals(4, open().getSpanCount());
    }

    @Test
    public void tappedItemShowsItsScreenWithLinkAndUp() throws Exception
    {
        RSSActivityBase screen = open();
        AppLauncher.runServices(url("/rss"));
        ((View) screen.findViewById(R.id.title).getParent()).performClick();
        // The click went to the title's parent, the item row holding the click listener.
        Activity item = AppLauncher.openStarted(screen);
        item.findViewById(R.id.link).performClick();
        Intent view = shadowOf(item).getNextStartedActivity();
        shadowOf(item).clickMenuItem(android.R.id.home);
        assertTrue(text(item).matches("A Dec 7, 2026.* a") && view.getAction().equals(Intent.ACTION_VIEW) && view.getDataString().equals("a"));
        // Up relaunches the feed screen from the launch intent.
        assertEquals(Rss_1598042447_37ff2c1979.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
        // An unknown item id finishes the screen at once.
        assertTrue(Robolectric.buildActivity(RSSClassicContentActivity.class, new Intent().putExtra("ITEM_ID", 9L)).setup().get().isFinishing());
    }
}
