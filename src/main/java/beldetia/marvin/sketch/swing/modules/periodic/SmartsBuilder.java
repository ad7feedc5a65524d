/*
 * Turns a text string into a molecule by parsing it as SMARTS and, when the result has more than
 * one atom, cleaning it to the requested dimension, checking its valences and moving it to its
 * calculated center; it also provides a one-atom carbon molecule carrying a query string as a
 * representative.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MFileFormat;
import beldetia.formats.MolInputStream;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.util.ValenceUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class SmartsBuilder implements CustomPropertyBuilder {
    @Override
    public Molecule buildMolecule(String input, int dim) {
        Molecule mol = null;

        try {
            mol = readMol(input);
        } catch (IOException ex) {
            // On a parse failure, input not already starting with a bracket is retried wrapped in
            // brackets, e.g. "C" becomes "[C]"; a bracketed input that fails leaves mol null,
            // fixMolecule skips it and null is returned.
            if (!input.startsWith("[")) {
                String tryThisInput = "["+input+"]";
                try {
                    mol = readMol(tryThisInput);
                    // The retried molecule is returned directly, so fixMolecule does not run on
                    // it.
                    return mol;
                } catch (Exception ex2) {
                    return null;
                }
            }
        }
        
        fixMolecule(mol, dim);
        
        return mol;
    }

    private Molecule readMol(String smarts) throws IOException {
        Molecule mol = new Molecule();
        MolInputStream molInputStream = new MolInputStream(new ByteArrayInputStream(smarts.getBytes()), "smarts");
        MolImportModule importModule = MFileFormat.SMARTS.createImportModule();
        importModule.initMolImport(molInputStream);
        importModule.readMol(mol);
        return mol;
    }

    private void fixMolecule(Molecule mol, int dim) {
        if (mol != null && mol.getAtomCount() > 1) {
            Cleaner.clean(mol, dim);
            ValenceUtil.applyFullValenceCheck(mol);
            DPoint3 center = mol.calcCenter();
            mol.setLocation(center);
        }
    }

    @Override
    public Molecule buildRepresentativeMolecule() {
        MolAtom atom = new MolAtom(6);
        atom.setQueryString("[]");

        return MoleculeDrawingUtil.createMolFromAtom(atom);
    }

}
