package beldetia.calculations;
import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public final class Tautomerization {

    private Molecule inputMol;
    private MProgressMonitor progressMonitor = null;
    Molecule mol;
    Molecule oMol;
    int[] atomIndexMap;
    Interaction HBDA; //hydrogen bond donor acceptor site calculation
    private Charge charge;
    private PolarGroups polarGroups;
    private boolean criticalError;
    private RingAnalyzer rings;
    int[] Acceptors;
    int[] Donors;
    int dCount; //donor atom count
    int aCount; //acceptor atom count
    int atomCount;
    int tautomerCount;
    int[] tExist;
    int[] protonC;
    double pH = Double.NaN;
    /**
     * setMaxSpeciesCount stores one less than the species limit here, since getTCount adds the
     * parent slot.
     */
    int Tmax = 5000;    //maximum tautomer count threshold
    boolean resChgCalc, chargeResonance = true;
    boolean allowSymmetryFiltering = true;
    boolean getResStructures = false;
    boolean getMajorRestructures = true;
    boolean storeAtomIndex = false;
    boolean dominantTautomerization = false;
    int degCount = 0;   //number of degenerate tautomers
    boolean CanonicalParentConserved = true;
    boolean canTaur, canReso, keepExpH, majorTautomericFormAvailable, pHTauDistAvailable;
    int[] shortTauIndex;
    /**
     * createStandardTautomer forces 4 temporarily and restores this value afterwards.
     */
    int pL = 4;
    boolean applyPathLengthCriteria = true;
    boolean protectExpH = true;
    boolean protectAromacity = true;
    boolean protectCharge = false;
    boolean excludeAntiAromaticity = true;
    boolean protectRadicalCount = true;
    boolean tauError;
    boolean canonicParentProtected = true;
    boolean canonicType = false;
    int sMax = 200;
    int combMax = 200;
    int latMax = 200;
    boolean lTStop;
    boolean protectCisTransinfo = false;
    boolean excludeChiralCenters = false;
    boolean nGeneric = false;
    boolean stdCalc;
    boolean excludeStrictChiralCenters = false;
    boolean ketenAllowed = true;
    boolean protectStableGroups = false;
    boolean pKaTauDistrCalc = false;
    boolean protectEsterGroups = true;
    boolean protectAmideGroups = false;
    boolean protectSulfuracidGroups = false;
    boolean protectCOOH = false;
    boolean protectAraDiaza = false;
    boolean protectGlyoxim = false;
    boolean protectNitroso = false;
    boolean protectedCarbon = false;
    boolean stdCanonic = false;
    boolean resonanceRecomended;
    boolean oMolNeutralized;
    boolean showWigglyBond = true;
    boolean ringChainTau = false;
    int tRingCount;
    int actTindex;
    int[] spl;
    boolean ratTau = false;
    boolean[] araID;
    boolean majorTauSearching = false;
    boolean DSMA = false;

    private boolean isStandardization() {
        if (stdCanonic && stdCalc) {
            return true;
        }
        return false;
    }

    public Molecule createStandardTautomer() {
        // Only pL, showWigglyBond, ketenAllowed and ratTau are saved and restored. The protection
        // flags, stdCanonic and stdCalc are set to false afterwards, whatever they were before the
        // call.
        int opL = pL;
        final boolean sWb = showWigglyBond;  //storeWigglyBondVis
        final boolean r = ratTau;  //store rational taut flag
        showWigglyBond = true;
        final boolean ka = ketenAllowed; //storing keten alloved flag
        pL = 4;
        ketenAllowed = false;
        //enable protections
        protectAmideGroups = true;
        protectAraDiaza = true;
        protectSulfuracidGroups = true;
        protectCOOH = true;
        protectGlyoxim = true;
        protectNitroso = true;
        protectedCarbon = true;
        //set standardDepict
        stdCanonic = true;
        stdCalc = true;
        ratTau = true;
        final Molecule st = createCanonicTautomer();
        pL = opL;
        showWigglyBond = sWb;
        //disable protections
        protectAmideGroups = false;
        protectAraDiaza = false;
        protectSulfuracidGroups = false;
        protectCOOH = false;
        protectGlyoxim = false;
        protectNitroso = false;
        protectedCarbon = false;
        stdCanonic = false;
        ketenAllowed = ka;
        stdCalc = false;
        ratTau = r;
        return st;
    }
    boolean limitedTauState = false;
    boolean reactionPath;

    
    /**
     * spl holds one path length per donor followed by one per acceptor, so an index below dCount
     * is a donor slot. It needs dCount, aCount, protonC and charge to be ready, i.e. it must run
     * after calcDonorAcceptorSites.
     */
    private void setStandardPathLength() {
        spl = new int[dCount + aCount];
        for (int i = 0; i < dCount; i++) {
            final int da = getDonAccAtom(i);
            spl[i] = pL;//assign the standard value
            // Donors with protonC 6 that lie in a ring are limited to path length 2 instead of pL.
            if (protonC[da] == 6 && charge.isInRing()[da]) {
                spl[i] = 2;
            }
        }
        for (int i = dCount; i < spl.length; i++) {
            spl[i] = pL;  //acceptors get the standard path length
        }
    }

    /**
     * Returns ring-chain tautomerization capability of the system.
     * @return ring-chain tautomerization capability
     */
    public boolean isRingChainTauotmerizationAllowed() {
        return ringChainTau;
    }

    /**
     * Sets the capability to enable ring chain tautomerization
     * @param rct flag
     */
    public void setRingChainTautomerizationAllowed(boolean rct) {
        ringChainTau = rct;
    }

    /**
     * Enable or disable ketene formation (e.g.: R1-CH2^COOH -> R1-CH==C==O).
     * Default is enabled.
     * @param allowKF
     * true: enable ketene formation,
     * false: disable ketene formation.
     */
    public void setKetenFormationAllowed(boolean allowKF) {
        ketenAllowed = allowKF;
    }

    /**
     * Tautomer generation using the rational technique. (generating <em>all</em> dominants=only the beter tautomer,
     * deactivating the resonance calculation)
     * @param rt true: take all dominant (intuitive) tautomers
     */
    public void setRationalTautomerGeneration(boolean rt) {
        ratTau = rt;
    }
    /**
     * Flag to take the "normal" generic or the "enhanced rational" generic (if the ratTau flag is true)
     */
    public void setTakeNormalGenericTautomer(final boolean ng) {
        // With rational generation on, the argument is ignored and nGeneric is always true, so
        // call setRationalTautomerGeneration first.
        if (ratTau) {
            nGeneric = true;
        } else {
            nGeneric = ng;
        }
    }

    /**
     * Indicates that a tautomer distribution is calculated according to a pH value (with enumerating the microspecies)
     */
    public void setpKaTautomerDistrCalculation(final boolean tz) {
        pKaTauDistrCalc = tz;
    }

    /**
     * Sets the stable group type filter
     * @param fixSG flag
     */
    public void setProtectStableGroups(boolean fixSG) {
        protectStableGroups = fixSG;
    }
    /**
     * Sets the ester type filter
     * @param fixEG flag
     */
    public void setProtectEsterGroups(boolean fixEG) {
        protectEsterGroups = fixEG;
    }
    /**
     * Sets the amide type filter
     * @param fixAG flag
     */
    public void setProtectAmideGroups(boolean fixAG) {
        protectAmideGroups = fixAG;
    }
    /**
     * Sets filter for aromatic diaza groups
     * @param fixAD flag
     */
    public void setProtectAraDiaza(boolean fixAD) {
        protectAraDiaza = fixAD;
    }
    /**
     * Sets the SulfurAcid group type filter
     * @param fixSAG combined filter function for thiol- and sulfo-acids
     */
    public void setProtectSulfurAcidGroups(boolean fixSAG) {
        protectSulfuracidGroups = fixSAG;
    }

    /**
     * Sets the standardDepict flag to calculate a best representation for the molecule
     * @param stdCan the flag
     */
    public void setStdCanonicFlag(boolean stdCan) {
        stdCanonic = stdCan;
    }

    /**
     * The flag indicating the calculation of the standardized form of the molecule
     * @param s the flag value
     */
    public void setStdCalcFlag(boolean s) {
        stdCalc = s;
    }

    /**
     * Sets the carboxylic acid group type filter
     * @param fixCOOH flag
     */
    public void setProtectCOOHGroups(boolean fixCOOH) {
        protectCOOH = fixCOOH;
    }

    /**
     * Sets the alpha dioxime-type group filter
     * @param fixGlyox
     */
    public void setProtectGlyoximGroups(boolean fixGlyox) {
        protectGlyoxim = fixGlyox;
    }
    /**
     * Sets the nitroso group type filter
     * @param fixNitroso flag
     */
    public void setProtectNitrosoGroups(boolean fixNitroso) {
        protectNitroso = fixNitroso;
    }
    /**
     * protectedCarbon is used to protect the C-H on sp center
     * <br >As default the value of the flag is false
     * @param fixCarbon sets the flag value
     */
    public void setProtectedCarbon(boolean fixCarbon) {
        protectedCarbon = fixCarbon;
    }
    /**
     * Flag for protecting all tetrahedral stereocenters (labeled and unlabeled) that are capable to racemization by the implicit hydrogen (migration)
     * @param ecc flag
     */
    public void setProtectAllTetrahedralStereoCenters(boolean ecc) {
        excludeChiralCenters = ecc;
    }
    /**
     * Flag for protecting only those tetrahedral stereocenters that has a labeled hydrogen atom
     * Its default value is false
     * @param escc flag
     */
    public void setProtectLabeledTetrahedralStereoCenters(final boolean escc) {
        excludeStrictChiralCenters = escc;
    }
    /**
     * Protects the cis-trans info of 1,2-disubstituted double bonds
     * @param dct flag
     */
    public void setProtectDoubleBondStereo(boolean dct) {
        protectCisTransinfo = dct;
    }
    /**
     * Sets the flag for conserving the parent of the canonical structure
     * @param pcsc the flag value (default: true)
     */
    public void setParentOfCanonicalStructureConserved(boolean pcsc) {
        canonicParentProtected = pcsc;
    }
    /**
     * Sets how the canonic tautomer is determined: by tautomerization path length
     * or by tautomer structure (aromatization, zwitterion ,etc)
     * @param Ctype canonic tautomer type flag (default: false)
     */
    public void setCanonicTautomerType(boolean Ctype) {
        canonicType = Ctype;
    }
    /**
     * Sets the maximal tautomerization path length
     * @param p Path Length custom definition: the maximal atom count that involves
     * in the tautomerization path
     */
    public void setTautomerPathLengthCriteria(final int p) {
        this.pL = p;
    }
    /**
     * Show the wiggly bond at tautomerization positions supported
     * @param sWb flag
     */
    public void setWigglyBondVisibility(boolean sWb) {
        showWigglyBond = sWb;
    }

    /**
     * Get flag for parent molecule (molecule set to Calculator object if it was neutral)
     * @return flag
     */
    public boolean isParentOfCanonicalStructureConserved() {
        return CanonicalParentConserved;
    }

    /**
     * Sets a progressMonitor
     * @param pmon progressMonitor
     */
    public void setProgressMonitor(final MProgressMonitor pmon) {
        progressMonitor = pmon;
    }

    /**
     * The give molecule should not have any kind of error
     * @param m working molecule
     */
    public void setMolecule(Molecule m) {
        this.mol = m;
        // The first molecule set is kept as the raw input. Later calls do not replace it; only
        // setRowInputMolecule does.
        if (inputMol == null) {
            inputMol = mol.cloneMoleculeWithDocument();
        }
        // This is recomputed on every call, so a value given to setProteinFlag is overwritten by
        // the next setMolecule.
        isProtein = isProtein(mol);
    }

    /** Detects if a molecule is a protein. */
    public static boolean isProtein(final Molecule molecule) {
        // All three conditions are needed: pdb input, more than 500 atoms and a dimension above 2.
        // equalsIgnoreCase returns false for a null format.
        return "pdb".equalsIgnoreCase(molecule.getInputFormat())
                && molecule.getAtomCount() > 500
                && molecule.getDim() > 2;
    }
    private boolean isProtein = false;

    public boolean getProteinFlag() {
        return isProtein;
    }

    /**
     * Sets the protein flag.
     * @param p
     */
    public void setProteinFlag(final boolean p) {
        isProtein = p;
    }

    /**
     * sets the molecule inputed.
     * @param m the input molecule
     */
    public void setRowInputMolecule(Molecule m) {
        inputMol = m.cloneMoleculeWithDocument();
    }


    public int getTCount() {
        if (isProtein) {
            return 1;
        }
        int a = 0;
        int rc = 0;
        if (ringChainTau) {
            rc = tRingCount;
        }
        if (dominantTautomerization && !Double.isNaN(pH) && pHTauDistAvailable) {
            a = -1;
        }
        // The reported count includes one extra slot for the parent structure, which getTMolecule
        // serves at index tautomerCount. For example, tautomerCount 3 without a pH distribution or
        // ring-chain rings gives 4. Here a is -1 when the pH distribution is used, and rc adds the
        // ring-chain tautomers.
        if (tautomerCount >= 1) {
            // Exceeding the cap clamps tautomerCount itself, so later index checks against
            // tautomerCount also see Tmax.
            if (tautomerCount > Tmax) {
                tautomerCount = Tmax;
                return Tmax + 1 + a + rc;
            }
            // When lTStop is set, no parent slot is added to the count.
            if (lTStop) {
                return tautomerCount + a + rc;
            }
            return tautomerCount + 1 + a + rc;
        } else {
            return 1 + rc;
        }
    }

    /**
     * Returns the number of degenerate species in the calculated tautomer pool. This is an integer parameter showing how many identical species are found in the pool of calculated tautomers.
     * @return number of degenerate species
     */
    public int getDegenerateTCount() {
        return degCount;
    }
    /**
     * Sets the applyPathLengthCriteria flag
     * @param b
     */
    public void setApplyPathLengthCriteria(boolean b) {
        this.applyPathLengthCriteria = b;
    }

    /**
     * preserves the explicit hydrogens and does a basic protection on them counted in into protection degrees.
     * That is the saturated atom with an explicit hydrogen from the beginning cannot be donor by default
     * @param protectH true if the explicit hydrogens are protected and consequently isn't allowed to mobilize
     */
    public void protectExplicitHydrogens(boolean protectH) {
        this.protectExpH = protectH;
    }

    public boolean getExplicitHFlag() {
        return protectExpH;
    }

    /**
     * preserve aromaticity in general, the flag so be switched on off
     * @param pa protection flag (protected (default): true)
     */
    public void protectAromaticity(boolean pa) {
        protectAromacity = pa;
    }

    public void protectCharge(boolean pc) {
        protectCharge = pc;
    }

    private void protectRadicalCount(boolean pr) {
        protectRadicalCount = pr;
    }

    public void excludeAntiAroma(boolean aa) {
        excludeAntiAromaticity = aa;
    }

    void setMaxAllowedTauTypeCount(int s, int c, int l) {
        sMax = s;
        combMax = c;
        latMax = l;
    }

    public void setSymmetryFiltering(boolean filtering) {
        allowSymmetryFiltering = filtering;
    }

    public void keepExplicitHydrogen(boolean keep) {
        this.keepExpH = keep;
    }

    public void setResonantCalc(boolean resStruc) {
        getResStructures = resStruc;
    }

    void setResChargeCalc(boolean rchg) {
        resChgCalc = rchg;
    }

    public boolean isMajorResonantCalc() {
        return getMajorRestructures;
    }

    public void setMajorResonantCalc(boolean majorResStruc) {
        getMajorRestructures = majorResStruc;
    }

    public void setTakeDominantTautomers(boolean dominantTau) {
        dominantTautomerization = dominantTau;
        // Passing false leaves ratTau as it was.
        if (dominantTautomerization) {
            ratTau = true;
        }
    }

    public void setTakeMajorTautomer(boolean major) {
        majorTauSearching = major;
    }

    /**
     * indicates that the atom columns of the node data must be stored in the tautomer molecules
     * By default: off
     */
    public void setStoreAtomIndex(boolean sAimp) {
        storeAtomIndex = sAimp;
    }

    /**
     * To accept Diastereo-Isomer Mixture (already applied R/S assignment should exists) and ignoring the accept of sp3 center defined by explicit hydrogen)
     * By default: off
     * @param f
     */
    public void setDiaStereoIsomerMixtureAllowed(boolean f) {
        this.DSMA = f;
    }

    /**
     * Returns the atom mapping
     * @return For every tautomer node the actual original atoms in sequential order. This is to discover the values assigned for the tautomeric atoms
     */
    public int[] getAtomIndexMap() {
        return atomIndexMap;
    }

    public void setpH(double pH) {
        this.pH = pH;
    }

    /**
     * Sets how much molecules are possible to found out in the tautomer set enumerated
     * @param maxCount count limit
     */
    public void setMaxSpeciesCount(int maxCount) {
        // Tmax is one less than the requested limit because getTCount adds the parent slot.
        // maxCount 100 gives Tmax 99 and a capped count of 100 when no pH or ring-chain adjustment
        // applies.
        this.Tmax = maxCount - 1;
    }

    /**
     * was the critical error detected for the molecule?
     * @return critical error indicator: true= erroneous molecule
     */
    public boolean getCriticalErrorFlag() {
        // Once the donor/acceptor sites are calculated, only criticalError counts; tauError
        // matters only before that.
        if (HBDA != null) {
            return criticalError;
        }
        return tauError || criticalError;
    }

    /**
     * Sets the critical error state (from an external algorithm)
     * @param cr flag s.t. true: it is erroneous molecule
     */
    public void setCriticalErrorFlag(boolean cr) {
        // calcDonorAcceptorSites overwrites this value.
        this.criticalError = cr;
    }

    void setCanTaur(boolean cT) {
        canTaur = cT;
    }

    void setCanReso(boolean cR) {
        canReso = cR;
    }

    /**
     * Return the output molecule by the dominant, first tautomer index is 0
     * @param tIndex the index of the tautomer molecule
     * @return the molecule
     */
    public Molecule getTMolecule(int tIndex) {
        //proteins are returned unchanged
        if (isProtein) {
            // This is checked before the critical error flag, so proteins and limited states
            // always yield a copy of the working molecule at index 0 and null for any other index.
            return tIndex == 0 ? mol.cloneMoleculeWithDocument() : null;
        }
        if (limitedTauState) {
            return tIndex == 0 ? mol.cloneMoleculeWithDocument() : null;
        }
        if (this.getCriticalErrorFlag()) {
            return null;
        }
        if (ringChainTau) {
            // Ring-chain indices are remapped first; actTindex keeps the mapped value for later
            // steps.
            tIndex = calcParentTauIndex(tIndex); //refreshing tindex to have the state of the ring breaked
            actTindex = tIndex;
        }
        // If the pH distribution is requested but not available, execution falls through to the
        // general handling below.
        if (dominantTautomerization && !Double.isNaN(pH)) {
            if (pHTauDistAvailable && tautomerCount > 0) {
                final int shortInd = shortTauIndex[tIndex];
                final Molecule m = getpHTauMolecule(shortInd);
                setWigglyBond(m);
                return m;
            }
        } else
        if (dominantTautomerization && majorTautomericFormAvailable) {
            if (tautomerCount > 0) {
                final int shortInd = shortTauIndex[tIndex];
                tIndex = shortInd;
            } else if (tautomerCount == 0) {
                // Reaction molecules return the stored input molecule itself rather than a copy.
                if (isRxnMolecule()) {
                    setInputCatIndex();
                    return inputMol;
                }
                final Molecule m = oMol.cloneMoleculeWithDocument();
                if (protectExpH) {
                    setExplicitHydrogens(m, -1);
                }
                setWigglyBond(m);
                return m;
            }
        }
        // Without tautomers, the neutralized parent is returned, with explicit hydrogens restored
        // and wiggly bonds set when those flags apply.
        if (tautomerCount == 0) {  //if no tautomers exist with this settings
            if (!ringChainTau) {
                if (reactionPath) {
                    return inputMol;
                }
                setInputCatIndex();
                final Molecule m = oMol.cloneMoleculeWithDocument();
                if (protectExpH) {
                    setExplicitHydrogens(m, -1);
                }
                setWigglyBond(m);
                return m;
            } else {
                if (this.getRingTauFlag()) {
                    Molecule m = oMol.cloneMoleculeWithDocument();
                    createRingChainTautomers(m, -1);
                    if (protectExpH) {
                        setExplicitHydrogens(m, -1);
                    }
                    setWigglyBond(m);
                    return m;
                }
            }
        }
        //return the molecule after the corresponding tautomerization step
        double p = 25.0 / tautomerCount;
        incProgressValue(p);
        if (allowSymmetryFiltering) {
            // Index tautomerCount is the parent slot; other indices are mapped through tExist to
            // the symmetry-filtered tautomer.
            if (tIndex == tautomerCount) {
                Molecule m = oMol.cloneMoleculeWithDocument();
                if (this.getRingTauFlag()) {  //Ring-chain tautomerization
                    createRingChainTautomers(m, -1);
                }
                if (protectExpH) {
                    setExplicitHydrogens(m, -1);
                }
                setWigglyBond(m);
                return m;
            }
            final Molecule m = createTMolecule(tExist[tIndex], true);
            return m;
        } else {
            if (tIndex == tautomerCount) {
                final Molecule m = oMol.cloneMoleculeWithDocument();
                if (this.getRingTauFlag()) {  //Ring-chain tautomerization
                    createRingChainTautomers(m, -1);
                }
                if (protectExpH) {
                    setExplicitHydrogens(m, -1);
                }
                return setWigglyBond(m);
            }
            // Without symmetry filtering, the index is used directly.
            return createTMolecule(tIndex, true);
        }
    }

    /**
     * Returns the index of the tautomer of the molecule with the symmetry filtered (remember, that the getTMolecule method returns the index of the realisable tautomer in the pool)
     * @param ti the given index 
     * @return filtered (@link tExist) index
     */
    public int getSymmetriFillteredIndex(int ti) {
        int indx = ti;
        // A null tExist or an index outside it returns the given index unchanged.
        if (tExist == null) {
            return ti;
        }
        try {
            indx = tExist[ti];
        } catch (ArrayIndexOutOfBoundsException e) {
            //out of range indices are returned unchanged
        }
        return indx;
    }

    /* Returns the converted tautomer index
     * @param tIndex
     * @return
     */
    private int getConvertedTauIndex(int tIndex) {
        if (dominantTautomerization && !Double.isNaN(pH)) {
            if (pHTauDistAvailable && tautomerCount > 0) {
                final int shortInd = shortTauIndex[tIndex];
                return shortInd;
            }
        } else if (dominantTautomerization && majorTautomericFormAvailable && tautomerCount > 0) {
            final int shortInd = shortTauIndex[tIndex];
            tIndex = shortInd;
        }
        // Index tautomerCount maps to -1, the parent slot served from oMol. The pH path above
        // returns the short index without tExist mapping.
        if (allowSymmetryFiltering) {
            if (tIndex == tautomerCount) {
                return -1;  //the index for the neutralized input structure
            }
            return tExist[tIndex];
        } else {
            if (tIndex == tautomerCount) {
                return -1;
            }
            return tIndex;
        }
    }

    /**
     * Sets the flag of charge resonance, that allows the charge delocalization
     */
    public void setChargeResonanceFlag(boolean chrFlag) {
        chargeResonance = chrFlag;
    }

    /**
     * Order matters here: PolarGroups feeds Charge, and ring and aromatic data go back to
     * polarGroups only after initChargeCalc. HBDA and Charge use the same aromatization type 2.
     */
    private void calcDonorAcceptorSites() {
        HBDA = new Interaction();
        HBDA.setMolecule(oMol);
        HBDA.setExcludeSulfur(false);
        HBDA.setAromatizationType(2);
        HBDA.calcTautomerAcceptorDonorCount();
        HBDA.setResonanceFlag(getResStructures);
        polarGroups = new PolarGroups(oMol);
        polarGroups.setGroups();
        charge = new Charge(oMol, polarGroups);
        charge.setAromatizationType(2);
        charge.initChargeCalc();
        polarGroups.setRings(charge.getRings());
        polarGroups.setsAraAtoms(charge.sAra);
        rings = new RingAnalyzer(oMol, 2);
        criticalError = CriticalErrorCalculation.calculate(oMol);
        // On a critical error, the donor/acceptor arrays and counts keep their previous values.
        if (criticalError) {
            return;
        }
        this.Acceptors = HBDA.getTautomerAbleAcceptorAtoms();
        this.Donors = HBDA.getTautomerAbleDonorAtoms();
        dCount = Donors.length;
        aCount = Acceptors.length;
        atomCount = oMol.getAtomCount();
    }

    public void setExternalADFlag(boolean ad) {
        exAD = ad;
    }
    public void setExternalADCouples(int[] adc) {
        exADCouples = adc;
    }
    boolean exAD;
    int[] exADCouples;

    public int getImplicitizedAtomCount() {
        return atomCount;
    }

    private void printDonAcc() {
        System.err.println("DONOR");
        for (int i = 0; i < dCount; i++) {
            System.err.println(Donors[i]);
        }
        System.err.println("ACCEPTOR");
        for (int i = 0; i < aCount; i++) {
            System.err.println(Acceptors[i]);
        }
    }

    /**Neutralizes the charged state of the molecule
     */
    private void setNeutralState() {
        // Both result flags are reset so they describe only this pass. This needs atomCount and
        // araID sized for oMol.
        resonanceRecomended = false;
        oMolNeutralized = false;
        MolAtom t = null;
        for (int i = 0; i < atomCount; i++) {
            final MolAtom a = oMol.getAtom(i);
            // This local variable shadows the charge field.
            final int charge = a.getCharge();
            if (charge != 0) {
                final int pc = a.getAtno();
                final int bc = a.getBondCount();
                // Atoms with six or more bonds are left charged.
                if (bc < 6) {
                    boolean bukta = false;
                    boolean rnc = false;
                    boolean rnch = false;
                    for (int j = 0; j < bc; j++) {
                        final MolBond actBond = a.getBond(j);
                        final MolAtom aa = actBond.getOtherAtom(a);
                        final int chg = aa.getCharge();
                        final int pcc = aa.getAtno();
                        if (aa.getCharge() != 0) {
                            // A charged neighbor blocks neutralization unless the pair forms an
                            // isocyanide, the atom is a charged aromatic N or a charged
                            // non-aromatic C, or the neighbor is a nitronic N.
                            if (this.isRNC(pc, pcc, a, aa)) {//isocyanide group
                                rnc = true;
                            } else if (!this.isChgAraN(i) && !this.isChgAliC(i) && !this.isNitronicAnion(aa, chg)) {
                                bukta = true;
                                resonanceRecomended = true;
                            }
                        } else if (this.isRNCH(pc, pcc, a, aa)) {
                            rnch = true;
                            // isRNCH has just set actMolAtom to the isocyanide carbon, so t is
                            // meaningful only when rnch is true.
                            t = actMolAtom;
                        }
                    }
                    if (!bukta && !rnc && !rnch) {
                        // Only O, N, S, P and carbon with charge -1 are neutralized by moving
                        // hydrogens.
                        if ((pc == 8 || pc == 7 || pc == 16
                                || pc == 15 || (pc == 6 && charge == -1))) {
                            final int implicitHCount = a.getImplicitHcount();
                            if (charge < 0) {
                                final int absChg = -1 * charge;
                                // A negative charge becomes implicit hydrogens: charge -1 with 0 H
                                // gives charge 0 with 1 H.
                                a.setImplicitHcount(implicitHCount + absChg);
                                a.setCharge(0);
                                oMolNeutralized = true;
                            } else if (implicitHCount > 0) {
                                // A positive charge is removed only if there are enough implicit
                                // hydrogens and no explicit hydrogen on the atom. For example, +1
                                // with 2 H gives charge 0 with 1 H.
                                if (charge <= implicitHCount && !this.isExpHCharged(i)) {
                                    a.setImplicitHcount(implicitHCount - charge);
                                    a.setCharge(0);
                                    oMolNeutralized = true;
                                }
                            } else {
                                resonanceRecomended = true;
                            }
                        } else {
                            resonanceRecomended = true;
                        }
                    } else if (rnch) {
                        // The protonated isocyanide carbon loses its hydrogen and takes charge -1,
                        // matching the form isNeutralIsocyanide accepts.
                        t.setImplicitHcount(0);
                        t.setCharge(-1);
                        oMolNeutralized = true;
                    }
                }
            }
        }
    }
    MolAtom actMolAtom;

    /**
     * As a side effect, actMolAtom is set to the carbon of the N-C pair before the test.
     */
    private boolean isRNC(int pc, int pcc, MolAtom ai, MolAtom aj) {
        if (pc == 7) { //case N with +1
            if (pcc == 6) {
                actMolAtom = aj;
                return this.isNeutralIsocyanide(aj);
            }
        } else if (pc == 6 && pcc == 7) { //case C with +1
            actMolAtom = ai;
            return this.isNeutralIsocyanide(ai);
        }
        return false;
    }

    private boolean isRNCH(int pc, int pcc, MolAtom ai, MolAtom aj) {
        if (pc == 7) { //case N with +1
            if (pcc == 6) {
                actMolAtom = aj;
                return this.isProtonatedIsocyanide(aj);
            }
        } else if (pc == 6 && pcc == 7) { //case C with 0
            actMolAtom = ai;
            return this.isProtonatedIsocyanide(ai);
        }
        return false;
    }

    private boolean isChgAraN(int ai) {
        if (!araID[ai]) {
            return false;
        }
        final MolAtom a = oMol.getAtom(ai);
        if (a.getAtno() == 7 && a.getCharge() == -1) {
            return true;
        }
        return false;
    }

    private boolean isChgAliC(int ai) {
        if (araID[ai]) {
            return false;
        }
        final MolAtom a = oMol.getAtom(ai);
        if (a.getAtno() == 6 && a.getCharge() == -1) {
            return true;
        }
        return false;
    }

    private boolean isExpHCharged(int ai) {
        // The index is mapped to the explicit-hydrogen molecule, where a hydrogen neighbor means
        // an explicit H.
        final int oidx = getExpAtomIdx(ai);
        final MolAtom a = mol.getAtom(oidx);
        final int bc = a.getBondCount();
        for (int j = 0; j < bc; j++) {
            final MolBond b = a.getBond(j);
            final MolAtom aa = b.getOtherAtom(a);
            if (aa.getAtno() == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean isNitronicAnion(MolAtom a, int chg) {
        final int pc = a.getAtno();
        boolean db = false, ac = false;
        // This is true only for N with charge +1 and three connections counting implicit H, with a
        // double bond and with countNbXAnion equal to 2.
        if (pc == 7 && chg == 1) {
            final int bc = a.getBondCount();
            final int v = bc + a.getImplicitHcount();
            if (v == 3) {
                if (this.isDBExist(a, bc)) {
                    db = true;
                }
                if (this.countNbXAnion(a, bc) == 2) {
                    ac = true;
                }
            }
        }
        if (db && ac) {
            return true;
        }
        return false;
    }

    private boolean isNeutralIsocyanide(MolAtom a) {
        int pc = a.getAtno();
        final int chg = a.getCharge();
        if (pc == 6 && chg == -1) {
            // Only the first bond is checked, so the carbon is expected to be terminal. It
            // requires C with charge -1, no H, a triple bond and N+ with two connections.
            final MolBond b = a.getBond(0);//there should be only one bond
            if (b == null) {
                return false;
            }
            final int hc = a.getImplicitHcount();
            if (hc != 0) {
                return false;
            }
            final int tt = b.getType();
            if (tt != 3) {
                return false;
            }
            final MolAtom aa = b.getOtherAtom(a);
            if (aa.getCharge() == 1) {
                pc = aa.getAtno();
                if (pc == 7) {
                    final int bc = aa.getBondCount() + aa.getImplicitHcount();
                    if (bc != 2) {
                        return false;
                    } else
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isProtonatedIsocyanide(MolAtom a) {
        int pc = a.getAtno();
        final int chg = a.getCharge();
        if (pc == 6 && chg == 0) {
            // This is the same test as isNeutralIsocyanide, but for a neutral carbon carrying one
            // H.
            final MolBond b = a.getBond(0);//there should be only one bond
            if (b == null) {
                return false;
            }
            final int hc = a.getImplicitHcount();
            if (hc != 1) {
                return false;
            }
            final int tt = b.getType();
            if (tt != 3) {
                return false;
            }
            final MolAtom aa = b.getOtherAtom(a);
            if (aa.getCharge() == 1) {
                pc = aa.getAtno();
                if (pc == 7) {
                    final int bc = aa.getBondCount() + aa.getImplicitHcount();
                    if (bc != 2) {
                        return false;
                    } else
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the atom has a double bond
     * @param a the atom
     * @param bc bondcount
     * @return true if it has a double bond
     */
    private boolean isDBExist(MolAtom a, int bc) {
        for (int i = 0; i < bc; i++) {
            final MolBond mb = a.getBond(i);
            // Only bond type 2 counts.
            if (mb.getType() == 2) {
                return true;
            }
        }
        return false;
    }
}
