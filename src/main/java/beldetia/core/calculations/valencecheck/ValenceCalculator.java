package beldetia.core.calculations.valencecheck;

import beldetia.core.ChemConst;

import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.lang.System.Logger.Level;
import java.util.Iterator;
import java.util.List;

/**
 * Class for calculating valence for an atom in two different styles. In the
 * first style valence calculation potentially throws an exception which can be
 * handled by the user, in the second one there is no exception just an
 * ambiguous valence type.
 *
 *
 */
public class ValenceCalculator {
	
	/**
	 * Used only for aromatic atoms and for group 15 non-aromatic atoms; the no-argument
	 * constructor keeps DEFAULT, which has local aromatic checking and traditional nitrogens both
	 * on.
	 */
	private ValenceCheckOptions options = ValenceCheckOptions.DEFAULT;

    private static final System.Logger logger = System.getLogger(ValenceCalculator.class.getName());

    public ValenceCalculator() {
    }

    /**
     * The options are stored as given, with no null check; a null value fails only once an
     * aromatic or group 15 atom reaches a calculation that reads it.
     */
    public ValenceCalculator(ValenceCheckOptions options) {
        this.options = options;
    }

    /**
     * The method doesn't affects the checking process!
     * @param ignore new set value
     * @deprecated use ValenceCheckOptions instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public void setIgnoreAmbiguousAromaticAtoms(boolean ignore) {
    }

    /**
     * Calculates number of  free valence electrons for an atom.
     *
     * @param <AtomReference> type of the atom containers.
     * @param mol             the molecule
     * @param atom            atom in molecule
     * @return an object containing either the free valence electron number or
     * the ambiguity information about the valence or the erroneous valence
     * type.
     */
    public <AtomReference> Valence calculateFreeValenceElectronCount(MoleculeWithValence<AtomReference> mol, AtomReference atom)
            throws ValenceException {

        int valenceProp;
        // Building the info reads bond types, implicit H count, atomic number and ligand count
        // once, so the checks below do not ask the molecule again.
        ValenceCalculatorUtil.AtomInfo<AtomReference> info = new ValenceCalculatorUtil.AtomInfo<AtomReference>(mol, atom);

        // The guard keeps the info from being turned into a string unless TRACE output is actually
        // enabled.
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "AtomInfo is: " + info);
        }

        //Special atoms and query atoms are always exact valences (Rs and so on) //TODO Query atoms?
        if (ValenceCalculatorUtil.isSpecialAtom(info.getAtno()) || info.hasQueryBond()) {
            if (logger.isLoggable(Level.TRACE)) {
                logger.log(Level.TRACE, atom + " is special atom, or has query bonds.");
            }
            // Special atoms and atoms with a query bond get an exact valence equal to minus their
            // implicit H count, so with 2 implicit H the result is exact -2. No error is reported
            // here, even for bad bond counts.
            return Valence.createExactValence(-info.getImplicitHCount());
        }
        valenceProp = mol.getValenceProperty(atom);
        // A set valence property (zero or more) wins over all group and aromatic rules. A negative
        // value means none is set.
        if (valenceProp >= 0) {
            // phosphorus
            if (info.getAtno() == 15) {
                // Negatively charged phosphorus is checked against its bond order. Neutral or
                // positive phosphorus takes the given valence directly, as getValence does.
                if (info.getCharge() < 0) {
                    return FreeValenceElectronCountForValenceProp.checkValenceForBondOrder(info, valenceProp);
                } else {
                    return FreeValenceElectronCountForValenceProp.getValenceForGivenValence(info, valenceProp);
                }
            } else {
                return FreeValenceElectronCountForValenceProp.checkValenceForBondOrder(info, valenceProp);
            }
        }
        try {
            // A negative electron count is reported as a valence error value, not thrown; only
            // ValenceColumnException is turned into a ValenceException.
            if (info.getElectronCountInBonds() < 0) {
                if (logger.isLoggable(Level.TRACE)) {
                    logger.log(Level.TRACE, "Electron counts in bonds < 0.");
                }
                return Valence.createValenceError();
            }
            // An atom counts as aromatic as soon as it has one aromatic bond, and then the group
            // rules below are skipped.
            if (info.isAromatic()) {
                return LocalAromaticValenceCalculator.freeValenceElectronCountForAtom(info, options);
            } else {
                return getNonAromaticValence(info);
            }
        } catch (ValenceColumnException ve) {
            throw new ValenceException("Error in valence calculation.", ve);
        }
    }

    /**
     * Returns the valence value of the atom for a theoretical valence state or
     * ambiguous valence type if valence state doesn't exist in default valence
     * set of the atom.
     *
     * @param mol     molecule
     * @param atom    atom
     * @param valence theoretical valence of the atom
     * @return an object containing either the free valence electron number or
     * the ambiguity information about the valence or the erroneous
     * valence type.
     */
    public <AtomReference> Valence getValence(MoleculeWithValence<AtomReference> mol, AtomReference atom, int valence) {
        // No special-atom, query-bond or electron-count check is made here; the given valence is
        // used as it stands.
        return FreeValenceElectronCountForValenceProp.getValenceForGivenValence(new ValenceCalculatorUtil.AtomInfo<AtomReference>(mol, atom), valence);
    }

    /**
     * Calculates the valence of a non-aromatic atom.
     *
     * @param <AtomReference> type of the atom containers.
     * @param info            atom info
     * @return the valence
     */
    private <AtomReference> Valence getNonAromaticValence(ValenceCalculatorUtil.AtomInfo<AtomReference> info) throws ValenceColumnException {
        final int atno = info.getAtno();
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Checking valence of non-aromatic atom: " + atno);
        }
        // The switch is on the periodic table column, so group 3 to 12 metals fall to the default
        // branch and get an ambiguous valence, never an error.
        switch (ChemConst.getColumn(atno)) {
            case 1:
                return FreeValenceElectronCountForColumn1.checkValencefor1Group(info);
            case 2:
                return FreeValenceElectronCountForColumn2.checkValencefor2Group(info);
            case 13:
                return FreeValenceElectronCountForColumn13.checkValencefor13Group(info);
            case 14:
                return FreeValenceElectronCountForColumn14.checkValencefor14Group(info);
            case 15:
                return FreeValenceElectronCountForColumn15.checkValencefor15Group(info, options);
            case 16:
                return FreeValenceElectronCountForColumn16.checkValencefor16Group(info);
            case 17:
                return FreeValenceElectronCountForColumn17.checkValenceFor17Group(info);
            case 18:
                return FreeValenceElectronCountForColumn18.checkValenceFor18Group(info);
            default:
                return Valence.createAmbiguousValence();
        }
    }

    /**
     * Calculates valence states for all atoms in the given molecule.
     *
     * @param <AtomReference> type of the atom containers.
     * @param mol             the molecule
     * @return adapter for valence states of atoms
     * @throws ValenceException if there's a problem during calculation
     */
    public <AtomReference> ValenceCollection<AtomReference> calculateFreeValenceElectronCount(MoleculeWithValence<AtomReference> mol) throws ValenceException {
        if (logger.isLoggable(Level.TRACE)) {
            logger.log(Level.TRACE, "Calculating valence for molecule.");
        }
        final List<AtomReference> atoms = mol.atoms();
        // With a load factor of 1.0 and one slot per atom, the map can hold every atom without
        // resizing.
        final HashMapValenceCollection<AtomReference> vecol = new HashMapValenceCollection<AtomReference>(atoms.size(), 1.0f);
        final Iterator<AtomReference> atomIter = atoms.listIterator();
        // One AtomInfo is reused for every atom. setAtom clears all per-atom counters, so no state
        // carries over from the previous atom.
        final ValenceCalculatorUtil.AtomInfo<AtomReference> info = new ValenceCalculatorUtil.AtomInfo<AtomReference>();
        while (atomIter.hasNext()) {
            final AtomReference atom = atomIter.next();
            info.setAtom(mol, atom);
            if (logger.isLoggable(Level.TRACE)) {
                logger.log(Level.TRACE, "Current atom is: " + info);
            }
            // This is the same special and query shortcut as the single-atom method, so both entry
            // points agree on these atoms.
            if (ValenceCalculatorUtil.isSpecialAtom(info.getAtno()) || info.hasQueryBond()) {
                if (logger.isLoggable(Level.TRACE)) {
                    logger.log(Level.TRACE, atom + " is special atom or has query bonds");
                }
                //Special atoms and query atoms are always exact valences (Rs and so on) //TODO Query atoms?
                vecol.addValence(atom, Valence.createExactValence(-info.getImplicitHCount()));
            } else {
                vecol.addValence(atom, calculateValence(info));
            }
        }
        return vecol;
    }

    /**
     * Calculates a valence for an atom based on its actual properties.
     *
     * @param info information about the atom
     * @return the calculated valence
     * @throws ValenceException if there's a problem during calculation
     */
    private <AtomReference> Valence calculateValence(ValenceCalculatorUtil.AtomInfo<AtomReference> info) throws ValenceException {
        // Unlike the single-atom method, the electron count is checked before the valence property
        // here, so a negative count gives an error even when a valence property is set.
        if (info.getElectronCountInBonds() < 0) {
            if (logger.isLoggable(Level.TRACE)) {
                logger.log(Level.TRACE, "Electrons in bonds < 0");
            }
            return Valence.createValenceError();
        }
        final int vp = info.getMol().getValenceProperty(info.getAtom());
        // Here phosphorus gets no special case: any set valence property is checked against the
        // bond order, whatever the charge.
        if (vp >= 0) {
            return FreeValenceElectronCountForValenceProp.checkValenceForBondOrder(info, vp);
        } else {
            if (info.isAromatic()) {
                return LocalAromaticValenceCalculator.freeValenceElectronCountForAtom(info, options);
            } else {
                try {
                    return getNonAromaticValence(info);
                } catch (ValenceColumnException e) {
                    throw new ValenceException("Error in valence calculation.", e);
                }
            }
        }
    }
    
}
