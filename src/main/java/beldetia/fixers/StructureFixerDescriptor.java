package beldetia.fixers;

import com.beldetia.common.annotations.PublicApi;

/**
 * {@link StructureFixerDescriptor} describes the properties of a {@link StructureFixer}.
 * The values come from the {@link FixerInfo} annotation of the fixer class, if present.
 */
@PublicApi
public final class StructureFixerDescriptor {

    private String fixerId;
    private String name = "Unnamed";
    private String description = "No description";
    private String[] actionStringTokens = new String[0];
    private int priority = 50;

    /**
     * Creates a descriptor from the given {@link StructureFixer} sub-type.
     *
     * @param fixerClass a fixer class, whose {@link FixerInfo} annotation, if present, supplies the values
     * @throws IllegalArgumentException if {@code fixerClass} is {@code null}
     */
    public StructureFixerDescriptor(Class<? extends StructureFixer> fixerClass) throws IllegalArgumentException {
        if (fixerClass == null) {
            throw new IllegalArgumentException("Fixer class must not be null");
        }
        FixerInfo info = fixerClass.getAnnotation(FixerInfo.class);
        if (info != null) {
            this.name = info.name();
            this.description = info.description();
            // "a,b" gives {"a","b"}, as for the checker descriptor
            this.actionStringTokens = info.actionStringToken().split(",");
            this.priority = info.priority();
        }
    }

    public String getIdentifier() {
        return fixerId;
    }

    public void setIdentifier(String id) {
        this.fixerId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the action string tokens naming this fixer in action string configurations
     */
    public String[] getActionStringTokens() {
        return actionStringTokens;
    }

    /**
     * @return the priority of the fixer; fixers with higher priority are tried first
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority of the fixer; fixers with higher priority are tried first
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
