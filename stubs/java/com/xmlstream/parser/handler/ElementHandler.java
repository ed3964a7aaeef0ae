// Stand-in for the xmlstream library: called for the elements at one path.
package com.xmlstream.parser.handler;

import org.xmlpull.v1.XmlPullParser;

public abstract class ElementHandler<T>
{
    public final String path;

    public ElementHandler(String path)
    {
        this.path = path;
    }

    public void start(T context, XmlPullParser parser)
    {
    }

    public void end(T context, String text)
    {
    }
}
