package com.example.administrator.lc_dvr.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Turns a device's XML reply into JSON: {root: {...}}. An element with only text becomes its
 * text; an element that repeats under one parent becomes an array; attributes are left out.
 */
public class XmlToJson {

    public static JSONObject convertXml2Json(String xml) {
        JSONObject result = new JSONObject();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) return result;
            }
            result.put(parser.getName(), readElement(parser));
        } catch (Exception e) {
            LogFactory.e("XmlToJson", "convertXml2Json: " + e);
        }
        return result;
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject children = new JSONObject();
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                add(children, name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return children.length() == 0 ? text.toString().trim() : children;
    }

    private static void add(JSONObject parent, String name, Object value) throws JSONException {
        Object old = parent.opt(name);
        if (old == null) {
            parent.put(name, value);
        } else if (old instanceof JSONArray) {
            ((JSONArray) old).put(value);
        } else {
            parent.put(name, new JSONArray().put(old).put(value));
        }
    }
}
