/*
 * Reads a version-check reply that is either the literal "needupdate=false" or an XML document. No
 * update gives onSuccess(true). For XML, the root element's version attribute is passed as the
 * message of onFailed with code 0. Parse errors give onFailed(-1, ...).
 */
package com.cydelix.http.subscriber;

import android.text.TextUtils;

import com.cydelix.http.callback.BaseCallback;
import com.cydelix.net.utils.LogUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rx.Subscriber;

public abstract class XMLSubscriber extends Subscriber<String> implements BaseCallback{


    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onNext(String result) {
        if(TextUtils.equals("needupdate=false",result)){
            onSuccess(true);
        }else {
            try {
                String versionName = "";
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Documents that declare a DOCTYPE are rejected when the parser supports this
                    // feature. If it does not, the catch keeps the factory's defaults and parsing
                    // goes on.
                    domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // 解析器不支持该特性时沿用默认配置
                }
                domFactory.setExpandEntityReferences(false);
                DocumentBuilder dombuilder = domFactory.newDocumentBuilder();

                // getBytes uses the platform's default charset to encode the reply.
                Document doc = dombuilder.parse(new ByteArrayInputStream(result.getBytes()));
                Element root =  doc.getDocumentElement();
                System.out.println(root.getNodeName());
                // Without a version attribute, versionName stays "", so onFailed receives an empty
                // message with code 0.
                if (root.hasAttribute("version"))
                    versionName = root.getAttribute("version");
                onFailed(0,versionName,null);
            } catch (Exception e) {
                onFailed(-1,"xml parse failed",null);
                LogUtil.e("XMLSubsriber","xml parse exception",e);
            }
        }
    }
}
