/*
 * Flattens an XML document, given as a string or a stream, into one map with a pull parser: each
 * attribute goes under its own name and each non-blank text node under the name of the latest
 * start tag. Repeated keys overwrite earlier ones, so nesting is lost. Parse errors are logged and
 * the partly filled map is returned; the stream, even a caller-supplied one, is closed before
 * returning.
 */
package cn.xiaoneng.utils;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlParseUtil {
	
	/**
	 * 解析xml,key为标签名或属性名,value为标签文本或属性值.
	 * 名称重复会被覆盖
	 * xmlsString,与inputStream 两个参数至少存在一个
	 *  @param xmlsString xml字符串
	 * @param inputStream 文件流
	 * @return 解析xml后的map
	 */
	public static Map<String, String> pullFromXMLToMap(String xmlsString, InputStream inputStream) {
		InputStream is = null;
		Map<String, String> map = null;
		try {
			if(xmlsString==null||xmlsString.trim().length()==0){
				is = inputStream;
			}else {
				// Bare ampersands (those starting no entity) are escaped only when no "&amp;"
				// appears anywhere, so mixed input is passed through unchanged.
				if(!xmlsString.contains("&amp;")){
					xmlsString = xmlsString.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
				}
				is = new ByteArrayInputStream(xmlsString.getBytes());
			}
			if (is == null) {
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			String keyName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// 文档开始事件
				case XmlPullParser.START_DOCUMENT:
					// The map is created only at START_DOCUMENT, so attribute and text events
					// depend on that event coming first.
					map = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					// 开始读取xml标签名
					keyName = parser.getName();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						map.put(parser.getAttributeName(i),	parser.getAttributeValue(i));
					}
					break;
				case XmlPullParser.TEXT:
					// 开始读取xml字段
					String text = parser.getText();
					if (text != null && text.trim().length()!=0) {
						text = text.replace("&amp;", "&");
						map.put(keyName, text);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();// 手动下移位置
			}
		} catch (Exception e) {
			XNLOG.i("Exception pullFromXMLToMap xmlString="+xmlsString);
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}
