/*
 * Rejects query molecules that the substructure search cannot handle by throwing
 * IllegalArgumentException with a message for the first rule broken. validate runs three groups in
 * a fixed order: R-group checks, then query-property checks on special atoms and inside R-group
 * definitions, then homology-group checks on ring atoms. The R-group group first delegates to
 * RgMolValidator, then builds one list of undefined atno-134 atoms that the R-logic and neighbour
 * checks share. The searchSettings argument is not read by any shown step.
 */
package beldetia.sss.search.util;

import beldetia.enumeration.MarkushChecker;
import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.enumeration.homology.HomologyGroup;
import beldetia.enumeration.homology.HomologyUtil;
import beldetia.sss.search.pipeline.SearchSettings;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;

import com.beldetia.util.rgmol.RgMolPart;
import com.beldetia.util.rgmol.RgMolPartIterator;
import com.beldetia.util.rgmol.RgMolRingClassifier;
import com.beldetia.util.rgmol.RgMolRingClassifierFactory;
import com.beldetia.util.rgmol.RgroupLogic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryValidator {

    private QueryValidator() {}

    /**
     * Because each check throws on its first failure, a molecule that breaks several rules reports
     * only the earliest one in this order.
     */
    public static void validate(Molecule mol, SearchSettings searchSettings) {
        checkRgQuery(mol);
        checkQueryProperties(mol);
        checkHomologiesInRing(mol);
    }


    // -------------------------------------------------------------------------
    // RgMolecule/R-group specific checks
    // -------------------------------------------------------------------------

    private static void checkRgQuery(Molecule mol) {
        RgMolValidator.validate(mol);
        // The list is built once and passed to both later checks; building it can itself throw
        // when an undefined atom sits inside an R-group definition.
        List<MolAtom> undefRAtoms = collectUndefinedRAtoms(mol);
        checkRgQueryWithRLogic(mol, undefRAtoms);
        checkUndefinedRAtomsNextToRAtoms(undefRAtoms);
    }

    /**
     * {@link RgroupLogic} (R-logic) checks.
     */
    private static void checkRgQueryWithRLogic(Molecule mol, List<MolAtom> undefRAtoms) {
        // A plain Molecule, or an RgMolecule without R-logic, skips all three checks here, even if
        // undefined atoms were found.
        if (mol instanceof RgMolecule
                && RgMoleculeUtil.hasRlogic((RgMolecule) mol)) {
            RgMolecule rgMol = (RgMolecule) mol;
            checkMoreConnectionsWithNontrivialOccurrence(rgMol);
            checkRestHOnAttachmentNeighbors(rgMol);
            // This runs after the two structural checks, so their messages take precedence when
            // several rules are broken.
            if (!undefRAtoms.isEmpty()) {
                throw new IllegalArgumentException("Undefined R-groups are not supported together"
                        + " with R-logic conditions.");
            }
        }
    }

    /**
     * Rejects R-atoms with at least two connections whose R-group has optional occurrence.
     */
    private static void checkMoreConnectionsWithNontrivialOccurrence(RgMolecule rgMol) {
        // The set holds R-group indexes, so each atom's R-group id is turned into an index with
        // findRgroupIndex before the lookup.
        Set<Integer> rgIndexesOptionalOccurrence = MarkushChecker.getRGroupsWithOptionalOccurrence(rgMol);
        for (MolAtom atom : rgMol.getAtomArray()) {
            // Example: an atno-134 atom with two bonds whose R-group index is in the optional set
            // is rejected; the same atom with one bond passes.
            if (atom.getAtno() == 134
                    && atom.getBondCount() >= 2) {
                int rgroupIndex = rgMol.findRgroupIndex(atom.getRgroup());
                if (rgIndexesOptionalOccurrence.contains(rgroupIndex)) {
                    throw new IllegalArgumentException("Optional occurrence of R-atoms with at least 2 attachments is not allowed.");
                }
            }
        }
    }

    /**
     * Rejects an atno-134 atom whose R-group id has restH set in the R-logic when any of its
     * neighbours has atno 138. Unlike the check above, the ids are compared directly with
     * getRgroup(), not turned into indexes.
     */
    private static void checkRestHOnAttachmentNeighbors(RgMolecule rgMol) {
        RgroupLogic[] logics = RgroupLogic.getAll(rgMol);
        Set<Integer> restHIds = collectRestHIds(logics);
        for (MolAtom atom : rgMol.getAtomArray()) {
            if (atom.getAtno() == 134
                    && restHIds.contains(atom.getRgroup())) {
                for (MolAtom molAtom : atom.ligands()) {
                    if (molAtom.getAtno() == 138) {
                        throw new IllegalArgumentException("Nested R-atoms connected to attachment points cannot have restH property.");
                    }
                }
            }
        }
    }

    /**
     * Duplicate ids collapse in the set; an empty logic array gives an empty set, so the caller
     * then finds nothing to reject.
     */
    private static Set<Integer> collectRestHIds(RgroupLogic[] logics) {
        Set<Integer> restHIds = new HashSet<>();
        for (RgroupLogic rGroupLogic : logics) {
            if (rGroupLogic.restH) {
                restHIds.add(rGroupLogic.rgroupId);
            }
        }
        return restHIds;
    }

    /**
     * Collects the R-atoms that are not defined. Undefined R-atoms in R-group definitions are rejected.
     */
    private static List<MolAtom> collectUndefinedRAtoms(Molecule mol) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) mol;
            // collecting undefined R-atoms
            List<MolAtom> result = new ArrayList<>();
            RgMolPartIterator partIterator = new RgMolPartIterator(rgMol);
            while (partIterator.hasNext()) {
                RgMolPart part = partIterator.next();
                for (MolAtom atom : part.getMol().atoms()) {
                    // A negative index means the molecule holds no definition for that R-group id,
                    // which is what makes the atom undefined here.
                    if (atom.getAtno() == 134
                            && rgMol.findRgroupIndex(atom.getRgroup()) < 0) {
                        // Undefined atoms on the root scaffold are kept; the first one found
                        // inside a definition stops the whole search with an exception.
                        if (part.isRoot()) {
                            result.add(atom);
                        } else {
                            throw new IllegalArgumentException("Nested undefined R-atoms are not supported: R"
                                    + atom.getRgroup() + ".");
                        }
                    }
                }
            }
            return result;
        } else {
            // A plain Molecule has no R-group definitions, so every atno-134 atom counts as
            // undefined.
            return MolAtomUtil.getAtomsWithAtno(mol, 134);
        }
    }

    /**
     * Any atno-134 neighbour is rejected, defined or not; e.g. undefined R1 bonded to R2 gives
     * "Undefined R-atom R1 next to another R-atom R2 is not supported."
     */
    private static void checkUndefinedRAtomsNextToRAtoms(List<MolAtom> undefRAtoms) {
        for (MolAtom undefRAtom : undefRAtoms) {
            for (MolAtom neighbor : undefRAtom.ligands()) {
                if (neighbor.getAtno() == 134) {
                    throw new IllegalArgumentException(
                            String.format("Undefined R-atom R%d next to another R-atom R%d is not supported.",
                                    undefRAtom.getRgroup(), neighbor.getRgroup()));
                }
            }
        }
    }


    // -------------------------------------------------------------------------
    // Atom properties
    // -------------------------------------------------------------------------

    private static void checkQueryProperties(Molecule mol) {
        checkQueryPropertiesOnSpecialAtoms(mol);
        checkRbStarPropertyInRGroupDefinitions(mol);
    }

    private static void checkQueryPropertiesOnSpecialAtoms(Molecule mol) {
        for (MolAtom atom : mol.atoms()) {
            // Atoms with a null name set are skipped; for the rest, only names in the standard
            // list are rejected, so other property names are allowed on these atoms.
            if ((atom.getAtno() == 134
                    || atom.getAtno() == 138)
                    && atom.getQPropNameSet() != null) {
                for (String qprop : atom.getQPropNameSet()) {
                    if (isStandardQueryProperty(qprop)) {
                        throw new IllegalArgumentException("Query properties are not supported on R-atoms and"
                                + " attachment points.");
                    }
                }
            }
        }
    }

    /**
     * Case-sensitive exact match against ten names; "H" and "h", and "R" and "r", are separate
     * entries.
     */
    private static boolean isStandardQueryProperty(String qprop) {
        return "H".equals(qprop) || "h".equals(qprop)
                || "v".equals(qprop) || "X".equals(qprop)
                || "R".equals(qprop) || "r".equals(qprop)
                || "rb".equals(qprop) || "s".equals(qprop)
                || "D".equals(qprop) || "u".equals(qprop);
    }

    private static void checkRbStarPropertyInRGroupDefinitions(Molecule mol) {
        if (mol instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) mol;
            RgMolPartIterator rgmi = new RgMolPartIterator(rgMol);
            while (rgmi.hasNext()) {
                RgMolPart part = rgmi.next();
                // The root part is skipped, so the "rb" value -2 is allowed on the scaffold and
                // rejected only inside R-group definitions.
                if (part.isRoot()) {
                    continue;
                }
                for (MolAtom atom : part.getMol().atoms()) {
                    if (atom.getQPropAsInt("rb") == -2) {
                        throw new IllegalArgumentException("rb* query property is not supported in R-group definitions.");
                    }
                }
            }
        }
    }


    // -------------------------------------------------------------------------
    // Homology groups
    // -------------------------------------------------------------------------

    /**
     * Checks the homology groups in rings.
     */
    private static void checkHomologiesInRing(Molecule mol) {
        // The classifier is built once for the whole molecule and then queried by atom position.
        RgMolRingClassifier classifier = RgMolRingClassifierFactory.createClassifierAndClassify(mol);
        for (int i = 0; i < mol.getGraphUnion().getAtomCount(); i++) {

            // canBeTrue() means an atom that may be in a ring counts as a ring atom, so a possible
            // ring membership is enough to reject it.
            if (isHomologyNotSupportedInRing(mol.getAtom(i), classifier.getRingMembershipOfAtom(i).canBeTrue())) {
                throw new IllegalArgumentException("Only atomic and/or ringsegment homology groups are allowed in rings.");
            }
        }
    }

    /**
     * Tells whether the atom is a ring atom with a homology group that is not supported in rings.
     */
    public static boolean isHomologyNotSupportedInRing(MolAtom atom, boolean isRingAtom) {
        // Every condition must hold to return true; e.g. a pseudo ring atom whose alias is the
        // ring-segment homology returns false, as does any non-pseudo or non-ring atom.
        String alias = atom.getAliasstr();
        if (atom.isPseudo()
                && isRingAtom
                && HomologyUtil.isHomology(alias)
                && !HomologyUtil.isAtomicHomology(alias)
                && !HomologyGroup.RING_SEGMENT.is(alias)
                && !HomologyUtil.isAnyGroupOrUnknown(alias)
                && !HomologyConversionUtil.hasEqualTranslationProperty(atom)) {
            return true;
        }
        return false;
    }
}
