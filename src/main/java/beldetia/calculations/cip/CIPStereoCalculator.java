/*
 * Computes CIP stereo descriptors (R/S, E/Z, M/P and their pseudo-asymmetric forms) for a molecule
 * graph. The public entry splits an R-group molecule into its parts and gives each part its own
 * calculator, which works on a clone held by a CloneStateMapper. The clone is normalized:
 * contracted S-groups expanded, phosphate double bonds replaced, dearomatized, its double bonds
 * recorded, then aromatized again. CIPStereoRecognizer then supplies raw parity-based descriptors.
 * Each descriptor's ligands are ranked by CIPRules over digraphs from one shared
 * DigraphConstructor, and the rank parity becomes an IUPAC value. Tetrahedral and cis/trans
 * results are registered back into that constructor, so processing order matters, and atom
 * references are finally mapped back to the input molecule through the mapper.
 */
package beldetia.calculations.cip;

import beldetia.calculations.cip.recognizer.CIPStereoRecognizer;
import beldetia.calculations.cip.recognizer.CIPStereoUtil;
import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.core.calculations.Aromata;
import beldetia.core.calculations.stereo.StereoUtil;
import beldetia.struc.AbstractAxialStereoDescriptor;
import beldetia.struc.AtropStereoDescriptor;
import beldetia.struc.AtropStereoIUPACDescriptor;
import beldetia.struc.AxialStereoDescriptor;
import beldetia.struc.AxialStereoIUPACDescriptor;
import beldetia.struc.BondType;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CisTransStereoDescriptor;
import beldetia.struc.CisTransStereoIUPACDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.StereoActivePart;
import beldetia.struc.TetrahedralStereoDescriptor;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

@PublicApi
public class CIPStereoCalculator {
    /**
     * Owns the working clone of this calculator's molecule part and later maps atom references on
     * the results back to that part.
     */
    private final CloneStateMapper mapper;

    /**
     * One instance per molecule part; the mapper is built from the same graph that is later passed
     * to doCalculateCIPStereoDescriptors, and both calls must refer to it.
     */
    private CIPStereoCalculator(MoleculeGraph mol) {
        mapper = new CloneStateMapper(mol);
    }

    /**
     * Defaults to IUPAC mode, which uses the resonance aromatic form and skips the non-IUPAC
     * cis/trans check.
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph mol) {
        return calculateCIPStereoDescriptors(mol, true);
    }

    /**
     * Requests every CIPType the enum defines.
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph mol, boolean iupac) {
        return calculateCIPStereoDescriptors(mol, EnumSet.allOf(CIPStereoDescriptorIface.CIPType.class), iupac);
    }

    /**
     * An RgMolecule is split into its R-group parts, and each part gets a fresh calculator and
     * clone, so no state is shared between parts; other graphs are handled as a single part.
     */
    public static Collection<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph mol, EnumSet<CIPStereoDescriptorIface.CIPType> types, boolean iupac) {
        List<? extends MoleculeGraph> molParts = mol instanceof RgMolecule ?
                RgMoleculeUtil.getRgroupParts((RgMolecule) mol) :
                List.of(mol);
        List<CIPStereoDescriptorIface> allDescriptors = molParts.stream()
                .flatMap(m -> {
                    CIPStereoCalculator calculator = new CIPStereoCalculator(m);
                    return calculator.doCalculateCIPStereoDescriptors(m, types, iupac).stream();
                })
                .toList();

        // Stream.toList returns an unmodifiable list, so the results are copied into an ArrayList
        // that the caller may modify.
        return new ArrayList<>(allDescriptors);
    }

    /**
     * Runs the whole pipeline for one part and returns a set, so equal descriptors collapse into
     * one. Selection molecules are rejected before any work is done.
     */
    private Collection<CIPStereoDescriptorIface> doCalculateCIPStereoDescriptors(MoleculeGraph mol, EnumSet<CIPStereoDescriptorIface.CIPType> types, boolean iupac) {
        if (mol instanceof SelectionMolecule) {
            throw new IllegalArgumentException("Cannot calculate stereo for selection.");
        }
        // All later changes (expansion, dearomatization, aromatization) are made to the clone, so
        // the input graph is left unchanged.
        MoleculeGraph clonedMol = mapper.getClone();
        if (clonedMol instanceof Molecule && ((Molecule) clonedMol).hasContractedSgroup()) {
            ((Molecule) clonedMol).expandSgroups();
        }
        // Done before aromaticity handling, so the aromaticity steps see the replaced phosphate
        // bonds.
        StereoUtil.replaceDoublePhosphateBond(clonedMol);
        // One aromatic bond is enough to trigger dearomatization; the call acts on the whole
        // molecule, so the loop stops at the first hit.
        for (MolBond bond : clonedMol.bonds()) {
            if (bond.getBondType() == BondType.AROMATIC) {
                clonedMol.dearomatize();

                break;
            }
        }
        // remember the double bonds of the dearomatized form before re-aromatizing
        BitSet doubleBonds = new BitSet(clonedMol.getBondCount());
        for (int bondIndex = 0; bondIndex < clonedMol.getBondCount(); bondIndex++) {
            if (clonedMol.getBond(bondIndex).getBondType() == BondType.DOUBLE) {
                doubleBonds.set(bondIndex);
            }
        }
        // IUPAC mode uses the resonance aromatic form; otherwise plain aromatization is applied.
        if (iupac) {
            Aromata.createResonanceAromaticForm(clonedMol);
        } else {
            clonedMol.aromatize();
        }
        Set<CIPStereoDescriptorIface> calculatedDescriptors = new HashSet<>();

        Collection<CIPStereoDescriptorIface> descriptors = CIPStereoRecognizer.calculateCIPStereoDescriptorsWithoutInitialization(clonedMol, types, iupac);

        // Graph invariants of the clone; only used here to decide the processing order of
        // tetrahedral centers.
        int[] grinv = new int[clonedMol.getAtomCount()];
        clonedMol.getGrinv(grinv, 0);

        // Only in non-IUPAC mode can cis/trans descriptors be removed and replaced by tetrahedral
        // ones. The digraph constructor below receives this possibly changed collection.
        if (!iupac) {
            checkDescriptors(descriptors, clonedMol);
        }
        // tetrahedral centers whose ligands all have distinct graph invariants are calculated first
        List<CIPStereoDescriptorIface> descriptorQueue = new ArrayList<>(descriptors.size());
        for (CIPStereoDescriptorIface descriptor : descriptors) {
            if (descriptor.getType() == CIPStereoDescriptorIface.CIPType.TETRAHEDRAL) {
                int[] ligands = descriptor.getStereoActiveParts()[0].getLigands();
                boolean sameGrinv = false;
                // Checks every pair without stopping early. Example: ligand invariants {5, 7, 5}
                // give sameGrinv true, so the center is appended at the end.
                for (int i = 0; i < ligands.length; i++) {
                    for (int j = i + 1; j < ligands.length; j++) {
                        if (grinv[ligands[i]] == grinv[ligands[j]]) {
                            sameGrinv = true;
                        }
                    }
                }
                if (!sameGrinv) {
                    // Inserting at index 0 puts these centers first but in reverse of their
                    // recognizer order; all other descriptors keep their relative order at the
                    // back.
                    descriptorQueue.add(0, descriptor);
                } else {
                    descriptorQueue.add(descriptor);
                }
            } else {
                descriptorQueue.add(descriptor);
            }
        }
        // Built from the full descriptor collection, not the queue, and shared by every
        // calculation below.
        DigraphConstructor constructor = new DigraphConstructor(clonedMol, descriptors, doubleBonds);
        // Order matters here, because the tetrahedral and cis/trans calculations store their
        // results in the shared constructor before the next descriptor is handled.
        for (CIPStereoDescriptorIface descriptor : descriptorQueue) {
            switch (descriptor.getType()) {
                case TETRAHEDRAL:
                    calculatedDescriptors.add(calculateTetrahedral(clonedMol, (TetrahedralStereoDescriptor) descriptor, constructor));
                    break;
                case CISTRANS:
                    calculatedDescriptors.add(calculateCisTrans(clonedMol, (CisTransStereoDescriptor) descriptor, constructor));
                    break;
                case AXIAL:
                    calculatedDescriptors.add(calculateAxial(clonedMol, (AxialStereoDescriptor) descriptor, constructor));
                    break;
                case ATROP:
                    calculatedDescriptors.add(calculateAtrop(clonedMol, (AtropStereoDescriptor) descriptor, constructor));
                    break;
                // Any other type yields no result and is left out of the returned set.
                default:
                    break;
            }
        }
        // Reports a counter kept by the constructor; only the fine logging level shows it.
        LOGGER.fine("Max calculation count: " + constructor.getMaxCalculationCount());

        // Reconciles the descriptors computed on the expanded clone with contracted S-groups in
        // the original graph.
        CIPStereoUtil.handleDescriptorsInContractedSgroups(mol, clonedMol, calculatedDescriptors);

        // Must come last, because the atom references are resolved through the mapper on the final
        // descriptor objects.
        setMappings(calculatedDescriptors);
        return calculatedDescriptors;
    }

    /**
     * Updates the descriptors in place: every stereo-active part gets atom references through the
     * mapper, and axial-type descriptors also get their central atom reference.
     */
    private void setMappings(Set<CIPStereoDescriptorIface> descriptors) {
        for (CIPStereoDescriptorIface descriptor : descriptors) {
            for (StereoActivePart sap : descriptor.getStereoActiveParts()) {
                sap.setAtomRefs(mapper);
            }
            if (descriptor instanceof AbstractAxialStereoDescriptor) {
                ((AbstractAxialStereoDescriptor) descriptor).setCentralAtomRef(mapper);
            }
        }
    }

    /**
     * Keeps a cis/trans descriptor only if at least one active atom still has a double bond that
     * is not a P=O or P=S bond. Each rejected descriptor is removed and replaced by tetrahedral
     * descriptors built from the local parities of its two active atoms. The collection must be
     * mutable.
     */
    private void checkDescriptors(Collection<CIPStereoDescriptorIface> descriptors, MoleculeGraph mol) {
        List<CIPStereoDescriptorIface> descriptorsToRemove = new LinkedList<>();
        for (CIPStereoDescriptorIface descriptor : descriptors) {
            if (descriptor.getType() == CIPStereoDescriptorIface.CIPType.CISTRANS) {
                int activeAtom1 = descriptor.getStereoActiveParts()[0].getStereoActiveAtom();
                int activeAtom2 = descriptor.getStereoActiveParts()[1].getStereoActiveAtom();
                boolean hasDoubleBond1 = false, hasDoubleBond2 = false;
                MolAtom activeAtom = mol.getAtom(activeAtom1);
                for (MolBond molBond : activeAtom.bonds()) {
                    if (molBond.getType() == MolBond.DOUBLE && !isPhosphate(activeAtom, molBond)) {
                        hasDoubleBond1 = true;
                        break;
                    }
                }
                // If the first atom already has a qualifying double bond, the second atom is not
                // checked and the descriptor is kept.
                if (!hasDoubleBond1) {
                    activeAtom = mol.getAtom(activeAtom2);
                    for (MolBond molBond : activeAtom.bonds()) {
                        if (molBond.getType() == MolBond.DOUBLE && !isPhosphate(activeAtom, molBond)) {
                            hasDoubleBond2 = true;
                            break;
                        }
                    }
                    if (!hasDoubleBond2) {
                        descriptorsToRemove.add(descriptor);
                    }
                }
            }
        }
        // Removal is done after the loop, since changing the collection during the for-each
        // iteration over it would fail.
        descriptors.removeAll(descriptorsToRemove);
        // Each removed descriptor can add up to two tetrahedral descriptors, one for each active
        // atom whose parity is 0, 1 or 2.
        for (CIPStereoDescriptorIface cistrans : descriptorsToRemove) {
            int activeAtom1 = cistrans.getStereoActiveParts()[0].getStereoActiveAtom();
            int activeAtom2 = cistrans.getStereoActiveParts()[1].getStereoActiveAtom();
            int localParity1 = mol.getLocalParity(activeAtom1);
            int localParity2 = mol.getLocalParity(activeAtom2);
            convertCtToTetrahedral(descriptors, mol, activeAtom1, localParity1);
            convertCtToTetrahedral(descriptors, mol, activeAtom2, localParity2);
        }
    }

    /**
     * True only when the active atom is phosphorus (atomic number 15) and the bond partner is
     * oxygen (8) or sulfur (16). Such bonds do not count as stereogenic double bonds in
     * checkDescriptors.
     */
    private boolean isPhosphate(MolAtom activeAtom, MolBond molBond) {
        int otherAtomAtno = molBond.getOtherAtom(activeAtom).getAtno();
        return activeAtom.getAtno() == 15 &&
                (otherAtomAtno == 8 || otherAtomAtno == 16);
    }

    /**
     * Maps local parity 0 to UNKNOWN, 1 to ODD and 2 to EVEN; any other parity adds nothing. The
     * new descriptor lists every neighbour of the atom as a ligand.
     */
    private void convertCtToTetrahedral(Collection<CIPStereoDescriptorIface> descriptors, MoleculeGraph mol, int activeAtom, int localParity) {
        CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue value = null;
        switch (localParity) {
            case 0:
                value = CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.UNKNOWN;
                break;
            case 1:
                value = CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.ODD;
                break;
            case 2:
                value = CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue.EVEN;
                break;
        }
        if (value != null) {
            // Ligands follow the atom's own bond order, so the parity they are paired with refers
            // to that order.
            int[] ligandIndexes = new int[mol.getAtom(activeAtom).getBondCount()];
            for (int i = 0; i < ligandIndexes.length; i++) {
                ligandIndexes[i] = mol.indexOf(mol.getAtom(activeAtom).getLigand(i));
            }
            StereoActivePart activePart = new StereoActivePart(activeAtom, ligandIndexes);
            TetrahedralStereoDescriptor tetrahedral = new TetrahedralStereoDescriptor(value, activePart);
            descriptors.add(tetrahedral);
        }
    }

    /**
     * Ranks the ligands at both ends and derives M/P from the stored parity. flip and
     * isPseudoAsymmetric are each the XOR of the per-end values. A tie at either end gives
     * UNKNOWN, but the re-ordered parts are still returned.
     */
    static CIPStereoDescriptorIface calculateAxial(MoleculeGraph mol, AxialStereoDescriptor descriptor, DigraphConstructor constructor) {
        boolean[] flips = new boolean[]{false, false};
        boolean[] pseudoAsymmetric = new boolean[]{false, false};
        CIPRules cipRules = new CIPRules();
        StereoActivePart[] newStereoActiveParts = new StereoActivePart[2];
        boolean equality = calculateAXCTStereoActiveParts(mol, descriptor, flips, pseudoAsymmetric, cipRules, constructor, newStereoActiveParts);
        // Flips at both ends cancel. Example: flips {true, true} gives false, so ODD becomes P as
        // if nothing had been re-ordered.
        boolean flip = flips[0] ^ flips[1];
        boolean isPseudoAsymmetric = pseudoAsymmetric[0] ^ pseudoAsymmetric[1];

        CIPStereoDescriptorIface.CIPValue.AxialStereoValue value = descriptor.getStereoValue();

        CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue iupacValue = CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.UNKNOWN;

        // ODD maps to P and EVEN to M without a flip, and the other way round with one.
        // Pseudo-asymmetry picks the lower-case form. Any other parity stays UNKNOWN.
        switch (value) {
            case ODD:
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.m : CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.M) :
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.p : CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.P);
                break;
            case EVEN:
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.p : CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.P) :
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.m : CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.M);
                break;
            case WIGGLY:
                iupacValue = CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.WIGGLY;
                break;
            default:
                break;
        }

        // The tie check overrides even a WIGGLY value.
        if (equality) {
            return new AxialStereoIUPACDescriptor(CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue.UNKNOWN,
                    descriptor.getCentralAtomIndex(),
                    newStereoActiveParts[0], newStereoActiveParts[1]);
        }
        return new AxialStereoIUPACDescriptor(iupacValue, descriptor.getCentralAtomIndex(), newStereoActiveParts[0], newStereoActiveParts[1]);
    }

    /**
     * Same scheme as the axial case: CIS maps to Z and TRANS to E without a flip, and
     * seqCis/seqTrans are used when exactly one end is pseudo-asymmetric. Afterwards the result is
     * registered in the constructor for both double-bond atoms.
     */
    static CIPStereoDescriptorIface calculateCisTrans(MoleculeGraph mol, CisTransStereoDescriptor descriptor, DigraphConstructor constructor) {
        boolean[] flips = new boolean[]{false, false};
        boolean[] pseudoAsymmetric = new boolean[]{false, false};
        CIPRules cipRules = new CIPRules();
        StereoActivePart[] newStereoActiveParts = new StereoActivePart[2];
        boolean equality = calculateAXCTStereoActiveParts(mol, descriptor, flips, pseudoAsymmetric, cipRules, constructor, newStereoActiveParts);
        boolean flip = flips[0] ^ flips[1];
        boolean isPseudoAsymmetric = pseudoAsymmetric[0] ^ pseudoAsymmetric[1];

        CIPStereoDescriptorIface.CIPValue.CisTransStereoValue value = descriptor.getStereoValue();

        CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue iupacValue = CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.UNKNOWN;

        switch (value) {
            case CIS:
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.seqTrans : CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.E) :
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.seqCis : CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.Z);
                break;
            case TRANS:
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.seqCis : CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.Z) :
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.seqTrans : CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.E);
                break;
            case WIGGLY:
                iupacValue = CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.WIGGLY;
                break;
            default:
                break;
        }
        // A tie at either end replaces the computed value, including WIGGLY.
        if (equality) {
            iupacValue = CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue.UNKNOWN;
        }
        CisTransStereoIUPACDescriptor cistransStereoDescriptor = new CisTransStereoIUPACDescriptor(iupacValue, newStereoActiveParts[0], newStereoActiveParts[1]);
        // Registered even when the value is UNKNOWN, so later descriptors processed by the
        // constructor see this cis/trans result under each active atom.
        constructor.setCisTrans(newStereoActiveParts[0].getStereoActiveAtom(), cistransStereoDescriptor);
        constructor.setCisTrans(newStereoActiveParts[1].getStereoActiveAtom(), cistransStereoDescriptor);
        return cistransStereoDescriptor;
    }

    /**
     * Mirrors calculateAxial with atropisomer values and no central atom. Unlike the tetrahedral
     * and cis/trans cases, the result is not registered in the constructor.
     */
    private static CIPStereoDescriptorIface calculateAtrop(MoleculeGraph mol, AtropStereoDescriptor descriptor, DigraphConstructor constructor) {
        boolean[] flips = new boolean[]{false, false};
        boolean[] pseudoAsymmetric = new boolean[]{false, false};
        CIPRules cipRules = new CIPRules();
        StereoActivePart[] newStereoActiveParts = new StereoActivePart[2];
        boolean equality = calculateAXCTStereoActiveParts(mol, descriptor, flips, pseudoAsymmetric, cipRules, constructor, newStereoActiveParts);
        boolean flip = flips[0] ^ flips[1];
        boolean isPseudoAsymmetric = pseudoAsymmetric[0] ^ pseudoAsymmetric[1];

        CIPStereoDescriptorIface.CIPValue.AtropStereoValue value = descriptor.getStereoValue();

        CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue iupacValue = CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.UNKNOWN;

        switch (value) {
            case ODD:
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.m : CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.M) :
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.p : CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.P);
                break;
            case EVEN:
                iupacValue = flip ?
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.p : CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.P) :
                        (isPseudoAsymmetric ? CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.m : CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.M);
                break;
            case WIGGLY:
                iupacValue = CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.WIGGLY;
                break;
            default:
                break;
        }
        if (equality) {
            return new AtropStereoIUPACDescriptor(CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue.UNKNOWN,
                    newStereoActiveParts[0],
                    newStereoActiveParts[1]);
        }
        return new AtropStereoIUPACDescriptor(iupacValue, newStereoActiveParts[0], newStereoActiveParts[1]);
    }

    /**
     * Shared by the axial, cis/trans and atrop cases. It fills the caller's three output arrays
     * (each of length 2, one slot per end) and returns true if the ranking at either end ended in
     * a tie.
     */
    private static boolean calculateAXCTStereoActiveParts(MoleculeGraph mol, CIPStereoDescriptorIface descriptor, boolean[] flips,
                                                          boolean[] pseudoAsymmetric, CIPRules cipRules,
                                                          DigraphConstructor constructor, StereoActivePart[] newStereoActiveParts) {
        StereoActivePart[] stereoActiveParts = descriptor.getStereoActiveParts();
        int[] activeAtoms = new int[]{
                stereoActiveParts[0].getStereoActiveAtom(),
                stereoActiveParts[1].getStereoActiveAtom()};
        CIPObject[] graph = new CIPObject[2];
        graph[0] = constructor.getRoot(stereoActiveParts[0]);
        graph[1] = constructor.getRoot(stereoActiveParts[1]);
        boolean equality = false;
        for (int i = 0; i < graph.length; i++) {
            // The same CIPRules instance serves both ends, so its flag is cleared first; the value
            // read afterwards then describes only this end.
            cipRules.pseudoAsymmetric = false;
            CIPRules.CIPOrderResult cipOrderResult = cipRules.calculateOrders(graph[i], constructor);
            pseudoAsymmetric[i] = cipRules.isPseudoAsymmetric();
            int[] ligandOrder = cipOrderResult.order;

            if (cipOrderResult.equality) {
                equality = true;
            }
            // Entries that are not atoms of the molecule are dropped before the flip test and
            // before the new part is built.
            ligandOrder = getRealLigandOrder(mol, ligandOrder);
            // Flip means the top-ranked remaining ligand is not the largest index. Example: {3, 7}
            // gives true, {7, 3} gives false, and an empty order gives false.
            flips[i] = ligandOrder.length > 0 && ligandOrder[0] != ArrayTools.max(ligandOrder);
            StereoActivePart stereoActivePart = new StereoActivePart(activeAtoms[i], ligandOrder);
            newStereoActiveParts[i] = stereoActivePart;
        }
        return equality;
    }

    /**
     * Ranks one center's ligands and turns the inversion parity of that ranking into R/S. On a tie
     * it returns UNKNOWN with the unfiltered ligand order and registers nothing; otherwise the
     * result is stored in the constructor under the root's index.
     */
    static CIPStereoDescriptorIface calculateTetrahedral(MoleculeGraph mol, TetrahedralStereoDescriptor descriptor, DigraphConstructor constructor) {
        StereoActivePart[] stereoActiveParts = descriptor.getStereoActiveParts();
        int active = stereoActiveParts[0].getStereoActiveAtom();
        CIPObject[] graph = new CIPObject[1];
        // Called only for tetrahedral centers; the two-ended descriptors go straight to getRoot.
        constructor.resetRoutes();
        graph[0] = constructor.getRoot(stereoActiveParts[0]);
        LOGGER.finest("Tetrahedral stereo for: " + graph[0]);
        CIPRules cipRules = new CIPRules();
        CIPRules.CIPOrderResult cipOrderResult = cipRules.calculateOrders(graph[0], constructor);
        int[] ligandOrder = cipOrderResult.order;
        if (cipOrderResult.equality) {
            StereoActivePart activePart = new StereoActivePart(active, ligandOrder);
            return new TetrahedralStereoIUPACDescriptor(
                    CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.UNKNOWN,
                    activePart);
        }

        ligandOrder = getRealLigandOrder(mol, ligandOrder);

        int explHindex = descriptor.getExplicitHydrogenIndex();
        if (explHindex >= 0) {
            // An explicit hydrogen with a mass number set is not excluded from the inversion count
            // but ranked like any other ligand.
            if (mol.getAtom(explHindex).getMassno() > 0) {
                explHindex = -1;
            }
        }
        // Example: order {2, 0, 1} with no excluded hydrogen has the inverted pairs (2,0) and
        // (2,1), giving 2, which is even, so no flip. With explicitH 2 only the pair (0,1) is
        // left, which gives 0.
        boolean flip = inversionCount(ligandOrder, explHindex) % 2 == 1;
        CIPStereoDescriptorIface.CIPValue.TetrahedralStereoValue value = descriptor.getStereoValue();
        CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue iupacValue = CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.UNKNOWN;
        // EVEN maps to S and ODD to R without a flip, and the other way round with one;
        // pseudo-asymmetry gives the lower-case r/s.
        switch (value) {
            case EVEN:
                iupacValue = flip ?
                        (cipRules.isPseudoAsymmetric() ? CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.r : CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.R) :
                        (cipRules.isPseudoAsymmetric() ? CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.s : CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.S);
                break;
            case ODD:
                iupacValue = flip ?
                        (cipRules.isPseudoAsymmetric() ? CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.s : CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.S) :
                        (cipRules.isPseudoAsymmetric() ? CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.r : CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.R);
                break;
            case WIGGLY:
                iupacValue = CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue.WIGGLY;
                break;
            default:
                break;
        }

        StereoActivePart stereoActivePart = new StereoActivePart(active, ligandOrder);
        TetrahedralStereoIUPACDescriptor tetrahedralStereoDescriptor = new TetrahedralStereoIUPACDescriptor(iupacValue, stereoActivePart, explHindex);
        // Keyed by the digraph root's index, so later centers handled by the same constructor see
        // this result.
        constructor.setTetrahedral(graph[0].getIndex(), tetrahedralStereoDescriptor);
        return tetrahedralStereoDescriptor;
    }

    // counts inverted pairs in the ligand order, ignoring the explicit hydrogen
    static int inversionCount(int[] ligandOrder, int explicitH) {
        // Counts pairs i < j with ligandOrder[i] > ligandOrder[j] in quadratic time, which is fine
        // for the few ligands of one center.
        int invCnt = 0;
        for (int i = 0; i < ligandOrder.length - 1; i++) {
            for (int j = i + 1; j < ligandOrder.length; j++) {
                // A pair is skipped if either entry equals explicitH. With -1 nothing is skipped,
                // because atom indexes are not negative.
                if (ligandOrder[i] > ligandOrder[j] && ligandOrder[i] != explicitH && ligandOrder[j] != explicitH) {
                    invCnt += 1;
                }
            }
        }
        return invCnt;
    }

    /**
     * Keeps only entries below the atom count, in their original order. Example: with 10 atoms,
     * {12, 3, 5} becomes {3, 5}.
     */
    private static int[] getRealLigandOrder(MoleculeGraph mol, int[] ligandOrder) {
        IntVector realLigands = new IntVector(ligandOrder.length);
        for (int o : ligandOrder) {
            if (o < mol.getAtomCount()) {
                realLigands.add(o);
            }
        }
        return realLigands.toArray();
    }

    /**
     * Fine-level logging reports the constructor's calculation count, and finest-level logging
     * shows each tetrahedral root.
     */
    private static final Logger LOGGER = Logger.getLogger(CIPStereoCalculator.class.getName());
}
