package com.cyravo.NdebeleBible;

import com.cyravo.NdebeleBible.FeedContract.ItemsTable;
import com.xmlstream.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/** Builds the StreamParser handlers that read each feed dialect into a FeedWriter. */
public class FeedParser
{
    /** An item element: its fields are pairs of element name and column, read from the text. */
    static class ItemHandler extends ElementHandler<FeedWriter>
    {
        /** Where the channel title is, or null where the items cannot reach it. */
        final String channelPath;
        final String[] fields;

        ItemHandler(String path, String channelPath, String... fields)
        {
            super(path);
            this.channelPath = channelPath;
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
        final boolean mediaSupport;

        public RssHandler(boolean mediaSupport)
        {
            super("rss/channel/item", "rss/channel", "title", ItemsTable.TITLE, "link", ItemsTable.LINK,
                    "description", ItemsTable.DESCRIPTION, "pubDate", ItemsTable.DATE, "guid", ItemsTable.GUID);
            this.mediaSupport = mediaSupport;
        }
    }

    public static class AtomHandler extends ItemHandler
    {
        public AtomHandler()
        {
            super("feed/entry", "feed", "title", ItemsTable.TITLE, "summary", ItemsTable.DESCRIPTION, "content", ItemsTable.DESCRIPTION,
                    "updated", ItemsTable.DATE, "published", ItemsTable.DATE, "id", ItemsTable.GUID);
        }
    }

    public static class RdfItemHandler extends ItemHandler
    {
        public RdfItemHandler()
        {
            super("rdf:RDF/item", null, "title", ItemsTable.TITLE, "link", ItemsTable.LINK,
                    "description", ItemsTable.DESCRIPTION, "dc:date", ItemsTable.DATE);
        }
    }

    public static class RdfChannelHandler extends ElementHandler<FeedWriter>
    {
        public RdfChannelHandler()
        {
            super("rdf:RDF/channel");
        }
    }

    /**
     * Fills a column (with none, the channel title) from the element's text or from its attribute
     * {name, condition attribute, prefix}, where the condition attribute is absent or starts so.
     */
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
            String condition = attribute.length > 1 ? parser.getAttributeValue(null, attribute[1]) : null;
            if(attribute.length > 0 && (condition == null || condition.startsWith(attribute[2]))) {
                writer.setField(column, parser.getAttributeValue(null, attribute[0]));
            }
        }

        @Override
        public void end(FeedWriter writer, String text)
        {
            if(column == null) {
                writer.setChannelTitle(text);
            } else if(attribute.length == 0) {
                writer.setField(column, text);
            }
        }
    }

    /**
     * Adds root and its item's field handlers; with mediaSupport the Media RSS images, and with
     * channelInfo the channel title.
     */
    public void parseInto(List<ElementHandler> handlers, ElementHandler root, boolean mediaSupport, boolean channelInfo)
    {
        handlers.add(root);
        String channelPath = root.path;
        String item = root.path + "/";
        if(root instanceof ItemHandler) {
            channelPath = ((ItemHandler) root).channelPath;
            String[] fields = ((ItemHandler) root).fields;
            for(int i = 0; i < fields.length; i += 2) {
                handlers.add(new FieldHandler(item + fields[i], fields[i + 1]));
            }
            if(root instanceof AtomHandler) {
                handlers.add(new FieldHandler(item + "link", ItemsTable.LINK, "href", "rel", "alternate"));
            }
            if(root instanceof RssHandler && ((RssHandler) root).mediaSupport) {
                handlers.add(new FieldHandler(item + "enclosure", ItemsTable.IMAGE, "url", "type", "image/"));
            }
            if(mediaSupport) {
                handlers.add(new FieldHandler(item + "media:content", ItemsTable.IMAGE, "url", "type", "image/"));
                handlers.add(new FieldHandler(item + "media:thumbnail", ItemsTable.IMAGE, "url"));
            }
        }
        if(channelInfo && channelPath != null) {
            handlers.add(new FieldHandler(channelPath + "/title", null));
        }
    }
}
