package beldetia.marvin.util.text;

/**
 * NameConverter converts a simple text according to chemical naming conventions:
 * <ul><li> convert the &quot;^{}&quot; construction to superscripted formatting.
 * <li> convert &quot;$&quot; to Greek lambda.
 * <li> convert &quot;\n&quot; to &quot;&lt;br&gt;&quot;.
 * </ul>
 */
public class NameConverter
{
    /**
     * Checks if the specified text contains the superscripted formatting construction "^{}".
     * @param text a simple text
     * @return true if the text contains the construction
     */
    public static boolean containsSuperscript(String text) {
        if(text == null) return false;

        int start = text.indexOf("^{");
        // Searching from start keeps a "}" before the first "^{" from counting; when start is -1
        // the search runs from index 0, so the start check below decides.
        int end = text.indexOf('}', start);
        return start != -1 && end != -1 && start < end;
    }

    /**
     * Converts the specified simple text to human readable formatted text.
     * For example the "B^{-2}unit$" text is converted to "B<sup>-2</sup>unit&#955;",
     * wrapped in html, body and bold tags.
     * @param simpleText chemical name
     * @return the string representation with <code>HTML</code> supported tags
     */
    public static String convertToSuperscriptedString(String simpleText) {
        StringBuilder resultBuilder = new StringBuilder("<html><body><b>");

        int supStart = 0;
        int supEnd = 0;
        int currentPos = 0;
        // Stops after the last "^{" or the first "^{" with no closing brace after it.
        while(currentPos < simpleText.length() && supStart != -1 && supEnd != -1) {
            supStart = simpleText.indexOf("^{", currentPos);
            if(supStart != -1) {
                supEnd = simpleText.indexOf('}', supStart);
                resultBuilder.append(simpleText, currentPos, supStart);
                // A "^{" with no later "}" is dropped from the output along with the rest of the
                // text, since supStart is not -1 and the tail append below is skipped.
                if(supEnd != -1 && supStart < supEnd) {
                    resultBuilder.append("<sup>");
                    resultBuilder.append(simpleText, supStart + 2, supEnd);
                    resultBuilder.append("</sup>");
                }
                if(supEnd != -1) {
                    currentPos = supEnd + 1;
                }
            }

        }

        // Only reached with supStart == -1 when the last search found no further "^{"; the
        // untouched tail is copied then.
        if(supStart == -1) {
            resultBuilder.append(simpleText.substring(currentPos));
        }
        resultBuilder.append("</b></body></html>");

        String resultString;
        // Replacement runs after the html wrapping, so a "$" anywhere in the text, including
        // inside superscripts, becomes a lambda entity.
        resultString = resultBuilder.toString().replace("$", "&#955;");
        resultString = resultString.replace("\n", "<br>");

        return resultString;
    }

    /**
     * Converts the supported <code>HTML</code> tags of a formatted text to a simple text.
     * @param htmlFormattedText a text with <code>HTML</code> tags
     * @return a simple text
     */
    public static String convertToSimpleText(String htmlFormattedText) {
        String s;
        s = htmlFormattedText.replaceAll("<sup>", "^{");
        s = s.replaceAll("</sup>", "}");
        // The lambda entity maps back to "$".
        s = s.replace("&#955;", "$");
        s = s.replaceAll("\n", "");

        return s;
    }
}
