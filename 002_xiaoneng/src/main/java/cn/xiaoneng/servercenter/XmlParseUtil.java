/*
 * Flattens an XML document, given as a String or an InputStream, into one Map or one JSONObject
 * using Android's pull parser. Each attribute becomes a name-to-value entry, and each non-blank
 * text becomes an entry keyed by the last start tag seen. Nesting is therefore lost, and a later
 * duplicate name overwrites an earlier one. String input has bare '&' characters escaped first.
 * Both methods follow the same steps and differ only in the container they fill.
 */
package cn.xiaoneng.servercenter;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XmlParseUtil
{
	private static final String TAG = "XmlParseUtil";
	/** an '&' that starts no entity, so it must be escaped before parsing */
	private static final String BARE_AMPERSAND = "&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)";
	
	/**
	 * 通过pull解析器解析xml文件并保存到Map
	 * @param object String或InputStream类型
	 * @return Map<String, String>
	 */
	public static Map<String, String> pullFromXMLToMap(Object object)
	{
		if(object == null)
		{
			Log.w(TAG, "pullFromXMLToMap failed! object is null!");
			return null;
		}
		
		// Stays null until the parser reports START_DOCUMENT, so a failure before that point makes
		// the method return null.
		Map<String, String> map = null;
		
		InputStream is = null;
		try
		{
			// A caller's stream is used as it is and is closed in the finally block, so it cannot
			// be read again afterwards.
			if(object instanceof InputStream)
			{
				is = (InputStream) object;
			}
			else if(object instanceof String)
			{
				// Escaping runs only when the text contains no "&amp;" at all; in that case "a&b"
				// becomes "a&amp;b", while "&lt;" and "&#38;" stay unchanged.
				String str = (String) object;
				
				//检查是否存在&符号
				if(!str.contains("&amp;"))
				{
					//替换&符号
					str = str.replaceAll(BARE_AMPERSAND, "&amp;");
				}
				
				//将String转换为InputStream
				is = new ByteArrayInputStream(str.getBytes());
			}
			else
			{
				Log.w(TAG, "pullFromXMLToMap failed! object type must be InputStream or String!");
				return null;
			}
			
			//创建XmlPullParser解析器
	        XmlPullParser parser = Xml.newPullParser(); 
	        //得到输入流，并设置编码
	        parser.setInput(is, "utf-8");
	        
	        // Right after setInput the event is START_DOCUMENT, so the map exists before any tag
	        // or text is handled.
	        int eventType = parser.getEventType();
	        String name = null;
	        while (eventType != XmlPullParser.END_DOCUMENT)
	        {
	        	switch (eventType)
	            {
	                case XmlPullParser.START_DOCUMENT:
	                    //初始化Map
	                    map = new HashMap<String, String>();
	                    break;
	                
	                // For <a k=" v ">t</a>, the map gets k→v here after trimming, and later a→t
	                // from the text event.
	                case XmlPullParser.START_TAG:
	                	//获取标签名
	                	name = parser.getName();
	                	//获取属性值（Map）
	                	for(int i=0; i<parser.getAttributeCount(); i++)
	                	{
	                		map.put(parser.getAttributeName(i).trim(), parser.getAttributeValue(i).trim());
	                	}
	                    break;
	                
	                // Blank text between tags is skipped. Text after a closing tag is keyed by the
	                // last opened tag, so in <a><b/>x</a> it is stored under b. The parser already
	                // decodes entities, so the later replace only changes text that still holds a
	                // literal "&amp;".
	                case XmlPullParser.TEXT:
	                	//获取标签的内容
	                	String text = parser.getText();
	                	//判断标签值是否为不为空，有些上draw或者space的顺便解析了
                        if (null != text && 0 != text.trim().length())
                        {
                        	//还原转化过的&符号
                        	text = text.replace("&amp;", "&");
                        	
                        	//添加到容器中
    	                	map.put(name.trim(), text.trim());
                        }
	                    break;
	            }
	        		//进入下一个元素
	        		eventType = parser.next();
	        }				
		}
		catch (Exception e)
		{
			// Any parse or I/O error stops the loop, and the entries collected so far are still
			// returned.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
					is = null;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}			
		}
		
		// Null for null or unsupported input or an early failure; otherwise a map that may be
		// empty or partial.
		return map;
	}
	
	/**
	 * 通过pull解析器解析xml文件并保存到JSONObject
	 * @param object String或InputStream类型
	 * @return JSONObject
	 */
	public static JSONObject pullFromXMLToJSON(Object object)
	{
		// Same steps as pullFromXMLToMap but filling a JSONObject, whose put replaces a repeated
		// key, so the last value wins here too.
		if(object == null)
		{
			Log.w(TAG, "pullFromXMLToMap failed! object is null!");
			return null;
		}
		
		JSONObject json = null;
		
		InputStream is = null;
		try
		{
			if(object instanceof InputStream)
			{
				is = (InputStream) object;
			}
			else if(object instanceof String)
			{
				String str = (String) object;
				
				//检查是否存在&符号
				if(!str.contains("&amp;"))
				{
					//替换&符号
					str = str.replaceAll(BARE_AMPERSAND, "&amp;");
				}
				
				//将String转换为InputStream
				is = new ByteArrayInputStream(str.getBytes());
			}
			else
			{
				Log.w(TAG, "pullFromXMLToMap failed! object type must be InputStream or String!");
				return null;
			}
			
			//创建XmlPullParser解析器
	        XmlPullParser parser = Xml.newPullParser(); 
	        //得到输入流，并设置编码
	        parser.setInput(is, "utf-8");
	        
	        int eventType = parser.getEventType();
	        String name = null;
	        while (eventType != XmlPullParser.END_DOCUMENT)
	        {
	        	switch (eventType)
	            {
	                case XmlPullParser.START_DOCUMENT:
	                    //初始化JSONObject
	                    json = new JSONObject();
	                    break;
	                
	                case XmlPullParser.START_TAG:
	                	//获取标签名
	                	name = parser.getName();
	                	//获取属性值
	                	for(int i=0; i<parser.getAttributeCount(); i++)
	                	{
	                		json.put(parser.getAttributeName(i).trim(), parser.getAttributeValue(i).trim());
	                	}
	                    break;
	                
	                case XmlPullParser.TEXT:
	                	//获取标签的内容
	                	String text = parser.getText();
	                	//判断标签值是否为不为空，有些上draw或者space的顺便解析了
                        if (null != text && 0 != text.trim().length())
                        {
                        	//还原转化过的&符号
                        	text = text.replace("&amp;", "&");
                        	
                        	//添加到容器中
                        	json.put(name.trim(), text.trim());
                        }
	                    break;
	            }
	        		//进入下一个元素
	        		eventType = parser.next();
	        }				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(is != null)
				{
					// The stream is closed whenever one was set, including a stream passed in by
					// the caller.
					is.close();
					is = null;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}			
		}
		
		return json;
	}	
}
