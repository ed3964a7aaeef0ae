// Stand-in for the xmlstream library, built on Android's pull parser.
package com.xmlstream.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.xmlstream.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StreamParser<T>
{
    // The open elements' names, outermost first
    private static final List<String> contextStack = new ArrayList<>();

    // False stops the parse at the next event
    public volatile boolean running = true;

    private final ElementHandler[] handlers;

    public StreamParser(ElementHandler[] handlers)
    {
        this.handlers = handlers;
    }

    public void parse(InputStream in, T context) throws XmlParseException
    {
        contextStack.clear();
        String text = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Handlers match names as written, prefixes included ("media:content")
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            for(int event = parser.getEventType(); running && event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if(event == XmlPullParser.TEXT) {
                    text += parser.getText();
                    continue;
                }
                if(event == XmlPullParser.START_TAG) {
                    contextStack.add(parser.getName());
                }
                String path = TextUtils.join("/", contextStack);
                for(ElementHandler handler : handlers) {
                    if(handler.path.equals(path) && event == XmlPullParser.START_TAG) {
                        handler.start(context, parser);
                    } else if(handler.path.equals(path) && event == XmlPullParser.END_TAG) {
                        handler.end(context, text.trim());
                    }
                }
                if(event == XmlPullParser.END_TAG) {
                    contextStack.remove(contextStack.size() - 1);
                }
                text = "";
            }
        } catch(XmlPullParserException | IOException e) {
            throw new XmlParseException(e.getMessage());
        }
    }
}
