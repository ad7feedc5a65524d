/*
 * Groups search type codes from SearchConstants: equality covers FULL, FULL_FRAGMENT and
 * DUPLICATE, while the narrower check leaves out FULL_FRAGMENT.
 */
package beldetia.sss;

/**
 * Insider-use class to store search type utility functions.
 */
public class SearchTypeUtils {
    public static boolean isEqualitySearch(int searchType) {
        return (searchType == SearchConstants.FULL ||
                searchType == SearchConstants.FULL_FRAGMENT ||
                searchType == SearchConstants.DUPLICATE);
    }
    public static boolean isFullOrDuplicateSearch(int searchType) {
        return (searchType == SearchConstants.FULL ||
                searchType == SearchConstants.DUPLICATE);
    }
}
