/*
 * Turns a text option into a sequence row length. Values from 3 to 1000 are kept and 0 means the
 * maximum of 1000. Any other number, and any unparseable or null text, prints a message to
 * standard error and yields 20.
 */
package beldetia.calculations.clean;

public class SrlOptionValidator {
    
    public static final int DEFAULT_SEQUENCE_RAW_LENGTH = 20;
    
    private static final int MAX_SEQUENCE_RAW_LENGTH = 1000;
        
    private SrlOptionValidator() {
        
    }
    
    public static int getSrlValue(String srlString) {
        int srl = DEFAULT_SEQUENCE_RAW_LENGTH;
        try {
            srl = Integer.parseInt(srlString);
            // For example, "2" parses but is below 3, so the error names 2 and 20 is returned; "0"
            // returns 1000.
            srl = getEffectiveValue(srl);
        } catch (NumberFormatException e) {
            printError(srlString);
        }
        return srl;
    }

    private static int getEffectiveValue(int srl) {
        if (srl == 0) {
            return MAX_SEQUENCE_RAW_LENGTH;
        } else if (srl >= 3 && srl <= MAX_SEQUENCE_RAW_LENGTH) {
            return srl;
        } else {
            printError(String.valueOf(srl));
            return DEFAULT_SEQUENCE_RAW_LENGTH;
        }
    }

    private static void printError(String srlString) {
        System.err.printf("Invalid srl value [%s], using default.%n", srlString);
    }

}
