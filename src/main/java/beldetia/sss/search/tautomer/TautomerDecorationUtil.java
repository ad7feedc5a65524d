/*
 * Marks tautomeric regions of a structure as data Sgroups on a copy of the original, rebuilds
 * tautomer forms from those marks, and removes them again. decorateTautomerRegions runs
 * FragmentAwareTautomerizator on a copy with query properties cleared, then uses its backward map
 * to place Sgroups on the atoms of an expanded copy of the input. For generic modes the tautomer's
 * own generic Sgroups are carried over. For NORMAL_CANONICAL, three kinds of Sgroup are written:
 * changed bond types, moved hydrogens (TNC_H_TO_MOVE) and changed implicit hydrogen counts
 * (TNC_IMP_H_COUNT). recreateGenericTautomer and recreateNormalCanonicalTautomer read these
 * Sgroups back, and undecorateTautomerRegions ungroups those that carry a mode's field name.
 */
package beldetia.sss.search.tautomer;

import beldetia.sss.search.matcher.BondAromaticityMarker;
import beldetia.sss.search.options.TautomerTransformationMode;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.DataSgroup;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.MoleculeGraphWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Util class for tautomer decoration stuff
 */
public class TautomerDecorationUtil {

    /**
     * Relaxes bonds inside generic tautomer regions to ANY on a copy, leaving the input molecule
     * unchanged.
     */
    public static Molecule recreateGenericTautomer(
            final Molecule mol,
            final boolean aromaticityCheckInTautomerMatch) {
        final Molecule decorated = mol.cloneMoleculeWithDocument();
        // A set is used so that a bond shared by several Sgroups is only collected once.
        final Set<MolBond> aliphaticBondList = new HashSet<>();
        for (Sgroup sgroup : getGenericTautomerSgroups(decorated)) {
            for (MolBond bond : sgroup.getBondArray()) {
                // With aromaticityCheckInTautomerMatch set, only types not above TRIPLE are
                // relaxed, so aromatic bonds keep their type; without it, every type up to
                // AROMATIC is relaxed.
                if ((bond.getType() <= MolBond.AROMATIC)
                        && ((bond.getType() <= MolBond.TRIPLE)
                        || !aromaticityCheckInTautomerMatch)) {
                    aliphaticBondList.add(bond);
                    bond.setType(MolBond.ANY);
                }
            }
        }

        // The relaxed bonds are then marked aliphatic, so the ANY bonds can be told apart from
        // aromatic ones.
        BondAromaticityMarker.ALIPHATIC.markBonds(decorated, aliphaticBondList);

        return decorated;
    }

    public static List<DataSgroup> getTautomerSgroups(Molecule m, TautomerTransformationMode tautomerTransformationMode) {
        return getTautomerSgroups(m, tautomerTransformationMode.getTautomerizationSgroupName());
    }

    public static List<DataSgroup> getGenericTautomerSgroups(Molecule m) {
        return getTautomerSgroups(m, TautomerTransformationMode.GENERIC.getTautomerizationSgroupName());
    }

    /**
     * Collects DATA Sgroups whose field name equals groupName, keeping the molecule's Sgroup
     * order.
     */
    static List<DataSgroup> getTautomerSgroups(Molecule m, String groupName) {
        List<DataSgroup> tautomerGroups = new ArrayList<>();
        for (Sgroup group : m.getSgroupArray()) {
            if (group.getSgroupType() == SgroupType.DATA
                    && ((DataSgroup) group).getFieldName().equals(groupName)) {
                tautomerGroups.add((DataSgroup) group);
            }
        }

        return tautomerGroups;
    }

    public static ChemicalStructure decorateTautomerRegions(
            ChemicalStructure target,
            int pathLength,
            TautomerTransformationMode tautomerizatonMethodType) {
        // Without an aromCode, the NORMAL_CANONICAL mode throws further down.
        return decorateTautomerRegions(target, pathLength, tautomerizatonMethodType, OptionalInt.empty());
    }

    public static ChemicalStructure decorateTautomerRegions(
            ChemicalStructure target,
            int pathLength,
            TautomerTransformationMode tautomerizatonMethodType,
            OptionalInt aromCode) {
        return decorateTautomerRegions(target, pathLength, tautomerizatonMethodType, aromCode, OptionalInt.empty());
    }

    public static ChemicalStructure decorateTautomerRegions(
            ChemicalStructure target,
            int pathLength,
            TautomerTransformationMode tautomerizatonMethodType,
            OptionalInt aromCode,
            OptionalInt normalCanonicalHeavyAtomCountLimit) {

        final Molecule input = target.asMolecule();

        final Molecule inputWithoutQueryProperties;
        // The input is copied only if some atom carries query properties; otherwise it is used as
        // is and is expanded in place below.
        if (Arrays.stream(input.getAtomArray()).allMatch(atom -> atom.getQPropNameSet() == null || atom.getQPropNameSet().isEmpty())) {
            inputWithoutQueryProperties = input;
        } else {
            inputWithoutQueryProperties = clearQueryProperties(input);
        }

        // Backward map indices from the tautomerizator are looked up in this copy, so after
        // ungrouping and expansion it must list atoms in the same order as the tautomerizator's
        // input.
        final Molecule decoratedMol = input.cloneMoleculeWithDocument();
        decoratedMol.ungroupSgroups(EnumSet.of(SgroupType.SUPERATOM));
        decoratedMol.expandSgroups();
        inputWithoutQueryProperties.expandSgroups();

        final FragmentAwareTautomerizator tautomerizator =
                new FragmentAwareTautomerizator(inputWithoutQueryProperties, 0, pathLength, tautomerizatonMethodType, normalCanonicalHeavyAtomCountLimit);
        final Molecule tautomer = tautomerizator.getTautomer();
        // The tautomer is aromatized before its bond types are compared with the original in the
        // NORMAL_CANONICAL case.
        if (tautomerizatonMethodType == TautomerTransformationMode.NORMAL_CANONICAL) {
            if (aromCode.isPresent()) {
                tautomer.aromatize(aromCode.getAsInt());
            } else {
                throw new RuntimeException("Aromatization is not specified with normal canonical tautomer generation.");
            }
        }
        final int[] bwdMap = tautomerizator.getBwdMap();

        switch (tautomerizatonMethodType) {
            case GENERIC:
            case NORMAL_GENERIC:
                List<DataSgroup> genericTautomerSgroups = getGenericTautomerSgroups(tautomer);
                for (Sgroup sgroup : genericTautomerSgroups) {
                    // Each generic Sgroup of the tautomer is rebuilt on the matching atoms of
                    // decoratedMol.
                    final Sgroup newSg = createCorrespondingSgroupInOriginalMol(decoratedMol, tautomer, bwdMap, sgroup);
                    decoratedMol.addSgroup(newSg, true);
                }
                break;
            case NORMAL_CANONICAL:
                final Collection<DataSgroup> newSgs = createSGroupOfNormalCanonicalTautomerRegions(decoratedMol, tautomer, bwdMap);
                newSgs.forEach(dataSgroup -> decoratedMol.addSgroup(dataSgroup, true));
                break;
            default:
                throw new IllegalArgumentException("Unknown tautomerization method: " + tautomerizatonMethodType);
        }
        return new MoleculeGraphWrapper(decoratedMol);
    }

    /**
     * Sets every query property present on an atom to -1 on a copy. The name set is copied first
     * because setQProp runs while those names are being iterated.
     */
    private static Molecule clearQueryProperties(Molecule input) {
        final Molecule inputWithoutQueryProperties = input.cloneMoleculeWithDocument();
        inputWithoutQueryProperties.atoms().forEach(atom -> {
            final Set<String> qPropNames = atom.getQPropNameSet();
            if (qPropNames != null && !qPropNames.isEmpty()) {
                final Set<String> qPropNameSet = new HashSet<>(atom.getQPropNameSet());
                qPropNameSet.forEach(qPropName ->
                        atom.setQProp(qPropName, -1));
            }
        });
        return inputWithoutQueryProperties;
    }

    /**
     * Maps both ends of each tautomer bond back to the original; where the original bond between
     * them has a different type, a region Sgroup is made over the two original atoms. Example: an
     * original single bond of type 1 that is double in the tautomer gets data "2".
     */
    static Collection<DataSgroup> createSGroupOfNormalCanonicalTautomerRegions(Molecule originalMol, Molecule tautomer, int[] bwdMap) {
        final Collection<DataSgroup> tautomerRegionSgroups = new ArrayList<>();
        for (int i = 0; i < tautomer.getBondCount(); i++) {
            MolBond tautomerBond = tautomer.getBond(i);
            int bwdAtom1Index = bwdMap[tautomer.indexOf(tautomerBond.getAtom1())];
            int bwdAtom2Index = bwdMap[tautomer.indexOf(tautomerBond.getAtom2())];
            // Bonds with an end that has no original atom are skipped.
            if (bwdAtom1Index >= 0 && bwdAtom2Index >= 0) {
                MolBond originalBond = originalMol.getAtom(bwdAtom1Index).getBondTo(originalMol.getAtom(bwdAtom2Index));
                if (originalBond != null && originalBond.getType() != tautomerBond.getType()) {
                    final DataSgroup tautomerRegionSgroup = (DataSgroup) SgroupFactory.createSgroup(originalMol, SgroupType.DATA);
                    tautomerRegionSgroup.setFieldName(TautomerTransformationMode.NORMAL_CANONICAL.getTautomerizationSgroupName());
                    tautomerRegionSgroup.add(originalBond.getAtom1());
                    tautomerRegionSgroup.add(originalBond.getAtom2());
                    tautomerRegionSgroup.setData("" + tautomerBond.getType());
                    tautomerRegionSgroups.add(tautomerRegionSgroup);
                }
            }
        }
        // Hydrogen movements and implicit hydrogen changes are added after all bond-type Sgroups.
        tautomerRegionSgroups.addAll(createSgroupOfNormalCanonicalHydrogenMovements(originalMol, tautomer, bwdMap));
        tautomerRegionSgroups.addAll(createSgroupForNormalCanonicalImplHCountChange(originalMol, tautomer, bwdMap));
        return tautomerRegionSgroups;
    }

    static Collection<? extends DataSgroup> createSgroupOfNormalCanonicalHydrogenMovements(Molecule originalMol, Molecule tautomer, int[] bwdMap) {
        final List<DataSgroup> hydrogenMvmtSgroups = new ArrayList<>();
        for (int tInd = 0; tInd < tautomer.getAtomCount(); tInd++) {
            final MolAtom tAtom = tautomer.getAtom(tInd);
            // Only hydrogens with exactly one bond are checked. A hydrogen moved when its tautomer
            // neighbour, mapped back, differs from the original hydrogen's first neighbour.
            if (tAtom.getAtno() == 1 && tAtom.getBondCount() == 1) {
                final int tautomerHNeighbourIndex = tautomer.indexOf(tAtom.getLigand(0));
                final int tautomerHNeighbourIndexInOriginal = bwdMap[tautomerHNeighbourIndex];
                final MolAtom oAtom = originalMol.getAtom(bwdMap[tInd]);
                final int originalHNeighbourIndex = originalMol.indexOf(oAtom.getLigand(0));

                if (tautomerHNeighbourIndexInOriginal != originalHNeighbourIndex) {
                    final DataSgroup hydrogenMvmtSgroup = (DataSgroup) SgroupFactory.createSgroup(originalMol, SgroupType.DATA);
                    //store the original hydrogen and the new neighbour in the generated tautomer
                    hydrogenMvmtSgroup.setFieldName("TNC_H_TO_MOVE");
                    // The Sgroup holds the original hydrogen and its new neighbour; moveHydrogens
                    // later rebonds these two atoms.
                    hydrogenMvmtSgroup.add(oAtom);
                    hydrogenMvmtSgroup.add(originalMol.getAtom(tautomerHNeighbourIndexInOriginal));
                    hydrogenMvmtSgroups.add(hydrogenMvmtSgroup);
                }
            }
        }
        return hydrogenMvmtSgroups;
    }

    static Collection<? extends DataSgroup> createSgroupForNormalCanonicalImplHCountChange(Molecule originalMol, Molecule tautomer, int[] bwdMap) {
        final List<DataSgroup> implHCountSgroups = new ArrayList<>();
        for (int tInd = 0; tInd < tautomer.getAtomCount(); tInd++) {
            final MolAtom tAtom = tautomer.getAtom(tInd);
            if (tAtom.getAtno() != 1 && tAtom.getBondCount() != 1) {
                final int tautomerImplHCount = tAtom.getImplicitHcount();
                final MolAtom oAtom = originalMol.getAtom(bwdMap[tInd]);
                final int originalImplHCount = oAtom.getImplicitHcount();

                // Records the tautomer's implicit hydrogen count on the original atom. Example: an
                // original count of 1 that is 0 in the tautomer gives data "0".
                if (tautomerImplHCount != originalImplHCount) {
                    final DataSgroup implHCountSgroup = (DataSgroup) SgroupFactory.createSgroup(originalMol, SgroupType.DATA);
                    implHCountSgroup.setFieldName("TNC_IMP_H_COUNT");
                    implHCountSgroup.add(oAtom);
                    implHCountSgroup.setData(String.valueOf(tautomerImplHCount));
                    implHCountSgroups.add(implHCountSgroup);
                }
            }
        }
        return implHCountSgroups;
    }

    /**
     * Marks bond aromaticity on the given molecule itself; if it has no normal canonical Sgroups,
     * that same molecule is returned without being copied.
     */
    public static Molecule recreateNormalCanonicalTautomer(final Molecule tautomerDecoratedMol) {
        TautomerUtil.markBondAromaticity(tautomerDecoratedMol);
        if (getAllNormalCanonicalTautomerDataSgroups(tautomerDecoratedMol).isEmpty()) {
            return tautomerDecoratedMol;
        }
        final Molecule mol = tautomerDecoratedMol.cloneMoleculeWithDocument();
        final List<DataSgroup> sgroups = getTautomerSgroups(mol, TautomerTransformationMode.NORMAL_CANONICAL);
        for (final DataSgroup sgroup : sgroups) {
            for (final MolBond bond : sgroup.getBondArray()) {
                // The data holds the tautomer bond type as a decimal string, written by
                // createSGroupOfNormalCanonicalTautomerRegions; a non-numeric value makes parseInt
                // throw.
                bond.setType(Integer.parseInt(sgroup.getData()));
            }
            mol.ungroupSgroup(sgroup);
        }

        // Hydrogens are moved and implicit counts set only after all bond types are restored, each
        // step ungrouping the Sgroups it used.
        moveHydrogens(mol);

        setImplicitHCounts(mol);

        return mol;
    }

    private static List<DataSgroup> getAllNormalCanonicalTautomerDataSgroups(Molecule tautomerDecoratedMol) {
        final List<DataSgroup> sgroups =
                Stream.of(
                        getTautomerSgroups(tautomerDecoratedMol, TautomerTransformationMode.NORMAL_CANONICAL),
                        getTautomerSgroups(tautomerDecoratedMol, "TNC_IMP_H_COUNT"),
                        getTautomerSgroups(tautomerDecoratedMol,"TNC_H_TO_MOVE")
                ).flatMap(Collection::stream).collect(Collectors.toList());
        return sgroups;
    }

    /**
     * Each TNC_H_TO_MOVE Sgroup must hold exactly two atoms, one of them hydrogen; otherwise it
     * throws.
     */
    public static void moveHydrogens(Molecule molecule) {
        final Collection<DataSgroup> hydrogenMvmtSgroups = getTautomerSgroups(molecule, "TNC_H_TO_MOVE");
        for (final DataSgroup dsg : hydrogenMvmtSgroups) {
            if (dsg.getAtomCount() == 2) {
                final MolAtom hydrogen;
                if (dsg.getAtom(0).getAtno() == 1) {
                    hydrogen = dsg.getAtom(0);
                } else if (dsg.getAtom(1).getAtno() == 1) {
                    hydrogen = dsg.getAtom(1);
                } else {
                    throw new RuntimeException("No hydrogen atom in hydrogen movement data sgroup");
                }
                // The hydrogen's first bond is removed and a new bond joins the Sgroup's two
                // atoms, moving the hydrogen to its new neighbour.
                molecule.removeBond(hydrogen.getBond(0));
                final MolBond newBond = new MolBond(dsg.getAtom(0), dsg.getAtom(1));
                molecule.add(newBond);
                molecule.ungroupSgroup(dsg);
            } else {
                throw new RuntimeException(
                        "Tautomer hydrogen movement data is stored in a deprecated way. Regenerate tautomer.");
            }
        }
    }

    /**
     * Applies the count stored as data to the Sgroup's first atom, then ungroups the Sgroup.
     */
    public static void setImplicitHCounts(Molecule molecule) {
        final Collection<DataSgroup> implHCountSgroups = getTautomerSgroups(molecule, "TNC_IMP_H_COUNT");
        for (final DataSgroup dsg : implHCountSgroups) {
            final int tautomerImplHCount = Integer.parseInt(dsg.getData());
            dsg.getAtom(0).setImplicitHcount(tautomerImplHCount);
            molecule.ungroupSgroup(dsg);
        }
    }

    static Sgroup createCorrespondingSgroupInOriginalMol(final Molecule origMol, final Molecule genericTautomer,
                                                         final int[] bwdMap, final Sgroup tautomerSgroup) {
        // The clone keeps the Sgroup's other settings, but its atoms and bonds are first cleared
        // and then replaced by the original atoms found through bwdMap.
        Sgroup newSg = tautomerSgroup.cloneSgroup(origMol, null);
        removeCloneJunk(newSg);

        for (MolAtom atom : tautomerSgroup.getAtomArray()) {
            int newIndex = genericTautomer.indexOf(atom);
            int origIndex = bwdMap[newIndex];

            // A negative map entry means no original atom exists, so the Sgroup cannot be placed
            // and the method throws.
            if (origIndex < 0) {
                throw new IllegalStateException("Should have got the backward map");
            }

            newSg.add(origMol.getAtom(origIndex));
        }

        return newSg;
    }

    static void removeCloneJunk(Sgroup newSg) {
        // Atoms are removed from the last to the first, so each getAtom(i) still points at an atom
        // that is present.
        for (int i = newSg.getAtomCount() - 1; i >= 0; i--) {
            newSg.removeAtom(newSg.getAtom(i));
        }
        newSg.removeBonds();
    }

    /**
     * Works on a copy and ungroups only the Sgroups that carry the given mode's field name.
     */
    public static ChemicalStructure undecorateTautomerRegions(ChemicalStructure target, TautomerTransformationMode tautomerizatonMethodType) {
        final Molecule input = target.asMolecule();
        final Molecule output = input.cloneMoleculeWithDocument();
        for (final Sgroup sgroup : getTautomerSgroups(output, tautomerizatonMethodType)) {
            output.ungroupSgroup(sgroup);
        }
        return new MoleculeGraphWrapper(output);
    }

}
