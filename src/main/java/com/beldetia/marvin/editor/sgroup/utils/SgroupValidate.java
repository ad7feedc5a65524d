/*
 * Decides whether the structure editor may create an S-group of a requested kind on the current
 * selection, or switch an existing S-group to another kind. The two public entry points,
 * isAllowedSgroupTypeToCreate and isAllowedSgroupTypeToChangeTo, first turn an editor creation
 * command into a type index with getSgroupType. They then run per-type graph constraints in
 * isSgroupSpecificConstraintsOK, followed by the nesting rules. Nesting is judged against two
 * lookup tables: the direct table lists the types an S-group's immediate parent may have, and the
 * indirect table lists the types that may appear anywhere above it. Creation can first widen the
 * selection through SgroupUpdate; afterwards it removes from the selection document the brackets
 * of the S-groups that step reports as added.
 */
package com.beldetia.marvin.editor.sgroup.utils;

import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.marvin.editor.sgroup.creation.SgroupCreationConstants;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Holds only static checks; the private constructor keeps it from being instantiated.
 */
public class SgroupValidate {
    // CHECKSTYLE IGNORE HideUtilityClassConstructor FOR NEXT 1 LINE
    private SgroupValidate() {
    }

    /**
     * Direct-embedding table: for a child type, returns the set of types its immediate parent
     * S-group may have, as read by isAllowedDirectEmbedding. For example, a MIXTURE may sit
     * directly only in SUPERATOM, DATA, GENERIC or MULTICENTER.
     */
    private static EnumSet<SgroupType> getAllowedSgroupTypes(final SgroupType sgType) {
        EnumSet<SgroupType> toReturn = null;
        switch (sgType) {
            case ANY:
            case SRU:
                // ANY falls through and shares SRU's set. Neither SRU nor MULTIPLE is in it, so a
                // repeating unit cannot sit directly inside another repeating unit or a multiple
                // group.
                toReturn = EnumSet.of(
                  SgroupType.SUPERATOM,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER
                );
                break;
            // Unlike the SRU set above, this one leaves out MONOMER and MER as direct parents.
            case MONOMER:
            case MER:
            case MODIFICATION:
            case CROSSLINK:
            case GRAFT:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.COPOLYMER,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER
                );
                break;
            // SUPERATOM and AMINOACID may sit directly in any polymer type, but not in MULTIPLE,
            // MIXTURE, FORMULATION or another SUPERATOM.
            case SUPERATOM:
            case AMINOACID:
                toReturn = EnumSet.of(SgroupType.SRU,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.CROSSLINK,
                  SgroupType.MODIFICATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER,
                  SgroupType.GRAFT
                );
                break;
            case COPOLYMER:
            case COPOLYMER_ALT:
            case COPOLYMER_BLK:
            case COPOLYMER_RAN:
                toReturn = EnumSet.of(
                  SgroupType.SUPERATOM,
                  SgroupType.DATA,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER
                );
                break;
            // GENERIC, DATA and MULTICENTER are the only child types whose sets list MULTIPLE as a
            // direct parent.
            case GENERIC:
                toReturn = EnumSet.of(
                  SgroupType.SUPERATOM,
                  SgroupType.MULTIPLE,
                  SgroupType.SRU,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.CROSSLINK,
                  SgroupType.MODIFICATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER,
                  SgroupType.GRAFT
                );
                break;
            // A MULTIPLE group may not sit directly in another MULTIPLE, nor in MIXTURE or
            // FORMULATION.
            case MULTIPLE:
                toReturn = EnumSet.of(
                  SgroupType.SUPERATOM,
                  SgroupType.SRU,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.CROSSLINK,
                  SgroupType.MODIFICATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER,
                  SgroupType.GRAFT
                );
                break;
            // This is the widest set. Apart from COMPONENT's, it is the only one that admits
            // MIXTURE and FORMULATION as direct parents.
            case DATA:
            case MULTICENTER:
                toReturn = EnumSet.of(
                  SgroupType.SUPERATOM,
                  SgroupType.MULTIPLE,
                  SgroupType.SRU,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.CROSSLINK,
                  SgroupType.MODIFICATION,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER,
                  SgroupType.GRAFT
                );
                break;
            case COMPONENT:
                // A COMPONENT can be placed directly only in these four types.
                toReturn = EnumSet.of(SgroupType.MIXTURE, SgroupType.FORMULATION, SgroupType.DATA, SgroupType.MULTICENTER);
                break;
            case MIXTURE:
            case FORMULATION:
                toReturn = EnumSet.of(SgroupType.SUPERATOM, SgroupType.DATA, SgroupType.GENERIC, SgroupType.MULTICENTER);
                break;
            // Any type not named in a case leaves toReturn null.
            default:
                break;
        }
        return toReturn;
    }

    /**
     * Indirect-embedding table: for a type, returns the types that may appear anywhere in its
     * ancestor chain. isAllowedDescendants reads it the other way round, passing the descendant's
     * type first. It mostly differs from the direct table by adding MIXTURE and FORMULATION. For
     * example, an SRU may not sit straight in a MIXTURE, but it may be nested deeper under one.
     */
    private static EnumSet<SgroupType> getAllowedIndirectSgroupTypes(final SgroupType sgType) {
        EnumSet<SgroupType> toReturn = null;
        switch (sgType) {
            case ANY:
            case SRU:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER
                );
                break;
            case CROSSLINK:
            case GRAFT:
            case MER:
            case MONOMER:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.COPOLYMER,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER
                );
                break;
            // MODIFICATION is split off from the CROSSLINK/GRAFT/MER/MONOMER group here, because
            // it gets no MIXTURE or FORMULATION ancestors.
            case MODIFICATION:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.COPOLYMER,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER
                );
                break;
            case SUPERATOM:
            case AMINOACID:
                toReturn = EnumSet.of(SgroupType.SRU,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.CROSSLINK,
                  SgroupType.MODIFICATION,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER,
                  SgroupType.GRAFT
                );
                break;
            case COPOLYMER:
            case COPOLYMER_ALT:
            case COPOLYMER_BLK:
            case COPOLYMER_RAN:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER
                );
                break;
            case MIXTURE:
            case FORMULATION:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.DATA,
                  SgroupType.GENERIC,
                  SgroupType.MULTICENTER
                );
                break;
            // GENERIC joins the widest set here and gains MIXTURE and FORMULATION, which its
            // direct set lacks.
            case DATA:
            case MULTICENTER:
            case GENERIC:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.MULTIPLE,
                  SgroupType.SRU,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.CROSSLINK,
                  SgroupType.MODIFICATION,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER,
                  SgroupType.GRAFT
                );
                break;
            case COMPONENT:
                // Compared with its direct set, COMPONENT additionally accepts SUPERATOM and
                // GENERIC further up the chain.
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.GENERIC,
                  SgroupType.MULTICENTER
                );
                break;
            case MULTIPLE:
                toReturn = EnumSet.of(SgroupType.SUPERATOM,
                  SgroupType.SRU,
                  SgroupType.MONOMER,
                  SgroupType.MER,
                  SgroupType.COPOLYMER,
                  SgroupType.CROSSLINK,
                  SgroupType.MODIFICATION,
                  SgroupType.MIXTURE,
                  SgroupType.FORMULATION,
                  SgroupType.DATA,
                  SgroupType.ANY,
                  SgroupType.GENERIC,
                  SgroupType.COMPONENT,
                  SgroupType.MULTICENTER,
                  SgroupType.GRAFT
                );
                break;
            // As in the direct table, an unlisted type yields null.
            default:
                break;
        }
        return toReturn;
    }

    /**
     * True for every type except DATA, GENERIC and SUPERATOM, including a null type.
     */
    public static boolean isStructureChanging(SgroupType type) {
        return type != SgroupType.DATA && type != SgroupType.GENERIC && type != SgroupType.SUPERATOM;
    }

    /**
     * A null S-group yields false; otherwise only these five types allow a subscript.
     */
    public static boolean canHaveSubScript(final Sgroup sgroup) {
        if (sgroup == null) {
            return false;
        }
        final SgroupType type = sgroup.getSgroupType();
        return type == SgroupType.SUPERATOM || type == SgroupType.AMINOACID
                || type == SgroupType.MULTIPLE || type == SgroupType.COMPONENT || type == SgroupType.SRU;
    }

    /**
     * These types get the polymer-graph check in isSgroupSpecificConstraintsOK and are the only
     * candidates for a polymer superscript.
     */
    private static boolean isSRUPolymerType(final SgroupType type) {
        return type == SgroupType.ANY || type == SgroupType.COPOLYMER || type == SgroupType.CROSSLINK
                 || type == SgroupType.GRAFT || type == SgroupType.MODIFICATION || type == SgroupType.SRU;
    }

    /**
     * Builds an S-group of the requested type over the selection only to count its crossing bonds.
     * A superscript is allowed when the count is not exactly one: 0 or 2 crossing bonds give true,
     * a single bond gives false. Non-polymer types always give false.
     */
    public static boolean canHavePolymerSuperScript(final SelectionMolecule selection, final SgroupType type) {
        if (isSRUPolymerType(type)) {
            final Sgroup sg = SgroupFactory.createSgroup(null, type);
            sg.setSgroupGraph(selection);
            if (sg.findCrossingBonds().length != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the graph of the MSelectionDocument has a valid
     * component type in the reaction of the molecule, if there is one.
     * @param mol the molecule
     * @param selection selection document
     * @return true if correct group selection
     */
    public static boolean isCorrectGroupSelection(final Molecule mol, final MSelectionDocument selection) {
        // A molecule that belongs to no reaction, or whose reaction does not contain the selected
        // graph, always passes.
        RxnMolecule rxnMol = RxnMolecule.getReaction(mol);
        if (rxnMol != null && rxnMol.contains(selection.getMainMoleculeGraph())) {
            // Within a reaction, a getType result of -1 for the selected graph rejects the
            // selection; any other value accepts it.
            return rxnMol.getType(selection.getMainMoleculeGraph()) != -1;
        }

        return true;
    }

    /**
     * True when parentType is in the direct-table entry for childType. For example, childType
     * COMPONENT with parentType MIXTURE gives true, while parentType SUPERATOM gives false.
     */
    private static boolean isAllowedDirectEmbedding(final SgroupType childType, final SgroupType parentType) {
        SgroupType[] types = getAllowedSgroupTypes(childType).toArray(new SgroupType[0]);
        for (SgroupType type : types) {
            if (type == parentType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks from parent up through every ancestor. A single ancestor outside the indirect set of
     * type rejects the placement, and a null parent yields true.
     */
    private static boolean isAllowedAncestors(final SgroupType type, final Sgroup parent) {
        for (Sgroup ancestor = parent; ancestor != null; ancestor = ancestor.getParentSgroup()) {
            if (!isIndirectEmbeddingAllowed(type, ancestor.getSgroupType())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same lookup as isAllowedDirectEmbedding, but against the indirect table.
     */
    private static boolean isIndirectEmbeddingAllowed(final SgroupType childType, final SgroupType parentType) {
        SgroupType[] types = getAllowedIndirectSgroupTypes(childType).toArray(new SgroupType[0]);
        for (SgroupType type : types) {
            if (type == parentType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recurses depth-first over the subtree under child. Each node's own indirect set must contain
     * type, because type would sit above that node; one failing descendant rejects the whole
     * subtree.
     */
    private static boolean isAllowedDescendants(final SgroupType type, final Sgroup child) {
        if (!isIndirectEmbeddingAllowed(child.getSgroupType(), type)) {
            return false;
        }

        for (int i = 0; i < child.getChildSgroupCount(); ++i) {
            if (!isAllowedDescendants(type, child.getChildSgroup(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decides whether a new S-group of type fits into the existing nesting over the selected
     * graph. The innermost partly selected group becomes the would-be parent; the selection must
     * lie wholly inside it, and the new type must fit directly in it and under all its ancestors.
     * Fully selected groups become the new group's children, and each must fit directly under type
     * and keep a valid subtree.
     */
    private static boolean isPossibleEmbedding(final SgroupType type,
                                               final MoleculeGraph molSelection,
                                               final Molecule molecule) {
        int nSgroups = molecule.getSgroupCount();
        Sgroup parent = null;
        for (int i = 0; i < nSgroups; ++i) {
            Sgroup sg = molecule.getSgroup(i);
            if (!sg.isPartSelected(molSelection)) {
                continue;
            }

            if (parent == null || sg.isDescendantOf(parent)) {
                parent = sg;
            }
        }

        if (parent != null) {
            // A selection that reaches outside the would-be parent would straddle its boundary, so
            // it is rejected.
            if (!parent.getSgroupGraph().contains(molSelection)) {
                return false;
            }

            if (!isAllowedDirectEmbedding(type, parent.getSgroupType())
                    || !isAllowedAncestors(type, parent)) {
                return false;
            }

            for (int i = 0; i < parent.getChildSgroupCount(); ++i) {
                Sgroup child = parent.getChildSgroup(i);
                // Only fully selected children move under the new group; partly selected ones are
                // skipped here.
                if (!child.isTotalSelected(molSelection)) {
                    continue;
                }

                if (!isAllowedDirectEmbedding(child.getSgroupType(), type)
                        || !isAllowedDescendants(type, child)) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < nSgroups; ++i) {
                Sgroup sg = molecule.getSgroup(i);
                if (!sg.isTotalSelected(molSelection)) {
                    continue;
                }

                Sgroup sgParent = sg.getParentSgroup();
                // A group whose parent is also fully selected is covered when isAllowedDescendants
                // checks that parent, so only the top-most fully selected groups are tested
                // directly.
                if (sgParent != null && sgParent.isTotalSelected(molSelection)) {
                    continue;
                }

                if (!isAllowedDirectEmbedding(sg.getSgroupType(), type)
                        || !isAllowedDescendants(type, sg)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Counts the groups of type that enclose the given group. With a null sgroup, meaning the
     * group is not created yet, it counts every group of that type the graph partly selects and
     * treats them as would-be enclosing groups.
     */
    private static int findSgroupAncestorCount(final Sgroup sgroup,
            final SgroupType type,
            final MoleculeGraph molGraph,
            final Molecule molecule) {
        int nAncestors = 0;
        if (sgroup == null) {
            int nSgroups = molecule.getSgroupCount();
            for (int i = 0; i < nSgroups; ++i) {
                Sgroup sg = molecule.getSgroup(i);
                if (sg.getSgroupType() != type) {
                    continue;
                }

                if (!sg.isPartSelected(molGraph)) {
                    continue;
                }

                ++nAncestors;
            }
        } else {
            for (Sgroup ancestor = sgroup.getParentSgroup(); ancestor != null; ancestor = ancestor.getParentSgroup()) {
                if (ancestor.getSgroupType() == type) {
                    ++nAncestors;
                }
            }
        }

        return nAncestors;
    }

    /**
     * Same as findSgroupAncestorCount, but it counts only contracted groups of type index 1, the
     * index getSgroupType gives for SGROUP_CREATE_MUL. The MultipleSgroup cast is reached only
     * after that type check passes.
     */
    private static int findSgroupContractedMultipleAncestorCount(final Sgroup sgroup,
            final MoleculeGraph molGraph,
            final Molecule molecule) {
        int nAncestors = 0;
        if (sgroup == null) {
            int nSgroups = molecule.getSgroupCount();
            for (int i = 0; i < nSgroups; ++i) {
                Sgroup sg = molecule.getSgroup(i);
                if (sg.getSgroupType() != SgroupTypeExchanger.getType(1)) {
                    continue;
                }

                if (!((MultipleSgroup) sg).isContracted()) {
                    continue;
                }

                if (!sg.isPartSelected(molGraph)) {
                    continue;
                }

                ++nAncestors;
            }
        } else {
            for (Sgroup ancestor = sgroup.getParentSgroup(); ancestor != null; ancestor = ancestor.getParentSgroup()) {
                if (ancestor.getSgroupType() != SgroupTypeExchanger.getType(1)) {
                    continue;
                }

                if (!((MultipleSgroup) ancestor).isContracted()) {
                    continue;
                }

                ++nAncestors;
            }
        }

        return nAncestors;
    }

    /**
     * Counts descendants of type at every depth, not counting sgroup itself. For example, a child
     * of type that has its own child of type gives 2.
     */
    private static int getNumberOfDescendants(final Sgroup sgroup, final SgroupType type) {
        int nDescendants = 0;
        Sgroup descendant;
        for (int i = sgroup.getChildSgroupCount() - 1; i >= 0; --i) {
            descendant = sgroup.getChildSgroup(i);
            if (descendant.getSgroupType() == type) {
                ++nDescendants;
            }

            nDescendants += getNumberOfDescendants(descendant, type);
        }

        return nDescendants;
    }

    /**
     * With a null sgroup, counts fully selected groups of type, since those would end up inside
     * the new group; otherwise it counts real descendants. Ancestor counting uses partial
     * selection, while this uses total selection.
     */
    private static int findSgroupDescendantCount(final Sgroup sgroup,
            final SgroupType type,
            final MoleculeGraph molGraph,
            final Molecule molecule) {
        int nDescendants = 0;
        if (sgroup == null) {
            int nSgroups = molecule.getSgroupCount();
            for (int i = 0; i < nSgroups; ++i) {
                Sgroup sg = molecule.getSgroup(i);
                if (sg.getSgroupType() != type) {
                    continue;
                }

                if (!sg.isTotalSelected(molGraph)) {
                    continue;
                }

                ++nDescendants;
            }
        } else {
            nDescendants = getNumberOfDescendants(sgroup, type);
        }

        return nDescendants;
    }

    /**
     * Per-type graph rules. The RSRU command needs only the RSRU graph test. Otherwise, polymer
     * types must pass the polymer graph test. Type index 1 (SGROUP_CREATE_MUL) must pass the
     * MultipleSgroup graph test, and index 0 (SGROUP_CREATE_SUP) must satisfy a bond limit. Both
     * limit how many related groups of these kinds may nest with the new one.
     */
    private static boolean isSgroupSpecificConstraintsOK(final Sgroup sgroup,
            final int creationType,
            final MoleculeGraph molGraph,
            final Molecule molecule) {
        // Unknown commands map to index 0 here, so they get that index's rules.
        final int intType = getSgroupType(creationType);
        final SgroupType type = SgroupTypeExchanger.getType(intType);

        // RSRU is matched on the raw command, because getSgroupType folds SRU, RSRU and LSRU into
        // the same index 2.
        if (creationType == SgroupCreationConstants.SGROUP_CREATE_RSRU) {
            if (!RepeatingUnitSgroup.isAcceptableRSRUGraph(molGraph)) {
                return false;
            }
        } else {
            if (isSRUPolymerType(type) && !RepeatingUnitSgroup.isAcceptablePolymerGraph(molGraph)) {
                return false;
            }

            if (type == SgroupTypeExchanger.getType(1)) {
                if (!MultipleSgroup.isAcceptableGraph(molGraph)) {
                    return false;
                }

                // Counts contracted index-1 ancestors plus index-1 and index-0 descendants. For
                // example, one contracted ancestor plus one index-0 descendant gives 2 and is
                // rejected, while either one alone passes.
                int nDependants = findSgroupContractedMultipleAncestorCount(sgroup, molGraph, molecule)
                        + findSgroupDescendantCount(sgroup, SgroupTypeExchanger.getType(1), molGraph, molecule)
                        + findSgroupDescendantCount(sgroup, SgroupTypeExchanger.getType(0), molGraph, molecule);
                if (nDependants > 1) {
                    return false;
                }
            } else if (type == SgroupTypeExchanger.getType(0)) {
                // For index 0, every index-1 or index-0 ancestor counts, contracted or not, plus
                // the same descendants; more than one in total is rejected.
                int nDependants = findSgroupAncestorCount(sgroup,
                        SgroupTypeExchanger.getType(1),
                        molGraph,
                        molecule);
                nDependants += findSgroupAncestorCount(sgroup,
                        SgroupTypeExchanger.getType(0),
                        molGraph,
                        molecule);
                nDependants += findSgroupDescendantCount(sgroup,
                        SgroupTypeExchanger.getType(1),
                        molGraph,
                        molecule);
                nDependants += findSgroupDescendantCount(sgroup,
                        SgroupTypeExchanger.getType(0),
                        molGraph,
                        molecule);
                if (nDependants > 1) {
                    return false;
                }

                // at most two bonds may leave the graph
                int connectionCount = 0;
                // Counts each bond from a graph atom to an atom outside the graph. Such a bond is
                // seen only from its inside end, so three outward bonds return false on the third.
                for (int i = 0; i < molGraph.getAtomCount(); ++i) {
                    MolAtom a = molGraph.getAtom(i);
                    for (int j = 0; j < a.getBondCount(); ++j) {
                        if (!molGraph.contains(a.getBond(j).getOtherAtom(a))) {
                            if (++connectionCount > 2) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * For each S-group the selection extension added, removes its brackets from the selection
     * document and marks them unselected. It works back to front and empties the list as it goes;
     * a null list does nothing.
     */
    private static void contractSgroupSelection(final MSelectionDocument selectionDoc, final ArrayList<Sgroup> addedSgroups) {
        if (addedSgroups == null) {
            return;
        }

        Sgroup sg;
        ArrayList<MBracket> brackets;
        int nAddedSgroups = addedSgroups.size();
        for (int i = nAddedSgroups - 1; i >= 0; --i) {
            // Removing from the end keeps the lower indices valid while the list shrinks.
            sg = addedSgroups.remove(i);
            if (sg.getBracketCount() == 0) {
                continue;
            }

            brackets = sg.getBrackets();
            for (MBracket bracket : brackets) {
                selectionDoc.removeObject(bracket);
                bracket.setSelected(false);
            }
        }
    }

    /**
     * Checks the current main selection against creationType by combining the graph constraints
     * with the nesting rules. Types that SgroupUpdate extends to whole fragments or subgraphs are
     * judged on an extended selection instead of the raw one.
     */
    public static boolean isAllowedSgroupTypeToCreate(final Molecule molecule,
            final MSelectionDocument selectionDocument,
            final int creationType) {
        MoleculeGraph molSelection = selectionDocument.getMainMoleculeGraph();

        int type = getSgroupType(creationType);
        final SgroupType sgType = SgroupTypeExchanger.getType(type);
        if (SgroupUpdate.isSgroupToExtendToWholeFragments(sgType)
                || SgroupUpdate.isSgroupToExtendToSubgraph(sgType)) {
            // The extension works on this copy, built from the selected atoms only, rather than on
            // molSelection.
            SelectionMolecule extendedSelection = new SelectionMolecule();
            for (int i = 0; i < molSelection.getAtomCount(); ++i) {
                extendedSelection.add(molSelection.getAtom(i));
            }

            ArrayList<Sgroup> addedSgroups;
            // The whole-fragment extension takes precedence when both predicates hold.
            if (SgroupUpdate.isSgroupToExtendToWholeFragments(sgType)) {
                addedSgroups = SgroupUpdate.extendSgroupSelectionToWholeFragments(
                        extendedSelection,
                        selectionDocument,
                        molecule
                );
            } else {
                addedSgroups = SgroupUpdate.extendSgroupSelectionToSubgraph(
                        extendedSelection,
                        selectionDocument,
                        molecule
                );
            }

            // A null sgroup makes the counting helpers scan the whole molecule, because the group
            // does not exist yet.
            boolean toReturn = isSgroupSpecificConstraintsOK(null, creationType, extendedSelection, molecule)
                    && isPossibleEmbedding(sgType, extendedSelection, molecule);

            // This runs after both checks, so they see the extended selection; the brackets of the
            // groups added by the extension are then deselected.
            contractSgroupSelection(selectionDocument, addedSgroups);

            return toReturn;
        } else {
            // Without extension, the raw selection is checked; SgroupTypeExchanger.getType(type)
            // is the same value as sgType.
            return isSgroupSpecificConstraintsOK(null, creationType, molSelection, molecule)
                    && isPossibleEmbedding(SgroupTypeExchanger.getType(type), molSelection, molecule);
        }
    }

    /**
     * Checks whether an existing sgroup could become creationType. The graph constraints use the
     * group itself as reference, then comes the crossing-bond rule, and finally the nesting rules
     * against its actual parent chain and direct children.
     */
    public static boolean isAllowedSgroupTypeToChangeTo(final Molecule molecule,
            final int creationType,
            final Sgroup sgroup) {
        MoleculeGraph sgroupGraph = sgroup.getSgroupGraph();

        // Passing sgroup makes the counting helpers walk its real ancestors and descendants
        // instead of scanning a selection.
        if (!isSgroupSpecificConstraintsOK(sgroup, creationType, sgroupGraph, molecule)) {
            return false;
        }

        final int oldType = getSgroupType(creationType);
        final SgroupType type = SgroupTypeExchanger.getType(oldType);

        // Switching into a whole-fragment type from a type that is not one requires the group to
        // cut no bond, that is, zero crossing bonds.
        if (SgroupUpdate.isSgroupToExtendToWholeFragments(type)
            && !SgroupUpdate.isSgroupToExtendToWholeFragments(sgroup.getSgroupType())) {
            if (sgroup.findCrossingBonds().length != 0) {
                return false;
            }
        }
        final Sgroup parent = sgroup.getParentSgroup();

        // A top-level group needs no parent or ancestor check.
        boolean isAllowed = parent == null
                || (isAllowedDirectEmbedding(type, parent.getSgroupType())
                && isAllowedAncestors(type, parent));

        Sgroup child;
        // The loop stops at the first child that fails, because isAllowed becomes false.
        for (int i = 0; isAllowed && i < sgroup.getChildSgroupCount(); ++i) {
            child = sgroup.getChildSgroup(i);
            isAllowed = isAllowedDirectEmbedding(child.getSgroupType(), type)
                    && isAllowedDescendants(type, child);
        }

        return isAllowed;
    }

    /**
     * Converts the given pseudo command to the corresponding S-Group type
     * @param cmd pseudo command
     * @return The index of the given S-Group type
     */
    public static int getSgroupType(final int cmd) {
        // Maps an editor command to a type index; several polymer and copolymer commands share one
        // index. Unknown commands fall to 0, the same index as SGROUP_CREATE_SUP.
        int sgrouptype = 0;
        switch (cmd) {
        case SgroupCreationConstants.SGROUP_CREATE_SUP:
            sgrouptype = 0;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_MUL:
            sgrouptype = 1;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_COM:
            sgrouptype = 13;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_MIX:
            sgrouptype = 8;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_FOR:
            sgrouptype = 9;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_SRU:
        case SgroupCreationConstants.SGROUP_CREATE_RSRU:
        case SgroupCreationConstants.SGROUP_CREATE_LSRU:
            sgrouptype = 2;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_ANYPOLYMER:
            sgrouptype = 11;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_COPOLYMER:
        case SgroupCreationConstants.SGROUP_CREATE_ALTERNATING_COPOLYMER:
        case SgroupCreationConstants.SGROUP_CREATE_BLOCK_COPOLYMER:
        case SgroupCreationConstants.SGROUP_CREATE_RANDOM_COPOLYMER:
            sgrouptype = 5;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_CROSSLINK:
            sgrouptype = 6;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_GENERIC:
            sgrouptype = 12;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_GRAFT:
            sgrouptype = 15;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_MER:
            sgrouptype = 4;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_MODIFICATION:
            sgrouptype = 7;
            break;
        case SgroupCreationConstants.SGROUP_CREATE_MONOMER:
            sgrouptype = 3;
            break;
        default:
            sgrouptype = 0;
            break;
        }
        return sgrouptype;
    }
}
