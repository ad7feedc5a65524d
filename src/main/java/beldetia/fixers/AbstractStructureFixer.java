package beldetia.fixers;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * This class represents a skeletal implementation of the {@link StructureFixer} interface so that
 * to minimize the effort required to implement this interface.
 * It detects the structure fixer properties defined by {@link FixerInfo} annotation.
 *
 */
@PublicApi
public abstract class AbstractStructureFixer implements StructureFixer {

    /**
     * Built once per instance from the runtime class, so a subclass's own FixerInfo annotation is
     * read.
     */
    private final StructureFixerDescriptor descriptor = new StructureFixerDescriptor(getClass());

    /**
     * Creates an instance of the fixer and detects the {@link FixerInfo} annotation.
     */
    protected AbstractStructureFixer() {
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String getName() {
        // Name and description are read from and written to the shared descriptor, so setters
        // affect every later read through it.
        return getDescriptor().getName();
    }
    
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setName(String name) {
        getDescriptor().setName(name);
    }
    
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public String getDescription() {
        return getDescriptor().getDescription();
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setDescription(String description) {
        getDescriptor().setDescription(description);
    }

    /**
     * @return the descriptor of the fixer
     */
    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public StructureFixerDescriptor getDescriptor() {
        return descriptor;
    }
}
