package beldetia.core.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Residue templates of the PDB reader. The standard residues are the rows of
 * {@link ResidueInfo}, in its order, with its atom names: type id i is row i, and a hydrogen
 * belongs to the heavy atom its name points to ("1HB" to "CB", "H" to "N", "2HOP" to "O2P").
 * Modified residues (MODRES records, and residues of unknown name in ATOM records) get the type
 * ids from {@link ResidueInfo#PDB_RES_COUNT} on; their templates are built from the atoms and
 * CONECT bonds read, until {@link #completeModifiedResidues()} closes them.
 */
public final class PDBResidues {

    /** The names of the standard residues, by type id. */
    private static final String[] STANDARD = {"UNK", "A", "+A", "C", "+C", "G", "+G", "T", "+T",
        "I", "+I", "U", "+U", "ALA", "ARG", "ASN", "ASP", "CYS", "GLN", "GLU", "GLY", "HIS", "ILE",
        "LEU", "LYS", "MET", "PHE", "PRO", "SER", "THR", "TRP", "TYR", "VAL", "ASX", "GLX"};

    /** A modified residue: its standard residue (or null), template and atom names. */
    private static final class ModRes {
        final int id;
        String stdRes;
        final Molecule template = new Molecule();
        final List<String> atomNames = new ArrayList<>();
        boolean complete;

        ModRes(int id) {
            this.id = id;
            template.setName("");
        }
    }

    private static final Map<String, ModRes> MOD_RES = new HashMap<>();
    private static final List<ModRes> MOD_RES_BY_ID = new ArrayList<>();
    private static final Map<Integer, Molecule> STANDARD_TEMPLATES = new HashMap<>();

    private PDBResidues() {
    }

    /**
     * Whether the name is one of the standard residues (UNK is not).
     */
    public static boolean isStandardResidue(String name) {
        return standardId(name) > 0;
    }

    private static int standardId(String name) {
        for (int i = 0; i < STANDARD.length; i++) {
            if (STANDARD[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The type id of a standard or modified residue, -1 if the name is not known.
     */
    public static synchronized int getResidueTypeId(String name) {
        int id = standardId(name);
        if (id >= 0) {
            return id;
        }
        ModRes m = MOD_RES.get(name);
        return m == null ? -1 : m.id;
    }

    public static synchronized boolean isModRes(String name) {
        return MOD_RES.containsKey(name);
    }

    /**
     * Whether the modified residue is known to be a modification of a standard residue.
     */
    public static synchronized boolean isStdResKnown(String name) {
        ModRes m = MOD_RES.get(name);
        return m != null && m.stdRes != null;
    }

    /**
     * Registers a modified residue, if not yet known.
     *
     * @return its type id
     */
    public static synchronized int addModRes(String name) {
        ModRes m = MOD_RES.get(name);
        if (m == null) {
            m = new ModRes(ResidueInfo.PDB_RES_COUNT + MOD_RES_BY_ID.size());
            MOD_RES.put(name, m);
            MOD_RES_BY_ID.add(m);
        }
        return m.id;
    }

    /**
     * Registers a modified residue as a modification of a standard residue.
     */
    public static synchronized void addModResName(String name, String stdRes) {
        addModRes(name);
        MOD_RES.get(name).stdRes = stdRes;
    }

    /**
     * The template of a residue type (named after the residue for standard ones, after its
     * HETNAM for modified ones), or null for an unknown id.
     */
    public static synchronized Molecule getResidue(int id) {
        if (id >= ResidueInfo.PDB_RES_COUNT) {
            int i = id - ResidueInfo.PDB_RES_COUNT;
            return i < MOD_RES_BY_ID.size() ? MOD_RES_BY_ID.get(i).template : null;
        }
        if (id < 0) {
            return null;
        }
        return STANDARD_TEMPLATES.computeIfAbsent(id, k -> {
            Molecule m = new Molecule();
            m.setName(STANDARD[k]);
            for (String name : atomNames(k)) {
                String sym = stripDigits(name);
                int atno = PeriodicSystem.getAtomicNumber(sym.startsWith("H") ? "H" : sym.substring(0, 1));
                m.add(new MolAtom(Math.max(atno, 0)));
            }
            return m;
        });
    }

    /**
     * The number of atoms in the template of a residue type.
     */
    public static synchronized int getResidueAtomCount(int id) {
        Molecule m = getResidue(id);
        return m == null ? 0 : m.getAtomCount();
    }

    /**
     * The 0-based index of the named atom in the template of a residue type, -1 if it has none.
     */
    public static synchronized int getResidueAtomIndex(int id, String atomName) {
        if (id >= ResidueInfo.PDB_RES_COUNT) {
            Molecule m = getResidue(id);
            return m == null ? -1 : MOD_RES_BY_ID.get(id - ResidueInfo.PDB_RES_COUNT).atomNames.indexOf(atomName);
        }
        return id < 0 ? -1 : ResidueInfo.getAtomId(id, atomName) - 1;
    }

    /**
     * The name of the n-th (0-based) hydrogen of an atom of a standard residue.
     *
     * @param atomId the residue atom id of the heavy atom ({@link ResidueInfo} id, from 1)
     * @return the template's name; past the template's hydrogens, or for an atom not in the
     * template, a name of the same form ("3HB" for the third hydrogen of CB)
     */
    public static synchronized String getHydrogenOfAtom(int resTypeId, int atomId, int n) {
        String parent = ResidueInfo.getAtomName(resTypeId, atomId);
        if (parent == null) {
            return "H";
        }
        int k = 0;
        for (String name : atomNames(resTypeId)) {
            if (isHydrogen(name) && parentOf(resTypeId, name) == atomId && k++ == n) {
                return name;
            }
        }
        return (n + 1) + "H" + parent.substring(1);
    }

    /**
     * Adds an atom to the template of a modified residue, unless it has one of the same name or
     * the template is complete.
     *
     * @return the index of the atom in the template, -1 if it is not there
     */
    public static int addModResAtom(String name, String atomName, String element) {
        return addModResAtom(name, atomName, element, 0, 0, 0);
    }

    /**
     * Adds an atom with its coordinates to the template of a modified residue.
     *
     * @see #addModResAtom(String, String, String)
     */
    public static synchronized int addModResAtom(String name, String atomName, String element,
                                                 float x, float y, float z) {
        ModRes m = MOD_RES.get(name);
        if (m == null) {
            return -1;
        }
        int i = m.atomNames.indexOf(atomName);
        if (i >= 0 || m.complete) {
            return i;
        }
        m.atomNames.add(atomName);
        m.template.add(new MolAtom(Math.max(PeriodicSystem.getAtomicNumber(element), 0), x, y, z));
        return m.atomNames.size() - 1;
    }

    /**
     * Bonds two atoms (template indexes) of a modified residue, unless they are bonded.
     */
    public static synchronized void addModResBond(String name, int a1, int a2) {
        ModRes m = MOD_RES.get(name);
        if (m == null || m.complete || a1 == a2) {
            return;
        }
        MolAtom at1 = m.template.getAtom(a1);
        MolAtom at2 = m.template.getAtom(a2);
        if (at1.getBondTo(at2) == null) {
            m.template.add(new MolBond(at1, at2));
        }
    }

    /**
     * Closes the templates of the modified residues read so far: later atoms of these residues
     * are found by name and not added.
     */
    public static synchronized void completeModifiedResidues() {
        for (ModRes m : MOD_RES_BY_ID) {
            m.complete = !m.atomNames.isEmpty();
        }
    }

    private static List<String> atomNames(int resTypeId) {
        List<String> l = new ArrayList<>();
        for (int i = 1; ResidueInfo.getAtomName(resTypeId, i) != null; i++) {
            l.add(ResidueInfo.getAtomName(resTypeId, i));
        }
        return l;
    }

    private static String stripDigits(String name) {
        int i = 0;
        while (i < name.length() && Character.isDigit(name.charAt(i))) {
            i++;
        }
        return name.substring(i);
    }

    private static boolean isHydrogen(String name) {
        return stripDigits(name).startsWith("H");
    }

    /**
     * The id of the heavy atom a hydrogen belongs to: the atom whose name after the element
     * letter is what follows the hydrogen's H (a hetero atom where a carbon has the same), N for
     * "H", "HN2", "HT1", and O with the leading digit for "2HOP" and "2HO*"; 0 if none.
     */
    private static int parentOf(int resTypeId, String hName) {
        String s = stripDigits(hName);
        String r = s.substring(1);
        if (r.isEmpty() || r.startsWith("N") || r.startsWith("T")) {
            return ResidueInfo.getAtomId(resTypeId, "N");
        }
        int found = 0;
        List<String> names = atomNames(resTypeId);
        for (int i = 0; i < names.size(); i++) {
            String a = names.get(i);
            if (!isHydrogen(a) && a.substring(1).equals(r) && (found == 0 || a.charAt(0) != 'C')) {
                found = i + 1;
            }
        }
        if (found == 0 && r.startsWith("O") && s.length() < hName.length()) {
            found = ResidueInfo.getAtomId(resTypeId, "O" + hName.substring(0, hName.length() - s.length())
                    + r.substring(1));
        }
        return found;
    }
}
