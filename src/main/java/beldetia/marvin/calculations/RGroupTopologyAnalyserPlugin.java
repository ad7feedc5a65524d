/*
 * Measures the topological shortest path between two uniquely labelled R-group atoms. An argument
 * such as "R2-R3" is parsed into rg1 and rg2, and setInputMolecule keeps a copy made with
 * cloneMoleculeWithDocument. run finds the single atom for each R-group, deletes every other
 * R-group atom from that copy and asks TopologyAnalyser for the path length. getResult then
 * returns this stored value. The legacy getResult(type, String) parses, runs and reads in one
 * call.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.TopologyAnalyser;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RGroupTopologyAnalyserPlugin extends CalculatorPlugin {

    private static final String[] RESULT_TYPES = new String[] {"shortestRPath"};

    /**
     * Example: "R2-R3" gives groups "2" and "3". Lowercase "r2-r3" or trailing spaces do not
     * match.
     */
    private static final Pattern R_GROUPS = Pattern.compile("^R([0-9]+)-R([0-9]+)$");

    private Molecule inputMol;

    /**
     * -1 means the argument has not been parsed yet, and run refuses to start in that state.
     */
    private int rg1 = -1, rg2 = -1;

    private int shortestPath = 0;

    @Override
    public String getProductName() {
        return "Geometry Plugin Group";
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        // run deletes atoms from inputMol, so it works on the molecule returned by
        // cloneMoleculeWithDocument rather than on the passed one.
        inputMol = mol.cloneMoleculeWithDocument();
    }

    @Deprecated
    @Override
    protected void setChemicalTermsArgument(String arg) throws PluginException {
        Matcher matcher = R_GROUPS.matcher(arg);
        if (!matcher.matches()) {
            throw new PluginException("The function argument must be in R<number>-R<number> format, e.g. R2-R3; actual argument: " + arg);
        }
        this.rg1 = Integer.parseInt(matcher.group(1));
        this.rg2 = Integer.parseInt(matcher.group(2));
    }

    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        // Molecules with R-groups need to be accepted
    }
    
    @Override
    public boolean run() throws PluginException {
        if (this.rg1 == -1 || this.rg2 == -1) {
            throw new PluginException("Atom indices are not set.");
        }
        MolAtom atom1 = findAtom(this.rg1),
                atom2 = findAtom(this.rg2);
        // Collects every R-group atom except the two endpoints. Removing them leaves the endpoints
        // as the only R-group atoms in the graph the analyser sees.
        List<MolAtom> rGroupAtoms  = inputMol.atoms().stream()
                .filter(a -> a != atom1 && a != atom2 && a.getRgroup() > 0)
                .toList();
        rGroupAtoms.forEach(a -> inputMol.removeAtom(a));
        this.shortestPath = calculateShortestPath(atom1, atom2);
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return RESULT_TYPES;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        // The type and index are ignored; every request returns the value stored by the last run.
        return this.shortestPath;
    }

    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    @Override
    public Object getResult(Object type, String arg) throws PluginException {
        setChemicalTermsArgument(arg);
        run();
        return getResult(type, 0);
    }

    private MolAtom findAtom(int rGroupId) throws PluginException {
        List<MolAtom> atoms = inputMol.atoms().stream()
                .filter(a -> a.getRgroup() == rGroupId)
                .toList();
        // The R-group must be present exactly once. None gives one error message and two or more
        // give another.
        if (atoms.isEmpty()) {
            throw new PluginException("The molecule does not contain the specified R-group: R" + rGroupId);
        }
        if (atoms.size() != 1) {
            throw new PluginException("The molecule contains more than one R" + rGroupId + " group.");
        }
        return atoms.get(0);
    }

    private int calculateShortestPath(MolAtom a1, MolAtom a2) {
        TopologyAnalyser topology = new TopologyAnalyser();
        topology.setMolecule(inputMol);
        // Indices are taken after the removal, so they match the trimmed molecule given to the
        // analyser.
        return topology.shortestPath(inputMol.indexOf(a1), inputMol.indexOf(a2));
    }
}
