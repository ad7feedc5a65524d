package beldetia.enumeration.homology;

import beldetia.core.calculations.BondClassifier;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts homology groups that stand for a single atom (halogen, the metal groups, any atom) to
 * R-groups: the pseudo atom becomes an R atom of a new R-group whose members are the single atoms
 * of the group's elements, attached with as many attachment points as the R atom has bonds (at
 * most two). The R atom keeps its other properties, and carries a marker with the alias of the
 * homology group, by which it is converted back ({@link #deconvertHomologies(Molecule, boolean)}).
 * Atoms with the equal translation property are not converted.
 */
public class HomologyConversionUtil {

    /** Atom property holding the alias of the homology group an R atom was converted from. */
    private static final String HOMOLOGY_MARKER = "HOMOLOGY_RGROUP_ALIAS";

    /** Atom property: the homology group is matched only as it is written, never translated. */
    private static final String EQUAL_TRANSLATION = "EQUAL_TRANSLATION";

    private final Molecule convertedMol;
    private final int[] map;

    /**
     * Converts the convertible homology groups of a molecule.
     *
     * @param mol the molecule
     * @param inPlace true to convert the molecule itself (only if it is an R-group molecule, or has
     * nothing to convert), false to convert a copy
     */
    public HomologyConversionUtil(Molecule mol, boolean inPlace) {
        List<Integer> convertible = new ArrayList<Integer>();
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom atom = union.getAtom(i);
            if (atom.isPseudo() && !hasEqualTranslationProperty(atom)
                    && HomologyUtil.isConvertibleHomology(atom.getAliasstr())) {
                convertible.add(i);
            }
        }
        map = new int[union.getAtomCount()];
        for (int i = 0; i < map.length; i++) {
            map[i] = i;
        }
        if (convertible.isEmpty()) {
            convertedMol = inPlace ? mol : mol.clone();
            return;
        }
        RgMolecule rgmol;
        if (inPlace && mol instanceof RgMolecule) {
            rgmol = (RgMolecule) mol;
        } else if (mol instanceof RgMolecule) {
            rgmol = ((RgMolecule) mol).clone();
        } else {
            rgmol = new RgMolecule(mol.clone());
        }
        int rgid = 0;
        for (int i = 0; i < rgmol.getRgroupCount(); i++) {
            rgid = Math.max(rgid, rgmol.getRgroupId(i));
        }
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i : convertible) {
            atoms.add(rgmol.getAtom(i));
        }
        for (MolAtom atom : atoms) {
            convert(rgmol, atom, ++rgid);
        }
        convertedMol = rgmol;
    }

    private static void convert(RgMolecule rgmol, MolAtom atom, int rgid) {
        String alias = atom.getAliasstr();
        int attach = atom.getBondCount() > 1 ? 3 : atom.getBondCount() > 0 ? 1 : 0;
        for (int atno : getElements(HomologyGroup.get(alias))) {
            Molecule member = new Molecule();
            MolAtom a = new MolAtom(atno, 0, 0, 0);
            a.setAttach(attach);
            member.add(a);
            rgmol.addRgroup(rgid, member);
        }
        atom.putProperty(HOMOLOGY_MARKER, alias);
        atom.setAliasstr(null);
        atom.setAtno(134);
        atom.setRgroup(rgid);
    }

    private static List<Integer> getElements(HomologyGroup group) {
        List<Integer> result = new ArrayList<Integer>();
        for (int z = 1; z <= 118; z++) {
            boolean in;
            switch (group) {
            case HALOGEN:
                in = z == 9 || z == 17 || z == 35 || z == 53;
                break;
            case METAL:
                in = PeriodicSystem.isMetal(z);
                break;
            case ALKALI_METAL:
                in = PeriodicSystem.isAlkaliMetal(z) || PeriodicSystem.isAlkalineEarthMetal(z);
                break;
            case TRANSITION_METAL:
                in = PeriodicSystem.isTransitionMetal(z);
                break;
            case LANTHANIDE:
                in = PeriodicSystem.isLanthanideMetal(z);
                break;
            case ACTINIDE:
                in = PeriodicSystem.isActinideMetal(z);
                break;
            case OTHER_METAL:
                in = PeriodicSystem.isOtherMetal(z);
                break;
            default:
                in = true;
                break;
            }
            if (in) {
                result.add(z);
            }
        }
        return result;
    }

    /**
     * @return the converted molecule
     */
    public Molecule getConvertedMol() {
        return convertedMol;
    }

    /**
     * @return for each atom of the original molecule (graph union index) its index in the
     * converted molecule
     */
    public int[] getMap() {
        return map;
    }

    /**
     * Converts the R atoms made from homology groups back to homology group pseudo atoms.
     *
     * @param mol the molecule, changed in place
     * @param removeDefinitions whether the R-groups of the converted atoms are removed too when
     * no R atom refers to them any more
     */
    public static void deconvertHomologies(Molecule mol, boolean removeDefinitions) {
        MoleculeGraph union = mol.getGraphUnion();
        Set<Integer> rgids = new HashSet<Integer>();
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom atom = union.getAtom(i);
            if (isHomologyRatom(atom)) {
                rgids.add(atom.getRgroup());
                atom.setRgroup(0);
                atom.setAtno(136);
                atom.setAliasstr((String) atom.getProperty(HOMOLOGY_MARKER));
            }
        }
        if (!removeDefinitions || !(mol instanceof RgMolecule)) {
            return;
        }
        RgMolecule rgmol = (RgMolecule) mol;
        union = rgmol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            MolAtom atom = union.getAtom(i);
            if (atom.getAtno() == 134) {
                rgids.remove(atom.getRgroup());
            }
        }
        for (int rgid : rgids) {
            int index = rgmol.findRgroupIndex(rgid);
            if (index >= 0) {
                rgmol.removeRgroup(index);
            }
        }
    }

    /**
     * Removes the markers of the R atoms made from homology groups, so they stay R atoms.
     */
    public static void removeMarkerProperties(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            union.getAtom(i).removeProperty(HOMOLOGY_MARKER);
        }
    }

    /**
     * @return whether the atom is an R atom made from a homology group
     */
    public static boolean isHomologyRatom(MolAtom atom) {
        return atom.getAtno() == 134 && atom.getProperty(HOMOLOGY_MARKER) != null;
    }

    /**
     * @return whether the homology group atom is to be matched only as written, never translated
     */
    public static boolean hasEqualTranslationProperty(MolAtom atom) {
        Object value = atom.getProperty(EQUAL_TRANSLATION);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * Adds attachment points to the definition of a homology group until it has the needed
     * number. The attachment points of order 1 to fixAttachNum are there already; the new ones
     * get the following orders and go to atoms that have implicit hydrogens and no attachment
     * point yet, ring atoms first for cyclic groups, in atom order.
     *
     * @param hgDef the definition structure
     * @param neededAttachNum the number of attachment points needed
     * @param alias alias of the homology group
     * @param fixAttachNum the number of attachment points the definition has
     */
    public static void addRandomAttachmentPoints(Molecule hgDef, int neededAttachNum, String alias, int fixAttachNum) {
        HomologyGroup group = HomologyGroup.get(alias);
        boolean ringFirst = group != null && group.isFullCyclic();
        BondClassifier rings = new BondClassifier(hgDef);
        List<MolAtom> candidates = new ArrayList<MolAtom>();
        for (int pass = ringFirst ? 0 : 1; pass < 2; pass++) {
            for (int i = 0; i < hgDef.getAtomCount(); i++) {
                MolAtom atom = hgDef.getAtom(i);
                if (atom.getAtno() == 138 || candidates.contains(atom) || hasAttachmentPoint(atom)
                        || atom.getImplicitHcount() == 0) {
                    continue;
                }
                if (pass == 1 || rings.isRingAtom(i)) {
                    candidates.add(atom);
                }
            }
        }
        int order = fixAttachNum;
        for (int i = 0; i < candidates.size() && order < neededAttachNum; i++) {
            candidates.get(i).addRgroupAttachmentPoint(++order, 1);
        }
    }

    private static boolean hasAttachmentPoint(MolAtom atom) {
        if (atom.getAttach() != 0) {
            return true;
        }
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getLigand(i).getAtno() == 138) {
                return true;
            }
        }
        return false;
    }
}
