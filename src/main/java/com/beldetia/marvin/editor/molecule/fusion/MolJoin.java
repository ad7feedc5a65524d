/*
 * Joins a fragment into a host molecule at join points found by a JoinPointsCalculator, which the
 * constructor configures from stick and merge distances, a rotation center, the view
 * transformation and option flags. The public join turns the fragment into a selection, merges
 * join points through two multicenter filters and collects the merged atoms; then, unless the
 * fragment already sits in the host with nothing merged, it fuses documents, merges S-groups,
 * rechecks valences and sanitizes aromaticity and query properties. Atom and bond totals read
 * before fusion decide afterwards whether the fragment is emptied.
 */
package com.beldetia.marvin.editor.molecule.fusion;

import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

import com.beldetia.marvin.editor.molecule.fusion.filter.JoinPointFilter;
import com.beldetia.marvin.editor.molecule.fusion.filter.MulticenterSgroupJoinFilter;
import com.beldetia.marvin.editor.molecule.fusion.filter.OwnMultiCenterFilter;
import com.beldetia.marvin.editor.molecule.fusion.joinpoints.JoinPointsCalculator;
import com.beldetia.marvin.editor.molecule.fusion.joinpoints.JoinPointsCalculatorBuilder;
import com.beldetia.marvin.editor.molecule.fusion.merge.JoinPointMerger;
import com.beldetia.marvin.editor.molecule.fusion.merge.SgroupMerger;
import com.beldetia.marvin.editor.molecule.fusion.sanitize.AromatizationSanitizer;
import com.beldetia.marvin.editor.molecule.fusion.sanitize.QueryPropertySanitizer;

import java.io.Serializable;
import java.util.List;

/**
 * Class responsible for fusion of two Molecules.
 *
 */
public class MolJoin implements Serializable {

    private static final long serialVersionUID = 1880834186820654343L;
    /**
     * Built once per instance and shared by join, isJoin and the join-point getters, so all of
     * them see the same configuration.
     */
    private final JoinPointsCalculator joinCalculator;
    private MoleculeGraph host = null;
    private MoleculeGraph guest = null;

    /**
     * Package-private; MolJoinBuilder rejects a null host, guest or view transformation before
     * calling it.
     */
    MolJoin(MoleculeGraph hostMolecule, MoleculeGraph guestMolecule, double stickDistance, double mergeDistance, MolAtom rotationCenter, CTransform3D viewTransformation, int options) {
        host = hostMolecule;
        guest = guestMolecule;
        JoinPointsCalculatorBuilder builder = JoinPointsCalculator.builder()
                .setHostMolecule(host)
                .setGuestMolecule(guest)
                .setStickDistance(stickDistance)
                .setMergeDistance(mergeDistance)
                .setRotationCenter(rotationCenter)
                .setViewTranformation(viewTransformation)
                .setOptions(options);
        joinCalculator = builder.createJoinPointsCalculator();
    }

    public static MolJoinBuilder builder() {
        return new MolJoinBuilder();
    }

    /**
     * Returns the selection when at least one atom was merged and null otherwise; the options
     * given here drive S-group merging and aromatization sanitizing, apart from the options the
     * calculator was built with.
     */
    public SelectionMolecule join(MoleculeGraph currentFragment, int options) {
        SelectionMoleculeForJoin selectionMoleculeForJoin = new SelectionMoleculeForJoin(host, currentFragment);
        SelectionMolecule molToJoinAsSelection = selectionMoleculeForJoin.createSelectionMoleculeToJoin();
        AromatizationSanitizer aromatizationSanitizer = new AromatizationSanitizer(currentFragment,
                joinCalculator, options, host, molToJoinAsSelection);
        //Gets the active fragment.
        MoleculeGraph activeFragment = joinCalculator.getActiveFrag();
        //Returns a list of atoms that the validity check should run for.
        List<MolAtom> atomsToRecheckLater = getMergedAtoms(molToJoinAsSelection, activeFragment);

        // atom and bond counts before the join, used to detect an inconsistent result
        MoleculeGraph molToJoinUnion = currentFragment.getGraphUnion();
        MoleculeGraph hostGraphUnion = host.getGraphUnion();
        // These totals are read after join points are merged but before fusion; fix later expects
        // the host union to equal the host and fragment totals added together.
        int currentFragmentAtomNumber = molToJoinUnion.getAtomCount();
        int currentFragmentBondNumber = molToJoinUnion.getBondCount();
        int originalAtomNumber = hostGraphUnion.getAtomCount();
        int originalBondNumber = hostGraphUnion.getBondCount();

        // fix compares totals only after fusion and the any-bond cleanup, and the host valence
        // check then runs over the joined host even when fix has emptied the fragment.
        join(currentFragment, options, molToJoinAsSelection, aromatizationSanitizer, atomsToRecheckLater);
        unsetAnyBondsFromCoords(currentFragment);
        fix(currentFragment, currentFragmentAtomNumber, currentFragmentBondNumber, originalAtomNumber, originalBondNumber);
        host.valenceCheck();
        return atomsToRecheckLater.size() > 0 ? molToJoinAsSelection : null;
    }

    /**
     * Does nothing when the fragment already matches the host with no merged atoms; otherwise
     * fuses the selection into the host document, merges each collected atom into S-groups with a
     * valence check right after, sanitizes aromaticity, checks all collected atoms once more and
     * sanitizes query properties.
     */
    private void join(MoleculeGraph molToJoin, int options, SelectionMolecule molToJoinAsSelection, AromatizationSanitizer aromatizationSanitizer, List<MolAtom> atomsToRecheckLater) {
        MergedAtomsValenceChecker mergedAtomsValenceChecker = new MergedAtomsValenceChecker();
        QueryPropertySanitizer queryPropertySanitizer = new QueryPropertySanitizer();
        MDocument hostDoc = host.getDocument();

        boolean moleculesArePerfectMatch = moleculesArePerfectMatch(molToJoin, hostDoc, atomsToRecheckLater);
        if (!moleculesArePerfectMatch) {
            // Fuses the selection into the host molecule.
            MDocumentFuser mDocumentFuser = new MDocumentFuser(molToJoinAsSelection, host);
            mDocumentFuser.fuse();
            SgroupMerger sgroupMerger = new SgroupMerger(host, guest);
            for (MolAtom atom : atomsToRecheckLater) {
                sgroupMerger.mergeToSgroup(atom, options);
                mergedAtomsValenceChecker.check(atom);
            }
            aromatizationSanitizer.sanitizeAndDearomatizeIfNeeded();
            // Rechecks every merged atom after the aromaticity step, on top of the per-atom checks
            // done during S-group merging.
            mergedAtomsValenceChecker.check(atomsToRecheckLater);
            queryPropertySanitizer.sanitizeQueryProperties(molToJoin, atomsToRecheckLater);
        }
    }

    /**
     * True only when no atoms were merged and the fragment is already held: by document
     * containment when both have documents, otherwise by the host containing the fragment graph.
     */
    private boolean moleculesArePerfectMatch(MoleculeGraph molToJoin, MDocument hostDoc, List<MolAtom> toCheck) {
        final boolean toCheckIsEmpty = toCheck.isEmpty();
        final boolean hostDocIsPresent = hostDoc != null;
        final boolean targetDocumentIsPresent = molToJoin.getDocument() != null;

        final boolean checkAggregations = hostDocIsPresent && targetDocumentIsPresent ?
                hostDoc.contains(molToJoin.getDocument()) : host.contains(molToJoin);
        return toCheckIsEmpty && checkAggregations;
    }

    /**
     * mergeJoinPoints changes the molecules before the merged atoms are read back; an empty result
     * later makes join return null.
     */
    private List<MolAtom> getMergedAtoms(SelectionMolecule molToJoinAsSelection, MoleculeGraph activePartOfOriginalMol) {
        JoinPointFilter[] joinPointFilters = getJoinPointFilters();
        JoinPointMerger joinPointMerger = JoinPointMerger
                .builder()
                .setSelectionMolecule(molToJoinAsSelection)
                .setActiveFragment(activePartOfOriginalMol)
                .setJoinPointsCalculator(joinCalculator)
                .setHost(host)
                .setGuest(guest)
                .setFilters(joinPointFilters)
                .createJoinPointMerger();
        joinPointMerger.mergeJoinPoints();

        return joinPointMerger.getCollectedAtoms();
    }

    private JoinPointFilter[] getJoinPointFilters() {
        // Requires the host to be a Molecule; any other MoleculeGraph makes this cast throw
        // ClassCastException.
        Molecule hostAsMolecule = (Molecule) host;
        OwnMultiCenterFilter ownMultiCenterFilter = new OwnMultiCenterFilter(hostAsMolecule);
        MulticenterSgroupJoinFilter multicenterSgroupJoinFilter = new MulticenterSgroupJoinFilter(host, guest);
        return new JoinPointFilter[]{ownMultiCenterFilter, multicenterSgroupJoinFilter};
    }

    /**
     * Expects the host union to hold the earlier host totals plus the fragment totals; for example
     * with 10 host atoms and 4 fragment atoms the union must have 14, and 13 atoms, or any bond
     * mismatch, empties the fragment.
     */
    private void fix(MoleculeGraph currentFragment, int currentFragmentAtomNumber, int currentFragmentBondNumber, int originalAtomNumber, int originalBondNumber) {
        MoleculeGraph graphUnion = host.getGraphUnion();
        boolean notEqualWithHostAndOriginalAtomNumber = graphUnion.getAtomCount() != originalAtomNumber + currentFragmentAtomNumber;
        boolean notEqualWithHostAndOriginalBondNumber = graphUnion.getBondCount() != originalBondNumber + currentFragmentBondNumber;
        if (notEqualWithHostAndOriginalAtomNumber || notEqualWithHostAndOriginalBondNumber) {
            currentFragment.removeAll();
        }
    }

    /**
     * One bond of a type other than ANY is enough to clear the host's anyBondsFromCoords property,
     * so the loop stops there; an empty fragment or one with only ANY bonds leaves the property in
     * place.
     */
    private void unsetAnyBondsFromCoords(MoleculeGraph molToJoin) {
        MoleculeGraph molToJoinUnion = molToJoin.getGraphUnion();
        for (int bondIndex = 0; bondIndex < molToJoinUnion.getBondCount(); bondIndex++) {
            MolBond bond = molToJoinUnion.getBond(bondIndex);
            if (bond.getType() != MolBond.ANY) {
                Molecule molecule = (Molecule) host;
                molecule.setProperty("anyBondsFromCoords", null);
                break;
            }
        }
    }

    /**
     * Checks whether the atom is a mergeable atom.
     *
     * @param a atom to check
     * @return true if atom can be merged
     */
    public boolean isJoin(MolAtom a) {
        // Delegates to the calculator built in the constructor.
        return joinCalculator.isJoin(a);
    }

    /**
     * Returns the potential primary join points.
     *
     * @param filters filters to detect points
     * @return the list of primary join points
     */
    public List<MolAtom> getPrimaryJoinPoints(JoinPointFilter... filters) {
        return joinCalculator.getPrimaryJoins(filters);
    }

    /**
     * Returns the potential secondary join points.
     *
     * @param filter filters to detect points
     * @return the list of secondary join points
     */
    public List<MolAtom> getSecondaryJoinPoints(JoinPointFilter... filter) {
        return joinCalculator.getSecondaryJoins(filter);
    }
}
