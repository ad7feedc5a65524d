package beldetia.marvin.modules.datatransfer;

/**
 * The registration of a clipboard format: its name, the class that transfers it, its priorities
 * when copying and pasting, and where it is offered (default copy, the Copy As dialog, drag and
 * drop). Descriptors sort by their copy priority.
 */
public class TransferableDescriptor implements Comparable<TransferableDescriptor> {

    private final String name;
    private final String representationClass;
    private final Integer priority;
    private final Integer inputPriority;
    private final boolean defaultTransferable;
    private final boolean copyAsTransferable;
    private final boolean dndTransferable;

    /**
     * @param name the name of the format
     * @param representationClass the name of the class that transfers it
     * @param priority the priority when copying
     * @param inputPriority the priority when pasting
     * @param defaultTransferable true if a plain copy puts the format on the clipboard
     * @param copyAsTransferable true if the Copy As dialog offers the format
     * @param dndTransferable true if drag and drop offers the format
     */
    public TransferableDescriptor(String name, String representationClass, Integer priority, Integer inputPriority,
                                  boolean defaultTransferable, boolean copyAsTransferable, boolean dndTransferable) {
        this.name = name;
        this.representationClass = representationClass;
        this.priority = priority;
        this.inputPriority = inputPriority;
        this.defaultTransferable = defaultTransferable;
        this.copyAsTransferable = copyAsTransferable;
        this.dndTransferable = dndTransferable;
    }

    /**
     * A format that drag and drop does not offer.
     *
     * @param name the name of the format
     * @param representationClass the name of the class that transfers it
     * @param priority the priority when copying
     * @param inputPriority the priority when pasting
     * @param defaultTransferable true if a plain copy puts the format on the clipboard
     * @param copyAsTransferable true if the Copy As dialog offers the format
     */
    public TransferableDescriptor(String name, String representationClass, Integer priority, Integer inputPriority,
                                  boolean defaultTransferable, boolean copyAsTransferable) {
        this(name, representationClass, priority, inputPriority, defaultTransferable, copyAsTransferable, false);
    }

    public String getName() {
        return name;
    }

    public String getRepresentationClass() {
        return representationClass;
    }

    public Integer getPriority() {
        return priority;
    }

    public Integer getInputPriority() {
        return inputPriority;
    }

    public boolean isDefaultTransferable() {
        return defaultTransferable;
    }

    public boolean isCopyAsTransferable() {
        return copyAsTransferable;
    }

    public boolean isDndTransferable() {
        return dndTransferable;
    }

    @Override
    public int compareTo(TransferableDescriptor o) {
        return priority.compareTo(o.priority);
    }
}
