// Stand-in for the library's media engine (its maker's modified media3, not served): keeps state, decodes nothing.
// Tag and attribute checks of an XML pull parser; hands on to androidx.media3's XmlPullParserUtil.
package com.bitmovin.media3.common.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlPullParserUtil {
    private XmlPullParserUtil() {
    }

    public static boolean isEndTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return androidx.media3.common.util.XmlPullParserUtil.isEndTag(xpp, name);
    }

    public static boolean isStartTag(XmlPullParser xpp, String name) throws XmlPullParserException {
        return androidx.media3.common.util.XmlPullParserUtil.isStartTag(xpp, name);
    }

    public static boolean isStartTagIgnorePrefix(XmlPullParser xpp, String name) throws XmlPullParserException {
        return androidx.media3.common.util.XmlPullParserUtil.isStartTagIgnorePrefix(xpp, name);
    }

    public static String getAttributeValueIgnorePrefix(XmlPullParser xpp, String name) {
        return androidx.media3.common.util.XmlPullParserUtil.getAttributeValueIgnorePrefix(xpp, name);
    }
}
