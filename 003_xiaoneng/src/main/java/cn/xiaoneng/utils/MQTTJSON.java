/*
 * Wraps the JSON message format used over MQTT: an object with a "method" string and a "params"
 * array. One constructor parses incoming text and fills the method and params fields; the others
 * build an outgoing object from a method and parameters. Constructors catch every exception and
 * print it, so a failed parse or build leaves fields null or partly filled instead of throwing.
 */
package cn.xiaoneng.utils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MQTTJSON {

    private String _method;
    private JSONArray _paramarray;
    private JSONObject _json;

    public MQTTJSON(String jsonmsg)
    {
        try
        {
            if(jsonmsg == null || jsonmsg.length() <= 0)
            {
                return;
            }

            _json = new JSONObject(jsonmsg);
            if(_json == null)
            {
                return;
            }

            // org.json throws when a key is missing, so without "method" nothing else is read;
            // without "params" the method is still set but getParams returns null.
            _method = _json.getString("method");
            JSONArray arr =  _json.getJSONArray("params");
            if(arr == null)
            {
                return;
            }

            _paramarray = arr;
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public MQTTJSON(String method, String param)
    {
        try{
            // The single value is wrapped in a one-element array so the message has the same
            // "params" array shape as the multi-value form.
            String[] params = new String[1];
            params[0] = param;

            _json = new JSONObject();
            if(_json == null)
            {
                return;
            }

            // A null or empty method leaves the "method" key out entirely.
            if(method != null && method.length() > 0)
            {
                _json.put("method", method);
            }


            JSONArray arr = new JSONArray(Arrays.asList(params));
            _json.put("params", arr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public MQTTJSON(String method, String[] params)
    {
        try{
            _json = new JSONObject();
            if(_json == null)
            {
                return;
            }

            if(method != null && method.length() > 0)
            {
                _json.put("method", method);
            }
            
            // A null params array throws here and is caught, leaving a JSON object that holds only
            // the method.
            JSONArray arr = new JSONArray(Arrays.asList(params));
            _json.put("params", arr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public MQTTJSON(String method, JSONArray params)
    {
        try{
            _json = new JSONObject();
            if(_json == null)
            {
                return;
            }

            if(method != null && method.length() > 0)
            {
                _json.put("method", method);
            }
           
            // org.json removes the key when the value put is null, so null params yield an object
            // with no "params" key.
            _json.put("params", params);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Only the parsing constructor fills the method and params fields; for built messages these
     * getters return null and getJson holds the data.
     */
    public String getMethod()
    {
        return _method;
    }

    public JSONArray getParams()
    {
        return _paramarray;
    }

    public JSONObject getJson()
    {
        return _json;
    }

    /**
     * "null" when the parsing constructor got empty or malformed input, because the JSON is then
     * null.
     */
    public String toString()
    {
        return String.valueOf(_json);
    }
}
