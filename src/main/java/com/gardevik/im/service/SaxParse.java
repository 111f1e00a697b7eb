/*
 * Parses an XML string with a SAX reader and sends its events to a given MyDefaultHandler.
 * newInstance hands out one shared instance, but each parse call builds a new factory, parser and
 * reader, so no parser state carries over between calls.
 */
package com.gardevik.im.service;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SaxParse {

    private static SaxParse mSaxParse = new SaxParse();

    public static SaxParse newInstance() {
        if (mSaxParse == null) {
            mSaxParse = new SaxParse();
        }
        return mSaxParse;
    }

    public void parse(String xmlData, MyDefaultHandler myDefaultHandler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parse = factory.newSAXParser(); // 创建解析器
        XMLReader xr = parse.getXMLReader();
        xr.setContentHandler(myDefaultHandler);
        // 不加载外部实体
        xr.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity or DTD resolves to empty input, so references are read as
                // nothing and nothing is loaded from the systemId.
                return new InputSource(new StringReader(""));
            }
        });
        InputSource is = new InputSource(new StringReader(xmlData)); // 获取xml
        xr.parse(is);
    }
}
