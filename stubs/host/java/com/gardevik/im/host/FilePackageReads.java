// The read side of the IM file-package service stand-in (FilePackageStandIn, which keeps the
// <Package> XML of each file sent): os=GetPackageContent (one package's files), GetInboxPackageList
// (the packages whose receiver is the user), GetAppPackageCategory / AddAppPackageCategory (the
// user's personal-cloud categories, kept in memory) and GetCategoryPackageList (the user's own
// packages filed under a category). Answers are the flat XML the file screens read through SaxParse:
// a <Package> node with fromPlatID/fromUserName/fileCount/uploadTime followed by its <File> nodes.
package com.gardevik.im.host;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public final class FilePackageReads {

    /** Personal-cloud categories: {userID, id, name}. */
    public static final List<String[]> CATEGORIES = new CopyOnWriteArrayList<>();

    private FilePackageReads() {
    }

    /** The answer for a read operation, or null when os is none of them. */
    public static String answer(String os, Map<String, String> q, List<String> packages) {
        String user = q.getOrDefault("userID", "");
        StringBuilder out = new StringBuilder("<result>");
        switch (os) {
            case "GetPackageContent":
                for (String xml : packages) {
                    Element p = parse(xml);
                    if (p != null && p.getAttribute("guid").equals(q.get("packageID"))) {
                        appendPackage(out, p);
                        break;
                    }
                }
                break;
            case "GetInboxPackageList":
                for (String xml : packages) {
                    Element p = parse(xml);
                    Element r = p == null ? null : child(p, "Receiver");
                    if (r != null && r.getAttribute("id").equals(user) && !user.equals(p.getAttribute("fromUserID"))) {
                        appendPackage(out, p);
                    }
                }
                break;
            case "GetCategoryPackageList":
                for (String xml : packages) {
                    Element p = parse(xml);
                    if (p != null && p.getAttribute("fromUserID").equals(user)
                            && p.getAttribute("categoryID").equals(q.get("categoryID"))) {
                        appendPackage(out, p);
                    }
                }
                break;
            case "AddAppPackageCategory":
                CATEGORIES.add(new String[]{user, String.valueOf(CATEGORIES.size() + 1), q.getOrDefault("name", "")});
                return "1";
            case "GetAppPackageCategory":
                for (String[] c : CATEGORIES) {
                    if (c[0].equals(user)) {
                        out.append("<Category id=\"").append(c[1]).append("\" parentID=\"root\" name=\"").append(attr(c[2])).append("\"/>");
                    }
                }
                break;
            default:
                return null;
        }
        return out.append("</result>").toString();
    }

    private static void appendPackage(StringBuilder out, Element p) {
        NodeList files = p.getElementsByTagName("File");
        out.append("<Package id=\"").append(attr(p.getAttribute("guid"))).append("\" fromPlatID=\"").append(attr(p.getAttribute("fromPlatID")))
                .append("\" fromUserName=\"").append(attr(p.getAttribute("fromUserName"))).append("\" fileCount=\"").append(files.getLength())
                .append("\" uploadTime=\"").append(attr(p.getAttribute("sendTime"))).append("\"/>");
        for (int i = 0; i < files.getLength(); i++) {
            Element f = (Element) files.item(i);
            out.append("<File fileID=\"").append(attr(f.getAttribute("id"))).append("\" name=\"").append(attr(f.getAttribute("name")))
                    .append("\" fileSize=\"").append(attr(f.getAttribute("size"))).append("\" viewGUID=\"").append(attr(f.getAttribute("viewGuid")))
                    .append("\" editGUID=\"").append(attr(f.getAttribute("editGuid"))).append("\" folderID=\"root\" packageID=\"")
                    .append(attr(p.getAttribute("guid"))).append("\"/>");
        }
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Element child(Element e, String name) {
        return e.getElementsByTagName(name).getLength() == 0 ? null : (Element) e.getElementsByTagName(name).item(0);
    }

    private static String attr(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
