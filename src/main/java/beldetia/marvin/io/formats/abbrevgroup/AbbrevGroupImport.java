package beldetia.marvin.io.formats.abbrevgroup;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;

/**
 * Reads abbreviated group definitions, one a line, with white space between the fields:
 * <pre>
 * name  SMILES  attachments  [leftName=name|rightName=name]
 * </pre>
 * where attachments are the 1-based places of the attachment atoms in the SMILES, separated by
 * commas, in the order of the attachment points. Lines starting with {@code #} are comments.
 * Each group is read as a molecule named after the group whose atoms form one expanded superatom
 * S-group with the group's name as subscript, the form that
 * {@link beldetia.util.abbrevgroup.AbbrevGroupStorage} holds.
 */
public class AbbrevGroupImport extends MolImportModule {

    @Override
    public boolean readMol(Molecule m) throws IOException {
        String line;
        do {
            line = getMolInputStream().readLine();
            if (line == null) {
                return false;
            }
        } while (line.isBlank() || line.startsWith("#"));
        String[] f = line.strip().split("\\s+");
        if (f.length < 3) {
            throw new MolFormatException("Abbreviated group needs a name, a SMILES and attachments: " + line);
        }
        Molecule g = MolImporter.importMol(f[1], "smiles");
        g.clonecopy(m);
        SuperatomSgroup sg = new SuperatomSgroup(m);
        for (int i = 0; i < m.getAtomCount(); i++) {
            m.setSgroupParent(m.getAtom(i), sg, true);
        }
        sg.setSubscript(f[0]);
        String[] attach = f[2].split(",");
        try {
            for (int k = 0; k < attach.length; k++) {
                sg.addAttachmentPoint(m.getAtom(Integer.parseInt(attach[k]) - 1), k + 1);
            }
        } catch (RuntimeException e) {
            throw new MolFormatException("Bad attachment atoms \"" + f[2] + "\" in: " + line, e);
        }
        m.setName(f[0]);
        return true;
    }
}
