// Stand-in for the xmlstream library: thrown on malformed XML.
package com.xmlstream.parser;

public class XmlParseException extends Exception
{
    public XmlParseException(String message)
    {
        super(message);
    }
}
