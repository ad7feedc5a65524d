/*
 * Decides whether a query atom or bond may be paired with a target atom or bond under a set of
 * Vf2SearchOptions, and computes hash codes from the features those options compare exactly. The
 * constructor derives per-query flags and tables once, and setTarget builds the target's
 * MoleculeData and custom matcher, so it must run before any match call. Atom matching runs a
 * chain of checks (type, charge, radical, atom map, query properties, reaction role, custom
 * matcher) that stops at the first failure. Bond matching checks the bond type and custom matcher,
 * then tries both atom pairings. MoleculeData turns generic atoms and bonds into bit patterns so
 * they can be compared by overlap.
 */
package com.beldetia.search.vf2;

import beldetia.common.util.ArrayTools;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.search.util.AtomTypeClassifier;
import com.beldetia.search.util.BondTypeClassifier;
import com.beldetia.search.util.GenericQueryAtom;
import com.beldetia.search.util.GenericQueryAtomHandler;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;

/**
 * Holds one fixed query and one current target; the target can be replaced with setTarget while
 * the query-derived flags stay as built.
 */
public final class Vf2Matcher {

    /**
     * Property names accepted by checkUnsupportedQueryFeatures; any other name on a query atom
     * that carries properties makes the constructor throw.
     */
    private static final List<String> SUPPORTED_QUERY_PROPERTIES = Arrays.asList("v", "X", "s", "D", "H", "h", "A", "a");

    private final Molecule queryMol;
    private final MoleculeData queryData;
    /**
     * Set only by setTarget; the match methods read the target and its data, so setTarget must run
     * first when the two-argument constructor was used.
     */
    private Molecule targetMol;
    private MoleculeData targetData;

    private final Vf2SearchOptions searchOpts;
    /**
     * Rebuilt for every target; null when the options give no custom matching, and then both match
     * methods skip the custom step.
     */
    private Vf2CustomMatcher customMatcher;

    /**
     * Each flag is true for EXACT mode, or for SPECIFIC when at least one query atom has a nonzero
     * value; under SPECIFIC with all query values 0 every check would pass, so it is skipped.
     */
    private final boolean chargeMatching;
    private final boolean isotopeMatching;
    private final boolean radicalMatching;
    private final boolean queryPropertyMatching;
    /**
     * Indexed by query atom index; null whenever query property matching is switched off in the
     * options.
     */
    private final boolean[] queryAtomHasQProp;
    /**
     * Not final because setTarget narrows it to true only when both the query and the current
     * target are reactions.
     */
    private boolean reactionMatching;


    /**
     * Per-molecule lookup tables built once per query and once per target, indexed by the
     * molecule's atom and bond indices.
     */
    private static final class MoleculeData {
        /**
         * Each bond type gets its own bit so generic bond types become unions of bits and two
         * bonds match when their patterns share a bit.
         */
        private static final byte BOND_TYPE_SINGLE = 0b0001;
        private static final byte BOND_TYPE_DOUBLE = 0b0010;
        private static final byte BOND_TYPE_TRIPLE = 0b0100;
        private static final byte BOND_TYPE_AROMATIC = 0b1000;
        private static final byte BOND_TYPE_CONJUGATED = 0b1_0000;
        private static final byte BOND_TYPE_COORDINATE = 0b10_0000;
        private static final byte BOND_TYPE_HYDROGEN = 0b100_0000;
        /**
         * ANY is 0b1111 and covers only the first four bits, so an any-bond never overlaps
         * conjugated, coordinate or hydrogen bonds.
         */
        private static final byte BOND_TYPE_ANY = BOND_TYPE_SINGLE
                | BOND_TYPE_DOUBLE
                | BOND_TYPE_TRIPLE
                | BOND_TYPE_AROMATIC;

        /**
         * Null when non-exact atom type matching is off; individual entries are null for chemical
         * elements and for types that are only compared exactly.
         */
        BitSet[] atomRepr;
        byte[] bondRepr;
        byte[] atomReactionRole;


        MoleculeData(Molecule mol, Vf2SearchOptions opts, boolean reactionMatching) {
            // Molecules with R-groups are rejected before any table is built.
            if (mol instanceof RgMolecule && ((RgMolecule)mol).getRgroupCount() > 0) {
                throw new IllegalArgumentException("Markush structures are not supported.");
            }
            atomRepr = computeAtomRepresentations(mol, opts);
            bondRepr = computeBondRepresentations(mol, opts);
            atomReactionRole = computeReactionRoles(mol, reactionMatching);
        }


        private static BitSet[] computeAtomRepresentations(Molecule mol, Vf2SearchOptions opts) {
            // The tables are read only by the non-exact type paths, so they are skipped when
            // matching is off or exact.
            if (!opts.isAtomTypeMatching() || opts.isExactQueryAtomMatching()) {
                return null;
            }
            BitSet[] atomRepr = new BitSet[mol.getAtomCount()];
            for (int i = 0; i < atomRepr.length; i++) {
                atomRepr[i] = computeAtomRepr(mol.getAtom(i));
            }
            return atomRepr;
        }

        private static byte[] computeBondRepresentations(Molecule mol, Vf2SearchOptions opts) {
            if (!opts.isBondTypeMatching() || opts.isExactQueryBondMatching()) {
                return null;
            }
            byte[] bondRepr = new byte[mol.getBondCount()];
            for (int j = 0; j < bondRepr.length; j++) {
                bondRepr[j] = computeBondRepr(mol.getBond(j));
            }
            return bondRepr;
        }

        // role of each atom: 1 = reactant, 2 = agent, 3 = product
        private static byte[] computeReactionRoles(Molecule mol, boolean reactionMatching) {
            // No roles are stored without reaction matching or for a molecule that is not a
            // reaction; matchReactionRoles then must not be reached.
            if (!reactionMatching || !mol.isReaction()) {
                return null;
            }
            RxnMolecule rxnMol = RxnMolecule.getReaction(mol);
            // Atoms that belong to no reactant, agent or product keep role 0.
            byte[] result = new byte[rxnMol.getAtomCount()];
            for (Molecule m : rxnMol.getReactants()) {
                for (MolAtom atom : m.getAtomArray()) {
                    result[rxnMol.indexOf(atom)] = 1;
                }
            }
            for (Molecule m : rxnMol.getAgents()) {
                for (MolAtom atom : m.getAtomArray()) {
                    result[rxnMol.indexOf(atom)] = 2;
                }
            }
            for (Molecule m : rxnMol.getProducts()) {
                for (MolAtom atom : m.getAtomArray()) {
                    result[rxnMol.indexOf(atom)] = 3;
                }
            }
            return result;
        }


        /**
         * Returns a bitset indexed by atomic number, bits 1 to 118, of the elements the atom can
         * stand for, or null when the atom is a chemical element or a type compared only exactly.
         */
        private static BitSet computeAtomRepr(MolAtom atom) {
            int atno = atom.getAtno();
            if (AtomTypeClassifier.isChemicalAtom(atno)) {
                return null;
            }
            switch (atno) {
                case 130:
                case 137:
                case 138:
                case 133:
                    return null;
            }
            // Sized for indices 0 to 118; the full ranges below start at 1, so bit 0 stays clear
            // for them.
            BitSet result = new BitSet(119);
            switch (atno) {
                case 135:
                    return null;
                // Sets exactly the numbers in the atom's list.
                case 128:
                    for (int z : atom.getList()) {
                        result.set(z);
                    }
                    return result;
                // Starts from all 118 elements and clears the listed ones; a list of two elements
                // leaves 116 bits set.
                case 129:
                    for (int z = 1; z <= 118; z++) {
                        result.set(z);
                    }
                    for (int z : atom.getList()) {
                        result.set(z, false);
                    }
                    return result;
                // Stands for every element 1 to 118.
                case 134:
                    for (int z = 1; z <= 118; z++) {
                        result.set(z);
                    }
                    return result;
                case 131:
                case 132:
                case 136:
                    // A symbol GenericQueryAtomHandler does not recognize yields null, which sends
                    // generic-versus-generic pairs to exact comparison.
                    GenericQueryAtom qa = GenericQueryAtomHandler.fromSymbol(atom.getSymbol());
                    if (qa != null) {
                        for (int z = 1; z <= 118; z++) {
                            result.set(z, qa.isRepresentedAtomType(z));
                        }
                        return result;
                    } else {
                        return null;
                    }
                default:
                    // Any atom number not handled above makes building MoleculeData, and so the
                    // constructor or setTarget, throw.
                    throw new IllegalArgumentException("Unsupported atom type: " + atno + ".");
            }
        }

        /**
         * Maps a bond type code to its bit pattern; type 6 gives 0b1001, which overlaps aromatic
         * 0b1000 but not double 0b0010.
         */
        private static byte computeBondRepr(MolBond bond) {
            switch (bond.getType()) {
                // @formatter:off
                case 0:     return BOND_TYPE_ANY;
                case 1:     return BOND_TYPE_SINGLE;
                case 2:     return BOND_TYPE_DOUBLE;
                case 3:     return BOND_TYPE_TRIPLE;
                case 4:     return BOND_TYPE_AROMATIC;
                case 5:     return BOND_TYPE_SINGLE | BOND_TYPE_DOUBLE;
                case 6:     return BOND_TYPE_SINGLE | BOND_TYPE_AROMATIC;
                case 7:     return BOND_TYPE_DOUBLE | BOND_TYPE_AROMATIC;
                case 8:     return BOND_TYPE_CONJUGATED;
                case 9:     return BOND_TYPE_COORDINATE;
                case 10:    return BOND_TYPE_HYDROGEN;
                default:
                    throw new IllegalArgumentException("Unsupported bond type: " + bond.getType() + ".");
                // @formatter:on
            }
        }

    }



    /**
     * Same as the two-argument constructor followed by setTarget, so the result is ready for
     * matching.
     */
    public Vf2Matcher(Molecule queryMol, Molecule targetMol, Vf2SearchOptions searchOpts) {
        this(queryMol, searchOpts);
        this.setTarget(targetMol);
    }


    public Vf2Matcher(Molecule queryMol, Vf2SearchOptions searchOpts) {
        this.queryMol = queryMol;
        this.searchOpts = searchOpts;
        // Provisional value; setTarget replaces it, but the query roles are built here from the
        // query alone, so they exist whenever the query is a reaction.
        this.reactionMatching = queryMol.isReaction();
        this.queryData = new MoleculeData(queryMol, searchOpts, reactionMatching);

        // With charge mode SPECIFIC and every query charge 0 this is false, and charges are never
        // compared.
        this.chargeMatching = searchOpts.getChargeMatching() == MatchingMode.EXACT ||
                searchOpts.getChargeMatching() == MatchingMode.SPECIFIC &&
                queryMol.atoms().stream().anyMatch(a -> a.getCharge() != 0);
        this.isotopeMatching = searchOpts.getIsotopeMatching() == MatchingMode.EXACT ||
                searchOpts.getIsotopeMatching() == MatchingMode.SPECIFIC &&
                queryMol.atoms().stream().anyMatch(a -> a.getMassno() != 0);
        this.radicalMatching = searchOpts.getRadicalMatching() == MatchingMode.EXACT ||
                searchOpts.getRadicalMatching() == MatchingMode.SPECIFIC &&
                queryMol.atoms().stream().anyMatch(a -> a.getRadicalValue() != AtomProperty.Radical.NO_RADICAL);
        // Scans every query atom once to mark the ones carrying properties and to validate them.
        if (searchOpts.isQueryPropertyMatching()) {
            this.queryAtomHasQProp = new boolean[queryMol.getAtomCount()];
            boolean hasQProp = false;
            for (int i = 0; i < queryMol.getAtomCount(); i++) {
                MolAtom qAtom = queryMol.getAtom(i);
                // A valence property of -1 means none, the same sentinel matchQueryProperties
                // tests for.
                if (qAtom.hasQProps() || qAtom.getValenceProp() != -1) {
                    queryAtomHasQProp[i] = true;
                    hasQProp = true;
                    // Validation runs only for atoms that carry properties and throws
                    // IllegalArgumentException on the first unsupported feature.
                    checkUnsupportedQueryFeatures(qAtom);
                }
            }
            // Exact query atom matching compares properties on every pair, even if no query atom
            // has any.
            this.queryPropertyMatching = searchOpts.isExactQueryAtomMatching() || hasQProp;
        } else {
            this.queryPropertyMatching = false;
            this.queryAtomHasQProp = null;
        }
    }


    /**
     * Each call replaces the target data and recomputes reactionMatching, and a new custom matcher
     * is created for this query and target pair.
     */
    public void setTarget(Molecule targetMol) {
        this.targetMol = targetMol;
        this.reactionMatching = queryMol.isReaction() && targetMol.isReaction();
        this.targetData = new MoleculeData(targetMol, searchOpts, reactionMatching);
        if (searchOpts.getCustomMatching().isPresent()) {
            this.customMatcher = searchOpts.getCustomMatching().get().create(queryMol, targetMol);
        } else {
            this.customMatcher = null;
        }
    }


    private static void checkUnsupportedQueryFeatures(MolAtom qAtom) {
        // A query string on the atom is rejected outright, before its property names are checked.
        if (qAtom.getQueryString() != null) {
            throw new IllegalArgumentException("Unsupported query string: \"" + qAtom.getQueryString() + "\".");
        }
        for (String qPropName : qAtom.getQPropNames()) {
            if (!SUPPORTED_QUERY_PROPERTIES.contains(qPropName)) {
                throw new IllegalArgumentException("Unsupported query property: \"" + qPropName + "\".");
            }
            // Checked inside the name loop, so it only runs when the atom has at least one
            // property name.
            if (qAtom.getQPropAsInt("s") == -2) {
                throw new IllegalArgumentException("Unsupported query property: \"s*\". "
                        + "Only \"s0\", \"s1\", \"s2\", etc. are supported.");
            }
        }
    }


    public Molecule getQuery() {
        return queryMol;
    }


    public Molecule getTarget() {
        return targetMol;
    }


    public Vf2SearchOptions getSearchOptions() {
        return searchOpts;
    }


    /**
     * Checks run cheapest first and each failure returns at once; the custom matcher runs last, so
     * it only sees pairs that passed every built-in check.
     */
    public boolean match(MolAtom queryAtom, MolAtom targetAtom) {
        if (searchOpts.isAtomTypeMatching() && !matchAtomTypes(queryAtom, targetAtom)) {
            return false;
        }
        if (chargeMatching && !checkFeature(searchOpts.getChargeMatching(), queryAtom.getCharge(), targetAtom.getCharge())) {
            return false;
        }
        if (radicalMatching && !checkFeature(searchOpts.getRadicalMatching(), queryAtom.getRadicalValue().getIntValue(), targetAtom.getRadicalValue().getIntValue())) {
            return false;
        }
        // Not gated by a precomputed flag; under SPECIFIC a query atom map of 0 accepts any target
        // map.
        if (searchOpts.getAtomMapMatching() != MatchingMode.IGNORED &&
                !checkFeature(searchOpts.getAtomMapMatching(), queryAtom.getAtomMap(), targetAtom.getAtomMap())) {
            return false;
        }
        if (queryPropertyMatching && !matchQueryProperties(queryAtom, targetAtom)) {
            return false;
        }
        if (reactionMatching && !matchReactionRoles(queryAtom, targetAtom)) {
            return false;
        }
        if (customMatcher != null && !customMatcher.match(queryAtom, targetAtom)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the atom types are compatible, using exact comparison or the precomputed
     * element bitsets depending on the options.
     */
    private boolean matchAtomTypes(MolAtom queryAtom, MolAtom targetAtom) {
        if (searchOpts.isExactQueryAtomMatching()) {
            // atoms are matched exactly
            if (!matchExactAtomTypes(queryAtom, targetAtom)) {
                return false;
            }
        } else {
            int qAtno = queryAtom.getAtno();
            int tAtno = targetAtom.getAtno();
            boolean qChemicalAtom = AtomTypeClassifier.isChemicalAtom(qAtno);
            boolean tChemicalAtom = AtomTypeClassifier.isChemicalAtom(tAtno);
            if (qChemicalAtom && tChemicalAtom) {
                // both atoms are chemical elements
                if (qAtno != tAtno) {
                    return false;
                }
                // Isotopes are compared only after the elements are known to be equal.
                if (isotopeMatching &&
                        !checkFeature(searchOpts.getIsotopeMatching(), queryAtom.getMassno(), targetAtom.getMassno())) {
                    return false;
                }
            } else if (qChemicalAtom) {
                // target atom is a generic query atom, query atom is a chemical element
                BitSet tRepr = targetData.atomRepr[targetMol.indexOf(targetAtom)];
                // A null target entry means the target type has no element set, so a chemical
                // query atom never matches it.
                if (tRepr == null || !tRepr.get(qAtno)) {
                    return false;
                }
            } else if (tChemicalAtom) {
                // query atom is a generic query atom, target atom is a chemical element
                BitSet qRepr = queryData.atomRepr[queryMol.indexOf(queryAtom)];
                // Likewise a query type with no element set never matches a chemical target atom
                // here.
                if (qRepr == null || !qRepr.get(tAtno)) {
                    return false;
                }
            } else {
                // both atoms are generic
                BitSet qRepr = queryData.atomRepr[queryMol.indexOf(queryAtom)];
                BitSet tRepr = targetData.atomRepr[targetMol.indexOf(targetAtom)];
                if (qRepr == null || tRepr == null) {
                    // atom types cannot be compared by representations -> compare strictly
                    if (!matchExactAtomTypes(queryAtom, targetAtom)) {
                        return false;
                    }
                } else if (!qRepr.intersects(tRepr)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Requires equal atom numbers, then compares the extra data of that type; types not listed in
     * the switch match on the number alone.
     */
    private boolean matchExactAtomTypes(MolAtom queryAtom, MolAtom targetAtom) {
        int qAtno = queryAtom.getAtno();
        int tAtno = targetAtom.getAtno();
        if (qAtno != tAtno) {
            return false;
        }
        if (AtomTypeClassifier.isChemicalAtom(qAtno)) {
            if (isotopeMatching &&
                    !checkFeature(searchOpts.getIsotopeMatching(), queryAtom.getMassno(), targetAtom.getMassno())) {
                return false;
            }
        } else {
            switch (qAtno) {
                case 128:
                case 129:
                    // Both list types compare their element lists with
                    // ArrayTools.sortAndCompareArrays.
                    if (!ArrayTools.sortAndCompareArrays(queryAtom.getList(), targetAtom.getList())) {
                        return false;
                    }
                    break;
                case 136:
                    // Aliases compare case-insensitively; two null aliases are equal, one null
                    // alias is not.
                    if (!equalAliasStrings(queryAtom.getAliasstr(), targetAtom.getAliasstr())) {
                        return false;
                    }
                    break;
                case 135:
                    if (!Objects.equals(queryAtom.getSymbol(), targetAtom.getSymbol())) {
                        return false;
                    }
                    break;
                case 134:
                    if (queryAtom.getRgroup() != targetAtom.getRgroup()) {
                        return false;
                    }
                    break;
                case 138:
                    // Attachment points must also agree on their order value.
                    if (queryAtom.getRgroupAttachmentPointOrder() != targetAtom.getRgroupAttachmentPointOrder()) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }


    private static boolean equalAliasStrings(String alias1, String alias2) {
        return alias1 == null && alias2 == null ||
                alias1 != null && alias1.equalsIgnoreCase(alias2);
    }


    /**
     * Under SPECIFIC a query value of 0 is a wildcard: query 0 against target +1 passes, query +1
     * against target 0 fails. EXACT needs equality and IGNORED always passes.
     */
    private static boolean checkFeature(MatchingMode matchingMode, int queryValue, int targetValue) {
        switch (matchingMode) {
            case SPECIFIC:
                return queryValue == 0 || queryValue == targetValue;
            case EXACT:
                return queryValue == targetValue;
            case IGNORED:
                return true;
            default:
                // Reached only by a MatchingMode constant that this switch does not list.
                throw new IncompatibleClassChangeError();
        }
    }


    private boolean matchQueryProperties(MolAtom queryAtom, MolAtom targetAtom) {
        int qi = queryMol.indexOf(queryAtom);
        // In exact mode both atoms must agree on the valence property and, if either has
        // properties, on every compared property, so a target with properties fails against a
        // query without them.
        if (searchOpts.isExactQueryAtomMatching()) {
            if (queryAtom.getValenceProp() != targetAtom.getValenceProp()) {
                return false;
            }
            if (queryAtom.hasQProps() || targetAtom.hasQProps()) {
                return queryAtom.getQPropAsInt("X") == targetAtom.getQPropAsInt("X") &&
                        queryAtom.getQPropAsInt("D") == targetAtom.getQPropAsInt("D") &&
                        queryAtom.getQPropAsInt("s") == targetAtom.getQPropAsInt("s") &&
                        queryAtom.getQPropAsInt("H") == targetAtom.getQPropAsInt("H") &&
                        queryAtom.getQPropAsInt("h") == targetAtom.getQPropAsInt("h") &&
                        queryAtom.getQueryAromaticity() == targetAtom.getQueryAromaticity();
            }
        } else if (queryAtomHasQProp[qi]) {
            // In non-exact mode each property value of -1 means unset and imposes nothing; atoms
            // not marked in queryAtomHasQProp skip every check.
            int valenceProp = queryAtom.getValenceProp();
            if (valenceProp != -1 && targetAtom.getValence() != valenceProp) {
                return false;
            }
            int connProp = queryAtom.getQPropAsInt("X");
            // Connectivity counts explicit bonds plus implicit hydrogens: a target with 3 bonds
            // and 1 implicit H matches X4.
            if (connProp != -1 && targetAtom.getBondCount() + targetAtom.getImplicitHcount() != connProp) {
                return false;
            }
            // The larger of D and s is used, so whichever is set wins; D2 with s unset (-1)
            // requires exactly 2 heavy neighbours.
            int sProp = Math.max(queryAtom.getQPropAsInt("D"), queryAtom.getQPropAsInt("s"));
            if (sProp >= 0 && getHeavyAtomSubstituentCount(targetAtom) != sProp) {
                return false;
            }
            int totalHProp = queryAtom.getQPropAsInt("H");
            // Total hydrogens are implicit plus explicit counts.
            if (totalHProp != -1 && targetAtom.getImplicitHcount() + targetAtom.getExplicitHcount() != totalHProp) {
                return false;
            }
            int implHProp = queryAtom.getQPropAsInt("h");
            if (implHProp != -1 && targetAtom.getImplicitHcount() != implHProp) {
                return false;
            }
            int aromProp = queryAtom.getQueryAromaticity();
            // Aromaticity values other than 1 and 2 put no constraint on the target.
            if ((aromProp == 1 || aromProp == 2) &&
                    getAromaticity(targetAtom) != aromProp) {
                return false;
            }
        }
        return true;
    }


    /**
     * Counts every neighbour except hydrogen with mass number 0, so a hydrogen with a set mass
     * number counts as a substituent.
     */
    private int getHeavyAtomSubstituentCount(MolAtom atom) {
        int count = 0;
        for (MolAtom ligand : atom.ligands()) {
            if (ligand.getAtno() == 1 && ligand.getMassno() == 0)  {
                continue;
            } else {
                count++;
            }
        }
        return count;
    }

    // 1 = aromatic, 2 = not aromatic
    private static int getAromaticity(MolAtom atom) {
        // One aromatic bond is enough to make the atom aromatic.
        for (int j = 0; j < atom.getBondCount(); j++) {
            if (atom.getBond(j).getType() == MolBond.AROMATIC) {
                return 1;
            }
        }
        return 2;
    }


    /**
     * Both role arrays exist here because reactionMatching is true only when query and target are
     * both reactions; atoms in no component compare as role 0.
     */
    private boolean matchReactionRoles(MolAtom queryAtom, MolAtom targetAtom) {
        byte queryRole = queryData.atomReactionRole[queryMol.indexOf(queryAtom)];
        byte targetRole = targetData.atomReactionRole[targetMol.indexOf(targetAtom)];
        return queryRole == targetRole;
    }


    /**
     * Bond and custom checks run first, then either atom orientation may pass: a query C-N bond
     * matches a target N-C bond through the second pairing.
     */
    public boolean match(MolBond queryBond, MolBond targetBond) {
        if (!matchWithoutAtoms(queryBond, targetBond)) {
            return false;
        }
        return match(queryBond.getAtom1(), targetBond.getAtom1()) && match(queryBond.getAtom2(), targetBond.getAtom2()) ||
               match(queryBond.getAtom1(), targetBond.getAtom2()) && match(queryBond.getAtom2(), targetBond.getAtom1());
    }

    /**
     * Compares only the bond types and the custom bond check, ignoring the end atoms.
     */
    public boolean matchWithoutAtoms(MolBond queryBond, MolBond targetBond) {
        if (searchOpts.isBondTypeMatching()) {
            int qBondType = queryBond.getType();
            int tBondType = targetBond.getType();
            if (searchOpts.isExactQueryBondMatching()) {
                if (qBondType != tBondType) {
                    return false;
                }
            } else {
                boolean qChemicalBond = BondTypeClassifier.isChemicalBond(qBondType);
                boolean tChemicalBond = BondTypeClassifier.isChemicalBond(tBondType);
                if (qChemicalBond && tChemicalBond) {
                    // Two chemical bonds need identical type codes.
                    if (qBondType != tBondType) {
                        return false;
                    }
                } else {
                    // Otherwise the bit patterns must share a bit; query type 5 (0b0011) against
                    // aromatic 0b1000 gives 0 and fails.
                    if ((queryData.bondRepr[queryMol.indexOf(queryBond)] & targetData.bondRepr[targetMol.indexOf(targetBond)]) == 0) {
                        return false;
                    }
                }
            }
        }
        if (customMatcher != null && !customMatcher.match(queryBond, targetBond)) {
            return false;
        }
        return true;
    }


    /**
     * Returns true when, under non-exact type matching, the molecule has an atom or bond of one of
     * the generic types listed below.
     */
    public static boolean hasQueryFeatures(Molecule mol, Vf2SearchOptions searchOpts) {
        if (searchOpts.isAtomTypeMatching() && !searchOpts.isExactQueryAtomMatching()) {
            for (MolAtom atom : mol.getAtomArray()) {
                int atno = atom.getAtno();
                // Only these atom numbers count as query features here; other generic numbers do
                // not make the result true.
                if (atno == 128
                        || atno == 129
                        || atno == 131
                        || atno == 132
                        || atno == 136
                        || atno == 134) {
                    return true;
                }
            }
        }
        if (searchOpts.isBondTypeMatching() && !searchOpts.isExactQueryBondMatching()) {
            for (MolBond bond : mol.getBondArray()) {
                int type = bond.getType();
                if (type == MolBond.SINGLE_OR_DOUBLE ||
                        type == MolBond.SINGLE_OR_AROMATIC ||
                        type == MolBond.DOUBLE_OR_AROMATIC ||
                        type == MolBond.ANY) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Folds in each feature whose mode is EXACT, plus the atom number when type matching is on;
     * atom number 6 with exact charge 0 gives 6, then 6 * 691 ^ 0 = 4146.
     */
    public int getHashCode(MolAtom atom) {
        final int hashFactor = 691;
        int h = 0;
        if (searchOpts.isAtomTypeMatching()) {
            h = h * hashFactor ^ atom.getAtno();
        }
        // SPECIFIC and IGNORED modes let differing values match, so only EXACT features are
        // hashed.
        if (searchOpts.getChargeMatching() == MatchingMode.EXACT) {
            h = h * hashFactor ^ atom.getCharge();
        }
        if (searchOpts.getIsotopeMatching() == MatchingMode.EXACT) {
            h = h * hashFactor ^ atom.getMassno();
        }
        if (searchOpts.getRadicalMatching() == MatchingMode.EXACT) {
            h = h * hashFactor ^ atom.getRadicalValue().getIntValue();
        }
        if (searchOpts.getAtomMapMatching() == MatchingMode.EXACT) {
            h = h * hashFactor ^ atom.getAtomMap();
        }
        return h;
    }


    public int getHashCode(MolBond bond) {
        final int hashFactor = 691;
        // XOR of the end-atom hashes does not depend on atom order; two ends with equal hashes
        // give 0.
        int ah = getHashCode(bond.getAtom1()) ^ getHashCode(bond.getAtom2());
        if (searchOpts.isBondTypeMatching()) {
            int bondHash = bond.getType();   // use exact bond type as hash key
            return ah * hashFactor ^ bondHash;
        } else {
            return ah;
        }
    }

}
