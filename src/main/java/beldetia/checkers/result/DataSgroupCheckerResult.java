/*
 * Sgroup checker result that can also hold a list of group indices, set after construction; every
 * other value passes unchanged to the parent constructor.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;

import javax.swing.Icon;

@PublicApi
public class DataSgroupCheckerResult extends SgroupCheckerResult {

  /**
   * Null until setGroupIndices is called, so getGroupIndices returns null for a newly built
   * result.
   */
  private List<Integer> groupIndices;

  public DataSgroupCheckerResult(StructureChecker source,
                                 List<MolAtom> atoms,
                                 List<MolBond> bonds,
                                 StructureCheckerErrorType errorType,
                                 Molecule molecule,
                                 String description,
                                 List<Sgroup> groups,
                                 String name,
                                 String localMenuName,
                                 String helpText,
                                 Icon icon) {
    super(source, atoms, bonds, errorType, molecule, description, groups, name, localMenuName, helpText, icon);
  }

  public List<Integer> getGroupIndices() {
    return groupIndices;
  }

  public void setGroupIndices(List<Integer> indices) {
    // List.copyOf stores an unmodifiable copy, so later changes to the caller's list are not seen
    // and the returned list cannot be modified; it throws NullPointerException for a null list or
    // a null element.
    this.groupIndices = List.copyOf(indices);
  }
}
