package beldetia.fixers;

import beldetia.checkers.result.StructureCheckerResult;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Structure fixer.
 */
@PublicApi
public interface StructureFixer {

    /**
     * Fixes the result.
     *
     * @param result The {@link StructureCheckerResult}.
     * @return True specifies if the fix was successful, false otherwise.
     */
    boolean fix(StructureCheckerResult result);

    /**
     * Gets a more detailed description of the fixer.
     *
     * @return String
     * @deprecated To be removed in 2025. Use {@link #getDescriptor()} to access its class annotations.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String getDescription();

    /**
     * Sets a more detailed description of the fixer.
     *
     * @param description The description
     * @deprecated To be removed in 2025. Use {@link #getDescriptor()} to access its class annotations.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    void setDescription(String description);

    /**
     * Gets the short description.
     *
     * @return String The short description.
     * @deprecated To be removed in 2025. Use {@link #getDescriptor()} to access its class annotations.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    String getName();

    /**
     * Sets a short description for the fixer.
     *
     * @param name The short description.
     * @deprecated To be removed in 2025. Use {@link #getDescriptor()} to access its class annotations.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    void setName(String name);

    /**
     * Gets the descriptor of the structure fixer.
     *
     * It contains information from the {@code FixerInfo} annotation attached to the fixer implementation.
     *
     * @return An instance of {@link StructureFixerDescriptor} defined in the fixer class.
     */
    StructureFixerDescriptor getDescriptor();

}
