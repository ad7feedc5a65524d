/*
 * Holds the settings of a data S-group as plain mutable fields, filled through setters and read
 * through getters, with two conversions on the way out. Display counts are stored as text and
 * turned into integers, where a configurable show-all value means 0. The data lines are joined
 * into one newline-separated string. If showAllValue is unset, the length getters accept only
 * integer text.
 */
package beldetia.marvin.sketch.swing.modules.attachdatadialog;

import java.util.Vector;

public class DataSgroupState {

  
    private String fieldName;               // field name String
    private Vector<String> dataVector;          // set of lines of data Strings
    private String contextName;             // the context name String

    private boolean absPlacement;             // "absolute" or "relative" placement
    private boolean dataDetached;             // attached or detached state

    /**
     * Kept as entered text; getDisplayedCharsLength converts it, so it must be the show-all value
     * or an integer string.
     */
    private String displayedChars;           // number of chars after the starting coordinates
    private String displayedLines;           // number of data lines 

    private String queryOp;                 // record the query operator
    private String queryCode;               // query operators converted into a code

    private char tagChar;                  // tag character
    private boolean unitDisplayed;            // this is the unit-display for floats; true/false
    private String unitValue;

    /**
     * Text that, compared ignoring case, makes a displayed length read as 0 instead of being
     * parsed.
     */
    private String showAllValue;

    /**
     * For example "15" gives 15 and the show-all value in any letter case gives 0; other
     * non-integer text throws NumberFormatException, and a null argument throws
     * NullPointerException.
     */
    private int getRealDisplayedLength(String pDisplayNum) {
        if (pDisplayNum.equalsIgnoreCase(showAllValue)) {
            return 0;
        } else {
            return Integer.parseInt(pDisplayNum);
        }
    }
    
    // glue the lines of data as one formatted string
    // build up the string
    private String glueData(Vector<String> v) {
        // A null vector throws NullPointerException here, so a data vector must be set before
        // getDataLinesAsString.
        if (v.isEmpty()) {
            return "";
        } else if (v.size() == 1) {
            // A single line is returned as is, with no newline added.
            return v.elementAt(0);
        } else { // more than 1
            // The capacity is only a starting size; the builder grows as needed.
            StringBuilder sb = new StringBuilder(v.size()*50);
            for (int i = 0; i < v.size(); i++) { // insert line breaks
                String s = v.elementAt(i);
                sb.append(s);
                sb.append('\n');
            }
            // Every line, the last included, gets a newline, so one is cut off: lines a and b
            // build "a\nb\n" and return "a\nb".
            sb.setLength(sb.length()-1); // trim off last \n
            return sb.toString();
        }
    } // End of glueData

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    
    /**
     * Same effect as setDataVector; the given vector itself is stored, so later changes to it show
     * up in getDataLinesAsString.
     */
    public void setdDataVector(Vector<String> dataVec) {
        dataVector = dataVec;
    }
    
    public void setContextName(String contextName) {
        this.contextName = contextName;
    }
    
    public void setAbsPlacement(boolean absPlacement) {
        this.absPlacement = absPlacement;
    }
    
    public void setDataDetached(boolean dataDetached) {
        this.dataDetached = dataDetached;
    }
    
    public void setDisplayedChars(String displayedChars) {
        this.displayedChars = displayedChars;
    }
    
    public void setDisplayedLines(String displayedLines) {
        this.displayedLines = displayedLines;
    }
    
    public void setQueryOp(String queryOp) {
        this.queryOp = queryOp;
    }
    
    public void setQueryCode(String queryCode) {
        this.queryCode = queryCode;
    }
    
    public void setTagChar(char tagChar) {
        this.tagChar = tagChar;
    }
    
    public void setUnitDisplayed(boolean unitDisplayed) {
        this.unitDisplayed = unitDisplayed;
    }
    
    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    public void setShowAllValue(String showAllValue) {
        this.showAllValue = showAllValue;
    }
    
    public String getDataLinesAsString() {
        return glueData(dataVector);
    }

    public void setDataVector(Vector<String> dataVector) {
        this.dataVector = dataVector;
    }

    public char getTagChar() {
        return tagChar;
    }

    /**
     * Same effect as setTagChar.
     */
    public void setTag(char tag) {
        this.tagChar = tag;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getContextName() {
        return contextName;
    }

    public boolean isAbsPlacement() {
        return absPlacement;
    }

    public boolean isDataDetached() {
        return dataDetached;
    }

    /**
     * Returns 0 for the show-all value, otherwise the parsed number.
     */
    public int getDisplayedCharsLength() {
        return getRealDisplayedLength(displayedChars);
    }
     
    public int getDisplayedLinesLength() {
        return getRealDisplayedLength(displayedLines);
    }

    public String getQueryOp() {
        return queryOp;
    }
    
    public String getQueryCode() {
        return queryCode;
    }
       
    public boolean isUnitDisplayed() {
        return unitDisplayed;
    }
    
    public String getUnitValue() {
        return unitValue;
    }
}
