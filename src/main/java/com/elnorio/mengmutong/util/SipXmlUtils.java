/*
 * Builds the XML bodies of live-stream requests and reads the XML that comes back. The builders
 * make a Request root with a method attribute and one RtmpLive child, adding the sip: prefix to
 * the id when it is missing. They serialize the DOM with an indenting Transformer and return the
 * text, or null if building or serializing throws. The parsers walk input with an XmlPullParser:
 * parseLiveInfo fills a LiveSipInfo from known tags, and parseAttribute pulls one attribute from
 * the first tag that has it. No state is kept between calls.
 */
package com.elnorio.mengmutong.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.elnorio.mengmutong.bean.LiveSipInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SipXmlUtils {

    /**
     * For frontendId 3, stream "s1", id "1001" and method m, the result is a Request with
     * method="m" wrapping an RtmpLive with luboSipId="sip:1001", frontendId="3",
     * liveStreamName="s1" and type="flv".
     */
    public static String createStartLiveXml(int frontendId, String liveStreamName, String luboSipId, String method) {
        // Null or empty ids are left as they are; "1001" becomes "sip:1001", while "sip:1001"
        // stays unchanged.
        if (!TextUtils.isEmpty(luboSipId) && !luboSipId.startsWith("sip:")) {
            luboSipId = "sip:" + luboSipId;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            document.setXmlStandalone(true);

            Element request = document.createElement("Request");
            request.setAttribute("method", method);
            document.appendChild(request);

            Element liveInfo = document.createElement("RtmpLive");
            liveInfo.setAttribute("luboSipId", luboSipId);
            liveInfo.setAttribute("frontendId", String.valueOf(frontendId));
            liveInfo.setAttribute("liveStreamName", liveStreamName);
            liveInfo.setAttribute("type", "flv");

            request.appendChild(liveInfo);

            // 准备将DOM树写入xml文档
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer tr = tf.newTransformer();
            // 一些配置
            tr.setOutputProperty("indent", "yes");
            // 原文档
            DOMSource dd = new DOMSource(document);
            // 输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            StreamResult tt = new StreamResult();
            tt.setOutputStream(baos);
            // The Transformer writes an XML declaration and then the tree into baos, which
            // toString decodes with the platform default charset.
            tr.transform(dd, tt);

            String stringXml = baos.toString();
            Log.e("SipXml", "createStartLiveXml" + stringXml);
            return stringXml;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // Reached only after one of the three exceptions was caught, so callers must expect null.
        return null;
    }

    /**
     * Same layout as createStartLiveXml, except the method is fixed to lubo_live_heart, the stream
     * name is fixed to test, and no type attribute is written.
     */
    public static String createHeartXml(int frontendId, String luboSipId) {
        if (!TextUtils.isEmpty(luboSipId) && !luboSipId.startsWith("sip:")) {
            luboSipId = "sip:" + luboSipId;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            document.setXmlStandalone(true);

            Element request = document.createElement("Request");
            request.setAttribute("method", "lubo_live_heart");
            document.appendChild(request);

            Element liveInfo = document.createElement("RtmpLive");
            liveInfo.setAttribute("luboSipId", luboSipId);
            liveInfo.setAttribute("frontendId", String.valueOf(frontendId));
            liveInfo.setAttribute("liveStreamName", "test");

            request.appendChild(liveInfo);

            // 准备将DOM树写入xml文档
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer tr = tf.newTransformer();
            // 一些配置
            tr.setOutputProperty("indent", "yes");
            // 原文档
            DOMSource dd = new DOMSource(document);
            // 输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            StreamResult tt = new StreamResult();
            tt.setOutputStream(baos);
            tr.transform(dd, tt);

            String stringXml = baos.toString();
            Log.e("SipXml", "createHeartXml" + stringXml);
            return stringXml;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns a LiveSipInfo, never null. If the input is malformed or unreadable, it holds
     * only what was set before the error.
     */
    public static LiveSipInfo parseLiveInfo(InputStream is) {
        LiveSipInfo liveInfo = new LiveSipInfo();
        // 获取pull解析器
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");

            int eventtype = parser.getEventType();
            while (eventtype != XmlPullParser.END_DOCUMENT) {

                // 获取元素的名字
                String tagname = parser.getName();

                switch (eventtype) {
                    case XmlPullParser.START_TAG:
                        // Result is checked in its own if, apart from the ResultInfo/LiveInfo
                        // chain. When a tag repeats, the last one's attributes overwrite earlier
                        // ones, and a missing attribute passes null to the setter.
                        if (tagname.equals("Result")) {
                            String method = parser.getAttributeValue(null, "method");
                            liveInfo.setMethod(method);
                        }
                        if (tagname.equals("ResultInfo")) {
                            String resultCode = parser.getAttributeValue(null, "resultcode");
                            liveInfo.setResultCode(resultCode);
                        } else if (tagname.equals("LiveInfo")) {
                            String urlStr = parser.getAttributeValue(null, "url");
                            String sipUid = parser.getAttributeValue(null, "luboSipId");
                            liveInfo.setUrl(urlStr);
                            liveInfo.setSipUid(sipUid);
                        }
                        break;

                    default:
                        break;
                }
                eventtype = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return liveInfo;
    }

    /**
     * 获取指定标签上指定属性的值
     */
    public static String parseAttribute(String xml, String tagName, String attibuteName) {
        // Returns the value of the first attribute named attibuteName on the first tagName element
        // that carries it, or "" when there is no such pair or parsing fails. Both names match
        // case-sensitively. For <Result><ResultInfo resultcode="0"/></Result>, with tag ResultInfo
        // and attribute resultcode, the result is "0".
        ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
        String data = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            boolean isBreak = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = parser.getName();
                Log.e("SipXml", "GetAttributeValue: name==" + name + ", eventType==" + eventType);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A matching tag that lacks the attribute does not end the search; later
                        // tags with the same name are still checked.
                        if (name.equals(tagName)) {
                            // 获取当前元素上属性的个数
                            int attributeCount = parser.getAttributeCount();
                            // 循环
                            for (int i = 0; i < attributeCount; i++) {
                                // 获取到属性
                                String attributeName = parser.getAttributeName(i);
                                if (attributeName.equals(attibuteName)) {
                                    // 获取属性的值
                                    String attributeValue = parser
                                            .getAttributeValue(i);
                                    data = attributeValue;
                                    isBreak = true;
                                    break;
                                }
                            }
                        }
                        break;
                }
                // Breaking out right after a match skips parser.next(), so later content is never
                // read and cannot overwrite data or raise a parse error.
                if (isBreak) {
                    break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
