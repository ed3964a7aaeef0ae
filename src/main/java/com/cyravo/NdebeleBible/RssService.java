/*
 * Downloads the feed named by an intent's URL extra, parses it as RSS, RDF or Atom with a
 * streaming XML parser, and writes the results for one channel through a FeedWriter.
 * onHandleIntent runs each request on the IntentService worker thread. It broadcasts a start
 * action, records the refresh time under the channel id, and fetches over HTTP, unzipping gzip
 * bodies. It then picks element handlers from the first kilobyte of the body and finishes the
 * writer. Caught failures end as a toast posted to the Handler made in onCreate. The static
 * activeFeedLoader lets onDestroy stop a parse in progress, and the static runningFeedCount
 * decides when the closing processed broadcast is sent.
 */
package com.cyravo.NdebeleBible;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

import com.xmlstream.parser.StreamParser;
import com.xmlstream.parser.XmlParseException;
import com.xmlstream.parser.handler.ElementHandler;

public class RssService extends IntentService
{
    /**
     * Overwritten from CHANNEL_ID on each intent; Bundle.getLong yields 0 when that extra is
     * absent. The same value names the writer's channel, the preference key and the delete filter.
     */
    private long channelId = -1;
    private String feedUrl = "";
    /**
     * Built once in the constructor and reused for every intent; parseInto appends handlers to a
     * fresh list each time, so nothing carries over between feeds.
     */
    private FeedParser feedParser;
    private WeakReference<Handler> uiHandler = null;
    // Holds the Handler that uiHandler refers to weakly.
    private Handler mainHandler;
    private FeedWriter feedWriter = null;

    /**
     * Static so that onDestroy can reach the parser the worker thread is using. It is set just
     * before each parse and cleared at the end of onHandleIntent.
     */
    private static StreamParser<FeedWriter> activeFeedLoader;

    // Number of feeds currently being processed
    private static int runningFeedCount;

    /**
     * The name given to super is the name of the IntentService worker thread.
     */
    public RssService()
    {
        super("RssService");

        feedParser = new FeedParser();
    }

    /**
     * onHandleIntent runs on the worker thread, so the toast is handed to the main-thread Handler
     * instead of being shown directly.
     */
    private void showToast(String message)
    {
        // Toasts are dropped quietly if onCreate has not run yet.
        if(uiHandler != null) {
            Handler handler = uiHandler.get();
            if(handler != null) {
                handler.post(new ToastRunnable(message));
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // new Handler() binds to the Looper of the calling thread, and onCreate runs on the main
        // thread, so posts land there.
        mainHandler = new Handler();
        uiHandler = new WeakReference<Handler>(mainHandler);
    }

    @Override
    public void onDestroy()
    {
        // Stop a parse that may still be running
        StreamParser<FeedWriter> loader = activeFeedLoader;
        if(loader != null) {
            // Clearing the parser's running flag is how a parse is asked to stop. The static field
            // is what gives this method access to it.
            loader.running = false;
            activeFeedLoader = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // When the intent carries no extras, the whole method is skipped: no broadcasts, no
        // counter change and no writer.
        Bundle param = intent.getExtras();

        // Reset for every intent because the field outlives a single request.
        feedUrl = "";

        if(param != null) {
            channelId = param.getLong("CHANNEL_ID");
            feedUrl = param.getString("URL");
            boolean mediaSupport = param.getBoolean("MEDIA_SUPPORT");
            // Defaults to false, which takes the sniffing path. True takes the fixed RSS-only path
            // below.
            boolean flickrActivity = param.getBoolean("FLICKR_ACTIVITY", false);

            Intent statusIntent = new Intent();
            // A start broadcast goes out for every intent with extras, but the processed broadcast
            // further down depends on the counter.
            statusIntent.setAction("com.cyravo.NdebeleBible.intent.action.FEED_STARTING");
            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
            statusIntent.putExtra("URL", feedUrl);
            statusIntent.putExtra("STARTING", true);
            sendBroadcast(statusIntent);

            // Incremented here and decremented after feedWriter.finish, both on the same worker
            // thread.
            runningFeedCount++;

            // Taken before any download so the later cleanup can tell which rows this refresh
            // updated. Rows of the channel with last_update before this value are the ones it
            // deletes.
            String saveFeedLastRefreshTimestamp = TimestampUtils.getCurrentTimestamp();
            String key = String.valueOf(channelId);

            // Stored with commit, which writes synchronously on this worker thread.
            SharedPreferences preferences = getSharedPreferences("com.cyravo.NdebeleBible.RssRefreshDates", MODE_PRIVATE);
            if(preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if(editor != null) {
                    editor.putString(key, saveFeedLastRefreshTimestamp);
                    editor.commit();
                }
            }

            String errorMessage = null;
            boolean requestFailed = false;

            if(!flickrActivity) {
                ContentResolver rssResolver = this.getContentResolver();

                // Pinterest feeds are flagged for the writer
                boolean isPinterest = (
                       (feedUrl != null)
                    && (!feedUrl.equals(""))
                    && (feedUrl.contains("www.pinterest.com")));

                feedWriter = new FeedWriter(rssResolver, channelId, mediaSupport, isPinterest);
                // begin is called before fetching and finish after both branches. The writer is
                // therefore opened and closed once per intent, even when one of the caught
                // exceptions ends the request.
                feedWriter.begin();

                // This sets a process-wide system property. The same agent string is also set on
                // the request parameters below.
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.cyravo.NdebeleBible)");

                HttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();

                try {
                    HttpGet getRequest = new HttpGet(feedUrl);
                    // SO_TIMEOUT of 10000 ms limits waits between reads. No connect timeout is set
                    // here.
                    httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

                    httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.cyravo.NdebeleBible)");

                    // This path follows redirects; the RSS-only path below turns them off.
                    HttpClientParams.setRedirecting(httpParams, true);

                    HttpResponse response = client.execute(getRequest);
                    InputStream inputStream = response.getEntity().getContent();

                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    InputStream transferInputStream = null;

                    // Only a gzip value, in any letter case, triggers decompression. Other
                    // encodings reach the parser unchanged.
                    if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        transferInputStream = new GZIPInputStream(inputStream);
                    } else {
                        transferInputStream = inputStream;
                    }

                    PushbackInputStream rewind = null;

                    try {
                        SkippingInputStream skipper = new SkippingInputStream(transferInputStream);

                        //
                        // Wrap the stream in a PushbackInputStream so its start can be inspected to detect the feed type
                        //
                        rewind = new PushbackInputStream(skipper, 1024);
                        int readByteCount;
                        byte[] byteBuffer = new byte[1024];

                        // One read may return fewer than 1024 bytes, or -1 at the end of the
                        // stream.
                        readByteCount = rewind.read(byteBuffer);

                    // The whole 1024-byte buffer is decoded and searched for substrings. A root
                    // tag that begins after the first kilobyte is not detected.
                    String xmlContent = new String(byteBuffer);
                    boolean isRdf = false;
                    boolean isAtom = false;
                    boolean isRss = false;

                    isRdf = xmlContent.contains("<rdf:RDF");
                    isAtom = xmlContent.contains("<feed");
                    isRss = xmlContent.contains("<rss");

                    // unread puts back exactly the bytes read, so the parser starts at the first
                    // byte. The pushback size equals the buffer size, so this cannot overflow.
                    if (readByteCount > 0) {
                        // Push the bytes back so that they can be reparsed
                        rewind.unread(byteBuffer, 0, readByteCount);
                    }

                    // No known root element found: try both RSS and Atom
                    if (!isAtom && !isRss && !isRdf) {
                        // For example, a body whose first kilobyte holds none of the three tags
                        // gets both the RSS and Atom handlers.
                        isRss = isAtom = true;
                    }

                    ArrayList<ElementHandler> handlerList = new ArrayList<>();

                    // The flags are not exclusive. A body whose first kilobyte contains both
                    // "<rss" and "<feed" gets both handler sets in one list.
                    if(isRdf) {
                        feedParser.parseInto(handlerList, new FeedParser.RdfChannelHandler(), mediaSupport, true);
                        feedParser.parseInto(handlerList, new FeedParser.RdfItemHandler(), mediaSupport, true);
                    }

                    if(isRss) {
                        feedParser.parseInto(handlerList, new FeedParser.RssHandler(mediaSupport), mediaSupport, true);
                    }

                    if(isAtom) {
                        feedParser.parseInto(handlerList, new FeedParser.AtomHandler(), mediaSupport, true);
                    }

                    ElementHandler[] handlers = handlerList.toArray(new ElementHandler[handlerList.size()]);

                    // Published in the static field before parsing starts, so onDestroy can stop
                    // this parse.
                    activeFeedLoader = new StreamParser<FeedWriter>(handlers);

                    activeFeedLoader.parse(rewind, feedWriter);

                    rewind.close();

                    } catch(XmlParseException e) {
                        // Parse errors become a localized message and do not leave the method.
                        requestFailed = true;
                        errorMessage = getString(R.string.error_parsing_xml);
                    } catch(Exception e) {
                        // Any other failure is wrapped so that the outer IOException handler
                        // catches it. The toast then shows the cause's toString text, which is the
                        // message IOException(Throwable) takes.
                        throw new IOException(e);
                    } finally {
                        if(rewind != null)
                            rewind.close();
                    }

                    transferInputStream.close();
                } catch(UnknownHostException e) {
                    requestFailed = true;
                    errorMessage = getString(R.string.unable_to_resolve_host);
                } catch(IOException e) {
                    requestFailed = true;
                    errorMessage = e.getMessage();
                } catch(IllegalArgumentException e) {
                    // Raised, for example, when HttpGet cannot turn feedUrl into a URI. The
                    // exception's own message is shown.
                    requestFailed = true;
                    errorMessage = e.getMessage();
                } catch(IllegalStateException e) {
                    requestFailed = true;
                    // Mapped to a fixed invalid-URL message instead of the exception text.
                    errorMessage = getString(R.string.invalid_url_unable_to_process_data);
                }

                // Network, URL and parse failures all reach this toast.
                if(requestFailed) {
                    showToast(errorMessage);
                }
            } // if (!flickrActivity)
            else {
                // This path always writes with media support, uses only the RSS handler and does
                // no sniffing. It also skips the SkippingInputStream wrapper.
                ContentResolver resolver = this.getContentResolver();

                feedWriter = new FeedWriter(resolver, channelId, true, false);
                feedWriter.begin();

                // A different agent string from the other path, and no USER_AGENT request
                // parameter is set.
                System.setProperty("httpclient.useragent", "com.cyravo.NdebeleBible");

                HttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();

                try {
                    HttpGet getRequest = new HttpGet(feedUrl);
                    httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

                    // Redirects are not followed on this path.
                    HttpClientParams.setRedirecting(httpParams, false);

                    HttpResponse response = client.execute(getRequest);
                    InputStream inputStream = response.getEntity().getContent();

                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        // Reassigning inputStream means that the close further down also closes
                        // the gzip wrapper.
                        inputStream = new GZIPInputStream(inputStream);
                    }

                    PushbackInputStream rewind = null;

                    try {
                        rewind = new PushbackInputStream(inputStream, 1024);

                        ArrayList<ElementHandler> handlerList = new ArrayList<>();

                        // The final argument differs from the sniffing path, which passes true.
                        feedParser.parseInto(handlerList, new FeedParser.RssHandler(true), true, false);

                        ElementHandler[] handlers = handlerList.toArray(new ElementHandler[handlerList.size()]);

                        activeFeedLoader = new StreamParser<FeedWriter>(handlers);

                        activeFeedLoader.parse(rewind, feedWriter);

                        rewind.close();
                    } catch(XmlParseException e) {
                        requestFailed = true;
                        errorMessage = getString(R.string.error_parsing_xml);
                    } catch(Exception e) {
                        throw new IOException(e);
                    } finally {
                        if(rewind != null)
                            rewind.close();
                    }

                    inputStream.close();
                } catch(UnknownHostException e) {
                    requestFailed = true;
                    errorMessage = getString(R.string.unable_to_resolve_host);
                } catch(IOException e) {
                    requestFailed = true;
                    errorMessage = e.getMessage();
                } catch(IllegalArgumentException e) {
                    requestFailed = true;
                    errorMessage = e.getMessage();
                } catch(IllegalStateException e) {
                    requestFailed = true;
                    errorMessage = getString(R.string.invalid_url_unable_to_process_data);
                }

                if(requestFailed) {
                    showToast(errorMessage);
                }
            } // else (!flickrActivity)

            // Reached after either branch once its caught exceptions are handled, so the writer is
            // finished even when requestFailed is set.
            feedWriter.finish();

            runningFeedCount--;

            // Opt-in cleanup, unless the refresh failed: keeps only the rows touched since it began.
            if(!requestFailed && param.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                ContentResolver resolver = getContentResolver();

                // Example: if the refresh started at T, every row of this channel whose
                // last_update is earlier than T is removed.
                resolver.delete(FeedContract.ItemsTable.CONTENT_URI,
                        "channel_id= ? AND last_update < ?",
                        new String[]{String.valueOf(channelId), saveFeedLastRefreshTimestamp});
            }

            // IntentService handles intents one at a time, so the counter goes from 0 to 1 and
            // back for each intent. This broadcast therefore follows each processed feed.
            if (runningFeedCount == 0) {
                statusIntent = new Intent();

                statusIntent.setAction("com.cyravo.NdebeleBible.intent.action.FEED_PROCESSED");
                statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                statusIntent.putExtra("URL", feedUrl);
                statusIntent.putExtra("STARTING", false);

                sendBroadcast(statusIntent);
            }

            // Cleared so that a later onDestroy does not signal a parser that has already
            // finished.
            activeFeedLoader = null;
        }
    }

    /**
     * Holds the message until the main-thread Handler runs it. As an inner class it uses the
     * service itself as the Toast context.
     */
    final class ToastRunnable implements Runnable
    {
        String message;

        public ToastRunnable(String message)
        {
            this.message = message;
        }

        @Override
        public final void run()
        {
            Toast.makeText(RssService.this, this.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Its skip keeps going until n bytes are skipped or the stream ends, where a single call to
     * the wrapped stream may skip fewer.
     */
    static final class SkippingInputStream extends FilterInputStream
    {
        public SkippingInputStream(InputStream in)
        {
            super(in);
        }

        @Override
        public final long skip(long n) throws IOException
        {
            long skipped = 0L;

            while (skipped < n) {
                // Example: with n = 100, in.skip returns 60 and then 0. A one-byte read then
                // succeeds, so skipped becomes 61 and the loop asks for the remaining 39.
                long count = in.skip(n - skipped);
                if (count == 0L) {
                    // skip() may return 0 before the end; read a byte to check for end of stream
                    if (read() < 0) {
                        return skipped;
                    }
                    count = 1L;
                }
                skipped += count;
            }
            return skipped;
        }
    }
}
