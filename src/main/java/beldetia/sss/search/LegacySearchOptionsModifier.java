package beldetia.sss.search;

import com.beldetia.common.annotations.Beta;

/**
 * Static entry point that forwards to SearchOptions.setSearchType0, which is reachable from
 * outside the package only through this class.
 */
@Beta
public class LegacySearchOptionsModifier {

  /**
   * Sets searchType0 on the given search options.
   */
  public static void setSearchType0(SearchOptions searchOptions, int searchType) {
    searchOptions.setSearchType0(searchType);
  }
}
