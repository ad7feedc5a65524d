/*
 * Lists the three alignment modes, each paired with a fixed integer code. It converts a code or a
 * name back to a mode and throws IllegalArgumentException when nothing matches.
 */
package beldetia.hitdisplay;

public enum AlignmentMode {
    OFF(0),
    ROTATE(1),
    PARTIAL_CLEAN(2);
    private final int value;
    private AlignmentMode(int value){
        this.value=value;
    }

    /**
     * Linear scan over values(). For example, 2 gives PARTIAL_CLEAN, and 3 or -1 throws.
     */
    public static AlignmentMode getAlignmentMode(int value) {
        for (AlignmentMode alignmentMode : AlignmentMode.values()) {
            if(alignmentMode.value ==value){
                return alignmentMode;
            }
        }
        throw new IllegalArgumentException("Unknown alignment value:" + value);
    }
    /**
     * The name is trimmed and compared with the constant names ignoring case, so " rotate " gives
     * ROTATE.
     */
    public static AlignmentMode getAlignmentMode(String name) {
        final String s = name.trim();
        for (AlignmentMode alignmentMode : AlignmentMode.values()) {
            if(alignmentMode.toString().equalsIgnoreCase(s)){
                return alignmentMode;
            }
        }
        throw new IllegalArgumentException("Unknown alignment:" + name);
    }
    public int asInt(){
        return value;
    }
}
