/*
 * Builds the XML element handlers that turn a feed into FeedWriter calls. An item root handler
 * opens and closes an item around each matching element. parseInto adds one FieldHandler per field
 * entry, plus image, link and channel title handlers that write into the open item or the channel.
 * Handlers match slash-separated element paths, so each field path is the item path plus an
 * element name.
 */
package com.cyravo.NdebeleBible;

import com.xmlstream.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

public class FeedParser
{
    /** An item; each field fills the column of its name, or of the name after '=', from its text. */
    static class ItemHandler extends ElementHandler<FeedWriter>
    {
        /**
         * Space-separated entries, "element" or "element=column"; several elements may fill one
         * column, and FeedWriter keeps the first value.
         */
        final String fields;

        ItemHandler(String path, String fields)
        {
            super(path);
            this.fields = fields;
        }

        @Override
        public void start(FeedWriter writer, XmlPullParser parser)
        {
            writer.startItem();
        }

        @Override
        public void end(FeedWriter writer, String text)
        {
            writer.endItem();
        }
    }

    public static class RssHandler extends ItemHandler
    {
        /**
         * Adds the enclosure handler in parseInto, separately from parseInto's mediaSupport
         * argument.
         */
        final boolean mediaSupport;

        public RssHandler(boolean mediaSupport)
        {
            super("rss/channel/item", "title link description pubDate=date guid");
            this.mediaSupport = mediaSupport;
        }
    }

    public static class AtomHandler extends ItemHandler
    {
        public AtomHandler()
        {
            super("feed/entry", "title summary=description content=description updated=date published=date id=guid");
        }
    }

    public static class RdfItemHandler extends ItemHandler
    {
        public RdfItemHandler()
        {
            super("rdf:RDF/item", "title link description dc:date=date");
        }
    }

    public static class RdfChannelHandler extends ElementHandler<FeedWriter>
    {
        public RdfChannelHandler()
        {
            super("rdf:RDF/channel");
        }
    }

    /** Fills a column (none: the channel title) from the text, or from attribute {name, condition, its prefix}. */
    static final class FieldHandler extends ElementHandler<FeedWriter>
    {
        private final String column;
        private final String[] attribute;

        FieldHandler(String path, String column, String... attribute)
        {
            super(path);
            this.column = column;
            this.attribute = attribute;
        }

        @Override
        public void start(FeedWriter writer, XmlPullParser parser)
        {
            // e.g. {"url", "type", "image/"}: type "image/png" or no type stores the url
            // attribute, while type "audio/mpeg" stores nothing. A one-entry array has no
            // condition and always stores.
            String condition = attribute.length > 1 ? parser.getAttributeValue(null, attribute[1]) : null;
            if(attribute.length > 0 && (condition == null || condition.startsWith(attribute[2]))) {
                writer.setField(column, parser.getAttributeValue(null, attribute[0]));
            }
        }

        @Override
        public void end(FeedWriter writer, String text)
        {
            // Text is used only for the channel title or by handlers without an attribute;
            // attribute handlers stored their value in start.
            if(column == null) {
                writer.setChannelTitle(text);
            } else if(attribute.length == 0) {
                writer.setField(column, text);
            }
        }
    }

    public void parseInto(List<ElementHandler> handlers, ElementHandler root, boolean mediaSupport, boolean channelInfo)
    {
        handlers.add(root);
        String item = root.path + "/";
        if(root instanceof ItemHandler) {
            for(String field : ((ItemHandler) root).fields.split(" ")) {
                // e.g. "pubDate=date" gives the path ending "/pubDate" and column "date"; "title"
                // has no '=', so indexOf gives -1 and the column is the whole word.
                handlers.add(new FieldHandler(item + field.split("=")[0], field.substring(field.indexOf('=') + 1)));
            }
            if(root instanceof AtomHandler) {
                // Atom links carry the URL in href; rel "self" is skipped, while a link without
                // rel is kept.
                handlers.add(new FieldHandler(item + "link", "link", "href", "rel", "alternate"));
            }
            if(root instanceof RssHandler && ((RssHandler) root).mediaSupport) {
                handlers.add(new FieldHandler(item + "enclosure", "image", "url", "type", "image/"));
            }
            if(mediaSupport) {
                handlers.add(new FieldHandler(item + "media:content", "image", "url", "type", "image/"));
                handlers.add(new FieldHandler(item + "media:thumbnail", "image", "url"));
            }
        }
        // Beside an item (not in RSS 1.0), or in the channel
        if(channelInfo && !(root instanceof RdfItemHandler)) {
            // e.g. "rss/channel/item" loses its last segment and becomes "rss/channel/title", and
            // "feed/entry" becomes "feed/title"; a channel root such as "rdf:RDF/channel" just
            // gains "/title".
            handlers.add(new FieldHandler(root.path.replaceFirst(root instanceof ItemHandler ? "/[^/]*$" : "$", "/title"), null));
        }
    }
}
