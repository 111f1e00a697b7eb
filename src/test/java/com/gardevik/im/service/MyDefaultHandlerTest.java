/*
 * Tests MyDefaultHandler fed through SaxParse. The handler flattens a reply into a list of maps,
 * one per element, holding its attributes and, under the element's own name, either its text or
 * its name. The tests cover attributes, entity decoding, text split across a CDATA section, the
 * Remark and Notice tags, and malformed input, which raises a SAXParseException.
 */
package com.gardevik.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class MyDefaultHandlerTest {

    /**
     * A fresh handler is used for each parse, so the node list holds only this document's
     * elements.
     */
    private static List<Map<String, String>> parse(String xml) throws Exception {
        MyDefaultHandler handler = new MyDefaultHandler();
        SaxParse.newInstance().parse(xml, handler);
        return handler.getNodeList();
    }

    @Test
    public void flattensElementsWithTheirAttributesAndText() throws Exception {
        List<Map<String, String>> nodes = parse("<response success=\"True\"><input id=\"username\" value=\"\"/>"
                + "<ticket>ab&amp;c</ticket></response>");
        assertEquals("True", nodes.get(0).get("success"));
        // The response element has no text of its own, so its map holds its own name under its tag
        // key.
        assertEquals("response", nodes.get(0).get("response"));
        assertEquals("username", nodes.get(1).get("id"));
        // An empty attribute value is kept as an empty string, not dropped.
        assertEquals("", nodes.get(1).get("value"));
        // an element with text is listed once, with its whole text
        assertEquals("ab&c", nodes.get(2).get("ticket"));
        // Three entries: response, input and ticket. The &amp; entity comes back decoded as a
        // single ampersand.
        assertEquals(3, nodes.size());
    }

    @Test
    public void skipsRemarkAndNoticeTagsAndJoinsSplitIconText() throws Exception {
        List<Map<String, String>> nodes = parse("<result><GroupInfo id=\"1\"/><Remark>intro</Remark>"
                + "<Notice>notice</Notice><CollAppInfo CollAppName=\"mail\"/><IconFile>QUJD<![CDATA[REVG]]></IconFile></result>");
        // the bare Remark/Notice tags are not listed, only their texts
        for (Map<String, String> node : nodes) {
            assertFalse("Remark".equals(node.get("Remark")) || "Notice".equals(node.get("Notice")));
        }
        // result and GroupInfo take indices 0 and 1, so the Remark and Notice texts fall at 2 and
        // 3.
        assertEquals("intro", nodes.get(2).get("Remark"));
        assertEquals("notice", nodes.get(3).get("Notice"));
        Map<String, String> icon = nodes.get(nodes.size() - 1);
        // The plain text and the CDATA text arrive as separate character events, and the handler
        // joins them into one value.
        assertEquals("QUJDREVG", icon.get("IconFile"));
        assertFalse(nodes.isEmpty());
    }

    @Test(expected = org.xml.sax.SAXParseException.class)
    public void refusesMalformedReplies() throws Exception {
        // The root element is never closed, so the parser fails at the end of input.
        parse("<response success=\"True\">");
    }
}
