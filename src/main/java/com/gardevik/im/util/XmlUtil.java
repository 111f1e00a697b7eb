/*
 * Builds the XML request strings sent to the server, plus a few string and layout helpers.
 * buildXml writes one empty request element with a command, an optional provider, a fixed tag and
 * a language code. buildLoginXml first inserts device entries into the caller's login parameter
 * list, then writes each map as a nested element with attributes. getRegexpString and getTempGuid
 * wrap java.util.regex, and setLayoutParam chooses a view size from the screen's pixel dimensions
 * through setWidthAndHeight.
 */
package com.gardevik.im.util;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.gardevik.im.bean.Constants;
import com.socks.library.KLog;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 生成xml
 */

public class XmlUtil {
    /**
     * On a serializer error the exception is logged and whatever has been written so far is
     * returned, which may be an empty string.
     */
    public static String buildXml(String command, String provider){
        StringWriter sw = new StringWriter();
        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);    //设置解析方式
            XmlSerializer serializer = factory.newSerializer();
            serializer.setOutput(sw);
            // Passing true writes standalone='yes' into the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "request");
            serializer.attribute(null, "command", command);

            // When provider is null the attribute is left out entirely, not written as empty.
            if(provider != null){
                serializer.attribute(null, "provider", provider);
            }
            serializer.attribute(null, "tag", "ANDROID");
            serializer.attribute(null, "lang", "2052");   //	简体中文
            serializer.endTag(null, "request");
            serializer.endDocument();
            serializer.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
        return sw.toString();
    }
    /**
     * Changes the caller's list in place and needs at least four entries in it, or add(4, ...)
     * throws IndexOutOfBoundsException. Each call inserts the two device entries again.
     */
    public static String buildLoginXml(int type, List<Map<String,String>> loginUIParams){
        KLog.e("增加参数");
        // 添加物理地址参数
        Map<String, String> macMap = new ArrayMap<>();
        macMap.put("input", "");
        macMap.put("id", "mac");
        macMap.put("value", Constants.deviceMac);
        loginUIParams.add(4, macMap);

        // 添加设备类型参数
        Map<String, String> deviceMap = new ArrayMap<>();
        deviceMap.put("input", "");
        deviceMap.put("id", "deviceType");
        deviceMap.put("value", "Android");
        // deviceMap goes in at index 4 after macMap, which pushes mac to index 5. The resulting
        // order is entries 0 to 3, then deviceType, then mac, then the former entry 4.
        loginUIParams.add(4, deviceMap);

        StringWriter sw = new StringWriter();
        try{
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);    //设置解析方式
            XmlSerializer serializer = factory.newSerializer();
            serializer.setOutput(sw);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "request");
            serializer.attribute(null, "command", type + "");
            // The provider attribute is read from the second map in the list.
            serializer.attribute(null, "provider", loginUIParams.get(1).get("provider"));
            serializer.attribute(null, "tag", "ANDROID");
            serializer.attribute(null, "lang", "2052");
            flag:
            for(int i = 0; i < loginUIParams.size(); i++){
                String tag = "";
                Map<String, String> map = loginUIParams.get(i);
                // Maps that carry a response key are skipped whole: they open no element and add
                // no attributes.
                if(map.get("response") != null){
                    continue flag;                 /*continue也是一种中断，忽略本次循环并非跳出循环，回到循环的开始位置，继续执行下次循环。而break是完全跳出当前循环。*/
                }
                // A map with addCodeInputs first closes the open inputs element and then opens
                // addCodeInputs below, so addCodeInputs becomes the next sibling of inputs.
                if(map.get("addCodeInputs") != null){
                    serializer.endTag(null, "inputs");
                }
                // At most one element is opened per map, chosen in the order inputData, inputs,
                // input, addCodeInputs. A map with none of these keys puts its attributes on
                // whichever element is still open.
                if(map.get("inputData") != null){
                    serializer.startTag(null, "inputData");
                }else if(map.get("inputs") != null){
                    serializer.startTag(null,"inputs");
                }else if(map.get("input") != null){
                    tag = "input";
                    Log.e("hlcinput",i+"");
                    serializer.startTag(null, "input");
                }else  if(map.get("addCodeInputs") != null){
                    serializer.startTag(null, "addCodeInputs");

                }
                // Each remaining key becomes an attribute, except the marker keys. An input
                // element keeps only id and value, so the mac map writes id="mac" and value set to
                // the device MAC, and its empty input key is dropped.
                Iterator<String> j = map.keySet().iterator();
                while(j.hasNext()){
                    String key = j.next();
                    String value = map.get(key);
                    if("inputData".equals(key) || "inputs".equals(key) || "input".equals(key)||"addCodeInputs".equals(key)){
                        continue;
                    }
                    if(tag.equals("input")){
                        if(key.equals("id") || key.equals("value"))
                            serializer.attribute(null, key, value);
                    }else{
                        serializer.attribute(null, key, value);
                    }
                }
                // Only input elements are closed inside the loop; inputData, inputs and
                // addCodeInputs stay open so later maps nest inside them.
                if(map.get("input") != null){
                    serializer.endTag(null, "input");
                }

            }
            // The open containers are closed after the loop in this fixed order, innermost first.
            serializer.endTag(null, "addCodeInputs");
            serializer.endTag(null, "inputData");
            serializer.endTag(null, "request");
            serializer.endDocument();
            serializer.flush();
        }catch (Exception e){
            e.printStackTrace();
        }

        return sw.toString();
    }

    /**
     *
     * @param regex 正则表达式
     * @param oldString 需要匹配的字符串
     * @param newString 替换后的字符串
     * @return
     */
    public static String getRegexpString(String regex, String oldString,String newString){
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(oldString);
        // replaceAll treats $ and \ in newString as group references and escapes, not as literal
        // characters.
        return m.replaceAll(newString);

    }

    // 返回字符串中第i个[p]...[/p]片段，不存在时返回null
    public static String getTempGuid(String str, int i) {

        String value = null;
        // The reluctant .+? stops each match at the nearest [/p], and group() returns the whole
        // match, brackets included. For example, "[p]a[/p][p]b[/p]" with i=1 gives "[p]b[/p]". An
        // empty [p][/p] never matches, and a negative i or an i past the last match returns null.
        Pattern p = Pattern.compile("\\[p\\](.+?)\\[/p\\]");
        Matcher m = p.matcher(str);
        int n = 0;
        while(m.find()){
            if(n == i){
                value = m.group();
                break;
            }
            n++;
        }
        return value;
    }
    // 用于调整公共参数输入框的布局
    public static void setLayoutParam(Activity context, View view, String type, int padding, int imagePadding){
            DisplayMetrics dMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
            int width = dMetrics.widthPixels;
            int height = dMetrics.heightPixels;
            // Exact pixel sizes choose the base height, and 480x854 uses the same values as
            // 480x800. A screen that matches no case, such as 600x900, leaves the view's layout
            // unchanged.
            if(height == 480 && width == 320){
                setWidthAndHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT, 160, type, padding, imagePadding);
            }else if(height == 800 && width == 480){
                // A padding of 0 stays 0 and any other value gains 7, so 5 becomes 12.
                setWidthAndHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT, 286, type, padding==0?padding:(padding+7), imagePadding);
            }else if(height == 854 && width == 480){
                setWidthAndHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT, 286, type, padding==0?padding:(padding+7), imagePadding);
            }else if(height == 960 && width == 640){
                setWidthAndHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT, 335, type, padding==0?padding:(padding+7), imagePadding);
            }
            else if(height == 960 && width == 540){
                setWidthAndHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT, 334, type, padding==0?padding:(padding+7), imagePadding);
            }else if(height > 960 && height <= 1280){
                setWidthAndHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT, 335, type, padding==0?padding:(padding+7), imagePadding);
            }
            else if(height > 1280){
                // For heights above 1280 px, the caller's padding values are replaced with -80 and
                // 180.
                setWidthAndHeight(view, LinearLayout.LayoutParams.WRAP_CONTENT, 335, type, -80, 180);
            }
    }


    /**
     * height here is the base value chosen by setLayoutParam, not the view's pixel height, and
     * width is always WRAP_CONTENT. A type string that matches no branch leaves the view
     * unchanged.
     */
    private static void setWidthAndHeight(View view, int width, int height, String type, int padding, int imagePadding){
        if(type.equals("software")){
            if(286 == height){
                // For software, 286 becomes 346, 335 becomes 380, and 160 or 334 becomes that
                // value plus 30.
                view.setLayoutParams(new LinearLayout.LayoutParams(width, height+60));
            } else if(335 == height){
                view.setLayoutParams(new LinearLayout.LayoutParams(width, height+45));
            }
            else
                view.setLayoutParams(new LinearLayout.LayoutParams(width , height+30));
        }else if(type.equals("other")){
            if(286 == height){
                // For other, 286 becomes 286/2+50 = 193, 335 becomes 167+30 = 197, and 160 becomes
                // 100.
                view.setLayoutParams(new LinearLayout.LayoutParams(width , height > 160 ? (height / 2 + 50) : (100)));
            }
            else
                view.setLayoutParams(new LinearLayout.LayoutParams(width , height > 160 ? (height / 2 + 30) : (100)));
        }else if(type.equals("image")){
            // For image the view is a square of side 80-padding when the base is above 160:
            // padding 12 gives 68, and the -80 used for tall screens gives 160. At base 160 the
            // side is 40-padding.
            view.setLayoutParams(new LinearLayout.LayoutParams( height > 160 ? (80 - padding) : (height - 120 - padding), height > 160 ? (80 - padding) : (height - 120 - padding)));
        }else if(type.equals("image_layout")){
            if(335 == height){
                // At base 335, image_layout is 90+imagePadding wide and 110+imagePadding tall, so
                // an imagePadding of 180 gives 270 by 290.
                view.setLayoutParams(new LinearLayout.LayoutParams( height > 160 ? (90 + imagePadding) : (height - 130 + imagePadding), height > 160 ? (110 + imagePadding) : (height - 130 + imagePadding)));
            }else
                view.setLayoutParams(new LinearLayout.LayoutParams( height > 160 ? (90 + imagePadding) : (height - 130 + imagePadding), height > 160 ? (90 + imagePadding) : (height - 130 + imagePadding)));
        }
    }
}
