package com.cyravo.NdebeleBible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.cyravo.NdebeleBible.FeedContract.ChannelsTable;
import com.cyravo.NdebeleBible.FeedContract.ItemsTable;
import com.sun.net.httpserver.HttpServer;
import com.xmlstream.parser.StreamParser;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest
{
    static final String ITEM_A = "<item><title>A</title><link>http://a</link><guid>a</guid><pubDate>Mon, 07 Dec 2026 06:00:00 GMT</pubDate>"
            + "<description>&lt;img src='http://p/a.png'&gt;</description><enclosure url='http://e/a.png' type='image/png'/></item>";
    static final String RSS = "<rss><channel><title>Rss</title>" + ITEM_A
            + "<item><title>B</title><link>http://b</link><media:content url='http://m/b.png'/></item></channel></rss>";
    static final String A = "A http://a a http://e/a.png 1796623200000";
    static final String B = "B http://b null http://m/b.png null";
    static final Map<String, String> feeds = new HashMap<>();
    static Application app;
    HttpServer server;
    final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void serve() throws Exception
    {
        feeds.put("/rss", RSS);
        feeds.put("/one", "<rss><channel>" + ITEM_A + "</channel></rss>");
        feeds.put("/slow", RSS);
        app = RuntimeEnvironment.getApplication();
        ContentValues channel = new ContentValues();
        channel.put("url", "x");
        app.getContentResolver().insert(ChannelsTable.CONTENT_URI, channel);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean gzip = path.endsWith(".gz");
            if(gzip) {
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
            String feed = feeds.get(path.replace(".gz", "").replace("/www.pinterest.com", ""));
            out.write(feed.substring(0, feed.length() / 2).getBytes());
            out.flush();
            while(path.equals("/slow") && release.getCount() > 0) {
                LockSupport.parkNanos(1000000);
            }
            out.write(feed.substring(feed.length() / 2).getBytes());
            out.close();
        });
        server.start();
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Refreshes channel 1 from url with the flags named set. */
    static void refresh(String url, String... flags)
    {
        Intent intent = new Intent().putExtra("CHANNEL_ID", 1L).putExtra("URL", url);
        for(String flag : flags) {
            intent.putExtra(flag, true);
        }
        Robolectric.buildService(RssService.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Channel 1's rows as "title link guid image date", oldest first. */
    static List<String> rows()
    {
        List<String> rows = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(ItemsTable.CONTENT_URI, new String[]{"title", "link", "guid", "image", "date"}, "channel_id=1", null, "_id");
        while(cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void readsEachDialectAndUpdatesKnownItems()
    {
        feeds.put("/atom", "<feed><title>Atom</title><entry><title>C</title><link rel='self' href='http://self'/><link href='http://c'/>"
                + "<id>c</id><updated>2026-12-07T08:00:00.5+02:00</updated><media:thumbnail url='http://t/c.png'/></entry></feed>");
        feeds.put("/rdf", "<rdf:RDF><channel><title>Rdf</title></channel><item><title>D</title><link>http://d</link>"
                + "<dc:date>2026-12-07T06:00:00Z</dc:date></item></rdf:RDF>");
        feeds.put("/unknown", "<!--" + new String(new char[1100]) + "-->" + RSS);
        String[][] expected = {{"/rss", "Rss", A, B}, {"/atom.gz", "Atom", "C http://c c http://t/c.png 1796623200000"},
            {"/rdf", "Rdf", "D http://d null null 1796623200000"}, {"/unknown", "Rss", A, B}};
        for(String[] feed : expected) {
            app.getContentResolver().delete(ItemsTable.CONTENT_URI, null, null);
            refresh(url(feed[0]), "MEDIA_SUPPORT");
            refresh(url(feed[0]), "MEDIA_SUPPORT");
            assertEquals(Arrays.asList(feed).subList(2, feed.length), rows());
            Cursor channel = app.getContentResolver().query(ChannelsTable.CONTENT_URI, null, "_id=1", null, null);
            channel.moveToFirst();
            assertEquals(feed[1], channel.getString(channel.getColumnIndex("title")));
        }
    }

    @Test
    public void broadcastsAndSavesTheRefreshDate()
    {
        refresh(url("/rss"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.cyravo.NdebeleBible.intent.action.FEED_STARTING", sent.get(0).getAction());
        assertEquals("com.cyravo.NdebeleBible.intent.action.FEED_PROCESSED", sent.get(1).getAction());
        assertTrue(app.getSharedPreferences("com.cyravo.NdebeleBible.RssRefreshDates", 0).contains("1"));
    }

    @Test
    public void removesItemsNotInTheFeedOnlyWhenAsked() throws Exception
    {
        refresh(url("/rss"));
        Thread.sleep(5);
        refresh(url("/one"));
        assertEquals(2, rows().size());
        refresh(url("/one"), "REMOVE_ITEMS_NOT_IN_FEED");
        assertEquals(1, rows().size());
    }

    @Test
    public void reportsMalformedFeedsAndBadUrlsAndStillFinishes()
    {
        feeds.put("/bad", "<rss><channel><title>Bad</title><item></rss>");
        refresh(url("/bad"));
        assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        refresh("127.0.0.1/rss");
        assertEquals(app.getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(app).getBroadcastIntents().size());
        Cursor channel = app.getContentResolver().query(ChannelsTable.CONTENT_URI, new String[]{"title"}, "_id=1", null, null);
        channel.moveToFirst();
        assertEquals("Bad", channel.getString(0));
    }

    @Test
    public void flickrFeedsTakeMediaImagesAsRss()
    {
        refresh(url("/rss"), "FLICKR_ACTIVITY");
        assertEquals(B, rows().get(1));
    }

    @Test
    public void storesNoImageWithoutMediaSupportAndPinterestImagesFromTheDescription()
    {
        refresh(url("/rss"));
        assertEquals("A http://a a null 1796623200000", rows().get(0));
        refresh(url("/www.pinterest.com/rss"), "MEDIA_SUPPORT");
        assertEquals("A http://a a http://p/a.png 1796623200000", rows().get(0));
    }

    @Test
    public void onDestroyStopsTheParse() throws Exception
    {
        RssService service = Robolectric.buildService(RssService.class).create().get();
        StreamParser.contextStack.clear();
        Thread thread = new Thread(() -> service.onHandleIntent(new Intent().putExtra("CHANNEL_ID", 1L).putExtra("URL", url("/slow"))));
        thread.start();
        for(int i = 0; i < 300 && StreamParser.contextStack.size() < 3; i++) {
            Thread.sleep(10);
        }
        service.onDestroy();
        release.countDown();
        thread.join();
        assertEquals(0, rows().size());
    }

    @Test
    public void readsFeedDateFormats()
    {
        assertEquals((Long) 1796623200000L, FeedWriter.parseDate("7 Dec 2026 07:00:00 +0100"));
        assertNull(FeedWriter.parseDate("yesterday"));
    }
}
