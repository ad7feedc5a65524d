package com.beldetia.noam.exporters.cambridgesoft.cdxml;

/**
 * Replaces the characters that XML text content cannot hold as they are with their entities.
 */
class Escaper {

    String escape(String content) {
        StringBuilder sb = new StringBuilder(content.length());
        for (char c : content.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
