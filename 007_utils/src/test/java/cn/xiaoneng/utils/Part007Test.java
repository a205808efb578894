/*
 * Tests XmlParseUtil's flattening of XML into a map, and XNHttpPostParam's form encoding with
 * trimming and its null results.
 */
package cn.xiaoneng.utils;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class Part007Test {

    @Test
    public void xmlToFlatMap() {
        // The root's attributes join the children's tag texts in the map, but the root tag is not
        // a key; a bare & and the &amp; entity both come out as &.
        Map<String, String> map = XmlParseUtil.pullFromXMLToMap("<r id=\"7\"><name>Tom & Jerry</name>\n<city>Paris</city></r>", null);
        assertEquals("7", map.get("id"));
        assertEquals("Tom & Jerry", map.get("name"));
        assertEquals("Paris", map.get("city"));
        assertFalse(map.containsKey("r"));
        assertEquals("a&b", XmlParseUtil.pullFromXMLToMap("<r><k>a&amp;b</k></r>", null).get("k"));
        // With blank text the parser reads the stream instead.
        assertEquals("v", XmlParseUtil.pullFromXMLToMap(" ", new ByteArrayInputStream("<r><k>v</k></r>".getBytes())).get("k"));
        assertNull(XmlParseUtil.pullFromXMLToMap(null, null));
    }

    @Test
    public void postParams() {
        // Keys and values are trimmed before encoding, so " a " and " 1 " give a=1.
        assertEquals("a=1&b=x+y", XNHttpPostParam.getPostParams(" a ", " 1 ", "b", "x y "));
        assertNull(XNHttpPostParam.getPostParams("a"));
        // A single argument or a null array gives null.
        assertNull(XNHttpPostParam.getPostParams((String[]) null));
    }
}
