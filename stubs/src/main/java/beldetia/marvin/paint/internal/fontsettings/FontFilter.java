/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): a filter on
 * font family names.
 */
package beldetia.marvin.paint.internal.fontsettings;

/**
 * Decides which font families are offered.
 */
public interface FontFilter {

    /**
     * @return true if the family is accepted
     */
    boolean accept(String family);
}
