package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Stores the result of the various checks. Following methods are supported:
 * <br/> {@link #getSource() - A checker that found the error}
 * <br/> {@link #getDescription() - Description of the error}
 * <br/> {@link #getErrorType() - An ID defining the type of the error}
 * <br/> {@link #getMolecule() - A molecule on which the checker found the error}
 * <br/> {@link #getAtoms() - List of atoms which causing the error}
 * <br/> {@link #getBonds() - List of bonds which causing the error}
 * <br/> {@link #getName() - Name of the checker}
 * <br/> {@link #getLocalMenuName() - Local menu name to identify the error. It is shown
 * in the context menu at highlighting the error in the Chemical Sketch}
 * <br/> {@link #getHelpText() - Help text shown in the context menu}
 * <br/> {@link #getIcon() - An icon to identify the error. It is shown in the context menu if
 * a virtual error with multiple errors is selected}
 */
@PublicApi
public interface StructureCheckerResult {

    /**
     * Returns the source of the result.
     *
     * @return {@code StructureChecker}
     */
    public StructureChecker getSource();

    /**
     * Returns the description of the error found.
     */
    public String getDescription();

    /**
     * Returns the error type.
     *
     * @return {@code StructureCheckerErrorType}
     */
    public StructureCheckerErrorType getErrorType();

    /**
     * Returns the molecule of the result.
     *
     * @return {@code Molecule}
     */
    public Molecule getMolecule();

    /**
     * Sets the molecule.
     *
     * @param molecule
     */
    public void setMolecule(Molecule molecule);

    /**
     * Returns the list of atoms in which the found error found.
     *
     * @return {code List<MolAtom>}
     */
    public List<MolAtom> getAtoms();

    /**
     * Sets the list of atoms.
     *
     * @param atoms
     */
    public void setAtoms(List<MolAtom> atoms);

    /**
     * Returns the list of bonds in which the found error found.
     *
     * @return {code List<MolBond>}
     */
    public List<MolBond> getBonds();

    /**
     * Sets the list of bonds.
     *
     * @param bonds
     */
    public void setBonds(List<MolBond> bonds);

    /**
     * Returns the name of the result.
     *
     * @return
     */
    public String getName();

    /**
     * Returns the name of the result used at displaying a menu item in the context
     * menu of the <i>Chemical Sketch</i>.
     *
     * @return
     */
    public String getLocalMenuName();

    /**
     * Returns the help text of the result used at displaying a menu item in the context
     * menu of the <i>Chemical Sketch</i>.
     *
     * @return
     */
    public String getHelpText();

    /**
     * Returns the icon which is shown in front of the menu item name when using a virtual
     * error menu item that represents more actual errors in the molecule.
     *
     * @return
     */
    public Icon getIcon();

    /**
     * Converts the result to the given molecule using the provided conversion data.
     *
     * @param molecule
     * @param convertData
     */
    public void convert(Molecule molecule, Map<String, Map<?, ?>> convertData);
}
