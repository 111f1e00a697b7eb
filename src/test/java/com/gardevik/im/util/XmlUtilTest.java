/*
 * Checks the XML requests sent to the identification service by parsing what XmlUtil builds and
 * reading it back through the DOM. buildXml writes the request root with command, tag and language
 * attributes. buildLoginXml turns a list of element maps into the login request, and getTempGuid
 * picks a package marker out of message text. The two helpers parse a string into its root element
 * and build ordered maps from key and value pairs.
 */
package com.gardevik.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.gardevik.im.bean.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/** The login requests sent to the identification service. */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

    private static Element parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return doc.getDocumentElement();
    }

    /**
     * Arguments come in key, value pairs, so the count must be even. LinkedHashMap keeps their
     * order, with the first pair naming the element.
     */
    private static Map<String, String> node(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void commandRequestNamesProviderOnlyWhenGiven() throws Exception {
        Element withProvider = parse(XmlUtil.buildXml("2", "GTP_Identify_Provider_Password"));
        assertEquals("request", withProvider.getTagName());
        assertEquals("2", withProvider.getAttribute("command"));
        assertEquals("GTP_Identify_Provider_Password", withProvider.getAttribute("provider"));
        assertEquals("ANDROID", withProvider.getAttribute("tag"));
        assertEquals("2052", withProvider.getAttribute("lang"));

        // A null provider leaves the provider attribute out entirely rather than writing it empty.
        Element withoutProvider = parse(XmlUtil.buildXml("1", null));
        assertFalse(withoutProvider.hasAttribute("provider"));
    }

    @Test
    public void loginRequestEchoesFormAndAddsDeviceInputs() throws Exception {
        // The mac input takes its value from this static field, so it is set before building.
        Constants.deviceMac = "bWFj";
        List<Map<String, String>> params = new ArrayList<>();
        params.add(node("response", "response", "success", "True"));
        params.add(node("inputData", "inputData", "provider", "GTP_Identify_Provider_Password", "sessionID", "s1"));
        params.add(node("inputs", "inputs"));
        params.add(node("input", "", "id", "username", "value", "zhang", "label", "用户名"));
        params.add(node("input", "", "id", "password", "value", "secret"));
        params.add(node("addCodeInputs", "addCodeInputs"));

        // Traced against the params: the response entry is dropped, and the provider from
        // inputData is copied onto the request root. The device inputs deviceType and mac are
        // added right after username and before password, and labels are left off.
        Element request = parse(XmlUtil.buildLoginXml(21, params));

        assertEquals("21", request.getAttribute("command"));
        assertEquals("GTP_Identify_Provider_Password", request.getAttribute("provider"));
        Element inputData = (Element) request.getElementsByTagName("inputData").item(0);
        assertEquals("s1", inputData.getAttribute("sessionID"));
        NodeList inputs = ((Element) inputData.getElementsByTagName("inputs").item(0)).getElementsByTagName("input");
        String[][] expected = {{"username", "zhang"}, {"deviceType", "Android"}, {"mac", "bWFj"}, {"password", "secret"}};
        assertEquals(expected.length, inputs.getLength());
        for (int i = 0; i < expected.length; i++) {
            Element input = (Element) inputs.item(i);
            assertEquals(expected[i][0], input.getAttribute("id"));
            assertEquals(expected[i][1], input.getAttribute("value"));
            assertFalse(input.hasAttribute("label"));
        }
        assertEquals(1, inputData.getElementsByTagName("addCodeInputs").getLength());
        assertEquals(0, request.getElementsByTagName("response").getLength());
    }

    @Test
    public void tempGuidPicksTheNthPackageMarker() {
        // Markers count from 0: index 0 gives the first "[p]...[/p]" block and 1 the second, while
        // 2 runs past the two present and gives null.
        String content = "[ekfile]a.doc[/ekfile][p]{g1}|[/p][p]{g2}|[/p]";
        assertEquals("[p]{g1}|[/p]", XmlUtil.getTempGuid(content, 0));
        assertEquals("[p]{g2}|[/p]", XmlUtil.getTempGuid(content, 1));
        assertNull(XmlUtil.getTempGuid(content, 2));
    }
}
