package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;

import javax.swing.Icon;

/**
 * Stores the result of the checks on a reaction. Besides the methods of
 * {@link StructureCheckerResult}, {@link #getComponentIds()} returns the IDs of
 * the reaction components where errors were detected.
 */
@Deprecated(forRemoval = true)
@SubjectToRemoval(date = RemovalDate.JUL_01_2025)
@PublicApi
public class ReactionCheckerResult extends DefaultStructureCheckerResult {

    /**
     * Final, so the only way to set the ids is through a constructor; the list itself is stored as
     * given and not copied.
     */
    private final List<Long> componentIds;

    /**
     * Construct with the source of the error, errorType and the ids of the
     * reaction components with type. The number of errors is the number of component ids.
     *
     * @param source the source of the error
     * @param componentIds the component ids
     * @param errorType the given <i>StructureCheckerErrorType</i>
     * @deprecated Use {@link #ReactionCheckerResult(StructureChecker, List, 
     *                       List, List, StructureCheckerErrorType, Molecule, String, String, String, String, Icon, int)} constructur  
     *             instead provide the number of errors
     */
    @Deprecated
    public ReactionCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds,
                                 List<Long> componentIds, StructureCheckerErrorType errorType,
                                 Molecule molecule, String description, String name,
                                 String localMenuName, String helpText, Icon icon) {
        // The error count is the number of component ids, and 0 when the list is null. For
        // example, three ids give an error count of 3.
        super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon,
                componentIds == null ? 0 : componentIds.size());
        this.componentIds = componentIds;
    }

    
    /**
     * Here the error count is taken as given and may differ from the number of component ids.
     */
    public ReactionCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds,
                                 List<Long> componentIds, StructureCheckerErrorType errorType,
                                 Molecule molecule, String description, String name,
                                 String localMenuName, String helpText, Icon icon,
                                 int errorCount) {
        super(source, atoms, bonds, errorType, molecule, description, name, localMenuName, helpText, icon, 
                errorCount);
        this.componentIds = componentIds;
    }

    public List<Long> getComponentIds() {
        return componentIds;
    }

    /**
     * Extends the base hash with the component ids, matching the fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((componentIds == null) ? 0 : componentIds.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (!super.equals(obj)) { return false; }
        // Exact class comparison keeps equals symmetric with subclasses, which never compare equal
        // to this type.
        if (getClass() != obj.getClass()) { return false; }
        ReactionCheckerResult other = (ReactionCheckerResult) obj;
        if (componentIds == null) {
            if (other.componentIds != null) { return false; }
        } else if (!componentIds.equals(other.componentIds)) { return false; }
        return true;
    }
}
