/*
 * Builds small chemical structures for use elsewhere: molecules, molecule graphs, a reaction, an
 * R-group molecule and various sgroups, each assembled from scratch. Most builders follow one
 * path. They create MolAtom objects by atomic number, add them to a container, create MolBond
 * objects between them and add those, then optionally set coordinates or stereo flags, put atoms
 * into sgroups through setSgroupParent, and run valenceCheck. Several builders reuse others: the
 * naphthalene, pyridine and simple-molecule builders start from the benzene ring, and the residue
 * sequences join separately built amino acids through addToSequence. No state is kept; methods
 * that take a structure change it in place, and index-based ones rely on atoms being numbered in
 * the order they were added.
 */
package beldetia.struc.util;

import beldetia.struc.AtomProperty;
import beldetia.struc.BicycloStereoDescriptor;
import beldetia.struc.BondType;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MFont;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.sgroup.AminoAcidSgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Set;

/**
 * Stateless: every method is static and no fields exist, so each call builds new objects and calls
 * share nothing.
 */
public class CoreStructureBuilder {

    /**
     * Builds five atoms: carbon at index 0, nitrogen at 1, oxygen at 2, then two carbons. c is the
     * hub bonded to n, c1 and c2, and c2 is double-bonded to o. No coordinates are set and
     * valenceCheck is not called; all five atoms go into one SuperatomSgroup with two attachment
     * points.
     */
    public static Molecule createAlanine() {
        Molecule ala = new Molecule();

        MolAtom c = new MolAtom(6);
        MolAtom n = new MolAtom(7);
        MolAtom o = new MolAtom(8);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);

        // add atoms to the molecule
        ala.add(c);
        ala.add(n);
        ala.add(o);
        ala.add(c1);
        ala.add(c2);

        // create bonds
        MolBond b1 = new MolBond(c, n);
        MolBond b2 = new MolBond(c, c1);
        MolBond b3 = new MolBond(c, c2);
        MolBond b4 = new MolBond(c2, o, MolBond.DOUBLE);

        ala.add(b1);
        ala.add(b2);
        ala.add(b3);
        ala.add(b4);

        // create superatom sgroup for AA
        SuperatomSgroup sg = new SuperatomSgroup(ala);
        // Runs after all atoms are added, so the loop puts every atom, indices 0 to 4, into the
        // sgroup; an atom added after this loop would stay outside it.
        for (int i = 0; i < ala.getAtomCount(); i++) {
            ala.setSgroupParent(ala.getAtom(i), sg, true);
        }
        // c2, the carbon double-bonded to o, gets attachment point 2 and n gets point 1. The amino
        // acid builders use the same numbering, and addToSequence relies on it when it links point
        // 2 of one residue to point 1 of the next.
        sg.addAttachmentPoint(c2, 2);
        sg.addAttachmentPoint(n, 1);
        return ala;
    }

    /**
     * Delegates with withCoordinates false, giving the dimension-0 variant with no wedge bond.
     */
    public static Molecule createAminoAcidAlanine() {
        return createAminoAcidAlanine(false);
    }
    
    /**
     * Builds the same skeleton as createAlanine but wraps it in an AminoAcidSgroup named Ala and
     * A, runs valenceCheck and sets a chirality value on the central carbon. withCoordinates
     * chooses between a 2D layout with a wedge on the c-n bond and a dimension-0 molecule with no
     * locations.
     */
    public static Molecule createAminoAcidAlanine(boolean withCoordinates) {
        Molecule ala = new Molecule();

        MolAtom c = new MolAtom(6);
        MolAtom n = new MolAtom(7);
        MolAtom o = new MolAtom(8);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        
        // setting atom positions
        if (withCoordinates) {
            // Every bond here is 1.54 long. c at (1.334, -0.77) lies sqrt(1.334² + 0.77²) ≈ 1.54
            // from n at the origin, and c2 lies 1.54 from c. o sits 1.54 straight above c2, and c1
            // sits 1.54 straight below c.
            c.setLocation(new DPoint3(1.334, -0.77, 0.0));
            n.setLocation(new DPoint3(0, 0, 0));
            o.setLocation(new DPoint3(2.667, 1.54, 0.0));
            c1.setLocation(new DPoint3(1.334, -2.31, 0.0));
            c2.setLocation(new DPoint3(2.667, 0.0, 0.0));
        }
        else {
            // Without coordinates the molecule is marked as dimension 0 instead, before any atom
            // is added.
            ala.setDim(0);
        }
        
        // add atoms to the molecule
        ala.add(c);
        ala.add(n);
        ala.add(o);
        ala.add(c1);
        ala.add(c2);

        // create bonds
        MolBond b1 = new MolBond(c, n);
        // The DOWN bit is added only in the coordinate variant, so the dimension-0 molecule
        // carries no wedge on b1.
        if (withCoordinates) {
            // wedge
            b1.setFlags(b1.getFlags() | MolBond.DOWN, MolBond.STEREO1_MASK);
        }

        MolBond b2 = new MolBond(c, c1);
        MolBond b3 = new MolBond(c, c2);
        MolBond b4 = new MolBond(c2, o, MolBond.DOUBLE);

        ala.add(b1);
        ala.add(b2);
        ala.add(b3);
        ala.add(b4);

        // create amino acid sgroup for AA
        AminoAcidSgroup sg = new AminoAcidSgroup(ala);
        for (int i = 0; i < ala.getAtomCount(); i++) {
            ala.setSgroupParent(ala.getAtom(i), sg, true);
        }
        // Point 1 on n and point 2 on the carbonyl carbon c2 match createAlanine, which is the
        // pairing addToSequence expects.
        sg.addAttachmentPoint(n, 1);
        sg.addAttachmentPoint(c2, 2);

        // These names sit on the sgroup that createAlanineCysteineSequence and createSequence
        // later read back with getSgroup(0).
        sg.setThreeLetterName("Ala");
        sg.setOneLetterName("A");
        // valenceCheck runs after every bond and the sgroup exist and before the chirality is set,
        // so it sees the final connectivity.
        ala.valenceCheck();

        // c was added first, so indexOf(c) is 0. The value is set on the molecule by atom index,
        // and it is applied in both the coordinate and the dimension-0 variant.
        ala.setChirality(ala.indexOf(c), 16);

        return ala;
    }

    /**
     * Builds an amino acid sgroup named Xle and J whose side chain ends in a multicenter group. c1
     * and c3 form a MulticenterSgroup, its central atom is bonded to c5, and c4 hangs off c3. c5
     * is added to the molecule here but gets its only bond after the central atom exists.
     */
    public static Molecule createAminoAcidXle() {
        Molecule xle = new Molecule();

        MolAtom c = new MolAtom(6);
        MolAtom n = new MolAtom(7);
        MolAtom o = new MolAtom(8);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom c3 = new MolAtom(6);
        MolAtom c4 = new MolAtom(6);
        MolAtom c5 = new MolAtom(6);

        // add atoms to the molecule
        xle.add(c);
        xle.add(n);
        xle.add(o);
        xle.add(c1);
        xle.add(c2);
        xle.add(c3);
        xle.add(c4);
        xle.add(c5);

        // create bonds
        MolBond b1 = new MolBond(c, n);
        MolBond b2 = new MolBond(c, c1);
        MolBond b3 = new MolBond(c, c2);
        MolBond b4 = new MolBond(c2, o, MolBond.DOUBLE);
        // Side chain c1-c3-c4; c5 has no bond yet at this point.
        MolBond b5 = new MolBond(c1, c3);
        MolBond b6 = new MolBond(c3, c4);

        xle.add(b1);
        xle.add(b2);
        xle.add(b3);
        xle.add(b4);
        xle.add(b5);
        xle.add(b6);

        //create multicentersgroup
        MulticenterSgroup multi = new MulticenterSgroup(xle);
        // c1 and c3 are put in the group before addCentralAtom runs, and getCentralAtom is read
        // only after it, when c5 is bonded to it.
        xle.setSgroupParent(c1, multi, true);
        xle.setSgroupParent(c3, multi, true);
        multi.addCentralAtom();
        MolBond b7 = new MolBond(c5, multi.getCentralAtom());
        xle.add(b7);

        // create amino acid sgroup for AA        
        AminoAcidSgroup sg = new AminoAcidSgroup(xle);
        // The multicenter group is made a child before the atom loop, so the outer group nests the
        // inner one rather than standing beside it.
        sg.addChildSgroup(multi);

        // The loop runs after addCentralAtom and the c5 bond, so it covers every atom the molecule
        // holds at this point, including c1 and c3 that already belong to the multicenter group.
        for (int i = 0; i < xle.getAtomCount(); i++) {
            xle.setSgroupParent(xle.getAtom(i), sg, true);
        }
        sg.addAttachmentPoint(c2, 2);
        sg.addAttachmentPoint(n, 1);

        sg.setThreeLetterName("Xle");
        sg.setOneLetterName("J");

        // valenceCheck runs once at the end, after both sgroups and all bonds are in place; this
        // residue gets no coordinates and no chirality.
        xle.valenceCheck();

        return xle;
    }
    
    /**
     * Delegates with withCoordinates false; no coordinates are set and, unlike
     * createAminoAcidAlanine, the dimension is left unchanged.
     */
    public static Molecule createAminoAcidCysteine() {
        return createAminoAcidCysteine(false);
    }
    
    /**
     * Builds the cysteine residue. c2 is the hub bonded to c1, c3 and n; c3 is double-bonded to o,
     * and c1 carries s. All six atoms form an AminoAcidSgroup named Cys and C with three
     * attachment points: n as 1, c3 as 2 and s as 3.
     */
    public static Molecule createAminoAcidCysteine(boolean withCoordinates) {
        Molecule cys = new Molecule();

        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom c3 = new MolAtom(6);
        MolAtom n = new MolAtom(7);
        MolAtom o = new MolAtom(8);
        MolAtom s = new MolAtom(16);

        if (withCoordinates) {
            // Bonds stay near 1.54: c2 at (1.334, -0.77) is 1.54 from n at the origin, c1 sits
            // 1.54 below c2, and s at (0, -3.08) is offset (1.334, 0.77) from c1, again about
            // 1.54.
            c1.setLocation(new DPoint3(1.334, -2.31, 0.0));
            c2.setLocation(new DPoint3(1.334, -0.77, 0.0));
            c3.setLocation(new DPoint3(2.6674, 0, 0.0));
            n.setLocation(new DPoint3(0, 0, 0));
            o.setLocation(new DPoint3(2.6674, 1.54, 0.0));
            s.setLocation(new DPoint3(0, -3.08, 0.0));
        }
        
        // add atoms to the molecule
        cys.add(c1);
        cys.add(c2);
        cys.add(c3);
        cys.add(n);
        cys.add(o);
        cys.add(s);

        // create bonds
        MolBond b1 = new MolBond(c1, c2);
        MolBond b2 = new MolBond(c2, c3);
        MolBond b3 = new MolBond(c3, o, MolBond.DOUBLE);
        MolBond b4 = new MolBond(c1, s);
        MolBond b5 = new MolBond(c2, n);

        cys.add(b1);
        cys.add(b2);
        cys.add(b3);
        cys.add(b4);
        cys.add(b5);
        // stepWedge is applied twice to the c2-n bond once it is in the molecule, whether or not
        // coordinates were set.
        b5.stepWedge();
        b5.stepWedge();

        // create amino acid sgroup for AA        
        AminoAcidSgroup sg = new AminoAcidSgroup(cys);
        for (int i = 0; i < cys.getAtomCount(); i++) {
            cys.setSgroupParent(cys.getAtom(i), sg, true);
        }
        
        // Point 3 on s comes on top of the backbone points; addToSequence only sets crossing bonds
        // at points 1 and 2, so point 3 is not used when residues are chained.
        sg.addAttachmentPoint(s, 3);
        sg.addAttachmentPoint(c3, 2);
        sg.addAttachmentPoint(n, 1);

        sg.setThreeLetterName("Cys");
        sg.setOneLetterName("C");
        cys.valenceCheck();
        return cys;
    }

    /**
     * Builds the glutamic acid residue. c is the hub bonded to n, c1 and c2, and c2 is
     * double-bonded to o1. The side chain c1-c3-c4 ends in c4 double-bonded to o3. No coordinates,
     * dimension or chirality are set.
     */
    public static Molecule createAminoAcidGlutamicAcid() {

        Molecule glu = new Molecule();

        MolAtom c = new MolAtom(6);
        MolAtom n = new MolAtom(7);
        MolAtom o1 = new MolAtom(8);
        MolAtom o3 = new MolAtom(8);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom c3 = new MolAtom(6);
        MolAtom c4 = new MolAtom(6);

        glu.add(c);
        glu.add(n);
        glu.add(o1);
        glu.add(o3);
        glu.add(c1);
        glu.add(c2);
        glu.add(c3);
        glu.add(c4);

        MolBond b1 = new MolBond(c, n);
        MolBond b2 = new MolBond(c, c1);
        MolBond b3 = new MolBond(c, c2);
        MolBond b4 = new MolBond(c2, o1, MolBond.DOUBLE);
        MolBond b5 = new MolBond(c1, c3);
        MolBond b6 = new MolBond(c3, c4);
        MolBond b8 = new MolBond(c4, o3, MolBond.DOUBLE);

        glu.add(b1);
        glu.add(b2);
        glu.add(b3);
        glu.add(b4);
        glu.add(b5);
        glu.add(b6);
        glu.add(b8);

        // create amino acid sgroup for AA        
        AminoAcidSgroup sg = new AminoAcidSgroup(glu);
        for (int i = 0; i < glu.getAtomCount(); i++) {
            glu.setSgroupParent(glu.getAtom(i), sg, true);
        }
        // The side-chain end c4 gets point 3 and the backbone carbonyl carbon c2 gets point 2.
        sg.addAttachmentPoint(c4, 3);
        sg.addAttachmentPoint(c2, 2);
        sg.addAttachmentPoint(n, 1);

        sg.setThreeLetterName("Glu");
        sg.setOneLetterName("E");
        glu.valenceCheck();
        return glu;
    }

    /**
     * Builds aspartic acid like createAminoAcidGlutamicAcid but one carbon shorter. Here c1 is the
     * backbone carbon double-bonded to o1, and the side chain is c2-c3 with c3 double-bonded to
     * o3, so c1 and c2 swap roles compared with the glutamic acid builder.
     */
    public static Molecule createAminoAcidAsparticAcid() {
        Molecule asp = new Molecule();

        MolAtom c = new MolAtom(6);
        MolAtom n = new MolAtom(7);
        MolAtom o1 = new MolAtom(8);
        MolAtom o3 = new MolAtom(8);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom c3 = new MolAtom(6);

        asp.add(c);
        asp.add(n);
        asp.add(o1);
        asp.add(o3);
        asp.add(c1);
        asp.add(c2);
        asp.add(c3);

        MolBond b1 = new MolBond(c, n);
        MolBond b2 = new MolBond(c, c1);
        MolBond b3 = new MolBond(c, c2);
        MolBond b4 = new MolBond(c1, o1, MolBond.DOUBLE);
        MolBond b5 = new MolBond(c2, c3);
        MolBond b8 = new MolBond(c3, o3, MolBond.DOUBLE);

        asp.add(b1);
        asp.add(b2);
        asp.add(b3);
        asp.add(b4);
        asp.add(b5);
        asp.add(b8);

        // create amino acid sgroup for AA        
        AminoAcidSgroup sg = new AminoAcidSgroup(asp);
        for (int i = 0; i < asp.getAtomCount(); i++) {
            asp.setSgroupParent(asp.getAtom(i), sg, true);
        }
        // Point 3 is the side-chain end c3 and point 2 is c1, following the swapped roles above.
        sg.addAttachmentPoint(c3, 3);
        sg.addAttachmentPoint(c1, 2);
        sg.addAttachmentPoint(n, 1);

        sg.setThreeLetterName("Asp");
        sg.setOneLetterName("D");
        asp.valenceCheck();
        return asp;
    }

    /**
     * Assembles a reaction from one reactant, one agent and two products, fixes a 2D position for
     * each of the 48 atoms, and adds an arrow. The count 48 is 13 reactant + 11 agent + 14 + 10
     * product atoms. The positions index the combined RxnMolecule in the order it gives its
     * components, so they must be set after every addComponent call. Changing any component's atom
     * count shifts which atom each line moves.
     */
    public static RxnMolecule createADefaultReaction() {
        Molecule reactant = createReactant();
        Molecule agent = createAgent();
        Molecule[] products = createProducts();

        RxnMolecule rxnMolecule = new RxnMolecule();

        // component types: 0 reactant, 1 product, 2 agent
        rxnMolecule.addComponent(reactant, 0);
        rxnMolecule.addComponent(agent, 2);
        rxnMolecule.addComponent(products[0], 1);
        rxnMolecule.addComponent(products[1], 1);

        // All positions have z = 0. As an example of the spacing, atoms 2 and 3 differ by (1.246,
        // -0.905), a distance of about 1.54.
        rxnMolecule.getAtom(0).setXYZ(-10.862, 1.185, 0.0);
        rxnMolecule.getAtom(1).setXYZ(-9.528, 0.415, 0.0);
        rxnMolecule.getAtom(2).setXYZ(-9.528, -1.125, 0.0);
        rxnMolecule.getAtom(3).setXYZ(-8.282, -2.03, 0.0);
        rxnMolecule.getAtom(4).setXYZ(-8.758, -3.495, 0.0);
        rxnMolecule.getAtom(5).setXYZ(-10.298, -3.495, 0.0);
        rxnMolecule.getAtom(6).setXYZ(-10.774, -2.03, 0.0);
        rxnMolecule.getAtom(7).setXYZ(-8.195, 1.185, 0.0);
        rxnMolecule.getAtom(8).setXYZ(-8.195, 2.725, 0.0);
        rxnMolecule.getAtom(9).setXYZ(-6.861, 3.495, 0.0);
        rxnMolecule.getAtom(10).setXYZ(-5.527, 2.725, 0.0);
        rxnMolecule.getAtom(11).setXYZ(-5.527, 1.185, 0.0);
        rxnMolecule.getAtom(12).setXYZ(-6.861, 0.415, 0.0);
        rxnMolecule.getAtom(13).setXYZ(5.77, -0.74, 0.0);
        rxnMolecule.getAtom(14).setXYZ(7.103, 0.03, 0.0);
        rxnMolecule.getAtom(15).setXYZ(8.437, -0.74, 0.0);
        rxnMolecule.getAtom(16).setXYZ(8.437, -2.28, 0.0);
        rxnMolecule.getAtom(17).setXYZ(9.683, -3.185, 0.0);
        rxnMolecule.getAtom(18).setXYZ(9.207, -4.65, 0.0);
        rxnMolecule.getAtom(19).setXYZ(7.667, -4.65, 0.0);
        rxnMolecule.getAtom(20).setXYZ(7.191, -3.185, 0.0);
        rxnMolecule.getAtom(21).setXYZ(7.103, 1.57, 0.0);
        rxnMolecule.getAtom(22).setXYZ(5.77, 2.34, 0.0);
        rxnMolecule.getAtom(23).setXYZ(5.77, 3.88, 0.0);
        rxnMolecule.getAtom(24).setXYZ(7.103, 4.65, 0.0);
        rxnMolecule.getAtom(25).setXYZ(8.437, 3.88, 0.0);
        rxnMolecule.getAtom(26).setXYZ(8.437, 2.34, 0.0);
        rxnMolecule.getAtom(27).setXYZ(13.643, 3.72, 0.0);
        rxnMolecule.getAtom(28).setXYZ(13.643, 2.18, 0.0);
        rxnMolecule.getAtom(29).setXYZ(14.977, 1.41, 0.0);
        rxnMolecule.getAtom(30).setXYZ(16.31, 2.18, 0.0);
        rxnMolecule.getAtom(31).setXYZ(14.977, -0.13, 0.0);
        rxnMolecule.getAtom(32).setXYZ(16.31, -0.9, 0.0);
        rxnMolecule.getAtom(33).setXYZ(16.31, -2.44, 0.0);
        rxnMolecule.getAtom(34).setXYZ(14.977, -3.21, 0.0);
        rxnMolecule.getAtom(35).setXYZ(13.643, -2.44, 0.0);
        rxnMolecule.getAtom(36).setXYZ(13.643, -0.9, 0.0);
        rxnMolecule.getAtom(37).setXYZ(0.121, 9.24, 0.0);
        rxnMolecule.getAtom(38).setXYZ(-1.212, 8.47, 0.0);
        rxnMolecule.getAtom(39).setXYZ(-1.212, 6.93, 0.0);
        rxnMolecule.getAtom(40).setXYZ(0.121, 6.16, 0.0);
        rxnMolecule.getAtom(41).setXYZ(1.455, 6.93, 0.0);
        rxnMolecule.getAtom(42).setXYZ(0.121, 4.62, 0.0);
        rxnMolecule.getAtom(43).setXYZ(1.455, 3.85, 0.0);
        rxnMolecule.getAtom(44).setXYZ(1.455, 2.31, 0.0);
        rxnMolecule.getAtom(45).setXYZ(0.121, 1.54, 0.0);
        rxnMolecule.getAtom(46).setXYZ(-1.212, 2.31, 0.0);
        rxnMolecule.getAtom(47).setXYZ(-1.212, 3.85, 0.0);

        // create arrow
        DPoint3 center = rxnMolecule.calcCenter();
        MPoint start = new MPoint(center.x - 7.7, center.y - 1.54, 0);
        MPoint end = new MPoint(center.x + 1.54, center.y - 1.54, 0);

        MRArrow arrow = new MRArrow(start, end);
        arrow.setType(2);
        rxnMolecule.setReactionArrow(arrow);

        // valenceCheck runs on the whole reaction after all components, positions and the arrow
        // are in place.
        rxnMolecule.valenceCheck();

        return rxnMolecule;
    }

    /**
     * Builds both products from atomic numbers only, with no coordinates. In products[0], carbon
     * atom2 is double-bonded to O atom1 and single-bonded to O atom3, which leads into the
     * five-carbon ring atom4 to atom8. atom2 is also bonded to the six-carbon ring atom9 to
     * atom14, whose bonds alternate double and single.
     */
    private static Molecule[] createProducts() {
        Molecule[] products = new Molecule[2];

        products[0] = new Molecule();

        MolAtom atom1 = new MolAtom(8);
        products[0].add(atom1);

        MolAtom atom2 = new MolAtom(6);
        products[0].add(atom2);

        MolBond bond1 = new MolBond(atom1, atom2, MolBond.DOUBLE);
        products[0].add(bond1);

        MolAtom atom3 = new MolAtom(8);
        products[0].add(atom3);

        MolBond bond2 = new MolBond(atom2, atom3, MolBond.SINGLE);
        products[0].add(bond2);

        MolAtom atom4 = new MolAtom(6);
        products[0].add(atom4);

        MolBond bond3 = new MolBond(atom3, atom4, MolBond.SINGLE);
        products[0].add(bond3);

        MolAtom atom5 = new MolAtom(6);
        products[0].add(atom5);

        MolBond bond4 = new MolBond(atom4, atom5, MolBond.SINGLE);
        products[0].add(bond4);

        MolAtom atom6 = new MolAtom(6);
        products[0].add(atom6);

        MolBond bond5 = new MolBond(atom5, atom6, MolBond.SINGLE);
        products[0].add(bond5);

        MolAtom atom7 = new MolAtom(6);
        products[0].add(atom7);

        MolBond bond6 = new MolBond(atom6, atom7, MolBond.SINGLE);
        products[0].add(bond6);

        MolAtom atom8 = new MolAtom(6);
        products[0].add(atom8);

        MolBond bond7 = new MolBond(atom7, atom8, MolBond.SINGLE);
        products[0].add(bond7);

        // bond8 closes the five-membered ring back to atom4, the ring atom that also holds the
        // oxygen atom3.
        MolBond bond8 = new MolBond(atom4, atom8, MolBond.SINGLE);
        products[0].add(bond8);

        MolAtom atom9 = new MolAtom(6);
        products[0].add(atom9);

        MolBond bond9 = new MolBond(atom2, atom9, MolBond.SINGLE);
        products[0].add(bond9);

        MolAtom atom10 = new MolAtom(6);
        products[0].add(atom10);

        MolBond bond10 = new MolBond(atom9, atom10, MolBond.DOUBLE);
        products[0].add(bond10);

        MolAtom atom11 = new MolAtom(6);
        products[0].add(atom11);

        MolBond bond11 = new MolBond(atom10, atom11, MolBond.SINGLE);
        products[0].add(bond11);

        MolAtom atom12 = new MolAtom(6);
        products[0].add(atom12);

        MolBond bond12 = new MolBond(atom11, atom12, MolBond.DOUBLE);
        products[0].add(bond12);

        MolAtom atom13 = new MolAtom(6);
        products[0].add(atom13);

        MolBond bond13 = new MolBond(atom12, atom13, MolBond.SINGLE);
        products[0].add(bond13);

        MolAtom atom14 = new MolAtom(6);
        products[0].add(atom14);

        MolBond bond14 = new MolBond(atom13, atom14, MolBond.DOUBLE);
        products[0].add(bond14);

        // bond15 closes the six-membered ring from atom14 back to atom9.
        MolBond bond15 = new MolBond(atom9, atom14, MolBond.SINGLE);
        products[0].add(bond15);

        // products[1] starts with explicit hydrogen atom21 on O atom22. atom22 is bonded to carbon
        // atom23, which carries double-bonded O atom24 and the ring that starts at atom25.
        products[1] = new Molecule();

        MolAtom atom21 = new MolAtom(1);
        products[1].add(atom21);

        MolAtom atom22 = new MolAtom(8);
        products[1].add(atom22);

        MolBond bond21 = new MolBond(atom21, atom22, MolBond.SINGLE);
        products[1].add(bond21);

        MolAtom atom23 = new MolAtom(6);
        products[1].add(atom23);

        MolBond bond22 = new MolBond(atom22, atom23, MolBond.SINGLE);
        products[1].add(bond22);

        MolAtom atom24 = new MolAtom(8);
        products[1].add(atom24);

        MolBond bond23 = new MolBond(atom23, atom24, MolBond.DOUBLE);
        products[1].add(bond23);

        MolAtom atom25 = new MolAtom(6);
        products[1].add(atom25);

        MolBond bond24 = new MolBond(atom23, atom25, MolBond.SINGLE);
        products[1].add(bond24);

        MolAtom atom26 = new MolAtom(6);
        products[1].add(atom26);

        MolBond bond25 = new MolBond(atom25, atom26, MolBond.DOUBLE);
        products[1].add(bond25);

        MolAtom atom27 = new MolAtom(6);
        products[1].add(atom27);

        MolBond bond26 = new MolBond(atom26, atom27, MolBond.SINGLE);
        products[1].add(bond26);

        MolAtom atom28 = new MolAtom(6);
        products[1].add(atom28);

        MolBond bond27 = new MolBond(atom27, atom28, MolBond.DOUBLE);
        products[1].add(bond27);

        MolAtom atom29 = new MolAtom(6);
        products[1].add(atom29);

        MolBond bond28 = new MolBond(atom28, atom29, MolBond.SINGLE);
        products[1].add(bond28);

        MolAtom atom210 = new MolAtom(6);
        products[1].add(atom210);

        MolBond bond29 = new MolBond(atom29, atom210, MolBond.DOUBLE);
        products[1].add(bond29);

        // bond210 closes the six-membered ring from atom210 back to atom25.
        MolBond bond210 = new MolBond(atom25, atom210, MolBond.SINGLE);
        products[1].add(bond210);

        return products;
    }

    /**
     * Builds the agent: an explicit H on an O, an O-O single bond, then a carbon with a
     * double-bonded O and a six-carbon ring, atom6 to atom11, whose bonds alternate double and
     * single. Like the other components it has no coordinates of its own.
     */
    private static Molecule createAgent() {
        Molecule mol = new Molecule();

        MolAtom atom1 = new MolAtom(1);
        mol.add(atom1);

        MolAtom atom2 = new MolAtom(8);
        mol.add(atom2);

        MolBond bond1 = new MolBond(atom1, atom2, MolBond.SINGLE);
        mol.add(bond1);

        MolAtom atom3 = new MolAtom(8);
        mol.add(atom3);

        MolBond bond2 = new MolBond(atom2, atom3, MolBond.SINGLE);
        mol.add(bond2);

        MolAtom atom4 = new MolAtom(6);
        mol.add(atom4);

        MolBond bond3 = new MolBond(atom3, atom4, MolBond.SINGLE);
        mol.add(bond3);

        MolAtom atom5 = new MolAtom(8);
        mol.add(atom5);

        MolBond bond4 = new MolBond(atom4, atom5, MolBond.DOUBLE);
        mol.add(bond4);

        MolAtom atom6 = new MolAtom(6);
        mol.add(atom6);

        MolBond bond5 = new MolBond(atom4, atom6, MolBond.SINGLE);
        mol.add(bond5);

        MolAtom atom7 = new MolAtom(6);
        mol.add(atom7);

        MolBond bond6 = new MolBond(atom6, atom7, MolBond.DOUBLE);
        mol.add(bond6);

        MolAtom atom8 = new MolAtom(6);
        mol.add(atom8);

        MolBond bond7 = new MolBond(atom7, atom8, MolBond.SINGLE);
        mol.add(bond7);

        MolAtom atom9 = new MolAtom(6);
        mol.add(atom9);

        MolBond bond8 = new MolBond(atom8, atom9, MolBond.DOUBLE);
        mol.add(bond8);

        MolAtom atom10 = new MolAtom(6);
        mol.add(atom10);

        MolBond bond9 = new MolBond(atom9, atom10, MolBond.SINGLE);
        mol.add(bond9);

        MolAtom atom11 = new MolAtom(6);
        mol.add(atom11);

        MolBond bond10 = new MolBond(atom10, atom11, MolBond.DOUBLE);
        mol.add(bond10);

        // bond11 closes the ring from atom11 back to atom6.
        MolBond bond11 = new MolBond(atom6, atom11, MolBond.SINGLE);
        mol.add(bond11);

        return mol;

    }

    /**
     * Builds the reactant: carbon atom2 is double-bonded to O atom1 and bonded to two rings. One
     * is the five-carbon ring atom3 to atom7; the other is the six-carbon ring atom8 to atom13,
     * whose bonds alternate double and single.
     */
    private static Molecule createReactant() {
        Molecule mol = new Molecule();

        MolAtom atom1 = new MolAtom(8);
        mol.add(atom1);

        MolAtom atom2 = new MolAtom(6);
        mol.add(atom2);

        MolBond bond1 = new MolBond(atom1, atom2, MolBond.DOUBLE);
        mol.add(bond1);

        MolAtom atom3 = new MolAtom(6);
        mol.add(atom3);

        MolBond bond2 = new MolBond(atom2, atom3, MolBond.SINGLE);
        mol.add(bond2);

        MolAtom atom4 = new MolAtom(6);
        mol.add(atom4);

        MolBond bond3 = new MolBond(atom3, atom4, MolBond.SINGLE);
        mol.add(bond3);

        MolAtom atom5 = new MolAtom(6);
        mol.add(atom5);

        MolBond bond4 = new MolBond(atom4, atom5, MolBond.SINGLE);
        mol.add(bond4);

        MolAtom atom6 = new MolAtom(6);
        mol.add(atom6);

        MolBond bond5 = new MolBond(atom5, atom6, MolBond.SINGLE);
        mol.add(bond5);

        MolAtom atom7 = new MolAtom(6);
        mol.add(atom7);

        MolBond bond6 = new MolBond(atom6, atom7, MolBond.SINGLE);
        mol.add(bond6);

        // bond7 closes the five-membered ring from atom7 back to atom3.
        MolBond bond7 = new MolBond(atom3, atom7, MolBond.SINGLE);
        mol.add(bond7);

        MolAtom atom8 = new MolAtom(6);
        mol.add(atom8);

        MolBond bond8 = new MolBond(atom2, atom8, MolBond.SINGLE);
        mol.add(bond8);

        MolAtom atom9 = new MolAtom(6);
        mol.add(atom9);

        MolBond bond9 = new MolBond(atom8, atom9, MolBond.DOUBLE);
        mol.add(bond9);

        MolAtom atom10 = new MolAtom(6);
        mol.add(atom10);

        MolBond bond10 = new MolBond(atom9, atom10, MolBond.SINGLE);
        mol.add(bond10);

        MolAtom atom11 = new MolAtom(6);
        mol.add(atom11);

        MolBond bond11 = new MolBond(atom10, atom11, MolBond.DOUBLE);
        mol.add(bond11);

        MolAtom atom12 = new MolAtom(6);
        mol.add(atom12);

        MolBond bond12 = new MolBond(atom11, atom12, MolBond.SINGLE);
        mol.add(bond12);

        MolAtom atom13 = new MolAtom(6);
        mol.add(atom13);

        MolBond bond13 = new MolBond(atom12, atom13, MolBond.DOUBLE);
        mol.add(bond13);

        MolBond bond14 = new MolBond(atom8, atom13, MolBond.SINGLE);
        mol.add(bond14);

        return mol;
    }

    /**
     * Appends six new carbons to whatever mol already holds, links them into a ring, and runs
     * valenceCheck on the whole graph. When mol starts empty the ring atoms get indices 0 to 5 in
     * creation order, which createNaphtalene, createSimpleMolecule and createSuperatomSgroup
     * depend on.
     */
    public static void addBenzeneRing(MoleculeGraph mol, boolean aromatize) {
        MolAtom a[] = new MolAtom[6];
        MolBond[] b = new MolBond[6];
        a[0] = new MolAtom(6);
        mol.add(a[0]);
        // Each step adds atom i together with its bond to atom i-1, so every bond is added only
        // after both of its atoms.
        for (int i = 1; i < 6; i++) {
            a[i] = new MolAtom(6);
            // Without aromatization, i % 2 + 1 gives types 2, 1, 2, 1, 2 for bonds a0-a1 through
            // a4-a5; with the SINGLE closing bond below, the types alternate all the way around
            // the ring.
            b[i - 1] = new MolBond(a[i - 1], a[i], aromatize ? MolBond.AROMATIC : i % 2 + 1);
            mol.add(a[i]);
            mol.add(b[i - 1]);
        }
        // The closing bond a5-a0 is created after the loop because a[5] exists only then.
        b[5] = new MolBond(a[5], a[0], aromatize ? MolBond.AROMATIC : MolBond.SINGLE);
        mol.add(b[5]);
        mol.valenceCheck();
    }

    /**
     * Wraps addBenzeneRing in a fresh Molecule, so the ring atoms sit at indices 0 to 5 and bond
     * b[0] joins atoms 0 and 1.
     */
    public static Molecule createBenzeneRing(boolean aromatize) {
        Molecule m = new Molecule();
        addBenzeneRing(m, aromatize);
        return m;
    }
    
    /**
     * With coordinates, walks the ring from atom 0. Each next atom is placed by rotating the
     * position of the atom two steps back by -120 degrees around the current atom, which keeps
     * every bond 1.54 long and every ring angle 120 degrees. For the first step the origin stands
     * in as the earlier position, since atom 0 at (1.54, 0) is exactly 1.54 from it.
     */
    public static Molecule createBenzeneRing(boolean aromatize, boolean withCoordinates) {
        Molecule mol = createBenzeneRing(aromatize);
        if (withCoordinates) {
            // Atoms still in this set are unvisited. The walk takes the first ligand still in the
            // set, so the direction around the ring follows the order ligands() returns.
            Set<MolAtom> atomsWithoutCoordinates = new HashSet<MolAtom>(mol.atoms());
            MolAtom currentAtom = mol.getAtom(0);
            
            double xCoordForRotation = 0.0;
            double yCoordForRotation = 0.0;
            
            AffineTransform transformation = new AffineTransform();
            double rotationAngle = -2.0 * Math.PI / 3; 

            currentAtom.setXY(1.54, 0.0);
            
            // Five steps place the five atoms after atom 0. Step 1 rotates (0, 0) around (1.54, 0)
            // by -120 degrees, giving (2.31, 1.334). Step 2 rotates (1.54, 0) around (2.31,
            // 1.334), giving (1.54, 2.667).
            for (int i = 0; i < 5; ++i) {
                atomsWithoutCoordinates.remove(currentAtom);
                MolAtom lastAtom = currentAtom;
                for (MolAtom ligand: currentAtom.ligands()) {
                    // The walk needs each visited atom to have an unvisited ring neighbour, which
                    // holds for all five steps of a six-membered ring.
                    if (atomsWithoutCoordinates.contains(ligand)) {
                        currentAtom = ligand;
                        break;
                    }
                }
                transformation.setToRotation(rotationAngle, lastAtom.getX(), lastAtom.getY());
                Point2D.Double newCoords = new Point2D.Double(0.0, 0.0);
                transformation.transform(new Point2D.Double(xCoordForRotation, yCoordForRotation), newCoords);
                currentAtom.setXY(newCoords.getX(), newCoords.getY());
                
                // lastAtom's position becomes the point rotated in the next step, so each new atom
                // is derived from the two atoms placed before it.
                xCoordForRotation = lastAtom.getX();
                yCoordForRotation = lastAtom.getY();                
            }
        }
        return mol;
    }
    
    /**
     * Fuses a second ring onto the shared bond between benzene atoms 0 and 1: c1 bonds to atom 0,
     * c4 to atom 1, and c1=c2-c3=c4 completes the new six-membered ring. The benzene is always
     * built in its non-aromatic form first. aromatize is applied only at the end, to the whole
     * fused system, after valenceCheck.
     */
    public static Molecule createNaphtalene(boolean aromatize) {
        Molecule m = createBenzeneRing(false);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom c3 = new MolAtom(6);
        MolAtom c4 = new MolAtom(6);
        m.add(c1);
        m.add(c2);
        m.add(c3);
        m.add(c4);
        m.add(new MolBond(c1, m.getAtom(0)));
        m.add(new MolBond(c4, m.getAtom(1)));
        m.add(new MolBond(c1, c2, MolBond.DOUBLE));
        m.add(new MolBond(c2, c3));
        m.add(new MolBond(c3, c4, MolBond.DOUBLE));
        m.valenceCheck();
        if (aromatize) {
            m.aromatize();
        }
        return m;
    }

    /**
     * Attaches a carbon bearing an N and a double-bonded O to aromatic benzene atom 0, through a
     * bond of the given type. Atom indices are: ring 0 to 5, then C 6, N 7, O 8. bondToRing is
     * added after the C-N and C=O bonds, so it is the last bond added.
     */
    public static Molecule createSimpleMolecule(int bondType) {
        Molecule molecule = new Molecule();
        
        addBenzeneRing(molecule, true);

        MolAtom atom1 = new MolAtom(6);
        MolAtom atom2 = new MolAtom(7);
        MolAtom atom3 = new MolAtom(8);
        
        // bondToRing is created before atom1 is in the molecule, but it is added only once all
        // three new atoms are.
        MolBond bondToRing = new MolBond(molecule.getAtom(0), atom1, bondType);
        
        MolBond bond1 = new MolBond(atom1, atom2, MolBond.SINGLE);
        MolBond bond2 = new MolBond(atom1, atom3, MolBond.DOUBLE);

        molecule.add(atom1);
        molecule.add(atom2);
        molecule.add(atom3);
        
        molecule.add(bond1);
        molecule.add(bond2);
        
        molecule.add(bondToRing);
        molecule.valenceCheck();
        return molecule;
    }
    
    /**
     * Create a ring from the given atoms placed in that order
     * @param atNos the atNO-s of the atoms
     * @param aromatize if <code>true</code> the ring will be aromatic
     * @param checkValence if it is <code>true</code> after adding all atoms and 
     *        bonds valenceCheck() will be called
     * @return the created Molecule
     */
    public static Molecule createRingWithAtomNumbers(int[] atNos, boolean aromatize, boolean checkValence) {
        // Fewer than three atoms cannot close a ring, so this fails before anything is built; a
        // null array throws NullPointerException at the length read.
        if (atNos.length < 3) {
            throw new IllegalArgumentException("A ring containing " + atNos.length + " atoms can not be created.");
        }
        Molecule m = new Molecule();
        MolAtom[] a = new MolAtom[atNos.length];
        a[0] = new MolAtom(atNos[0]);
        m.add(a[0]);
        
        // One type is used for every ring bond, including the closing one; for example {6,6,6,6,6}
        // without aromatize gives five atoms joined by five SINGLE bonds.
        int bondType = aromatize ? MolBond.AROMATIC : MolBond.SINGLE;
        
        for (int i = 1; i < atNos.length; i++) {
           a[i] = new MolAtom(atNos[i]);
           m.add(a[i]);
           m.add(new MolBond(a[i-1], a[i], bondType));
        }
        
        // Closes the ring from the last atom back to atom 0.
        m.add(new MolBond(a[atNos.length - 1], a[0], bondType));
        
        // When checkValence is false no valenceCheck runs at all; createADefaultRgMolecule passes
        // true for every ring it builds.
        if (checkValence) {
            m.valenceCheck();
        }
        return m;
    }
    
    /**
     * Delegates with a SINGLE bond between the ring and the side carbon.
     */
    public static Molecule createSimpleMolecule() {
        return createSimpleMolecule(MolBond.SINGLE);
    }

    /**
     * Two carbons with one default-type bond in a dimension-0 molecule; unlike its neighbours this
     * builder does not call valenceCheck.
     */
    public static Molecule createEthane() {
		Molecule mg = new Molecule();
        mg.setDim(0);
		MolAtom a1 = new MolAtom(6);
		MolAtom a2 = new MolAtom(6);
        MolBond b1 = new MolBond(a1, a2);
		mg.add(a1);
		mg.add(a2);
		mg.add(b1);
		return mg;
	}

    /*
     * Creates an stereo unset Methane without H atoms.
     */
	public static Molecule createMethane() {
		Molecule mg = new Molecule();
        mg.setDim(0);
		MolAtom a1 = new MolAtom(6);
		mg.add(a1);
        mg.valenceCheck();
		return mg;
	}

	/**
	 * A carbon single-bonded to a nitrogen in a dimension-0 molecule, with valenceCheck run after
	 * the bond is added.
	 */
	public static Molecule createMethylamine() {
		Molecule mg = new Molecule();
        mg.setDim(0);
		MolAtom a1 = new MolAtom(6);
		MolAtom a2 = new MolAtom(7);
		MolBond b1 = new MolBond(a1, a2, MolBond.SINGLE);
		mg.add(a1);
		mg.add(a2);
		mg.add(b1);
        mg.valenceCheck();
		return mg;
	}

	/**
	 * Two carbons joined by a DOUBLE bond, dimension 0, with valenceCheck run last.
	 */
	public static Molecule createEthylene() {
		Molecule mg = new Molecule();
        mg.setDim(0);
		MolAtom a1 = new MolAtom(6);
		MolAtom a2 = new MolAtom(6);
        MolBond b1 = new MolBond(a1, a2, MolBond.DOUBLE);
		mg.add(a1);
		mg.add(a2);
		mg.add(b1);
        mg.valenceCheck();
		return mg;
	}
    
    /**
     * Returns a MoleculeGraph, not a Molecule, holding two fragments: a1-a2 bonded and a3 with no
     * bonds. No valenceCheck runs.
     */
    public static MoleculeGraph createEthaneAndMethane() {
        MoleculeGraph mg = new MoleculeGraph();
        mg.setDim(0);
        MolAtom a1 = new MolAtom(6);
        MolAtom a2 = new MolAtom(6);
        MolAtom a3 = new MolAtom(6);
        MolBond b1 = new MolBond(a1, a2);
        mg.add(a1);
        mg.add(a2);
        mg.add(a3);
        mg.add(b1); 
        return mg;
    }    
    
	/**
	 * A dimension-0 four-carbon chain whose middle bond a2=a3 is double and carries the CIS flag;
	 * no coordinates are set and no valenceCheck runs.
	 */
	public static MoleculeGraph createCis2Butene() {
		MoleculeGraph mg = new MoleculeGraph();
        mg.setDim(0);
		MolAtom a1 = new MolAtom(6);
		MolAtom a2 = new MolAtom(6);
		MolAtom a3 = new MolAtom(6);
		MolAtom a4 = new MolAtom(6);
		MolBond b1 = new MolBond(a1, a2);
		MolBond b2 = new MolBond(a2, a3, MolBond.DOUBLE);
		MolBond b3 = new MolBond(a3, a4);
        // cis flag within the stereo mask
        b2.setFlags(MolBond.CIS, 1008);
		mg.add(a1);
		mg.add(a2);
		mg.add(a3);
		mg.add(a4);
		mg.add(b1);
		mg.add(b2);
		mg.add(b3);
		return mg;
	}

	/**
	 * When dim2 is true, adds a 2D layout: atoms 0, 2 and 3 get positions, and atom 1 is not
	 * moved. Terminal atoms 0 and 3 both get y = l, on the same side of the line from the origin
	 * to atom 2 at (1.54, 0), in line with the CIS flag. With dim2 false the result is the same as
	 * createCis2Butene().
	 */
	public static MoleculeGraph createCis2Butene(boolean dim2) {
		MoleculeGraph mg = createCis2Butene();
		if (dim2) {
			mg.setDim(2);
			double l=1.1846153846153846;
            MolAtom a = mg.getAtom(0);
			a.setXYZ(-l, l, 0);
			a = mg.getAtom(2);
			a.setXYZ(1.54, 0, 0);
			a = mg.getAtom(3);
			a.setXYZ(1.54+l, l, 0);
		}
		return mg;
	}

    /**
     * Same graph as createCis2Butene, but the double bond carries the TRANS flag under the same
     * mask.
     */
    public static MoleculeGraph createTrans2Butene() {
        MoleculeGraph mg = new MoleculeGraph();
        mg.setDim(0);
        MolAtom a1 = new MolAtom(6);
        MolAtom a2 = new MolAtom(6);
        MolAtom a3 = new MolAtom(6);
        MolAtom a4 = new MolAtom(6);
        MolBond b1 = new MolBond(a1, a2);
        MolBond b2 = new MolBond(a2, a3, MolBond.DOUBLE);
        MolBond b3 = new MolBond(a3, a4);
        // trans flag within the stereo mask
        b2.setFlags(MolBond.TRANS, 1008);
        mg.add(a1);
        mg.add(a2);
        mg.add(a3);
        mg.add(a4);
        mg.add(b1);
        mg.add(b2);
        mg.add(b3);
        return mg;
    }
    
	/**
	 * The same four-carbon chain with a double middle bond but no stereo flag; valenceCheck runs
	 * at the end.
	 */
	public static MoleculeGraph create2Butene() {
		MoleculeGraph mg = new MoleculeGraph();
        mg.setDim(0);

		MolAtom a1 = new MolAtom(6);
		MolAtom a2 = new MolAtom(6);
		MolAtom a3 = new MolAtom(6);
		MolAtom a4 = new MolAtom(6);

		MolBond b1 = new MolBond(a1, a2);
        MolBond b2 = new MolBond(a2, a3, MolBond.DOUBLE);
        MolBond b3 = new MolBond(a3, a4);

		mg.add(a1);
		mg.add(a2);
		mg.add(a3);
		mg.add(a4);
		mg.add(b1);
		mg.add(b2);
		mg.add(b3);

        mg.valenceCheck();
		return mg;
	}

    /**
     * A cyclohexane ring whose sixth atom is a link node
     * (min and max repetitions are 1 and 3 respectively).
     * @return the created graph
     */
    public static MoleculeGraph createCyclohexaneWithLinkNode() {
        MoleculeGraph mg = new MoleculeGraph();
        mg.setDim(0);

        MolAtom a1 = new MolAtom(6);
        MolAtom a2 = new MolAtom(6);
        MolAtom a3 = new MolAtom(6);
        MolAtom a4 = new MolAtom(6);
        MolAtom a5 = new MolAtom(6);
        MolAtom a6 = new MolAtom(6);

        MolBond b1 = new MolBond(a1, a2);
        MolBond b2 = new MolBond(a2, a3);
        MolBond b3 = new MolBond(a3, a4);
        MolBond b4 = new MolBond(a4, a5);
        MolBond b5 = new MolBond(a5, a6);
        MolBond b6 = new MolBond(a6, a1);

        mg.add(a1);
        mg.add(a2);
        mg.add(a3);
        mg.add(a4);
        mg.add(a5);
        mg.add(a6);
        mg.add(b1);
        mg.add(b2);
        mg.add(b3);
        mg.add(b4);
        mg.add(b5);
        mg.add(b6);
        
        // The link-node settings go on a6 only after the ring is complete.
        // setLinkNodeDefaultOuters is called last, once the repetition range and a6's two ring
        // bonds exist.
        a6.setMinRepetitions(1);
        a6.setMaxRepetitions(3);
        a6.setLinkNodeDefaultOuters();
        return mg;
    }

	/**
	 * Writes stereo bits under mask 96. The masks of setParity (7), setChirality (24) and this
	 * method (96) share no bits. createSimpleAtom passes 32 here, which lies inside 96.
	 */
	public static void setAtomStereo(MolAtom atom, int stereo) {
        atom.setFlags(stereo, 96);
    }

	/**
	 * A three-atom graph, C bonded to N and double-bonded to O, with no dimension set and no
	 * valenceCheck; createSimpleMolecule builds the same group on a benzene ring.
	 */
	public static MoleculeGraph createSimpleMoleculeGraph() {
		MoleculeGraph molecule = new MoleculeGraph();

		MolAtom atom1 = new MolAtom(6);
		MolAtom atom2 = new MolAtom(7);
		MolAtom atom3 = new MolAtom(8);

		MolBond bond1 = new MolBond(atom1, atom2, MolBond.SINGLE);
		MolBond bond2 = new MolBond(atom1, atom3, MolBond.DOUBLE);

		molecule.add(atom1);
		molecule.add(atom2);
		molecule.add(atom3);

		molecule.add(bond1);
		molecule.add(bond2);

		return molecule;
	}

	/**
	 * Shortcut that uses SgroupType.values()[12] and atoms 0 to n-1.
	 */
	public static void addSgroup(Molecule m, int n){
		addSgroup(m,n,12);
	}

	/**
	 * type is an index into SgroupType.values(), so its meaning depends on the enum's declaration
	 * order; an out-of-range index throws ArrayIndexOutOfBoundsException. The created Sgroup is
	 * not returned.
	 */
	public static void addSgroup(Molecule m, int n, int type){
		addSgroup(m, SgroupType.values()[type],0,n);
	}


	/**
	 * Creates the sgroup through SgroupFactory and puts atoms fromIndexIncluded up to, but not
	 * including, toIndexExcluded into it. If from is not below to, the sgroup comes back with no
	 * atoms. Indices past the atom count fail in getAtom.
	 */
	public static Sgroup addSgroup(Molecule mol, SgroupType sgroupType, int fromIndexIncluded, int toIndexExcluded){
		Sgroup sg = SgroupFactory.createSgroup(mol, sgroupType);
	    int k = fromIndexIncluded;
	    for (; k < toIndexExcluded; k++) {
            mol.setSgroupParent(mol.getAtom(k), sg, true);
        }
	    return sg;
	}

	/**
	 * Finds the molecule through the parent of atom 0, so m must hold at least one atom whose
	 * parent is a Molecule. Atoms 0 to n-1 join the new group. Any of them that is an SgroupAtom
	 * also brings its own sgroup in as a child, so groups contracted earlier end up nested.
	 */
	public static  SuperatomSgroup addSuperatomSgroup(Molecule m, int n) {
		Molecule mol = (Molecule)m.getAtom(0).getParent();
		SuperatomSgroup sg = new SuperatomSgroup(mol);
        int k = 0;
        for (; k < n; k++) {
        	MolAtom atom = mol.getAtom(k);
            mol.setSgroupParent(atom, sg, true);
        	if (atom instanceof SgroupAtom) {
        		sg.addChildSgroup(((SgroupAtom)atom).getSgroup());
        	}
        }
        return sg;
    }

    /**
     * All three atoms and both bonds lie inside the superatom, so no bond crosses its border.
     * Attachment points 1 and 2 go on the chain ends a2 and a4, and calculateAttachmentPoints is
     * not called.
     */
    public static Molecule createSimpleSuperatomSgroupNoCrossingBonds() {
        Molecule mol = new Molecule();
        MolAtom a2 = new MolAtom(6);
        MolAtom a3 = new MolAtom(6);
        MolAtom a4 = new MolAtom(6);
        mol.add(a2);
        mol.add(a3);
        mol.add(a4);
        MolBond b2 = new MolBond(a2, a3);
        MolBond b3 = new MolBond(a3, a4);
        mol.add(b2);
        mol.add(b3);
        
        SuperatomSgroup sasg = new SuperatomSgroup(mol);
        mol.setSgroupParent(a2, sasg, true);
        mol.setSgroupParent(a3, sasg, true);
        mol.setSgroupParent(a4, sasg, true);
        sasg.addAttachmentPoint(a2, 1);
        sasg.addAttachmentPoint(a4, 2);        
        return mol;
    }
    
    /**
     * The same three-atom superatom as the no-crossing variant, but a1 and a5 stay outside. Bonds
     * a1-a2 and a4-a5 therefore cross the border at the two attachment atoms, and
     * calculateAttachmentPoints runs on those points.
     */
    public static Molecule createSimpleSuperatomSgroup() {
        Molecule mol = new Molecule();
        MolAtom a1 = new MolAtom(6);
        MolAtom a2 = new MolAtom(6);
        MolAtom a3 = new MolAtom(6);
        MolAtom a4 = new MolAtom(6);
        MolAtom a5 = new MolAtom(6);
        mol.add(a1);
        mol.add(a2);
        mol.add(a3);
        mol.add(a4);
        mol.add(a5);
        MolBond b1 = new MolBond(a1, a2);
        MolBond b2 = new MolBond(a2, a3);
        MolBond b3 = new MolBond(a3, a4);
        MolBond b4 = new MolBond(a4, a5);
        mol.add(b1);
        mol.add(b2);
        mol.add(b3);
        mol.add(b4);
        
        SuperatomSgroup sasg = new SuperatomSgroup(mol);
        mol.setSgroupParent(a2, sasg, true);
        mol.setSgroupParent(a3, sasg, true);
        mol.setSgroupParent(a4, sasg, true);
        sasg.addAttachmentPoint(a2, 1);
        sasg.addAttachmentPoint(a4, 2);        
        sasg.calculateAttachmentPoints();
        return mol;
    }

    /**
     * Delegates with withCoordinates false, so only atom 0 gets a position.
     */
    public static Molecule createCarbonChain(int length){
        return createCarbonChain(length, false); 
    }

    /**
     * Builds a chain of length carbons bonded in sequence, with valenceCheck at the end. Atom 0 is
     * always set to (0, 0), and a length of 0 or less still yields that single atom, because it is
     * added before the loop.
     */
    public static Molecule createCarbonChain(int length, boolean withCoordinates) {
        Molecule m = new Molecule();
        MolAtom a1 = new MolAtom(6);
        m.add(a1);
        a1.setXY(0, 0);
        // With coordinates each new atom steps 1.54·√3/2 ≈ 1.334 right and 0.77 up or down in
        // turn. The bond length is √(1.334² + 0.77²) ≈ 1.54 and the chain zigzags: (0, 0), (1.334,
        // 0.77), (2.667, 0), (4.001, 0.77).
        double xDist =1.54*Math.sqrt(3)/2;
        double yDist=0.77;
        for (int i = 1; i < length; i++) {
            MolAtom a2 = new MolAtom(6);
            if(withCoordinates){
                a2.setXY(a1.getX()+xDist,a1.getY()+yDist);
                // The sign flips only when coordinates are set, so yDist is untouched otherwise.
                yDist*=-1;
            }
            m.add(a2);
            m.add(new MolBond(a1, a2));
            a1 = a2;
        }
        m.valenceCheck();
        return m;
    }

    /**
     * Builds an open chain from the atomic numbers in order. Each bond's integer type is
     * bondType.ordinal(), so the result depends on the declaration order of BondType. An empty
     * array fails at atoms[0], and no valenceCheck runs.
     */
    public static Molecule createChainWithAtomNumber(int[] atomicNumbers, BondType bondType) {
        Molecule m = new Molecule();
        MolAtom[] atoms = new MolAtom[atomicNumbers.length]; 
        atoms[0] = new MolAtom(atomicNumbers[0]);
        m.add(atoms[0]);
        
        
        for (int i = 1; i < atomicNumbers.length; i++) {
            atoms[i] = new MolAtom(atomicNumbers[i]);
            m.add(atoms[i]);
            m.add(new MolBond(atoms[i - 1], atoms[i], bondType.ordinal()));
        }
        return m;
    }
    
    /**
     * One atom of the given atomic number, without valenceCheck; createADefaultRgMolecule uses it
     * for its single-atom R-group members.
     */
    public static Molecule createSingleAtomMolecule(int atomicN){
        Molecule m = new Molecule();
        m.add(new MolAtom(atomicN));
        return m;
    }
    
    /**
     * Adds a carbon and an atom of atomic number 10, both bonded to the existing atom 0, which
     * gains two new neighbours; molecule must already hold at least one atom.
     */
    public static void createMultipleAttachment(Molecule molecule) {
        MolAtom a4 = new MolAtom(6);
        MolAtom a5 = new MolAtom(10);
        molecule.add(a4);
        molecule.add(a5);
        molecule.add(new MolBond(molecule.getAtom(0), a4));
        molecule.add(new MolBond(molecule.getAtom(0), a5));
    }
    
    /*
     * The superatom contains the first six atoms (the benzene ring) of the molecule.
     */
    public static Molecule createSuperatomSgroup(int attachmentPointType, int atomIndex, int bondtype) {      
        Molecule molecule = createSimpleMolecule(bondtype);
        
        // Six is the ring size of createSimpleMolecule, whose benzene atoms come first. Side-chain
        // atoms 6 to 8 stay outside the group, so the bond from ring atom 0 crosses its border.
        int atomCount = 6;
        SuperatomSgroup sg = addSuperatomSgroup(molecule, atomCount);
        
        // Type 1 puts point 1 on atomIndex. Type 2 puts point 1 on atom 0 and point 2 on
        // atomIndex. Type 3 puts points 1 and 2 both on atomIndex. Any other value adds no
        // explicit point, but calculateAttachmentPoints still runs. atomIndex must be a valid atom
        // index.
        switch (attachmentPointType) {

            case 1:
                // one attachment point
                sg.addAttachmentPoint(molecule.getAtom(atomIndex), 1);
                break;
            case 2:
                // two attachment points to separate atoms
                sg.addAttachmentPoint(molecule.getAtom(0), 1);
                sg.addAttachmentPoint(molecule.getAtom(atomIndex), 2);
                break;
            case 3:
                // multiple attachment point on the same atom
                sg.addAttachmentPoint(molecule.getAtom(atomIndex), 1);
                sg.addAttachmentPoint(molecule.getAtom(atomIndex), 2);
                break;

        }
        
        sg.calculateAttachmentPoints();
        
        return molecule;
    }

    /**
     * A single oxygen atom with valenceCheck run.
     */
    public static Molecule createOxigen() {
        Molecule m = new Molecule();
        MolAtom a1 = new MolAtom(8);
        m.add(a1);
        m.valenceCheck();
        return m;
    }

    /**
     * Builds two disconnected rings in one molecule: five carbons at indices 0 to 4 and six
     * carbons at 5 to 10. No valenceCheck runs.
     */
    public static Molecule createCycloPentaneCycloHexane() {
        Molecule m = new Molecule();
        MolAtom a1 = new MolAtom(6);
        MolAtom a2 = new MolAtom(6);
        MolAtom a3 = new MolAtom(6);
        MolAtom a4 = new MolAtom(6);
        MolAtom a5 = new MolAtom(6);
        MolBond b1 = new MolBond(a1, a2);
        MolBond b2 = new MolBond(a2, a3);
        MolBond b3 = new MolBond(a3, a4);
        MolBond b4 = new MolBond(a4, a5);
        MolBond b5 = new MolBond(a5, a1);
        m.add(a1);
        m.add(a2);
        m.add(a3);
        m.add(a4);
        m.add(a5);
        m.add(b1);
        m.add(b2);
        m.add(b3);
        m.add(b4);
        m.add(b5);

        // From here the reused variables name new atoms; the first ring's atoms and bonds are
        // already in m and are unaffected by the reassignment.
        a1 = new MolAtom(6);
        a2 = new MolAtom(6);
        a3 = new MolAtom(6);
        a4 = new MolAtom(6);
        a5 = new MolAtom(6);
        MolAtom a6 = new MolAtom(6);
        b1 = new MolBond(a1, a2);
        b2 = new MolBond(a2, a3);
        b3 = new MolBond(a3, a4);
        b4 = new MolBond(a4, a5);
        b5 = new MolBond(a5, a6);
        MolBond b6 = new MolBond(a6, a1);
        m.add(a1);
        m.add(a2);
        m.add(a3);
        m.add(a4);
        m.add(a5);
        m.add(a6);
        m.add(b1);
        m.add(b2);
        m.add(b3);
        m.add(b4);
        m.add(b5);
        m.add(b6);
        return m;
    }

    /**
     * Puts atoms 0 to n-1 of the molecule that owns m's atom 0 into a DataSgroup; unlike
     * addSuperatomSgroup, SgroupAtom members are not turned into child groups.
     */
    public static DataSgroup addDataSgroup(Molecule m, int n) {
        Molecule mol = (Molecule)m.getAtom(0).getParent();
        DataSgroup sg = new DataSgroup(mol);
        int k = 0;
        for (; k < n; k++) {
            mol.setSgroupParent(mol.getAtom(k), sg, true);
        }
        return sg;
    }

    /**
     * Same pattern with a MulticenterSgroup; no central atom is added here, unlike in
     * createAminoAcidXle.
     */
    public static MulticenterSgroup addMulticenterSgroup(Molecule m, int n) {
        Molecule mol = (Molecule)m.getAtom(0).getParent();
        MulticenterSgroup sg = new MulticenterSgroup(mol);
        int k = 0;
        for (; k < n; k++) {
            mol.setSgroupParent(mol.getAtom(k), sg, true);
        }
        return sg;
    }

    /**
     * Same pattern with a RepeatingUnitSgroup built with 11 as its second argument; the group is
     * not returned, so callers reach it through the molecule.
     */
    public static void addRepeatingUnitSgroup(Molecule m, int n) {
        Molecule mol = (Molecule)m.getAtom(0).getParent();
        RepeatingUnitSgroup sg = new RepeatingUnitSgroup(mol, 11);
        int k = 0;
        for (; k < n; k++) {
            mol.setSgroupParent(mol.getAtom(k), sg, true);
        }
    }

    /**
     * Same pattern with a MultipleSgroup, whose multiplier is set to 3 after its atoms are
     * assigned.
     */
    public static MultipleSgroup addMultipleSgroup(Molecule m, int n) {
        Molecule mol = (Molecule)m.getAtom(0).getParent();
        MultipleSgroup sg = new MultipleSgroup(mol, false);
        int k = 0;
        for (; k < n; k++) {
            mol.setSgroupParent(mol.getAtom(k), sg, true);
        }
        sg.setMultiplier(3);
        return sg;
    }

    /**
     * Writes chirality bits under mask 24; createSimpleAtom passes 8, which lies within that mask.
     */
    public static void setChirality(MolAtom atom, int chirality) {
        atom.setFlags(chirality, 24);
    }

    /**
     * Writes parity bits under mask 7; createSimpleAtom passes 4, which lies within that mask.
     */
    public static void setParity(MolAtom atom, int parity) {
        atom.setFlags(parity, 7);
    }
    
    /**
     * Fills rgMolecule with a root ring carrying two R atoms, adds two members for each R-group,
     * then lays out the combined graph. The returned array is indexed [R-group number -
     * 1][member]: r[0] holds the six- and five-carbon rings for R1, and r[1] the single-atom
     * members with atomic numbers 35 and 17 for R2.
     */
    public static Molecule[][] createADefaultRgMolecule(RgMolecule rgMolecule) {
        // root: six-membered carbon ring with two R atoms
        Molecule root = CoreStructureBuilder.createRingWithAtomNumbers(new int[]{6,6,6,6,6,6}, false, true);
        
        // Both R atoms are created with 134 and are told apart only by setRgroup, whose numbers 1
        // and 2 match the addRgroup calls below.
        MolAtom r1 = new MolAtom(134);
        r1.setRgroup(1);
        root.add(r1);
        
        MolAtom r2 = new MolAtom(134);
        r2.setRgroup(2);
        root.add(r2);
        
        // r1 is bonded to ring atom 2 and r2 to ring atom 5, which sit opposite each other in the
        // six-membered ring.
        root.add(new MolBond(r1, root.getAtom(2)));
        root.add(new MolBond(r2, root.getAtom(5)));
        
        Molecule[][] r = new Molecule[2][2];
        r[0][0] = CoreStructureBuilder.createRingWithAtomNumbers(new int[]{6,6,6,6,6,6}, false, true);
        r[0][1] = CoreStructureBuilder.createRingWithAtomNumbers(new int[]{6,6,6,6,6}, false, true);
        r[1][0] = CoreStructureBuilder.createSingleAtomMolecule(35);   
        r[1][1] = CoreStructureBuilder.createSingleAtomMolecule(17);   
        
        // Each member's attachment goes on its atom 0: the only atom of a single-atom member, and
        // the first ring atom of the others.
        r[0][0].getAtom(0).addRgroupAttachmentPoint(1, 1);
        r[0][1].getAtom(0).addRgroupAttachmentPoint(1, 1);
        r[1][0].getAtom(0).addRgroupAttachmentPoint(1, 1);
        r[1][1].getAtom(0).addRgroupAttachmentPoint(1, 1);
        
        // The root and every member are registered before getGraphUnion is read for the positions
        // below.
        rgMolecule.setRoot(root);
        rgMolecule.addRgroup(1, r[0][0]);
        rgMolecule.addRgroup(1, r[0][1]);
        rgMolecule.addRgroup(2, r[1][0]);
        rgMolecule.addRgroup(2, r[1][1]);

        // Positions index the graph union. Indices 0 to 5 form a regular hexagon of side 1.54
        // around the origin. Indices 6 and 7, at (0, -3.08) and (0, 3.08), lie 1.54 beyond hexagon
        // positions 2 and 5, where r1 and r2 are bonded. Values like -8.327E-17 are zero to within
        // rounding. Indices reach 24, so the union holds at least 25 atoms.
        rgMolecule.getGraphUnion().getAtom(0).setXY(1.334, 0.77);
        rgMolecule.getGraphUnion().getAtom(1).setXY(1.334, -0.77);
        rgMolecule.getGraphUnion().getAtom(2).setXY(-8.327E-17, -1.54);
        rgMolecule.getGraphUnion().getAtom(3).setXY(-1.334, -0.77);
        rgMolecule.getGraphUnion().getAtom(4).setXY(-1.334, 0.77);
        rgMolecule.getGraphUnion().getAtom(5).setXY(1.388E-16, 1.54);
        rgMolecule.getGraphUnion().getAtom(6).setXY(-1.416E-15, -3.08);
        rgMolecule.getGraphUnion().getAtom(7).setXY(-9.714E-16, 3.08);
        rgMolecule.getGraphUnion().getAtom(8).setXY(8.387, -6.16);
        rgMolecule.getGraphUnion().getAtom(9).setXY(9.721, -6.93);
        rgMolecule.getGraphUnion().getAtom(10).setXY(9.721, -8.47);
        rgMolecule.getGraphUnion().getAtom(11).setXY(8.387, -9.24);
        rgMolecule.getGraphUnion().getAtom(12).setXY(7.054, -8.47);
        rgMolecule.getGraphUnion().getAtom(13).setXY(7.054, -6.93);
        rgMolecule.getGraphUnion().getAtom(14).setXY(8.387, -4.62);
        rgMolecule.getGraphUnion().getAtom(15).setXY(15.147, -6.425);
        rgMolecule.getGraphUnion().getAtom(16).setXY(16.393, -7.33);
        rgMolecule.getGraphUnion().getAtom(17).setXY(15.917, -8.795);
        rgMolecule.getGraphUnion().getAtom(18).setXY(14.377, -8.795);
        rgMolecule.getGraphUnion().getAtom(19).setXY(13.901, -7.33);
        rgMolecule.getGraphUnion().getAtom(20).setXY(15.147, -4.885);
        rgMolecule.getGraphUnion().getAtom(21).setXY(7.934, -13.86);
        rgMolecule.getGraphUnion().getAtom(22).setXY(6.394, -13.86);
        rgMolecule.getGraphUnion().getAtom(23).setXY(12.994, -13.86);
        rgMolecule.getGraphUnion().getAtom(24).setXY(11.454, -13.86);
        
        return r;
    }
    
    /**
     * Makes a one-carbon molecule, wraps the carbon in a superatom group and names both sides of
     * its label. It then contracts the groups and returns the super atom itself, not the molecule.
     */
    public static SgroupAtom createSimpleSgroupAtom() {
        Molecule molecule = new Molecule();

        MolAtom atom = new MolAtom(6);        
        molecule.add(atom);
        SuperatomSgroup sgroup = new SuperatomSgroup(molecule);
        molecule.setSgroupParent(atom, sgroup, true);
        
        sgroup.getSuperAtom().setLeftName("leftName");
        sgroup.getSuperAtom().setRightName("rightName");        
        sgroup.getSuperAtom().setLabelCenter(0);        
        
        // Contraction happens only after the names and label center are set on the super atom.
        molecule.contractSgroups();
        
        return sgroup.getSuperAtom();
    }

    /**
     * Builds a dimension-0 molecule whose three bonds all start at c1, which carries c2, the
     * oxygen and one explicit hydrogen; the oxygen has no explicit hydrogen of its own.
     * valenceCheck runs after every bond is added.
     */
    public static Molecule createEtanolWithExplicitH() {
        Molecule m = new Molecule();
        m.setDim(0);
        MolAtom c1 = new MolAtom(6);
        MolAtom c2 = new MolAtom(6);
        MolAtom o = new MolAtom(8);
        MolAtom h = new MolAtom(1);
        m.add(c1);
        m.add(c2);

        m.add(o);
        m.add(h);

        m.add(new MolBond(c1, c2, MolBond.SINGLE));
        m.add(new MolBond(c1, o, MolBond.SINGLE));
        m.add(new MolBond(c1, h, MolBond.SINGLE));
        m.valenceCheck();
        return m;
    }

    /**
     * Puts a single carbon in its own molecule and sets many atom properties on it.
     * addMixedProperties and valenceCheck run before the charge, radical and other settings.
     * addBicycloStereoDescriptor runs last and adds eight more atoms to the molecule, so the
     * returned atom is no longer alone in its parent.
     */
    public static MolAtom createSimpleAtom() {
        Molecule molecule = new Molecule();
        MolAtom atom = new MolAtom(6);
        molecule.add(atom);
        addMixedProperties(atom);
        atom.valenceCheck();
        atom.setCharge(2);
        atom.setRadicalValue(AtomProperty.Radical.DIVALENT_TRIPLET);
        atom.setLocation(new DPoint3(1.0, 1.0, 1.0));
        // The corners (0.9, 0.9) and (1.1, 1.1) enclose the location's x and y of 1 with a 0.1
        // margin on each side.
        atom.setCorners(0.9, 0.9, 1.1, 1.1);
        atom.setMassno(0);
        atom.setAtomMap(3);
        atom.setExtraLabel("label1");
        atom.setExtraLabelSetSeq(1);
        CoreStructureBuilder.setParity(atom, 4);
        
        atom.setStereoGroupNumber(3);
        atom.setStereoGroupType(0);
        atom.setReactionStereo(1);
        atom.setSetSeq(1);
        atom.setValenceProp(1);
        atom.setNonQueryImplicitHcount(8);
        atom.setQProp("c",7);
        atom.setQProp("r",3);
        atom.setRgroup(3);
        atom.setMinRepetitions(9);
        atom.setMaxRepetitions(11);       
        atom.setLinkNodeOuterAtom(1, 2);
        atom.setQueryString("[]");
        atom.setAliasstr("alias1");
        atom.setExtraLabelColor(1L);
        atom.setList(new int[]{1, 2, 3});
        atom.setResidueAtomId(3);
        atom.setElectronProp(1);
        atom.setRgroupAttachmentPointOrder(1);
        atom.setHybridizationState(3);
        atom.setExtraLabelSetSeq(1);
        atom.setResidueType(1);
        atom.setResidueSeq(8190);
        // Chirality 8 and stereo 32 go through the masked setters; their masks 24 and 96 and the
        // parity mask 7 share no bits.
        CoreStructureBuilder.setChirality(atom, 8);
        CoreStructureBuilder.setAtomStereo(atom, 32);
        // The MDocument wraps the atom's molecule and receives colour mode, RGB and font settings
        // for atom sets 1 and 2; the document itself is not returned.
        MDocument document = new MDocument(molecule);
        document.setAtomSetColorMode(1, 1);
        document.setAtomSetColorMode(2, 1);
        document.setAtomSetRGB(1, 1);
        document.setAtomSetRGB(2, 2);
        document.setAtomSetFont(1, new MFont("f1", 0, 0));
        document.setAtomSetFont(2, new MFont("f2", 0, 0));
        // This runs last: it adds eight atoms to the molecule and builds the descriptor from
        // molecule atoms 0, 2 to 4 and 5 to 7, with this carbon at index 0.
        addBicycloStereoDescriptor(atom);
        return atom;
    }

    /**
     * Builds a bicyclic skeleton with 2D positions and no stereo flags. a3 and a4 are bridgeheads
     * joined by three bridges: a2-a1 through the nitrogen, the single atom a5, and a8-a9. a5 also
     * carries oxygen a6 and carbon a7. All atoms are added before the bonds, and no valenceCheck
     * runs.
     */
    public static Molecule createGlobalBicycloMolecule() {
        Molecule mol = new Molecule(); 
         
        MolAtom a1 = new MolAtom(6);
        MolAtom a2 = new MolAtom(7);
        MolAtom a3 = new MolAtom(6);
        MolAtom a4 = new MolAtom(6);
        MolAtom a5 = new MolAtom(6);
        MolAtom a6 = new MolAtom(8);
        MolAtom a7 = new MolAtom(6);
        MolAtom a8 = new MolAtom(6);
        MolAtom a9 = new MolAtom(6);

        a1.setLocation(new DPoint3(-2.64, 17.875, 0.0));
        a2.setLocation(new DPoint3(-2.64, 16.335, 0.0));
        a3.setLocation(new DPoint3(-1.152, 16.734, 0.0));
        a4.setLocation(new DPoint3(-1.152, 18.274, 0.0));
        a5.setLocation(new DPoint3(-0.547, 18.617, 0.0));
        a6.setLocation(new DPoint3(-1.372, 19.731, 0.0));
        a7.setLocation(new DPoint3(0.951, 18.837, 0.0));
        a8.setLocation(new DPoint3(-0.064, 15.645, 0.0));
        a9.setLocation(new DPoint3(-0.064, 17.185, 0.0));

        MolBond b1 = new MolBond(a1, a2); 
        MolBond b2 = new MolBond(a2, a3); 
        MolBond b3 = new MolBond(a1, a4); 
        MolBond b4 = new MolBond(a3, a5); 
        MolBond b5 = new MolBond(a4, a5); 
        MolBond b6 = new MolBond(a5, a6); 
        MolBond b7 = new MolBond(a5, a7); 
        MolBond b8 = new MolBond(a3, a8); 
        MolBond b9 = new MolBond(a4, a9); 
        MolBond b10 = new MolBond(a9, a8); 
        
        mol.add(a1); 
        mol.add(a2); 
        mol.add(a3); 
        mol.add(a4); 
        mol.add(a5); 
        mol.add(a6); 
        mol.add(a7); 
        mol.add(a8); 
        mol.add(a9); 
        
        mol.add(b1); 
        mol.add(b2); 
        mol.add(b3); 
        mol.add(b4); 
        mol.add(b5); 
        mol.add(b6);
        mol.add(b7); 
        mol.add(b8);
        mol.add(b9); 
        mol.add(b10); 
        
        return mol;
    }

    /**
     * Stores five properties under string keys, with String, Boolean, Integer, Double and Float
     * values after autoboxing.
     */
    public static void addMixedProperties(MolAtom atom) {
        atom.putProperty("saturation", "UNSAT");
        atom.putProperty("isColored", true);
        atom.putProperty("formalCharge", -3);
        atom.putProperty("electronegativity", 2.5);
        atom.putProperty("partialCharge", 2.55555f);
    }

    /**
     * Stores four properties that all have String values, unlike addMixedProperties; both methods
     * use the saturation key.
     */
    public static void addHomogenProperties(MolAtom atom) {
        atom.putProperty("saturation", "UNS");
        atom.putProperty("size", "LOW");
        atom.putProperty("topology", "BRA");
        atom.putProperty("ringcount", "FU");
    }

    /**
     * Appends eight atoms with atomic numbers 1 to 8 to atom's parent, which must be non-null. It
     * then builds one descriptor from the parent's atoms by index: center atom 0, 4 as second
     * argument, and bridges at indices 2 to 4 and 5 to 7. The indices are absolute, so with
     * createSimpleAtom's one carbon, index 0 is that carbon and indices 2 to 7 are new atoms with
     * atomic numbers 2 to 7.
     */
    public static BicycloStereoDescriptor[] addBicycloStereoDescriptor(MolAtom atom) {
        MoleculeGraph m = atom.getParent();
        BicycloStereoDescriptor[] bsd = new BicycloStereoDescriptor[1];

        MolAtom[] a = new MolAtom[8]; 
        for (int i = 0; i < a.length; i++) {
            a[i] = new MolAtom(i+1);
        }
        for (int i = 0; i < a.length; i++) {
            m.add(a[i]);
        }

        MolAtom[] bridge1 = new MolAtom[] {m.getAtom(2), m.getAtom(3), m.getAtom(4)};
        MolAtom[] bridge2 = new MolAtom[] {m.getAtom(5), m.getAtom(6), m.getAtom(7)};
        bsd[0] = new BicycloStereoDescriptor(m.getAtom(0), 4, bridge1, bridge2);
        atom.setBicycloStereo(bsd);
        return bsd;
    }

    /**
     * Like addBicycloStereoDescriptor, but appends fourteen atoms (atomic numbers 1 to 14) and
     * builds two descriptors. One is centred on parent atom 0 with bridges at 2-4 and 5-7. The
     * other is centred on atom 1 with bridges at 9, 10, 12 and at 8, 11. No index exceeds 12, so
     * the new atoms alone are enough.
     */
    public static BicycloStereoDescriptor[] addBicycloStereoDescriptors(MolAtom atom) {
        MoleculeGraph m = atom.getParent();
        BicycloStereoDescriptor[] bsd = new BicycloStereoDescriptor[2];

        MolAtom[] a = new MolAtom[14]; 
        for (int i = 0; i < a.length; i++) {
            a[i] = new MolAtom(i+1);
        }
        for (int i = 0; i < a.length; i++) {
            m.add(a[i]);
        }

        MolAtom[] bridge1 = new MolAtom[] {m.getAtom(2), m.getAtom(3), m.getAtom(4)};
        MolAtom[] bridge2 = new MolAtom[] {m.getAtom(5), m.getAtom(6), m.getAtom(7)};
        MolAtom[] bridge3 = new MolAtom[] {m.getAtom(9), m.getAtom(10), m.getAtom(12)};
        MolAtom[] bridge4 = new MolAtom[] {m.getAtom(8), m.getAtom(11)};
        bsd[0] = new BicycloStereoDescriptor(m.getAtom(0), 4, bridge1, bridge2);
        bsd[1] = new BicycloStereoDescriptor(m.getAtom(1), 5, bridge3, bridge4);
        atom.setBicycloStereo(bsd);
        return bsd;
    }

    /**
     * Builds C-S(-C)=O but returns only a superatom group of C1 and S with subscript Ph. C2 and O
     * stay outside, so two of S's bonds cross the border. No attachment points are added or
     * calculated.
     */
    public static SuperatomSgroup createSOGroup() {
        Molecule mol = new Molecule();
        MolAtom C1 = new MolAtom(6);
        MolAtom S = new MolAtom(16);
        MolAtom C2 = new MolAtom(6);
        MolAtom O = new MolAtom(8);
        
        mol.add(C1);
        mol.add(S);
        mol.add(C2);
        mol.add(O);
        
        MolBond mb1 = new MolBond(C1, S, MolBond.SINGLE);
        MolBond mb2 = new MolBond(C2, S, MolBond.SINGLE);
        MolBond mb3 = new MolBond(O, S, MolBond.DOUBLE);
            
        mol.add(mb1);
        mol.add(mb2);
        mol.add(mb3);
        mol.valenceCheck();
        
        SuperatomSgroup superSg = new SuperatomSgroup(mol);
        superSg.setSubscript("Ph");
        mol.setSgroupParent(C1, superSg, true);
        mol.setSgroupParent(S, superSg, true);
        return superSg;
    }
    
    /**
     * Builds a benzene ring with one extra atom of atomic number 16 on ring atom 0, then groups
     * every atom except that one. The group is exactly the six ring carbons, and the bond to the
     * extra atom crosses its border.
     */
    public static SuperatomSgroup createPhGroup() {
        Molecule mol = CoreStructureBuilder.createBenzeneRing(false);
        MolAtom ma = new MolAtom(16);
        mol.add(ma);
        mol.add(new MolBond(ma, mol.getAtom(0), MolBond.SINGLE));
        mol.valenceCheck();
        SuperatomSgroup superSg = new SuperatomSgroup(mol);
        superSg.setSubscript("Ph");
        for (MolAtom atom : mol.getAtomArray()) {
            if (atom.getAtno() != 16) {
                mol.setSgroupParent(atom, superSg, true);
            }
        }
        return superSg;
    }

    /**
     * Builds an N-Si-P chain whose core atoms also carry outer atoms: N holds H and atomic number
     * 37, Si holds 11 and 19, and P holds 3. The superatom contains only N, Si and P, so the five
     * outer bonds cross its border. calculateAttachmentPoints runs, then valenceCheck, and the
     * group is contracted last.
     */
    public static Molecule createNSiPSuperatomSgroup() {
        Molecule m = new Molecule();

        MolAtom n = new MolAtom(7);
        MolAtom si = new MolAtom(14);
        MolAtom p = new MolAtom(15);

        MolAtom h = new MolAtom(1);
        MolAtom na = new MolAtom(11);
        MolAtom li = new MolAtom(3);
        MolAtom k = new MolAtom(19);
        MolAtom rb = new MolAtom(37);


        m.add(n);
        m.add(si);
        m.add(p);

        m.add(h);
        m.add(na);
        m.add(li);
        m.add(k);
        m.add(rb);

        MolBond b1 = new MolBond(n, si);
        MolBond b2 = new MolBond(si, p);

        MolBond b3 = new MolBond(n, h);
        MolBond b4 = new MolBond(si, na);
        MolBond b5 = new MolBond(p, li);
        MolBond b6 = new MolBond(si, k);
        MolBond b7 = new MolBond(n, rb);

        m.add(b1);
        m.add(b2);
        m.add(b3);
        m.add(b4);
        m.add(b5);
        m.add(b6);
        m.add(b7);

        
        SuperatomSgroup sg = new SuperatomSgroup(m, true);
        m.setSgroupParent(n, sg, true);
        m.setSgroupParent(si, sg, true);
        m.setSgroupParent(p, sg, true);
        sg.setSubscript("NSiPH");
        sg.calculateAttachmentPoints();
        m.valenceCheck();

        m.contractSgroups();
        
        return m;
    }
    
    /**
     * Builds length residues, starting with a contracted alanine and then alternating: odd i
     * appends cysteine and even i alanine, so length 4 gives Ala, Cys, Ala, Cys. Each new residue
     * is built in its own molecule and moved into the first one by addToSequence. A length of 1 or
     * less returns the single alanine.
     */
    public static Molecule createAlanineCysteineSequence(int length){
        Molecule molecule = CoreStructureBuilder.createAminoAcidAlanine();
        // Contracting turns the first residue into a super atom before anything is chained to it.
        molecule.contractSgroups();
        SuperatomSgroup lastElement = (SuperatomSgroup) molecule.getSgroup(0);
        SuperatomSgroup newElement = null;
        Molecule newMol;
        
        for (int i = 1; i < length; i++) {
            switch (i % 2) {

                case 0:
                    newMol = createAminoAcidAlanine();
                    break;
                default:                
                    newMol = createAminoAcidCysteine();
                    break;
            }

            // Index 0 is the residue's amino acid group; its atoms still belong to newMol until
            // addToSequence moves them.
            newElement = (SuperatomSgroup) newMol.getSgroup(0);
            addToSequence(lastElement, newElement);
            lastElement = newElement;

        }
        return molecule;
    }
    
    /**
     * Builds count residues, starting with a contracted cysteine and then cycling by i % 3: 1
     * appends alanine, 2 appends Xle and 0 appends cysteine. count 5 gives Cys, Ala, Xle, Cys,
     * Ala, and a count of 1 or less returns the single cysteine.
     */
    public static Molecule createSequence(int count) {

        Molecule mol = CoreStructureBuilder.createAminoAcidCysteine();
        mol.contractSgroups();
        SuperatomSgroup lastElement = (SuperatomSgroup) mol.getSgroup(0);
        SuperatomSgroup newElement = null;

        for (int i = 1; i < count; i++) {
            switch (i % 3) {
                case 0:
                    Molecule cys = createAminoAcidCysteine();
                    newElement = (SuperatomSgroup) cys.getSgroup(0);
                    addToSequence(lastElement, newElement);
                    lastElement = newElement;
                    break;

                case 1:
                    Molecule ala = createAminoAcidAlanine();
                    newElement = (SuperatomSgroup) ala.getSgroup(0);
                    addToSequence(lastElement, newElement);
                    lastElement = newElement;
                    break;

                case 2:
                    Molecule xle = createAminoAcidXle();
                    // Xle uses index 1 rather than 0 because createAminoAcidXle attaches its
                    // multicenter group to the molecule before the amino acid group.
                    newElement = (SuperatomSgroup) xle.getSgroup(1);
                    addToSequence(lastElement, newElement);
                    lastElement = newElement;

                    break;

            }

        }

        return mol;
    }
    
    /**
     * Moves newElement's atoms from their own molecule into lastElement's molecule and assigns
     * them to newElement and to each of its child groups there, then contracts. It links the two
     * super atoms with one bond, recorded as crossing bond 2 of lastElement and crossing bond 1 of
     * newElement. The bond is created only after contractSgroups, so its ends are the super atoms
     * of the contracted groups.
     */
    private static void addToSequence(SuperatomSgroup lastElement,
                                      SuperatomSgroup newElement) {
        Molecule mol = lastElement.getParentMolecule();

        for (MolAtom atom : newElement.getAtomArray()) {
            mol.add(atom);
            mol.setSgroupParent(atom, newElement, true);
        }


        // Child groups, such as Xle's multicenter group, also get their atoms assigned in the new
        // molecule, not only the outer group.
        for (int i = 0; i < newElement.getChildSgroupCount(); i++) {
            Sgroup sg = newElement.getChildSgroup(i);
            for (MolAtom atom : sg.getAtomArray()) {
                mol.setSgroupParent(atom, sg, true);
            }
        }
        mol.contractSgroups();
        SgroupAtom a1 = lastElement.getSuperAtom();
        SgroupAtom a2 = newElement.getSuperAtom();

        MolBond bond = new MolBond(a1, a2);
        mol.add(bond);

        // crossing bond at attachment point 2 of the previous and 1 of the next element
        lastElement.setCrossingBond(2, bond);
        newElement.setCrossingBond(1, bond);
    } 
    
    /**
     * Seven atoms: an oxygen at index 0 bonded to ring atom 1, and carbons 1 to 6 closed into a
     * ring by the bond from atom 6 back to atom 1. The only double bond is between atoms 1 and 2.
     * Bonds are made by index after all atoms are added, and no valenceCheck runs.
     */
    public static MoleculeGraph createCyclohexenol() {
        MoleculeGraph m = new MoleculeGraph();
        m.add(new MolAtom(8));
        m.add(new MolAtom(6));
        m.add(new MolAtom(6));
        m.add(new MolAtom(6));
        m.add(new MolAtom(6));
        m.add(new MolAtom(6));
        m.add(new MolAtom(6));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), MolBond.SINGLE));
        m.add(new MolBond(m.getAtom(1), m.getAtom(2), MolBond.DOUBLE));
        m.add(new MolBond(m.getAtom(2), m.getAtom(3), MolBond.SINGLE));
        m.add(new MolBond(m.getAtom(3), m.getAtom(4), MolBond.SINGLE));
        m.add(new MolBond(m.getAtom(4), m.getAtom(5), MolBond.SINGLE));
        m.add(new MolBond(m.getAtom(5), m.getAtom(6), MolBond.SINGLE));
        m.add(new MolBond(m.getAtom(6), m.getAtom(1), MolBond.SINGLE));
        return m;
    }

    /**
     * Replaces benzene atom 0 with a nitrogen and reruns valenceCheck after the change. aromatic
     * is passed to the benzene builder, so the non-aromatic form keeps addBenzeneRing's
     * alternating bond types.
     */
    public static MoleculeGraph createPyridine(boolean aromatic) {
        MoleculeGraph pyridine = createBenzeneRing(aromatic);

        pyridine.replaceAtom(0, new MolAtom(7));

        pyridine.valenceCheck();

        return pyridine;
    }
    
    /**
     * Starts from a five-carbon chain, whose bonds 0 to 3 follow chain order, replaces atom 0 with
     * a nitrogen and closes the ring with bond 4 from the nitrogen to the last atom. The
     * non-aromatic branch sets bonds 1 and 3 to DOUBLE, since the loop stops when bondIndex
     * reaches 5, past atom count minus one (4). Both bonds at the nitrogen stay single.
     */
    public static MoleculeGraph createPyrrole(boolean aromatic) {
        MoleculeGraph pyrrole = createCarbonChain(5);
        int bondIndex = 1;

        pyrrole.replaceAtom(0, new MolAtom(7));
        pyrrole.add(new MolBond(pyrrole.getAtom(0), pyrrole.getAtom(pyrrole.getAtomCount() - 1)));

        // Aromatic mode sets every bond, including the closing one, to AROMATIC.
        if (aromatic) {
            for (MolBond mb : pyrrole.getBondArray()) {
                mb.setType(MolBond.AROMATIC);
            }
        }
        else {
            for (bondIndex = 1; bondIndex < pyrrole.getAtomCount() - 1; bondIndex += 2) {
                pyrrole.getBond(bondIndex).setType(MolBond.DOUBLE);
            }
        }

        pyrrole.valenceCheck();

        return pyrrole;
    }
    
    public static Molecule createNonstereoXmolecule(boolean withCoordinates) {
        Molecule mol = new Molecule();
        MolAtom c = new MolAtom(6);
        MolAtom s = new MolAtom(16);
        MolAtom br = new MolAtom(35);
        MolAtom i = new MolAtom(53);
        MolAtom cl = new MolAtom(17);
        
        mol.add(c);
        mol.add(s);
        mol.add(br);
        mol.add(i);
        mol.add(cl);
        
        mol.add(new MolBond(c, s, BondType.SINGLE));
        mol.add(new MolBond(s, br, BondType.SINGLE));
        mol.add(new MolBond(i, s, BondType.SINGLE));
        mol.add(new MolBond(s, cl, BondType.SINGLE));
        
        if (withCoordinates) {
            c.setXY(1.54, -1.54);
            s.setXY(1.54, 0.0);
            br.setXY(1.54, 1.54);
            i.setXY(3.08, 0.0);
            cl.setXY(0.0, 0.0);
        }
        
        mol.valenceCheck();
        
        return mol;
    }
    
    /**
     * Sets a parity value on the sulfur only when coordinates exist; without them the result is
     * the same as createNonstereoXmolecule(false). A false return from setParity becomes a
     * RuntimeException, so the coordinate variant is never returned without that parity.
     */
    public static Molecule createXMolecule(boolean withCoordinates) {
        Molecule mol = createNonstereoXmolecule(withCoordinates);
        
        if (withCoordinates) {
            boolean success = mol.setParity(
                    mol.indexOf(getFirstAtomWithAtno(mol, 16)), 
                    2);
            if (!success) {
                throw new RuntimeException("Cannot set required chirality information for createXMolecule.");
            }
        }

        return mol;
    }
    
    /**
     * Scans in atoms() order and returns the first atom with the given atomic number, or null when
     * none matches.
     */
    private static MolAtom getFirstAtomWithAtno(Molecule mol, int atNo) {
        for (MolAtom atom : mol.atoms()) {
            if (atom.getAtno() == atNo) {
                return atom;
            }
        }
        return null;
    }
    
    /**
     * Builds a carbon chain with one bond per argument: bond i joins atoms i and i+1 with type
     * bondTypes[i], so two arguments give three carbons. With no arguments the molecule holds one
     * carbon, and no valenceCheck runs.
     */
    public static Molecule createBondSequence(int... bondTypes) {
        Molecule molecule = new Molecule();
        molecule.add(new MolAtom(6));
        
        for (int i = 0; i < bondTypes.length; ++i) {
            molecule.add(new MolAtom(6));
            // getAtom(i + 1) is the carbon just added, because each iteration adds exactly one
            // atom after the starting atom 0.
            molecule.add(new MolBond(molecule.getAtom(i), molecule.getAtom(i + 1), bondTypes[i]));
        }
        return molecule;
    }
    
    /**
     * Builds a strip of fused triangles: after the first bonded pair, each new atom bonds to the
     * two atoms before it. n = 3 gives atoms 0 to 3 with bonds 1-0, 2-1, 2-0, 3-2 and 3-1. In
     * general that is n + 1 atoms and 2n - 1 bonds; an n of 1 or less leaves only the first pair.
     */
    public static Molecule createLadderMolecule(int n) {
        Molecule m = new Molecule();
        
        m.add(new MolAtom(6));
        m.add(new MolAtom(6));
        m.add(new MolBond(m.getAtom(m.getAtomCount() - 1),
                          m.getAtom(m.getAtomCount() - 2), 
                          MolBond.SINGLE));
                
        for (int i = 1; i < n; ++i) {
            m.add(new MolAtom(6));
            m.add(new MolBond(m.getAtom(m.getAtomCount() - 1),
                              m.getAtom(m.getAtomCount() - 2), 
                              MolBond.SINGLE));

            // Offset 3 reaches past the new atom and its predecessor to the atom before them,
            // closing the triangle.
            m.add(new MolBond(m.getAtom(m.getAtomCount() - 1),
                              m.getAtom(m.getAtomCount() - 3), 
                              MolBond.SINGLE));
            
            
        }
        
        return m;
    }
    
    /**
     * Three carbons in a ring of three default-type bonds, with no valenceCheck.
     */
    public static Molecule createCyclopropane() {
        Molecule mol = new Molecule();
        mol.add(new MolAtom(6));
        mol.add(new MolAtom(6));
        mol.add(new MolAtom(6));
        
        mol.add(new MolBond(mol.getAtom(0), mol.getAtom(1)));
        mol.add(new MolBond(mol.getAtom(1), mol.getAtom(2)));
        mol.add(new MolBond(mol.getAtom(2), mol.getAtom(0)));
        
        return mol;
    }

    /**
     * Adds three carbons at indices 3 to 5 and double-bonds each to one ring atom: 3 to 0, 4 to 1
     * and 5 to 2. All three atoms are added before any new bond is made.
     */
    public static Molecule createTrimethylidenecyclopropane() {
        Molecule mol = createCyclopropane();
        for (int i = 0; i < 3; ++i) {
            mol.add(new MolAtom(6));
        }
        for (int i = 0; i < 3; ++i) {
            mol.add(new MolBond(mol.getAtom(i), mol.getAtom(i + 3), MolBond.DOUBLE));
        }
        return mol;
    }
}
