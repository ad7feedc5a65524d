package beldetia.marvin.io.formats.pdb;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MacroMolecule;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Module for importing PDB entries with {@link PDBReader}. The options are those of
 * {@link PDBImporter}: {@code c} omits the CONECT records, {@code b} ignores the bond types,
 * {@code H} adds explicit hydrogens and {@code -H} leaves the hydrogen atoms out.
 */
public class PDBImport extends MolImportModule {

    /** The reader's hydrogen mode that leaves hydrogen atoms out. */
    private static final int OMIT_HYDROGENS = 16;

    private boolean omitConnect;
    private boolean ignoreBondTypes;
    private PDBImporter.HydrogenizeOption hydrogenize = PDBImporter.HydrogenizeOption.DEFAULT;

    @Override
    public void setOptions(String opts) throws IllegalArgumentException {
        super.setOptions(opts);
        omitConnect = false;
        ignoreBondTypes = false;
        hydrogenize = PDBImporter.HydrogenizeOption.DEFAULT;
        if (opts == null) {
            return;
        }
        for (int i = 0; i < opts.length(); i++) {
            char c = opts.charAt(i);
            if (c == 'c') {
                omitConnect = true;
            } else if (c == 'b') {
                ignoreBondTypes = true;
            } else if (c == 'H') {
                hydrogenize = PDBImporter.HydrogenizeOption.EXPLICITIZE;
            } else if (c == '-' && opts.startsWith("-H", i)) {
                hydrogenize = PDBImporter.HydrogenizeOption.IMPLICITIZE;
                i++;
            } else if (c != ',' && c != ' ') {
                throw new IllegalArgumentException("Unknown PDB import option: " + c);
            }
        }
    }

    /**
     * Reads the next entry.
     *
     * @return false at the end of the input
     */
    @Override
    public boolean readMol(Molecule m) throws IOException {
        PDBReader reader = new PDBReader();
        reader.setInput(getMolInputStream());
        reader.setOmitConnect(omitConnect);
        reader.setFixBondTypes(!ignoreBondTypes);
        if (hydrogenize == PDBImporter.HydrogenizeOption.IMPLICITIZE) {
            reader.setHydrogenize(OMIT_HYDROGENS);
        }
        MacroMolecule mm;
        try {
            mm = reader.read();
        } catch (MacroMolecule.BadMoleculeException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
        if (mm == null) {
            return false;
        }
        reader.convert(mm, m);
        if (hydrogenize == PDBImporter.HydrogenizeOption.EXPLICITIZE) {
            m.hydrogenize(true);
        }
        return true;
    }
}
