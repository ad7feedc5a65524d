package beldetia.sss.search.options;

/**
 * An option value that has a short string form used in option strings.
 */
public interface HasOptionString {

    /**
     * @return the string form of this value in option strings
     */
    String getOptionString();
}
