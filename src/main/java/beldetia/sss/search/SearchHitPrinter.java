/*
 * Renders a SearchHit as bracketed text for hit reports. Each query atom's group becomes a
 * 3-column right-aligned symbol, " {}" when it is empty, or a sorted, braced list when it has
 * several values. getHitSymbol turns the listed special values into short symbols and shifts all
 * other indices by one.
 */
package beldetia.sss.search;

import beldetia.sss.SearchConstants;

import java.util.Arrays;

/**
 * This class produces hit coordinate reports for displaying.
 */
public class SearchHitPrinter implements SearchConstants{

    public static void printSearchHit(StringBuilder sb, SearchHit hit, int hitIndex) {
        // For hitIndex 0 the label "        Match 1:" is 16 characters, so 4 spaces pad it to
        // column 20; longer labels get no padding because appendSpaces ignores counts of zero or
        // less.
        String match = String.format("        Match %d:", hitIndex + 1);
        sb.append(match);
        appendSpaces(sb, 20 - match.length());
        printSearchHit(sb, hit);
        sb.append('\n');
    }

    public static void printSearchHit(StringBuilder sb, SearchHit hit) {
        int[][] groupHit = hit.getGroupHit();
        sb.append('[');
        for (int i = 0; i < groupHit.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            printGroup(sb, groupHit[i]);
        }
        sb.append(" ]");
    }

    private static void printGroup(StringBuilder sb, int[] group) {
        if (group.length == 0) {
            sb.append(" {}");
        } else if (group.length == 1) {
            appendPaddedHitSymbol(sb, group[0]);
        } else {
            // The clone is needed because getGroupHit returns the hit's own array, so sorting in
            // place would reorder the stored hit.
            int[] sortedGroup = group.clone();
            Arrays.sort(sortedGroup);
            sb.append(" {");
            for (int i = 0; i < sortedGroup.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                appendPaddedHitSymbol(sb, sortedGroup[i]);
            }
            sb.append(" }");
        }
    }

    private static void appendPaddedHitSymbol(StringBuilder sb, int hitValue) {
        String symbol = getHitSymbol(hitValue);
        // Pads to width 3, so 5 prints as "  6"; "EXCL" is longer than 3 and gets no padding.
        appendSpaces(sb, 3 - symbol.length());
        sb.append(symbol);
    }

    public static String getHitSymbol(int value) {
        switch (value) {
            case -2147483647:
                return "R";
            case -2147483646:
                return "M";
            case -2147483644:
                return "LP";
            case -2147483643:
                return "E";
            case -2147483645:
                return "U";
            case -2147483641:
                return "EXCL";
            case -2147483648:
                return "-1";
            default:
                break;
        }
        // Non-negative indices shift up, so 0 prints "1"; unlisted negatives shift down, so -3
        // prints "-4".
        return Integer.toString(value >= 0 ? value + 1 : value - 1);
    }

    public static String getHitReportHeader(int matchCount) {
        return getHitReportHeader(matchCount, -1);
    }

    public static String getHitReportHeader(int matchCount, int queryIndex) {
        // A queryIndex of -1 leaves out the number; (2, 0) gives "    Query 1 has 2 matches:".
        if (matchCount > 0) {
            return "    Query "
                + ((queryIndex != -1) ? ((queryIndex + 1) + " ") : "")
                + "has " + matchCount + (matchCount == 1 ? " match:" : " matches:");
        }
        return "    Query has no match." ;

    }

    private static void appendSpaces(StringBuilder sb, int count) {
        if (count > 0) {
            sb.append(" ".repeat(count));
        }
    }
}
