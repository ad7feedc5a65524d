/*
 * Checker result for checks identified by an external error code string. The three constructors
 * differ in how the error count and type are set, and the error code joins the inherited fields in
 * equals and hashCode.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

import javax.swing.Icon;

@PublicApi
public class DefaultExternalStructureCheckerResult extends DefaultStructureCheckerResult
    implements ExternalStructureCheckerResult {
  /**
   * May be null; equals and hashCode both handle a null code.
   */
  private final String errorCode;

  public DefaultExternalStructureCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule,
                                               String description, String name, String localMenuName, String helpText, String errorCode,
                                               Icon icon, int errorCount) {
    // The error type is always EXTERNAL here, and the caller's count is stored as given.
    super(source, atoms, bonds, StructureCheckerErrorType.EXTERNAL, molecule, description, name, localMenuName, helpText, icon, errorCount);

    this.errorCode = errorCode;
  }

  /**
   * @deprecated use {@link DefaultExternalStructureCheckerResult#DefaultExternalStructureCheckerResult(StructureChecker, List, List, Molecule, String, String, String, String, String, Icon, int)}.
   */
  @Deprecated
  public DefaultExternalStructureCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule,
                                               String description, String name, String localMenuName, String helpText, String errorCode,
                                               Icon icon) {
    // Counts atoms plus bonds, with a null list counting as zero; for example, 2 atoms and 3 bonds
    // give 5. Because the type is EXTERNAL, the parent's deprecated constructor then raises a
    // total of 0 to 1.
    super(source, atoms, bonds, StructureCheckerErrorType.EXTERNAL, molecule, description, name, localMenuName, helpText, icon, (atoms == null ? 0 : atoms.size())
        + (bonds == null ? 0 : bonds.size()));

    this.errorCode = errorCode;
  }

  public DefaultExternalStructureCheckerResult(StructureChecker source, List<MolAtom> atoms, List<MolBond> bonds, Molecule molecule, String errorCode) {
    // This parent constructor reads the error type, name, texts and icon from the source checker,
    // so the type is whatever the source reports rather than always EXTERNAL, and source must not
    // be null.
    super(source, atoms, bonds, molecule);

    this.errorCode = errorCode;
  }

  @Override
  public String getErrorCode() {
    return this.errorCode;
  }

  @Override
  public boolean equals(Object obj) {
    boolean equalsAsSuper = super.equals(obj);

    if (!equalsAsSuper || !(obj instanceof DefaultExternalStructureCheckerResult)) {
      return false;
    }

    // The instanceof check above ensures the object is of this type.
    DefaultExternalStructureCheckerResult result = (DefaultExternalStructureCheckerResult) obj;

    // Null-safe comparison: two null codes are equal, but a null code and a non-null code are not.
    if (this.errorCode == null) {
      if (result.errorCode != null) {
        return false;
      }
    } else if (!this.errorCode.equals(result.errorCode)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A null code adds 0, in line with equals treating two null codes as equal.
    return super.hashCode() + 31 * (errorCode == null ? 0 : this.errorCode.hashCode());
  }
}
