package beldetia.marvin.io.formats.abbrevgroup;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.formats.smiles.SmilesExport;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a molecule as an abbreviated group definition line (see {@link AbbrevGroupImport}):
 * the subscript of its first superatom S-group (or the molecule name), the SMILES of the whole
 * molecule and the places of the attachment atoms in it.
 */
public class AbbrevGroupExport extends MolExportModule {

    @Override
    public boolean isCleanable() {
        return false;
    }

    @Override
    public Object convert(Molecule mol) throws MolExportException {
        SuperatomSgroup sg = firstSuperatom(mol);
        String name = sg != null && sg.getSubscript() != null ? sg.getSubscript() : mol.getName();
        if (name == null || name.isBlank()) {
            throw new MolExportException("An abbreviated group needs a name");
        }
        Molecule m = mol;
        if (sg != null && sg.isContracted()) {
            m = mol.cloneMoleculeWithDocument();
            m.expandSgroups();
        }
        List<MolAtom> order = new ArrayList<>();
        String smiles = SmilesExport.toSmiles(m, order);
        StringBuilder attach = new StringBuilder();
        SuperatomSgroup s2 = firstSuperatom(m);
        if (s2 != null) {
            for (AttachmentPoint ap : s2.getAttachmentPoints()) {
                attach.append(attach.length() > 0 ? "," : "").append(order.indexOf(ap.getAtom()) + 1);
            }
        }
        if (attach.length() == 0) {
            attach.append('1');
        }
        return name.replaceAll("\\s", "_") + "\t" + smiles + "\t" + attach + "\n";
    }

    private static SuperatomSgroup firstSuperatom(Molecule m) {
        for (Sgroup s : m.getSgroupArray()) {
            if (s instanceof SuperatomSgroup ss) {
                return ss;
            }
        }
        return null;
    }
}
