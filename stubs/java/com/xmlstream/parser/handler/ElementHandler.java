// Stand-in for the xmlstream library (no registry serves it): called for the elements at one path.
package com.xmlstream.parser.handler;

import org.xmlpull.v1.XmlPullParser;

public abstract class ElementHandler<T>
{
    /** Element names from the root, joined by '/'. */
    public final String path;

    public ElementHandler(String path)
    {
        this.path = path;
    }

    /** The parser stands on the start tag. */
    public void start(T context, XmlPullParser parser)
    {
    }

    /** With the element's text, trimmed. */
    public void end(T context, String text)
    {
    }
}
