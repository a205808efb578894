package cn.xiaoneng.utils;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The type Xml parse util.
 */
public class XmlParseUtil {
    /**
     * Pull from xml to map map.
     *
     * @param xml the xml
     * @param inputStream the inputStream
     * @return the map
     */
    public static Map<String, String> pullFromXMLToMap(String xml,InputStream inputStream){
        // Builds one flat map: element names and attribute names share the key space, so a later
        // tag or attribute with the same name overwrites an earlier value.
        Map<String, String> hashMap = null;
        InputStream inStream = null;
        try{
            //将&转义,否则pullparser会抛出异常
            if(xml != null && xml.trim().length() != 0){
                // Only string input is escaped; a stream passed in is parsed as is. Escaping each
                // '&' that starts no entity keeps bare ampersands from stopping the parser. For
                // example "a&b" becomes "a&amp;b", and the parser reads it back as "a&b".
                xml = xml.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
                inStream = new ByteArrayInputStream(xml.getBytes());
            }else{
                inStream = inputStream;
            }
            // Null when both inputs are empty or missing. After this point, failures return
            // whatever was filled so far.
            if(inStream == null)
                return null;
            XmlPullParser parser = Xml.newPullParser();  //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inStream, "utf-8");
            int eventType = XmlPullParser.START_DOCUMENT;
            eventType = parser.getEventType();  //激发事件值
            String text = null;
            String name = null; //最近一个开始标签的名称, 作为文本的key
            while (eventType != XmlPullParser.END_DOCUMENT) {    //如果没到文档结尾
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        // The map is created here, so attributes and text can be stored from the
                        // first event on.
                        hashMap = new HashMap<String, String>();
                        break;
                    }

                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        for(int i = 0; i < parser.getAttributeCount(); i++)
                        {
                            hashMap.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        break;
                    }

                    case XmlPullParser.TEXT: {
                        text = parser.getText();
                        // Whitespace-only text is skipped so indentation does not overwrite a
                        // tag's value; other text is stored under the most recent start tag name.
                        if (text != null && text.trim().length() != 0) {
                            text = text.replace("&amp;", "&");
                            hashMap.put(name, text);
                        }
                    }
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            XNLOG.i("Exception pullFromXMLToMap xmlString="+xml);
        } finally {
            // The stream is always closed here, including one supplied by the caller.
            try {
                if (inStream != null) {
                    inStream.close();
                    inStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return hashMap;
    }
}
