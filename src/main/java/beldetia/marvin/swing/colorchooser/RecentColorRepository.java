package beldetia.marvin.swing.colorchooser;

import beldetia.common.util.ColorParser;
import beldetia.common.util.ColorPrinter;
import beldetia.marvin.common.UserSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores and gives access to a list of recently used Color objects.
 */
public class RecentColorRepository {

    /**
     * Name of the recent color key as it used to store in user settings.
     */
    static final String RECENT_COLORS_PROPERTY_KEY = "sketchRecentColors";
    /**
     * Stored text looks like "[c1, c2]", as written by Arrays.toString; these constants undo that
     * format when parsing.
     */
    static final String EMPTY_STRING = "";

    static final String OPEN_BRACKET = "[";
    static final String CLOSE_BRACKET = "]";
    static final String ARRAY_ELEMENT_SEPARATOR = ", ";

    /**
     * User settings from the current environment, used for storing the recent colors container.
     */
    private final UserSettings userSettings;

    /**
     * Maximum number of color it holds at once.
     */
    private final int size;

    /**
     * Reads the list from user settings on each call, so a change made elsewhere is seen next
     * time.
     */
    public LinkedList<Color> getRecentColors() {
        final String rawColors = userSettings.getProperty(RECENT_COLORS_PROPERTY_KEY);
        final List<Color> parsedRecentColors = parseRecentColors(rawColors);
        return new LinkedList<Color>(parsedRecentColors);
    }

    public RecentColorRepository(final UserSettings userSettings, final int defaultSize) {
    	this.userSettings = userSettings;
    	// Negative sizes become 0; with a size of 0, addColor stores an empty list.
    	this.size = Math.max(defaultSize, 0);
    }
    
    /**
     * Adds a color to the top of the recent colors repository's list, before that, it reads the existing recent colors
     * from the user settings.
     */
    public void addColor(final Color color) {
        // Null colors are ignored and leave the stored list unchanged.
        if (color != null) {
            final LinkedList<Color> recentColors = getRecentColors();
            // Newest first. Duplicates are kept, so re-adding a color moves nothing and takes
            // another slot.
            recentColors.addFirst(color);
            /** If the size of the recent colors has increased past the size limit, we remove the oldest ones from the backs of the list. **/
            if (recentColors.size() > size) {
                // For example, with size 5 and 6 entries, diff is 1 and one oldest color is
                // dropped.
                final int diff = recentColors.size() - size;
                for (int i = 0; i < diff; i++) {
                    recentColors.removeLast();
                }
            }
            storeRecentColors(recentColors);
        }

    }

    private void storeRecentColors(List<Color> recentColors) {
    	String[] rawRecentColors = new String[recentColors.size()];
        for (int i = 0; i < recentColors.size(); i++) {
        	Color recentColor = recentColors.get(i);
        	rawRecentColors[i] = ColorPrinter.toString(recentColor);
        }
        // Arrays.toString gives "[a, b]" and an empty list gives "[]"; parseColors reverses this
        // exactly.
        userSettings.setProperty(RECENT_COLORS_PROPERTY_KEY, Arrays.toString(rawRecentColors), true);
	}
    
    private List<Color> parseRecentColors(final String string) {
        ArrayList<Color> colors = new ArrayList<Color>();
        try {
            colors = parseColors(string);
        } catch (final Exception exception) {
            // Any parse failure clears the stored value so the bad text is not parsed again; the
            // caller gets an empty list.
            resetRecentColors();
        }
        return colors;
    }

    /**
     * Parses colors from a bracketed, comma separated list as written by storeRecentColors.
     */
    private ArrayList<Color> parseColors(final String string) {
        ArrayList<Color> colors = new ArrayList<Color>();
        if (string != null && !string.isEmpty()) {
            // Brackets are stripped before splitting on ", ". A color string that itself contains
            // ", " or brackets would be split wrongly.
            final String[] strings =
            		string.replace(OPEN_BRACKET, EMPTY_STRING)
                  .replace(CLOSE_BRACKET, EMPTY_STRING)
                  .split(ARRAY_ELEMENT_SEPARATOR);
            for (int i = 0; i < strings.length; i++) {
                colors.add(ColorParser.parseColor(strings[i]));
            }
            return colors;
        }
        return colors;
    }

    private void resetRecentColors() {
        userSettings.setProperty(RECENT_COLORS_PROPERTY_KEY, EMPTY_STRING, true);
    }

    

}
