package beldetia.marvin.io.formats.smiles;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.AtomProperty;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.StereoConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads SMILES, CXSMILES, SMARTS and CXSMARTS, one structure a line: the SMILES string, then
 * optionally the extension block between bars ({@code |(x,y,z;...),$labels$,^1:atoms|}) and the
 * name. A line with {@code '>'} signs is a reaction and is read into a {@link RxnMolecule}; one
 * with an {@code RG:} field is an R-group structure and is read into an {@link RgMolecule}.
 * SMARTS atoms and bonds become query atoms and bonds (see {@link SmartsAtomQuerifierImpl}).
 */
public class SmilesImport extends MolImportModule {

    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    @Override
    public MDocument readDocument(MDocument doc) throws IOException {
        Molecule m = readNext();
        if (m == null) {
            return null;
        }
        doc.setMainMoleculeGraph(m);
        return doc;
    }

    @Override
    public boolean readMol(Molecule m) throws IOException {
        Molecule r = readNext();
        if (r == null) {
            return false;
        }
        if (m instanceof RxnMolecule || !(r instanceof RxnMolecule)) {
            r.clonecopy(m);
        } else {
            // a reaction read into a plain molecule: its components side by side
            for (Molecule c : components((RxnMolecule) r)) {
                m.fuse(c.clone());
            }
            m.setName(r.getName());
        }
        return true;
    }

    private Molecule readNext() throws IOException {
        String line;
        do {
            line = getMolInputStream().readLine();
            if (line == null) {
                return null;
            }
        } while (line.isBlank());
        String fmt = getMolInputStream().getFormat();
        boolean smarts = isQueryMode() || (fmt != null && fmt.endsWith("smarts"));
        return parseLine(line.strip(), smarts);
    }

    /**
     * Reads one line: the SMILES (or SMARTS) string, the extension block and the name.
     */
    static Molecule parseLine(String line, boolean smarts) throws MolFormatException {
        String[] t = line.split("\\s+", 2);
        String rest = t.length > 1 ? t[1].strip() : "";
        String ext = null;
        if (rest.startsWith("|")) {
            int end = rest.indexOf('|', 1);
            if (end < 0) {
                throw new MolFormatException("Unclosed extension block in \"" + line + "\"");
            }
            ext = rest.substring(1, end);
            rest = rest.substring(end + 1).strip();
        }
        Molecule m;
        try {
            m = new SmilesParser(smarts).parse(t[0]);
        } catch (IllegalArgumentException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
        if (ext != null) {
            m = applyExtension(m, ext, smarts);
        }
        if (!rest.isEmpty()) {
            m.setName(rest);
        }
        return m;
    }

    /**
     * Applies the CXSMILES extension fields: coordinates, atom labels, radicals and enhanced
     * stereo groups. Atom numbers are those of the SMILES string; in a reaction they run over
     * all components. Atoms labelled {@code _Rn} become R atoms, and an {@code RG:} field gives
     * the R-group members.
     *
     * @return the molecule, or the R-group structure whose root it is
     */
    private static Molecule applyExtension(Molecule m, String ext, boolean smarts) throws MolFormatException {
        MolAtom[] atoms = atomsInOrder(m);
        RgMolecule rg = null;
        int i = 0;
        while (i < ext.length()) {
            char c = ext.charAt(i);
            if (c == ',') {
                i++;
            } else if (ext.startsWith("RG:", i)) {
                rg = new RgMolecule(m);
                i = readRgroups(rg, ext, i + 3, smarts);
            } else if (c == '(') {
                int end = ext.indexOf(')', i);
                setCoordinates(m, atoms, ext.substring(i + 1, end));
                i = end + 1;
            } else if (c == '$') {
                int end = ext.indexOf('$', i + 1);
                String[] labels = ext.substring(i + 1, end).split(";", -1);
                for (int k = 0; k < labels.length && k < atoms.length; k++) {
                    if (labels[k].matches("_R\\d+")) {
                        atoms[k].setAtno(134);
                        atoms[k].setRgroup(Integer.parseInt(labels[k].substring(2)));
                    } else if (!labels[k].isEmpty()) {
                        atoms[k].setAliasstr(labels[k]);
                    }
                }
                i = end + 1;
            } else if (c == '^' && i + 2 < ext.length()) {
                int n = ext.charAt(i + 1) - '0';
                int end = listEnd(ext, i + 3);
                for (String a : ext.substring(i + 3, end).split(",")) {
                    if (!a.isEmpty()) {
                        atoms[Integer.parseInt(a)].setRadicalValue(radical(n));
                    }
                }
                i = end;
            } else if (ext.startsWith("a:", i)
                    || (c == 'o' || c == '&') && i + 1 < ext.length() && Character.isDigit(ext.charAt(i + 1))) {
                // enhanced stereo: a (absolute), oN (or) and &N (and) groups
                int colon = ext.indexOf(':', i);
                int end = listEnd(ext, colon + 1);
                int type = c == 'o' ? StereoConstants.STGRP_OR
                        : c == '&' ? StereoConstants.STGRP_AND : StereoConstants.STGRP_ABS;
                for (String a : ext.substring(colon + 1, end).split(",")) {
                    if (!a.isEmpty()) {
                        atoms[Integer.parseInt(a)].setStereoGroupType(type);
                        if (colon > i + 1) {
                            atoms[Integer.parseInt(a)].setStereoGroupNumber(Integer.parseInt(ext.substring(i + 1, colon)));
                        }
                    }
                }
                i = end;
            } else {
                // fields not read here are skipped
                int end = ext.indexOf(',', i);
                i = end < 0 ? ext.length() : end + 1;
            }
        }
        return rg != null ? rg : m;
    }

    /**
     * Reads the R-group definitions {@code _R1={member},{member},_R2=...} from start; a
     * {@code [*:n]} atom of a member marks attachment point n of its neighbour.
     *
     * @return the end of the field
     */
    private static int readRgroups(RgMolecule rg, String ext, int start, boolean smarts) throws MolFormatException {
        int i = start;
        while (ext.startsWith("_R", i)) {
            int eq = ext.indexOf('=', i);
            int id = Integer.parseInt(ext.substring(i + 2, eq));
            i = eq + 1;
            while (i < ext.length() && ext.charAt(i) == '{') {
                int end = ext.indexOf('}', i);
                Molecule member = new SmilesParser(smarts).parse(ext.substring(i + 1, end));
                for (MolAtom a : member.getAtomArray()) {
                    if (a.getAtomMap() > 0 && a.getBondCount() == 1 && a.getAtno() == MolAtom.numOf("A")) {
                        MolAtom to = a.getLigand(0);
                        to.setAttach(to.getAttach() | a.getAtomMap());
                        member.removeAtom(a);
                    }
                }
                rg.addRgroup(id, member);
                i = end + 1;
                if (ext.startsWith(",{", i) || ext.startsWith(",_R", i)) {
                    i++;
                }
            }
        }
        return i;
    }

    /** End of a comma separated list of atom numbers starting at start. */
    private static int listEnd(String ext, int start) {
        int end = start;
        while (end < ext.length() && (Character.isDigit(ext.charAt(end)) || ext.charAt(end) == ',')
                && !(ext.charAt(end) == ',' && (end + 1 >= ext.length() || !Character.isDigit(ext.charAt(end + 1))))) {
            end++;
        }
        return end;
    }

    private static AtomProperty.Radical radical(int n) {
        return switch (n) {
            case 1 -> AtomProperty.Radical.MONOVALENT;
            case 2 -> AtomProperty.Radical.DIVALENT;
            case 3 -> AtomProperty.Radical.DIVALENT_SINGLET;
            case 4 -> AtomProperty.Radical.DIVALENT_TRIPLET;
            case 6 -> AtomProperty.Radical.TRIVALENT_DOUBLET;
            case 7 -> AtomProperty.Radical.TRIVALENT_QUARTET;
            default -> AtomProperty.Radical.TRIVALENT;
        };
    }

    private static MolAtom[] atomsInOrder(Molecule m) {
        if (!(m instanceof RxnMolecule r)) {
            return m.getAtomArray();
        }
        List<MolAtom> l = new ArrayList<>();
        for (Molecule c : components(r)) {
            l.addAll(List.of(c.getAtomArray()));
        }
        return l.toArray(new MolAtom[0]);
    }

    /**
     * Sets the coordinates; the stereo read as 0D parities and cis/trans flags is then given
     * by the coordinates, with wedges for the parities.
     */
    private static void setCoordinates(Molecule m, MolAtom[] atoms, String coords)
            throws MolFormatException {
        String[] xyz = coords.split(";", -1);
        if (xyz.length < atoms.length) {
            throw new MolFormatException("Too few coordinates: " + coords);
        }
        int[] parity = new int[atoms.length];
        for (int k = 0; k < atoms.length; k++) {
            parity[k] = atoms[k].getFlags() & StereoConstants.PARITY_MASK;
        }
        boolean is3D = false;
        for (int k = 0; k < atoms.length; k++) {
            String[] p = xyz[k].split(",", -1);
            double x = p.length > 0 && !p[0].isEmpty() ? Double.parseDouble(p[0]) : 0;
            double y = p.length > 1 && !p[1].isEmpty() ? Double.parseDouble(p[1]) : 0;
            double z = p.length > 2 && !p[2].isEmpty() ? Double.parseDouble(p[2]) : 0;
            is3D |= z != 0;
            atoms[k].setXYZ(x, y, z);
        }
        for (Molecule c : m instanceof RxnMolecule r ? components(r) : new Molecule[] {m}) {
            c.setDim(is3D ? 3 : 2);
        }
        m.setDim(is3D ? 3 : 2);
        if (!is3D) {
            for (int k = 0; k < atoms.length; k++) {
                if (parity[k] == StereoConstants.PARITY_ODD || parity[k] == StereoConstants.PARITY_EVEN) {
                    MoleculeGraph g = atoms[k].getParent();
                    g.setParity(g.indexOf(atoms[k]), parity[k]);
                }
            }
        }
    }

    /** The components of a reaction in SMILES order: reactants, agents, products. */
    private static Molecule[] components(RxnMolecule r) {
        List<Molecule> l = new ArrayList<>();
        l.addAll(List.of(r.getReactants()));
        l.addAll(List.of(r.getAgents()));
        l.addAll(List.of(r.getProducts()));
        return l.toArray(new Molecule[0]);
    }

    /**
     * Double bonds in rings of fewer than eight atoms can only be cis: their cis/trans marks
     * are set to cis with respect to the ring neighbours (in 0D), or removed (with
     * coordinates, where the ring gives the geometry).
     */
    public static void fixCisInSmallRings(Molecule m) {
        int[] smallest = null;
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            if (b.getType() != MolBond.DOUBLE || !m.isRingBond(i)) {
                continue;
            }
            if (smallest == null) {
                smallest = m.getSmallestRingSizeForIdx();
            }
            int ia = m.indexOf(b.getAtom1());
            int ib = m.indexOf(b.getAtom2());
            if (Math.max(smallest[ia], smallest[ib]) >= 8) {
                continue;
            }
            MolAtom r1 = ringNeighbour(m, b.getAtom1(), b.getAtom2());
            MolAtom r4 = ringNeighbour(m, b.getAtom2(), b.getAtom1());
            if (m.getDim() == 0 && r1 != null && r4 != null) {
                b.setStereo2Flags(r1, r4, StereoConstants.CIS);
            } else {
                b.setFlags(0, MolBond.STEREO2_MASK);
            }
        }
    }

    private static MolAtom ringNeighbour(Molecule m, MolAtom a, MolAtom other) {
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond lb = a.getBond(k);
            if (lb.getOtherAtom(a) != other && m.isRingBond(m.indexOf(lb))) {
                return lb.getOtherAtom(a);
            }
        }
        return null;
    }
}
