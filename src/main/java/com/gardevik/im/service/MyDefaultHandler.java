/*
 * Turns a SAX parse into a list of string maps, roughly one per element, built up across the
 * callbacks through the shared fields mNodeMap, mNodeName, sb and mHasText. Each map holds the
 * element name mapped to itself, its attributes, and its text under the element name. Remark and
 * Notice maps are listed only once they receive text. Text of SoftwareIcon and IconFile is
 * gathered in sb and written into their map later: when a different element starts, when a closing
 * result tag arrives while IconFile is current, or at document end. getNodeList returns the list
 * after parsing.
 */
package com.gardevik.im.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax 解析辅助类
 */
public class MyDefaultHandler extends DefaultHandler {
    // HashMap对象
    private Map<String, String> mNodeMap;

    // HashMap保存的节点名称
    private String mNodeName;

    // 所有节点的信息
    private List<Map<String, String>> mNodeList;

    // 保存SoftwareIcon/IconFile节点分段返回的文本
    private StringBuilder sb;

    // 当前节点是否已保存过文本
    private boolean mHasText;

    /**
     * Returns the live list from startDocument. It is null before any parse and after onDestroy.
     */
    public List<Map<String, String>> getNodeList() {
        return mNodeList;
    }

    public void onDestroy() {
        if (null != mNodeList) {
            // Clearing empties the same list object, so a list taken earlier from getNodeList
            // becomes empty too.
            mNodeList.clear();
            mNodeList = null;
        }

        if (null != mNodeMap) {
            mNodeMap.clear();
            mNodeMap = null;
        }

        mNodeName = null;
        sb = null;
    }

    public void startDocument() throws SAXException {
        // A fresh list for each parse; startElement and characters add to it without a null check.
        mNodeList = new ArrayList<Map<String, String>>();
    }

    public void endDocument() throws SAXException {
        // The icon map is already listed at start, so only its buffered text is stored here.
        if (null != sb && null != mNodeMap
                && ("SoftwareIcon".equals(mNodeName) || "IconFile".equals(mNodeName))) {
            mNodeMap.put(mNodeName, sb.toString());
        }
    }

    public void startElement(String uri, String localName, String nodeName,
            Attributes attributes) throws SAXException {
        // SoftwareIcon/IconFile节点的文本可能分段返回，用StringBuilder拼接
        if ("SoftwareIcon".equals(localName) || "SoftwareIcon".equals(nodeName)
                || "IconFile".equals(localName) || "IconFile".equals(nodeName)) {
            // The icon's buffer starts empty; characters appends to it until one of the flushes
            // writes it out.
            sb = new StringBuilder();
        } else {
            // 上一个SoftwareIcon/IconFile节点的文本尚未保存时，先保存
            if (null != sb && null != mNodeMap) {
                // Only non-icon names reach this branch, so this flushes whenever the previous
                // element was an icon. Example: <IconFile>abc</IconFile><Name> stores "abc" in the
                // IconFile map before a new map replaces it below.
                if ((!"SoftwareIcon".equals(localName) && "SoftwareIcon"
                        .equals(mNodeName))
                        || (!"IconFile".equals(localName) && "IconFile"
                                .equals(mNodeName))) {
                    mNodeMap.put(mNodeName, sb.toString());
                    sb = null;
                    mNodeName = null;
                }
            }
        }

        // 首先获取节点名称,这里要优先获取nodeName,这个名称带有命名空间更精确一些，其次才是localName
        if (null != nodeName && !nodeName.trim().equals("")) {
            mNodeName = nodeName;
        } else if (null != localName && !localName.trim().equals("")) {
            mNodeName = localName;
        }

        // If both names are blank and the previous end tag cleared mNodeName, this element gets no
        // map.
        if (null != mNodeName && !mNodeName.trim().equals("")) {
            // A new map for each element. Resetting mHasText makes the first text chunk replace
            // the name value.
            mNodeMap = new HashMap<String, String>();
            mHasText = false;

            // 保存节点名称
            // xml返回值会有<Remark></Remark> <Notice></Notice>这样的起始结束标记,我们不保存这类数据
            if (!"Remark".equals(mNodeName) && !"Notice".equals(mNodeName)) {
                // Example: <Title>Hi</Title> ends as {Title=Hi}, while an empty <Logo/> stays
                // {Logo=Logo}.
                mNodeMap.put(mNodeName, mNodeName);
            }

            // 保存节点的属性名和属性值
            for (int i = 0; i < attributes.getLength(); i++) {
                // The qualified name wins over the local name. An attribute with neither is
                // skipped.
                if (null != attributes.getQName(i)
                        && !attributes.getQName(i).trim().equals("")) {
                    mNodeMap.put(attributes.getQName(i),
                            attributes.getValue(i));
                } else if (null != attributes.getLocalName(i)
                        && !attributes.getLocalName(i).trim().equals("")) {
                    mNodeMap.put(attributes.getLocalName(i),
                            attributes.getValue(i));
                }
            }

            // The map is listed at start; text from characters is stored into the same map.
            if (!"Remark".equals(mNodeName) && !"Notice".equals(mNodeName)) {
                mNodeList.add(mNodeMap);
            }
        }
    }

    public void endElement(String uri, String localName, String nodeName)
            throws SAXException {
        // 如果当前节点为IconFile且结束标记为result,则将前面所保存的数据添加到mNodeList中
        if ("SoftwareIcon".equals(mNodeName) || "IconFile".equals(mNodeName)) {
            // IconFile's own end tag leaves it current, so an enclosing </result> can still write
            // its buffered text.
            if ("IconFile".equals(mNodeName) && ("result".equals(localName) || "result".equals(nodeName))) {
                mNodeMap.put(mNodeName, sb.toString());
            }
        } else {
            // Clearing these makes characters drop any text that follows the end tag inside the
            // parent element.
            mNodeMap = null;
            mNodeName = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one text node in several chunks, so each chunk is handled separately
        // below.
        String nodevalue = new String(ch, start, length);
        // 有时候有一些空字符串"\n"出现，我们需要过滤掉
        if (null != mNodeMap && null != mNodeName && null != nodevalue
                && !nodevalue.trim().equals("") && length > 0) {
            // 如果当前节点是SoftwareIcon或IconFile，需要把文本连接起来，所以暂时保存字符串到sb中
            if (("SoftwareIcon".equals(mNodeName) || "IconFile"
                    .equals(mNodeName)) && null != sb) {
                // Only appends while a buffer exists for the current icon element.
                sb.append(nodevalue);
            } else {
                // For ordinary elements text chunks are joined into the value of the same map.
                if (mHasText) {
                    // Example: chunks "Hel" then "lo" store "Hello".
                    mNodeMap.put(mNodeName, mNodeMap.get(mNodeName) + nodevalue);
                } else {
                    mNodeMap.put(mNodeName, nodevalue);
                    // Remark/Notice maps are not listed at start
                    if ("Remark".equals(mNodeName) || "Notice".equals(mNodeName)) {
                        // So a Remark or Notice with only whitespace or no text never enters the
                        // list.
                        mNodeList.add(mNodeMap);
                    }
                    mHasText = true;
                }
            }
        }
    }
}
