/*
 * Keeps an S-group's atom membership in step with its brackets, and extends an editor selection of
 * S-groups. With one bracket, membership is reset to the atoms the bracket encloses. It then grows
 * along bonds from the members until it reaches the far end of each bond that crosses the bracket.
 * With several brackets, the two ends of each crossing bond are sorted into inside and outside,
 * first by graph searches between crossing bonds and then by where the bracket lies relative to
 * the others. The content is then cleared and regrown from the inside atoms. The selection helpers
 * widen a selected graph, then collect the S-groups it contains and select their brackets.
 */
package com.beldetia.marvin.editor.sgroup.utils;

import beldetia.core.util.GeomUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.SgroupBracketGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Common utility functions for management of s-group graph. Based on changes
 * in the molecule graph members of the s-group graph will be updated.
 */
public class SgroupUpdate {
    
    /**
     * Only static helpers are offered, so no instance is ever created.
     */
    private SgroupUpdate(){}
    
    /**
     * Picks the molecule's S-groups whose graph lies strictly within sgroupGraph (contained but
     * not containing it, so an identical graph is skipped) and that isTotalSelected does not
     * already report as wholly selected. Their brackets are added to selectionDoc and marked
     * selected. Returns null, not an empty list, when no S-group qualifies.
     */
    private static ArrayList<Sgroup> selectContainedSgroups(MoleculeGraph sgroupGraph, MSelectionDocument selectionDoc, Molecule molecule){
        ArrayList<Sgroup> addedSgroups = null;
        int nSgroups = molecule.getSgroupCount();
        for(int i=0; i<nSgroups; i++){
            Sgroup sgToAdd = molecule.getSgroup(i);
            MoleculeGraph sgToAddGraph = sgToAdd.getSgroupGraph();
            if(sgroupGraph.contains(sgToAddGraph) && (!sgToAddGraph.contains(sgroupGraph))){
                if(!sgToAdd.isTotalSelected(sgroupGraph)){
                    if(addedSgroups == null){
                        addedSgroups = new ArrayList<Sgroup>();
                    }
                    addedSgroups.add(sgToAdd);
                    if(sgToAdd.getBracketCount()!=0){
                        ArrayList<MBracket> brackets = sgToAdd.getBrackets();
                        for(final MBracket bracket : brackets){
                            selectionDoc.addObject(bracket);
                            bracket.setSelected(true);
                        }
                    }
                }
            }
        }
        return addedSgroups;
    }
    
    /**
     * Extend a selection of an S-group to whole fragments 
     * within an S-group content.
     * 
     * @param sgroupGraph S-group graph to be extended
     * @param selectionDoc Selection document to add new selected objects to it
     * @param molecule Parent molecule
     * @return List of S-group objects contained by the selection 
     * @see MoleculeGraph#findFrag(int, int, MoleculeGraph)
     */
    public static ArrayList<Sgroup> extendSgroupSelectionToWholeFragments(MoleculeGraph sgroupGraph, MSelectionDocument selectionDoc, Molecule molecule) {
        // findFrag on the union graph adds the fragment of each selected atom. The loop bound
        // getAtomCount() is read again on every pass, so any atoms added to sgroupGraph during the
        // loop are also visited.
        MoleculeGraph umol = molecule.getGraphUnion();
        for(int i=0; i<sgroupGraph.getAtomCount(); i++){
            umol.findFrag(umol.indexOf(sgroupGraph.getAtom(i)), 1, sgroupGraph);
        }
        return selectContainedSgroups(sgroupGraph, selectionDoc, molecule);
    }
    
    /**
     * Extend a selection of an S-group to S-groups contained by the
     * selection.
     * 
     * @param sgroupGraph S-group graph to be extended
     * @param selectionDoc Selection document to add new selected objects to it
     * @param molecule Parent molecule
     * @return List of S-group objects contained by the selection
     */
    public static ArrayList<Sgroup> extendSgroupSelectionToSubgraph(MoleculeGraph sgroupGraph, MSelectionDocument selectionDoc, Molecule molecule) {
        // A temporary GENERIC S-group wraps the selection only to get a generated bracket pair.
        // The simple-bracket adjustment then grows the S-group's atoms out to the crossing bonds.
        // alsoInMolecule is false, so the molecule's own S-group membership is not touched. The
        // cast needs sgroupGraph to be a SelectionMolecule.
        Sgroup sg = SgroupFactory.createSgroup(null, SgroupType.GENERIC);
        sg.setSgroupGraph((SelectionMolecule)sgroupGraph);
        SgroupBracketGenerator.generateBracketCoords(sg, 12, false);
        adjustSgroupContentToSimpleBrackets(molecule, sg, false);
        return selectContainedSgroups(sgroupGraph, selectionDoc, molecule);
    }
    
    /**
     * Check if the type of an S-group is to be extended to whole fragments.
     * @param type S-group type
     * @return <code>true</code> if the S-group is to be extended
     */
    public static boolean isSgroupToExtendToWholeFragments(SgroupType type){
        // The constant is on the left of equals, so a null type gives false here and in the check
        // below.
        return SgroupType.MONOMER.equals(type) || SgroupType.MER.equals(type) || SgroupType.COMPONENT.equals(type) || 
            SgroupType.FORMULATION.equals(type) || SgroupType.MIXTURE.equals(type); 
    }
    
    /**
     * Check if the type of an S-group is to be extended to subgraph (contained S-groups are added to selection).
     * @param type S-group type
     * @return <code>true</code> if the S-group is to be extended
     */
    public static boolean isSgroupToExtendToSubgraph(SgroupType type){
        return SgroupType.MULTIPLE.equals(type) || SgroupType.GENERIC.equals(type); 
    }
    
    /**
     * Detaches every atom of the molecule from sgroup, not only its current members, so the
     * rebuild that follows starts from an empty content.
     */
    private static void cleanSgroupContent(Molecule molecule, Sgroup sgroup){
        for(int i=0; i<molecule.getAtomCount(); i++){
            molecule.setSgroupParent(molecule.getAtom(i), sgroup, false);
        }
    }
    
    /**
     * Depth-first growth that uses sgroupAtoms as a stack it empties. Each popped atom that is not
     * a stop atom is made a member if it is not one yet, and its neighbours that are neither
     * queued nor members are pushed. Stop atoms are popped but never added or expanded. Example:
     * chain A-B-C, member A, stop C: pop A and push B; pop B, add B and push C; pop C and skip it;
     * the content is {A, B}. With no stop atoms nothing runs, because the walk would otherwise
     * cover the whole fragment.
     */
    private static void addConnectionGraphToSgroup(Molecule molecule, Sgroup sgroup, List<MolAtom> sgroupAtoms, List<MolAtom> leavingAtoms, boolean alsoInMolecule){
        while(!sgroupAtoms.isEmpty() && leavingAtoms.size()>0){
            MolAtom atom = sgroupAtoms.remove(sgroupAtoms.size()-1);
            if(!leavingAtoms.contains(atom)){
                if(!sgroup.hasAtom(atom)){
                    // alsoInMolecule chooses between recording membership in the molecule through
                    // setSgroupParent and adding the atom to the S-group alone.
                    if(alsoInMolecule){
                        molecule.setSgroupParent(atom, sgroup, true);
                    }else{
                        sgroup.add(atom);
                    }
                }
                MolAtom[] ligands = atom.getLigands();
                for (final MolAtom ligand : ligands) {
                    if ((!sgroupAtoms.contains(ligand)) && (!sgroup.hasAtom(ligand))) {
                        sgroupAtoms.add(ligand);
                    }
                }
            }
        }
    }
    
    /**
     * Searches from atom for another crossing-bond atom, starting without its direct step to
     * otherAtom or across another crossing bond; an atom on two crossing bonds is found at once.
     * On success all visited atoms become inside and otherAtom outside; on failure both lists are
     * left unchanged.
     */
    private static boolean findConnectionForAtom(MolAtom atom, MolAtom otherAtom, List<MolAtom> crossingBondAtoms, List<MolAtom> atomsInside, List<MolAtom> atomsOutside){
        List<MolAtom> connectedAtoms = new ArrayList<MolAtom>();
        MolAtom[] ligands = atom.getLigands();
        for (final MolAtom ligand : ligands) {
            // The first step may not go through the bond being classified or through another
            // crossing bond. Later steps may use any bond.
            if ((ligand!=otherAtom) && (!isCrossingBond(atom, ligand, crossingBondAtoms))) {
                connectedAtoms.add(ligand);
            }
        }
        List<MolAtom> checkedAtoms = new ArrayList<MolAtom>();
        checkedAtoms.add(atom);
        // Each crossing bond adds both of its ends once, so differing first and last indices mean
        // the atom ends two crossing bonds.
        boolean foundOne = crossingBondAtoms.indexOf(atom) != crossingBondAtoms.lastIndexOf(atom);
        while (!connectedAtoms.isEmpty() && !foundOne) {
            MolAtom current = connectedAtoms.remove(connectedAtoms.size() - 1);
            checkedAtoms.add(current);
            // The search stops at the first crossing-bond end it reaches other than otherAtom.
            foundOne = (current != otherAtom) && (crossingBondAtoms.contains(current));
            if (!foundOne) {
                MolAtom[] ligs = current.getLigands();
                for (final MolAtom ligand : ligs) {
                    if ((!checkedAtoms.contains(ligand))) {
                        connectedAtoms.add(ligand);
                    }
                }
            }
        }
        // On failure nothing is recorded, so the caller can retry from the bond's other end.
        if (foundOne) {
            atomsInside.addAll(checkedAtoms);
            atomsOutside.add(otherAtom);
        }
        return foundOne;
    }
    
    /**
     * True when a and b are the two ends of one crossing bond; the list holds the ends in pairs.
     */
    private static boolean isCrossingBond(MolAtom a, MolAtom b, List<MolAtom> crossingBondAtoms){
        // The stride of two matches how checkCrossingBondAtoms builds the list, adding atom1 and
        // then atom2 for each bond.
        for(int i=0; i<crossingBondAtoms.size(); i+=2){
            if((crossingBondAtoms.get(i) == a && crossingBondAtoms.get(i+1) == b) || (crossingBondAtoms.get(i) == b && crossingBondAtoms.get(i+1) == a)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Fallback for a crossing bond that graph search could not classify. It finds the bracket the
     * bond crosses and takes the line through that bracket's points 0 and 3. Every other bracket
     * that has crossing bonds then votes: -1 if its points 0 and 1 both lie above the line, +1 if
     * both lie below. A bracket that straddles the line does not vote. The inside is taken to be
     * the side the voters favour, and a tie counts as below.
     */
    private static void checkAtomsFromBracketPosition(MolBond crossingBond, List<MBracket> brackets, MolBond[][] crossingBonds, List<MolAtom> atomsInside, List<MolAtom> atomsOutside){
        int bracketIndex = -1;
        for(int i=0; (i<crossingBonds.length) && (bracketIndex == -1); i++){
            for(int j=0; (j<crossingBonds[i].length) && (bracketIndex == -1); j++){
                if(crossingBonds[i][j] == crossingBond){
                    bracketIndex = i;
                }
            }
        }
        MBracket bracket = brackets.get(bracketIndex);
        DPoint3 p1 = bracket.getPoint(0).getLocation();
        DPoint3 p2 = bracket.getPoint(3).getLocation();
        double slope = (p2.y-p1.y)/(p2.x-p1.x);
        double intercept = p1.y-slope*p1.x;
        // Count on which side of the bracket line the other crossed brackets lie
        int sideCount = 0;
        for(int i=0; i<brackets.size(); i++){
            if((bracketIndex != i) && (crossingBonds[i].length != 0)){
                MBracket otherBracket = brackets.get(i);
                DPoint3 otherP1 = otherBracket.getPoint(0).getLocation();
                DPoint3 otherP2 = otherBracket.getPoint(1).getLocation();
                if((otherP1.y > (slope*otherP1.x+intercept)) && (otherP2.y > (slope*otherP2.x+intercept))){
                    sideCount--;
                }else if((otherP1.y < (slope*otherP1.x+intercept)) && (otherP2.y < (slope*otherP2.x+intercept))){
                    sideCount++;
                }
            }
        }
        int side = (sideCount < 0)? -1 : 1; 
        MolAtom atom1 = crossingBond.getAtom1();
        MolAtom atom2 = crossingBond.getAtom2();
        DPoint3 atom1Pos = atom1.getLocation();
        // Example: the line is y = 0 and one other bracket lies at y = 2, so sideCount is -1 and
        // side is -1. atom1 at y = 1 gives -1*(0-1) = 1 > 0, so atom1 is inside, on the same side
        // as the other bracket.
        if(side*(slope*atom1Pos.x+intercept-atom1Pos.y)>0){
            atomsInside.add(atom1);
            atomsOutside.add(atom2);
        }else{
            atomsOutside.add(atom1);
            atomsInside.add(atom2);
        }
    }
    
    /**
     * True when the atom lies on the same side of the line through points 0 and 3 as point 2 does.
     * When points 0 and 3 share an x value, the infinite slope is replaced by 0, which turns the
     * line into a horizontal one through point 0. Example: with line y = 0, point 2 at y = -1 and
     * the atom at y = -3, the product is 1*3 > 0, so the result is true.
     */
    private static boolean isBracketOrientedToAtom(MBracket bracket, MolAtom atom){
        DPoint3 p1 = bracket.getPoint(0).getLocation();
        DPoint3 p2 = bracket.getPoint(3).getLocation();
        DPoint3 bracketEnd = bracket.getPoint(2).getLocation();
        DPoint3 atomPos = atom.getLocation();
        double slope = (p2.y-p1.y)/(p2.x-p1.x);
        if (Double.isInfinite(slope)){
            slope = 0;
        }
        double intercept = p1.y-slope*p1.x;
        return (slope*bracketEnd.x+intercept-bracketEnd.y)*(slope*atomPos.x+intercept-atomPos.y)>0;
    }
    
    /**
     * Handles the case of two or more crossing bonds in total, taking bonds in bracket order so
     * that earlier results steer later ones. For each bond, if one end is already inside and the
     * other end is not yet outside, that other end goes outside. Otherwise the code searches from
     * the end that is already a member, swapped into atom1 when only atom2 belongs. If that fails
     * it searches from the other end, and only then does it fall back to bracket geometry.
     */
    private static void checkCrossingBondAtoms(Sgroup sgroup, MolBond[][] crossingBonds, List<MolAtom> atomsInside, List<MolAtom> atomsOutside){
        List<MolAtom> crossingBondAtoms = new ArrayList<MolAtom>();
        for (final MolBond[] crossingBond : crossingBonds) {
            for (int j = 0; j < crossingBond.length; j++) {
                crossingBondAtoms.add(crossingBond[j].getAtom1());
                crossingBondAtoms.add(crossingBond[j].getAtom2());
            }
        }
        for (final MolBond[] crossingBond : crossingBonds) {
            for (int j = 0; j < crossingBond.length; j++) {
                MolAtom atom1 = crossingBond[j].getAtom1();
                MolAtom atom2 = crossingBond[j].getAtom2();
                if (atomsInside.contains(atom1) && (!atomsOutside.contains(atom2))) {
                    atomsOutside.add(atom2);
                } else if (atomsInside.contains(atom2) && (!atomsOutside.contains(atom1))) {
                    atomsOutside.add(atom1);
                } else {
                    if (sgroup.hasAtom(atom2) && (!sgroup.hasAtom(atom1))) {
                        MolAtom swap = atom1;
                        atom1 = atom2;
                        atom2 = swap;
                    }
                    if (!findConnectionForAtom(atom1, atom2, crossingBondAtoms, atomsInside, atomsOutside)) {
                        if (!findConnectionForAtom(atom2, atom1, crossingBondAtoms, atomsInside, atomsOutside)) {
                            checkAtomsFromBracketPosition(crossingBond[j], sgroup.getBrackets(), crossingBonds, atomsInside, atomsOutside);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Fills the two lists with the ends of the bonds that cross each bracket's segment from point
     * 0 to point 3. With no crossing bond both lists stay empty. With exactly one, bracket
     * orientation alone decides its two ends. With more, the work goes to checkCrossingBondAtoms.
     */
    private static void findCrossingBonds(Molecule molecule, Sgroup sgroup, List<MolAtom> atomsInside, List<MolAtom> atomsOutside){
        List<MBracket> brackets = sgroup.getBrackets();
        MolBond[][] crossingBonds = new MolBond[brackets.size()][];
        int crossingBondCount = 0;
        for(int i=0; i<brackets.size(); i++){
            MBracket bracket = brackets.get(i);
            DPoint3 p1 = bracket.getPoint(0).getLocation();
            DPoint3 p2 = bracket.getPoint(3).getLocation();
            crossingBonds[i] = GeomUtil.getCrossingBonds(molecule.getBondArray(), p1, p2, true);
            crossingBondCount+= crossingBonds[i].length;
        }
        if(crossingBondCount == 0){
            return;
        }else if(crossingBondCount == 1){
            int i;
            // The empty loop skips brackets that have no crossing bond. With a total of one
            // crossing bond it always stops on the bracket that holds it.
            for(i=0; (i<crossingBonds.length) && (crossingBonds[i].length == 0); i++){}
            MolAtom atom1 = crossingBonds[i][0].getAtom1();
            MolAtom atom2 = crossingBonds[i][0].getAtom2();
            if(isBracketOrientedToAtom(brackets.get(i), atom1)){
                atomsInside.add(atom1);
                atomsOutside.add(atom2);
            }else{
                atomsOutside.add(atom1);
                atomsInside.add(atom2);
            }
            return;
        }else{
            checkCrossingBondAtoms(sgroup, crossingBonds, atomsInside, atomsOutside);
        }
    }

    /**
     * Rebuilds the content for two or more brackets; the inside atoms arrive in sgroupAtoms and
     * the outside ones in leavingAtoms. Only when both lists are non-empty is the whole content
     * cleared and regrown from the inside atoms, stopping at the outside ones; otherwise
     * membership is left as it was.
     */
    private static boolean adjustSgroupContentToPolymerBrackets(Molecule molecule, Sgroup sgroup) throws IllegalArgumentException{
        ArrayList<MBracket> brackets = sgroup.getBrackets();
        for(final MBracket bracket : brackets){
            // A bracket with orientation 5 aborts the call before any membership changes.
            if(bracket.getBracketOrientation() == 5){
                throw new IllegalArgumentException("Illegal brackets: double S-group bracket where should be single.");
            }
        }
        MolAtom[] originalAtoms = sgroup.getAtomArray();
        List<MolAtom> leavingAtoms = new ArrayList<MolAtom>();
        List<MolAtom> sgroupAtoms = new ArrayList<MolAtom>();
        findCrossingBonds(molecule, sgroup, sgroupAtoms, leavingAtoms);
        if(!sgroupAtoms.isEmpty()&&!leavingAtoms.isEmpty()){
            cleanSgroupContent(molecule, sgroup);
            addConnectionGraphToSgroup(molecule, sgroup, sgroupAtoms, leavingAtoms, true);
        }
        MolAtom[] atoms = sgroup.getAtomArray();
        // The atom set has changed when the count differs, or when the counts are equal but some
        // current member was not an original member.
        return (originalAtoms.length!=atoms.length) || (!Arrays.asList(originalAtoms).containsAll(Arrays.asList(atoms)));
    }
    
    /**
     * Makes membership match the bracket's area exactly: each atom whose x and y the bracket
     * encloses is attached, and each other member is detached.
     */
    private static void setSgroupByBracketContent(Molecule mol, MBracket bracket, Sgroup sg){
        for(int i=0; i<mol.getAtomCount(); i++){
            MolAtom atom = mol.getAtom(i);
            DPoint3 location = atom.getLocation();
            if((bracket.enclosesPoint(location.x, location.y))&&(!sg.hasAtom(atom))){
                mol.setSgroupParent(atom, sg, true);
            }else if((!bracket.enclosesPoint(location.x, location.y))&&(sg.hasAtom(atom))){
                mol.setSgroupParent(atom, sg, false);
            }
        }
    }

    /**
     * Handles a single bracket; orientation 4 is rejected before anything changes. Bonds crossing
     * the segment from point 0 to point 3 and the segment from point 1 to point 2 give the stop
     * atoms. For each such bond, the end taken is atom2 when atom1 is a member, otherwise atom1.
     * Growth from the members then adds connected atoms the bracket area missed, up to those stop
     * atoms. Returns whether the atom set changed.
     */
    private static boolean adjustSgroupContentToSimpleBrackets(Molecule molecule, Sgroup sgroup, boolean alsoInMolecule) throws IllegalArgumentException{
        MBracket bracket = sgroup.getBrackets().get(0);
        if(bracket.getBracketOrientation() == 4){
            throw new IllegalArgumentException("Illegal brackets: no pair for a single bracket.");
        }
        MolAtom[] originalAtoms = sgroup.getAtomArray();
        // Membership is reset to the enclosed atoms only when changes go to the molecule;
        // otherwise growth starts from the S-group's current atoms.
        if(alsoInMolecule){
            setSgroupByBracketContent(molecule, bracket, sgroup);
        }
        MolBond[] head = GeomUtil.getCrossingBonds(molecule.getBondArray(), bracket.getPoint(0).getLocation(), bracket.getPoint(3).getLocation(), true);
        MolBond[] tail = GeomUtil.getCrossingBonds(molecule.getBondArray(), bracket.getPoint(1).getLocation(), bracket.getPoint(2).getLocation(), true);
        List<MolAtom> leavingAtoms = new ArrayList<MolAtom>();
        for(MolBond bond : head){
            if(sgroup.hasAtom(bond.getAtom1())){
                leavingAtoms.add(bond.getAtom2());
            }else{
                leavingAtoms.add(bond.getAtom1());
            }
        }
        for(MolBond bond : tail){
            if(sgroup.hasAtom(bond.getAtom1())){
                leavingAtoms.add(bond.getAtom2());
            }else{
                leavingAtoms.add(bond.getAtom1());
            }
        }
        List<MolAtom> sgroupAtoms = new ArrayList<MolAtom>(Arrays.asList(sgroup.getAtomArray()));
        addConnectionGraphToSgroup(molecule, sgroup, sgroupAtoms, leavingAtoms, alsoInMolecule);
        MolAtom[] atoms = sgroup.getAtomArray();
        return (originalAtoms.length != atoms.length) || (!Arrays.asList(originalAtoms).containsAll(Arrays.asList(atoms)));
    }

    /**
     * Adjust the partof lists based on the s-group closed area defined by
     * brackets.
     * 
     * @param molecule molecule containing the s-group atoms and polygons
     * @param sgroup s-group to adjust partof lists
     * @return true if the partof list changed, false otherwise
     */
    public static boolean adjustSgroupContentToBrackets(Molecule molecule, Sgroup sgroup) throws IllegalArgumentException {
        // Zero brackets leave the content untouched and return false. One bracket uses the
        // enclosed area plus growth. Two or more use crossing-bond classification. Both adjusting
        // paths throw IllegalArgumentException when a bracket has an orientation they do not
        // accept.
        int bracketCount = sgroup.getBracketCount();
        if (bracketCount == 0) {
            return false;
        } else if (bracketCount == 1) {
            return adjustSgroupContentToSimpleBrackets(molecule, sgroup, true);
        } else {
            return adjustSgroupContentToPolymerBrackets(molecule, sgroup);
        }
    }

}
