/*
 * Holds the options that control how search hits are shown: the alignment mode, the coloring flag,
 * four colors, the similarity score mode, the Markush display mode and a few display flags. It
 * also converts them to and from a text option list. setOptions parses a string through CxOptions
 * into an existing instance, after first turning bare flag names into "name:y".
 * toString(separator) goes the other way and writes only the settings whose values differ from a
 * freshly constructed instance. clone builds a new instance and copies every instance field into
 * it. isAcceptedOptionName lets callers check whether an option name belongs here before passing
 * it on.
 */
package beldetia.util;

import beldetia.common.util.ColorParser;
import beldetia.common.util.ColorPrinter;
import beldetia.common.util.CxOptions;
import beldetia.hitdisplay.AlignmentMode;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.util.ArrayList;

@PublicApi
public final class HitColoringAndAlignmentOptions implements Cloneable {

    /*
     * Group: Option names
     */
    private static final String DISPLAY_LABELS_AND_BOXES_NAME = "displayLabelsAndBoxes";
    private static final String QUERY_DISPLAY_NAME = "queryDisplay";
    private static final String HIT_HOMOLOGY_COLOR_NAME = "hitHomologyColor";
    private static final String NON_HIT_COLOR3D_NAME = "nonHitColor3D";
    private static final String NON_HIT_COLOR_NAME = "nonHitColor";
    private static final String HIT_COLOR_NAME = "hitColor";
    private static final String SIMILARITY_NAME = "similarity";
    private static final String ENUMERATE_MARKUSH_NAME = "enumerateMarkush";
    private static final String MARKUSH_DISPLAY_MODE_NAME = "markushDisplayMode";
    private static final String REMOVE_UNUSED_DEF_NAME = "removeUnusedDef";
    private static final String COLORING_NAME = "coloring";
    private static final String HIT_COLORING_NAME = "hitColoring";
    private static final String ALIGNMENT_MODE_NAME = "alignmentMode";
    /**
     * Both ALIGN_NAME and ALIGNMENT_MODE_NAME feed the single alignmentMode field; setOptions
     * reads alignmentMode first and falls back to align.
     */
    private static final String ALIGN_NAME = "align";

    /** Separator between an option name and its value. */
    private static final String OPTION_SEPARATOR = ":";

    /*
     * Group: Alignment modes
     */
    public static final int ALIGNMENT_OFF = AlignmentMode.OFF.asInt();
    /**
     * These are the int codes of AlignmentMode, and the alignmentMode field stores one of them
     * rather than the enum.
     */
    public static final int ALIGNMENT_ROTATE = AlignmentMode.ROTATE.asInt();
    public static final int ALIGNMENT_PARTIAL_CLEAN = AlignmentMode.PARTIAL_CLEAN.asInt();

    /**
     * setOptions fills this from "coloring" when that key is present, otherwise from
     * "hitColoring".
     */
    private boolean coloring = false;
    public boolean getEnumerateMarkush() {
        return enumerateMarkush;
    }

    public void setEnumerateMarkush(boolean enumerateMarkush) {
        this.enumerateMarkush = enumerateMarkush;
    }

    /**
     * setOptions reads this only as the fallback for the enumerateMarkush option and turns the
     * result into markushDisplayMode; getOptionList does not write it out.
     */
    private boolean enumerateMarkush = false;
    
    

    /*
     * Group: Mode of displaying Markush structures
     */
    public static final int ORIGINAL_MARKUSH = 0;
    public static final int MARKUSH_REDUCTION = 1;
    public static final int MARKUSH_REDUCTION_HGEXPANSION = 2;

    /*
     * Group: Variables
     */
    private int markushDisplayMode = 0;
    /**
     * getOptionList compares these initial values against a new instance, so changing a default
     * here also changes which settings toString writes out.
     */
    private int alignmentMode = AlignmentMode.OFF.asInt();    
    private Color hitColor = Color.blue;
    private Color hitHomologyColor = Color.green;
    private Color nonHitColor = Color.black;
    private Color nonHitColor3D = Color.gray;

    /*
     * Group: Modes for displaying the similarity score
     */
    public static final int SIMILARITY_OFF = 1;
    public static final int DISSIMILARITY = 2;
    public static final int SIMILARITY = 3;

    private int similarityScoreDisplay = SIMILARITY;
    private boolean queryDisplay = false;
    private boolean removeUnusedDefinitions = true;

    /*
     * Group: Labels for displaying the similarity score
     */
    public static final String QUERY_LABEL = "Query";
    public static final String TARGET_LABEL = "Target";
    public static final String SIMILARITY_LABEL = "Score";
    private boolean displayLabelsAndBoxes = false;

    /*
     * Group: Getters and setters
     */

    public boolean isQueryDisplay() {
        return queryDisplay;
    }

    public void setQueryDisplay(boolean value) {
        this.queryDisplay = value;
    }

    public boolean isRemoveUnusedDefitions() {
        return this.removeUnusedDefinitions;
    }

    /**
     * Turns Markush definition removal on/off. If it is not set, it will be
     * turned on by default.
     *
     * @param value
     */
    public void setRemoveUnusedDefinitions(boolean value) {
        this.removeUnusedDefinitions = value;
    }

    public boolean isDisplayLabelsAndBoxes() {
        return displayLabelsAndBoxes;
    }

    public void setHitHomologyColor(Color hitHomologyColor) {
        this.hitHomologyColor = hitHomologyColor;
    }

    public Color getHitHomologyColor() {
        return hitHomologyColor;
    }

    public void setDisplayLabelsAndBoxes(boolean value) {
        this.displayLabelsAndBoxes = value;
    }

    /**
     * Check if the given option to be set is a valid hit coloring or alignment
     * option
     *
     * @param optionName Name of the option
     * @return acceptable option or not
     */
    public static boolean isAcceptedOptionName(String optionName) {
        // The match is a case-insensitive prefix test on the whole input. For example,
        // "alignmentMode:r" lowercases to "alignmentmode:r", which starts with "align" and so
        // returns true. A null name throws NullPointerException.
        String lowerCaseSubstr = optionName.toLowerCase();
        String[] options = new String[]{ALIGN_NAME, ALIGNMENT_MODE_NAME, HIT_COLORING_NAME, COLORING_NAME, REMOVE_UNUSED_DEF_NAME,
            MARKUSH_DISPLAY_MODE_NAME, ENUMERATE_MARKUSH_NAME, SIMILARITY_NAME, HIT_COLOR_NAME, NON_HIT_COLOR_NAME,
            NON_HIT_COLOR3D_NAME, HIT_HOMOLOGY_COLOR_NAME, QUERY_DISPLAY_NAME, DISPLAY_LABELS_AND_BOXES_NAME};

        for (String o : options) {
            if (lowerCaseSubstr.startsWith(o.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /*
     * Group: Static functions
     */

    /**
     * <p>
     * Sets options that determine the way how hits should be displayed.
     * </p>
     */
    public static void setOptions(HitColoringAndAlignmentOptions hcaaOptions,
            String hitColorAndAlignOptionList) {
        // Bare flags become explicit true values before parsing, so "hitColoring align:r" turns
        // into "hitColoring:y align:r". The check is case-sensitive, which is why "coloring" does
        // not match inside "hitColoring".
        hitColorAndAlignOptionList = addOptionalValueString(HIT_COLORING_NAME, OPTION_SEPARATOR, "y", hitColorAndAlignOptionList);
        hitColorAndAlignOptionList = addOptionalValueString(COLORING_NAME, OPTION_SEPARATOR, "y", hitColorAndAlignOptionList);
        hitColorAndAlignOptionList = addOptionalValueString(REMOVE_UNUSED_DEF_NAME, OPTION_SEPARATOR, "y", hitColorAndAlignOptionList);

        // The code below treats a null from getStringValue as "option absent". getBoolValue is
        // always given the current field value as its fallback.
        CxOptions jcOptions = new CxOptions(hitColorAndAlignOptionList);

        // Determine how to display Markush structures

        if (jcOptions.getStringValue(MARKUSH_DISPLAY_MODE_NAME) != null
                && jcOptions.getStringValue(ENUMERATE_MARKUSH_NAME) != null) {
            // This check comes before any write, so rejecting the pair leaves hcaaOptions
            // unchanged.
            throw new IllegalArgumentException("Can not set both "
                    + MARKUSH_DISPLAY_MODE_NAME + " and "
                    + ENUMERATE_MARKUSH_NAME + " at the same time.");
        }

        // Reduced display when Markush enumeration is on

        hcaaOptions.setMarkushDisplayMode(jcOptions.getBoolValue(ENUMERATE_MARKUSH_NAME, hcaaOptions.enumerateMarkush)
                ? hcaaOptions.MARKUSH_REDUCTION : hcaaOptions.ORIGINAL_MARKUSH);

        // An explicitly given Markush display mode overrides it

        String markushDisplayStr = jcOptions.getStringValue(MARKUSH_DISPLAY_MODE_NAME);

        // An explicit mode replaces the one derived from enumerateMarkush. Since both keys cannot
        // be present together, that derived mode comes from the instance's enumerateMarkush field.
        // A value other than o, r or rhg is silently ignored and keeps the derived mode.
        if (markushDisplayStr != null) {

            if (markushDisplayStr.equalsIgnoreCase("o")) {
                hcaaOptions.setMarkushDisplayMode(ORIGINAL_MARKUSH);
            }
            if (markushDisplayStr.equalsIgnoreCase("r")) {
                hcaaOptions.setMarkushDisplayMode(MARKUSH_REDUCTION);
            }
            if (markushDisplayStr.equalsIgnoreCase("rhg")) {
                hcaaOptions.setMarkushDisplayMode(MARKUSH_REDUCTION_HGEXPANSION);
            }

        }

// Set alignment mode
        hcaaOptions.setAlignmentMode(ALIGNMENT_OFF);
        // Alignment is reset to OFF just above, so leaving the option out switches alignment off
        // rather than keeping the previous value. When both keys are given, "alignmentMode" wins,
        // so "align:r alignmentMode:p" gives PARTIAL_CLEAN.
        String alignModString = jcOptions.getStringValue(ALIGNMENT_MODE_NAME);
        if (alignModString == null) {
            alignModString = jcOptions.getStringValue(ALIGN_NAME);
        }
        if (alignModString != null) {
            // "off" or "o" needs no action because OFF was already set before this check.
            if (alignModString.equalsIgnoreCase("off") || alignModString.equalsIgnoreCase("o")) {
                ;
            } else if (alignModString.equalsIgnoreCase("rotate") || alignModString.equalsIgnoreCase("r")) {
                hcaaOptions.setAlignmentMode(ALIGNMENT_ROTATE);
            } else if (alignModString.equalsIgnoreCase("partialClean") || alignModString.equalsIgnoreCase("p")) {
                hcaaOptions.setAlignmentMode(ALIGNMENT_PARTIAL_CLEAN);
            } else {
                // By this point the Markush display mode has already been written, so this
                // exception leaves hcaaOptions partly updated.
                throw new IllegalArgumentException("Invalid option for aligmentMode: " + alignModString);
            }
        }

// Similarity score
        hcaaOptions.setSimilarityScoreDisplay(SIMILARITY);
        // This follows the same reset-then-override pattern as alignment: an absent option
        // restores SIMILARITY, and "s" or "similarity" simply keeps it.
        String simModString = jcOptions.getStringValue(SIMILARITY_NAME);
        if (simModString != null) {
            if (simModString.equalsIgnoreCase("off") || simModString.equalsIgnoreCase("o")) {
                hcaaOptions.setSimilarityScoreDisplay(SIMILARITY_OFF);
            } else if (simModString.equalsIgnoreCase("dissimilarity") || simModString.equalsIgnoreCase("d")) {
                hcaaOptions.setSimilarityScoreDisplay(DISSIMILARITY);
            } else if (simModString.equalsIgnoreCase("similarity") || simModString.equalsIgnoreCase("s")) {
            } else {
                throw new IllegalArgumentException("Invalid option for similarity: " + simModString);
            }
        }

        // "coloring" takes priority over "hitColoring". For example, "hitColoring coloring:n"
        // expands to "hitColoring:y coloring:n" and gives false.
        hcaaOptions.coloring = (jcOptions.getStringValue(COLORING_NAME) != null ? jcOptions.getBoolValue(COLORING_NAME, hcaaOptions.coloring)
                : jcOptions.getBoolValue(HIT_COLORING_NAME, hcaaOptions.coloring));
        // A color key that is absent keeps the current color; a present one is handed to
        // ColorParser.
        hcaaOptions.hitColor = parseColor(jcOptions, HIT_COLOR_NAME, hcaaOptions.hitColor);
        hcaaOptions.nonHitColor = parseColor(jcOptions, NON_HIT_COLOR_NAME, hcaaOptions.nonHitColor);
        hcaaOptions.nonHitColor3D = parseColor(jcOptions, NON_HIT_COLOR3D_NAME, hcaaOptions.nonHitColor3D);
        hcaaOptions.setHitHomologyColor(parseColor(jcOptions, HIT_HOMOLOGY_COLOR_NAME, hcaaOptions.hitHomologyColor));
        hcaaOptions.setQueryDisplay(jcOptions.getBoolValue(QUERY_DISPLAY_NAME, hcaaOptions.queryDisplay));

        // Because of the earlier expansion, a bare "removeUnusedDef" arrives here as
        // "removeUnusedDef:y".
        hcaaOptions.setRemoveUnusedDefinitions(jcOptions.getBoolValue(REMOVE_UNUSED_DEF_NAME, hcaaOptions.removeUnusedDefinitions));
        hcaaOptions.setDisplayLabelsAndBoxes(jcOptions.getBoolValue(DISPLAY_LABELS_AND_BOXES_NAME, hcaaOptions.displayLabelsAndBoxes));
    }

    /*
     * Regenerates option string from the current configuration. Default
     * separator "space" is used.
     *
     * @return option string
     */
    @Override
    public String toString() {
        return toString(" ");
    }

    /**
     * Regenerates option string from the current configuration. If separator is
     * not "space", "sep=.." is added as prefix.
     *
     * @param separator separator
     * @return option string
     */
    public String toString(String separator) {
        // An all-default configuration returns "" for any separator, without a "sep=" prefix. With
        // coloring and queryDisplay on and separator ",", the result is "sep=,
        // coloring:y,queryDisplay:y".
        ArrayList<String> list = getOptionList();
        if (list.isEmpty()) {
            return "";
        }
        String optionSeparator = (separator == null ? " " : separator);

        StringBuilder b = new StringBuilder();
        
        if (! optionSeparator.equals(" ")) {
            b.append("sep=" + optionSeparator + " ");
        }
        b.append(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            b.append(optionSeparator + list.get(i));
        }

        return new String(b);
    }

    /*
     * Create list of options
     */
    private ArrayList<String> getOptionList() {
        // Defaults come from a new instance, so every comparison below follows the field
        // initializers. Colors are compared by reference, so a color equal in value to the default
        // but held in a different object is still written out.
        HitColoringAndAlignmentOptions defaultOpts 
            = new HitColoringAndAlignmentOptions();
        
        ArrayList<String> list = new ArrayList<String>();
        AlignmentMode alignmentModeEnum = AlignmentMode.getAlignmentMode(alignmentMode);
        if (alignmentModeEnum != AlignmentMode.getAlignmentMode(defaultOpts.alignmentMode) ) {
            // The default branch throws for an alignment code outside the three listed modes.
            switch (alignmentModeEnum) {
                case OFF:
                    list.add(ALIGN_NAME + OPTION_SEPARATOR + "o");
                    break;
                case ROTATE:
                    list.add(ALIGN_NAME + OPTION_SEPARATOR
                            + "r");
                    break;
                case PARTIAL_CLEAN:
                    list.add(ALIGN_NAME + OPTION_SEPARATOR
                            + "p");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown alignment value: "
                            + alignmentMode);
            }
        }

        if (coloring != defaultOpts.coloring) {
            // Booleans are written as "y" or "n", the same form setOptions uses when it expands
            // bare flags.
            list.add(COLORING_NAME + OPTION_SEPARATOR + getBooleanInString(coloring));
        }

        if (hitColor != defaultOpts.hitColor) {
            list.add(HIT_COLOR_NAME + OPTION_SEPARATOR + ColorPrinter.toString(hitColor));
        }

        if (hitHomologyColor != defaultOpts.hitHomologyColor) {
            list.add(HIT_HOMOLOGY_COLOR_NAME + OPTION_SEPARATOR + ColorPrinter.toString(hitHomologyColor));
        }

        if (nonHitColor != defaultOpts.nonHitColor) {
            list.add(NON_HIT_COLOR_NAME + OPTION_SEPARATOR + ColorPrinter.toString(nonHitColor));
        }

        if (nonHitColor3D != defaultOpts.nonHitColor3D) {
            list.add(NON_HIT_COLOR3D_NAME + OPTION_SEPARATOR + ColorPrinter.toString(nonHitColor3D));
        }

        if (displayLabelsAndBoxes != defaultOpts.displayLabelsAndBoxes) {
            list.add(DISPLAY_LABELS_AND_BOXES_NAME + OPTION_SEPARATOR + getBooleanInString(displayLabelsAndBoxes));
        }

        if (queryDisplay !=  defaultOpts.queryDisplay) {
            list.add(QUERY_DISPLAY_NAME + OPTION_SEPARATOR + getBooleanInString(queryDisplay));
        }

        if (similarityScoreDisplay != defaultOpts.similarityScoreDisplay) {
            // An int that is none of the three similarity codes reaches the default branch, so
            // toString throws instead of writing a value.
            switch (similarityScoreDisplay) {
                case HitColoringAndAlignmentOptions.SIMILARITY_OFF:
                    list.add(SIMILARITY_NAME + OPTION_SEPARATOR + "o");
                    break;
                case HitColoringAndAlignmentOptions.DISSIMILARITY:
                    list.add(SIMILARITY_NAME + OPTION_SEPARATOR + "d");
                    break;
                case HitColoringAndAlignmentOptions.SIMILARITY:
                    list.add(SIMILARITY_NAME + OPTION_SEPARATOR + "s");
                    break;
                default:
                    throw new IllegalArgumentException(
                                "Unknown similarity score display value: "
                                    + similarityScoreDisplay);
            }
        }

        if (markushDisplayMode != defaultOpts.markushDisplayMode) {
            // The written letters are the ones setOptions accepts, so the text survives a round
            // trip through setOptions.
            switch (markushDisplayMode) {
                case HitColoringAndAlignmentOptions.ORIGINAL_MARKUSH:
                    list.add(MARKUSH_DISPLAY_MODE_NAME + OPTION_SEPARATOR + "o");
                    break;
                case HitColoringAndAlignmentOptions.MARKUSH_REDUCTION:
                    list.add(MARKUSH_DISPLAY_MODE_NAME + OPTION_SEPARATOR + "r");
                    break;
                case HitColoringAndAlignmentOptions.MARKUSH_REDUCTION_HGEXPANSION:
                    list.add(MARKUSH_DISPLAY_MODE_NAME + OPTION_SEPARATOR + "rhg");
                    break;
                default:
                    throw new IllegalArgumentException(
                                "Unknown Markush display mode value: "
                                    + markushDisplayMode);
            }
        }

        // The default is true, so only a disabled setting appears here, as "removeUnusedDef:n".
        if (removeUnusedDefinitions !=  defaultOpts.removeUnusedDefinitions) {
            list.add(REMOVE_UNUSED_DEF_NAME + OPTION_SEPARATOR + getBooleanInString(removeUnusedDefinitions));
        }        
        return list;
    }

    private String getBooleanInString(boolean bool) {
            return (bool ? "y" : "n");
    }
    
    private static String addOptionalValueString(String option, String optionSeparator, String defaultInterpretation,
            String hitColorAndAlignOptionList) {
        String ret = hitColorAndAlignOptionList;
        // Both tests look at the whole string and are case-sensitive. If "coloring:" appears
        // anywhere, nothing is changed; otherwise replace expands every occurrence of the name. A
        // null list throws NullPointerException.
        if (hitColorAndAlignOptionList.contains(option) && !hitColorAndAlignOptionList.contains(option + optionSeparator)) {
            ret = ret.replace(option, option + optionSeparator + defaultInterpretation);
        }
        return ret;
    }

    /**
     * This returns dfltValue unchanged when the key is absent, so an absent color keeps whatever
     * the instance already had.
     */
    private static Color parseColor(CxOptions jcOptions, String coloringType, Color dfltValue) {
        Color c = dfltValue;
        String cstr = jcOptions.getStringValue(coloringType);
        if (cstr != null) {
            c = ColorParser.parseColor(cstr);
        }
        return c;
    }

    @Override
    public Object clone() {
        // The copy is built through the constructor rather than super.clone. The Color fields are
        // shared references between the original and the copy.
        HitColoringAndAlignmentOptions clone = new HitColoringAndAlignmentOptions();
        clone.alignmentMode  = alignmentMode;
        clone.coloring = coloring;
        clone.enumerateMarkush = enumerateMarkush;
        clone.hitColor = hitColor;
        clone.hitHomologyColor = hitHomologyColor;
        clone.markushDisplayMode = markushDisplayMode;
        clone.nonHitColor = nonHitColor;
        clone.nonHitColor3D = nonHitColor3D;
        clone.similarityScoreDisplay = similarityScoreDisplay;
        clone.queryDisplay = queryDisplay;
        clone.removeUnusedDefinitions = removeUnusedDefinitions;
        clone.displayLabelsAndBoxes = displayLabelsAndBoxes;
        return clone;
    }    
    
    public int getMarkushDisplayMode() {
        return markushDisplayMode;
    }

    /**
     * No range check is done here; a code other than 0, 1 or 2 is stored and later makes toString
     * throw IllegalArgumentException.
     */
    public void setMarkushDisplayMode(int markushDisplayMode) {
        this.markushDisplayMode = markushDisplayMode;
    }

    public int getAlignmentMode() {
        return alignmentMode;
    }

    /**
     * Any int is accepted here; the check happens only later, when getOptionList maps it through
     * AlignmentMode.
     */
    public void setAlignmentMode(int alignmentMode) {
        this.alignmentMode = alignmentMode;
    }

    public boolean isColoringEnabled() {
        return coloring;
    }

    public void setColoringEnabled(boolean coloringEnabled) {
        this.coloring = coloringEnabled;
    }

    public Color getHitColor() {
        return hitColor;
    }

    public void setHitColor(Color hitColor) {
        this.hitColor = hitColor;
    }
        
    public Color getNonHitColor() {
        return nonHitColor;
    }

    public void setNonHitColor(Color nonHitColor) {
        this.nonHitColor = nonHitColor;
    }

    public Color getNonHitColor3D() {
        return nonHitColor3D;
    }

    public void setNonHitColor3D(Color nonHitColor3D) {
        this.nonHitColor3D = nonHitColor3D;
    }

    public int getSimilarityScoreDisplay() {
        return similarityScoreDisplay;
    }

    /**
     * Any int is stored; a value outside 1 to 3 that differs from the default makes toString throw
     * IllegalArgumentException.
     */
    public void setSimilarityScoreDisplay(int similarityScoreDisplay) {
        this.similarityScoreDisplay = similarityScoreDisplay;
    }

}
