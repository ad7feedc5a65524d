/*
 * Labels each atom with its one-based index followed by a semicolon, and reports every atom as
 * visible. It can also look up an IUPAC ring-numbering service on demand, keep the first
 * implementation found, and yield null numbering when none is registered.
 */
package beldetia.marvin.modules;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.io.IupacNumberingInterface;
import beldetia.marvin.paint.internal.AtomLabelProp;
import beldetia.marvin.spi.MarvinServiceLoader;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.List;

@HasSpecialLicenseRule
public class AtomIndexLabeller extends AtomLabelProp {

    public static final int ATOM_NUMBERING_OFF = 0;
    public static final int ATOM_NUMBERING_DEFAULT = 1;
    public static final int ATOM_NUMBERING_IUPAC = 2;

    private final int indexOffset = 1;

    private final int numberingType = 0;

    private String[] iupacIndices = null;

    private MoleculeGraph moleculeGraph;
    /**
     * Interface for iupac ring numbering.
     */
    private IupacNumberingInterface iupacNumberer = null;

    @Override
    public void appendLabel(StringBuilder sb, MolAtom a, int index) {
        // The index passed in is zero-based, so atom 0 gets the label "1;" and atom 4 gets "5;".
        sb.append(index + 1);
        sb.append(";");
    }

    /**
     * Access for the MoleculeGraph.
     */
    public void setMol(MoleculeGraph mol) {
        this.moleculeGraph = mol;
    }

    private String[] computeIupacNumbering(Molecule m) {
        // The service lookup runs only while no implementation is held, so a found one is reused
        // on later calls, while a failed lookup is retried on each call.
        if(null == iupacNumberer){
            iupacNumberer = getIupacNumberingImp();
        }
        return null != iupacNumberer ? iupacNumberer.numberMolecule(m) : null;
    }

    private IupacNumberingInterface getIupacNumberingImp(){
        List<IupacNumberingInterface> l = MarvinServiceLoader.loadService(IupacNumberingInterface.class, false);
        if(l.size() > 0){
            return l.get(0);
        }
        return null;
    }

    @Override
    public boolean isVisible(MolAtom a) {
        return true;
    }

}
