package com.beldetia.noam.importers.cambridgesoft.cdxml;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Replaces the XML entities of attribute values and text content with the characters they stand
 * for.
 */
class Unescaper {

    String unescape(String content) {
        return StringEscapeUtils.unescapeXml(content);
    }
}
