/*
 * Keeps double bond cis/trans data for one search structure, keyed by the unordered set of the
 * four atom indexes (two ligands, two pillars) in search-internal numbering. The constructor
 * settles the effective option. If that option is 2, nothing is stored and every lookup returns
 * NONE or ASYMMETRIC. Otherwise init reads configurations from the TRANSFORMED layer and maps them
 * into SEARCH_INTERNAL indexes. getConfigurationInfo reads that map, or asks a non-dummy
 * supergraph in the ATOM_REARRANGED layer directly, since init stores nothing in that case.
 * getSymmetryInfo computes ligand symmetry on demand and caches it, while the static helpers work
 * on a Molecule alone.
 */
package beldetia.sss.search;

import beldetia.calculations.clean.Cleaner;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.sss.search.molstack.MolStack;
import beldetia.sss.search.molstack.MolStackMapper;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MolBondUtil;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.search.model.ChemicalStructure;
import com.beldetia.search.model.stereo.DoubleBondStereoConfiguration;
import com.beldetia.search.stereo.DoubleBondStereo;
import com.beldetia.search.stereo.LigandStructure;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

public class DoubleBondStereoDataContainer {

    /**
     * Equality depends on field order, so the same four atoms in another order make unequal
     * records; lookups ignore this because they go through getSet.
     */
    record CisTransConf(int ligand0, int pillar0, int pillar1, int ligand1) {
        @Override
        public int hashCode() {
            return Objects.hash(ligand0, ligand1, pillar0, pillar1);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != this.getClass()) {
                return false;
            }
            CisTransConf other = (CisTransConf) obj;
            return Objects.equals(this.ligand0, other.ligand0) && Objects.equals(this.ligand1, other.ligand1) && Objects.equals(this.pillar0, other.pillar0) && Objects.equals(this.pillar1, other.pillar1);
        }

        @Override
        public String toString() {
            StringJoiner sj = new StringJoiner(", ", this.getClass().getName() + "{", "}");
            sj.add("ligand0=" + ligand0);
            sj.add("pillar0=" + pillar0);
            sj.add("pillar1=" + pillar1);
            sj.add("ligand1=" + ligand1);
            return sj.toString();
        }
    }

    /**
     * Key is the unordered set of internal indexes, so ligand0=5, pillar0=2, pillar1=3, ligand1=7
     * and the reversed 7, 3, 2, 5 both hit {2, 3, 5, 7}.
     */
    Map<HashSet<Integer>, DoubleBondStereo> stereoConfigurations = new HashMap<>();

    /**
     * Lazily filled cache of getSymmetryInfo results, under the same set keys as
     * stereoConfigurations.
     */
    Map<HashSet<Integer>, LigandStructure> symmetries = new HashMap<>();

    private final boolean stereoInfoNotNeeded;

    private final int dbStereoOption;

    private final MolStack molStack;

    public DoubleBondStereoDataContainer(MolStack molStack, int doubleBondStereoOption, int stereoSearchType) {
        this.molStack = molStack;
        // A stereoSearchType of 2 forces option 0 whatever was passed, so for example option 1
        // becomes 0 and init reads all configurations.
        this.dbStereoOption = stereoSearchType == 2 ? 0 : doubleBondStereoOption;
        // With effective option 2 the maps stay empty and the layers are never read.
        if (this.dbStereoOption == 2) {
            this.stereoInfoNotNeeded = true;
        } else {
            this.stereoInfoNotNeeded = false;
            ChemicalStructure mol = molStack.getMol(MolStack.LayerName.TRANSFORMED);
            MolStackMapper transformedToInternal = molStack.getMapper(MolStack.LayerName.TRANSFORMED, MolStack.LayerName.SEARCH_INTERNAL);
            init(mol, transformedToInternal);
        }
    }


    private void init(ChemicalStructure chemicalStructure, MolStackMapper mapper) {
        // A non-dummy supergraph is queried live in getSupergraphDBStereo, so nothing is stored
        // here.
        if (isSupergraphSearch()) {
            return;
        }
        boolean isDaylight = MoleculePropertiesUtil.isDaylightFormat(chemicalStructure.getInputFormat());

        Collection<DoubleBondStereoConfiguration> doubleBondStereoConfigurations;
        // Daylight-format input or option 0 takes every configuration, otherwise only the marked
        // ones.
        if(isDaylight || dbStereoOption == 0){
            doubleBondStereoConfigurations = chemicalStructure.getAllDoubleBondStereoConfigurations();
        }else{
            doubleBondStereoConfigurations = chemicalStructure.getMarkedDoubleBondStereoConfigurations();
        }

        for (DoubleBondStereoConfiguration doubleBondStereoConfiguration : doubleBondStereoConfigurations) {
            HashSet<Integer> atomSet = getSet(
                    mapper.getIndex(doubleBondStereoConfiguration.getPillar0()),
                    mapper.getIndex(doubleBondStereoConfiguration.getPillar1()),
                    mapper.getIndex(doubleBondStereoConfiguration.getLigand0()),
                    mapper.getIndex(doubleBondStereoConfiguration.getLigand1()));
            // The mapper gives -1 for an atom without a search-internal counterpart, and such a
            // configuration is dropped.
            if(!atomSet.contains(-1)) {
                stereoConfigurations.put(atomSet, doubleBondStereoConfiguration.getType());
            }
        }
    }

    private boolean isSupergraphSearch(){
        // A dummy supergraph counts as an ordinary structure.
        return molStack.getMol(MolStack.LayerName.ATOM_REARRANGED).asMolecule() instanceof Supergraph sg && sg.isNotDummy();
    }

    /**
     * Determines the double bond stereoisomerism of bond from ligand1 to ligand2.
     *
     * @return double bond stereo constant
     */
    public static int getStereo(Molecule mol, MolBond bond, MolAtom ligand1, MolAtom ligand2, boolean checkGraphInvariants) {
        // Without at least 2D coordinates, or for R-group and supergraph molecules, the stored
        // stereo2 value is used; otherwise MolBondUtil computes it from indexes in ligand1, bond
        // atom 1, bond atom 2, ligand2 order.
        if (mol.getDim() < 2 || mol instanceof RgMolecule || mol instanceof Supergraph) { // no usable coordinates, R-group or supergraph molecule
            return mol.getStereo2(bond, ligand1, ligand2, checkGraphInvariants);
        } else {
            return MolBondUtil.getDoubleBondStereo(mol.indexOf(ligand1), mol.indexOf(bond.getAtom1()), mol.indexOf(bond.getAtom2()), mol.indexOf(ligand2), mol, checkGraphInvariants);
        }
    }

    /**
     * Stereo2 of double bonds fails for small rings. This method fixes this.
     */
    public static void correctSmallRingCisTrans(Molecule mol) {
        // For each double bond with both CT atoms set, compares the MolBondUtil result with
        // getStereo2 and, on a mismatch, either cleans coordinates or rewrites the bond's stereo
        // bits.
        for (MolBond bond : mol.bonds()) {
            if (bond.getType() != MolBond.DOUBLE) {
                continue;
            }
            MolAtom ctAtom1 = bond.getCTAtom1();
            MolAtom ctAtom4 = bond.getCTAtom4();
            if (ctAtom1 == null || ctAtom4 == null) {
                continue;
            }
            int doubleBondStereoWithSmallRings = MolBondUtil.getDoubleBondStereo(
                    mol.indexOf(ctAtom1),
                    mol.indexOf(bond.getAtom1()),
                    mol.indexOf(bond.getAtom2()),
                    mol.indexOf(ctAtom4),
                    mol,
                    false);

            int doubleBondStereo = mol.getStereo2(bond, bond.getCTAtom1(), bond.getCTAtom4(), false);
            if (doubleBondStereo == doubleBondStereoWithSmallRings) {
                continue;
            }
            // With 2D or 3D coordinates a single 2D clean is run and the loop stops, so later
            // bonds are not compared.
            if (mol.getDim() >= 2) {
                Cleaner.clean(mol, 2);
                break;
            } else {
                // replace the cis/trans bits of the bond flags
                bond.setFlags(bond.getFlags() & ~MolBond.STEREO2_MASK | doubleBondStereoWithSmallRings);
            }
        }
    }

    /**
     * Duplicate indexes collapse, so the set can hold fewer than four elements.
     */
    private HashSet<Integer> getSet(int atom1, int atom2, int atom3, int atom4) {
        HashSet<Integer> atoms = new HashSet<>(4);
        atoms.add(atom1);
        atoms.add(atom2);
        atoms.add(atom3);
        atoms.add(atom4);
        return atoms;
    }

    /**
     * Gets the Cis/Trans configuration around the double bond ligand0-pillar0=pillar1-ligand1.
     *
     * @param ctConf the ligand and pillar atom indexes
     * @return Cis/Trans constants.
     */
    public DoubleBondStereo getConfigurationInfo(CisTransConf ctConf) {
        // Set only when the effective option is 2.
        if(stereoInfoNotNeeded){
            return DoubleBondStereo.NONE;
        }
        if(isSupergraphSearch()){
            return getSupergraphDBStereo(ctConf);
        }
        DoubleBondStereo ret = stereoConfigurations.get(getSet(ctConf.ligand0, ctConf.pillar0, ctConf.pillar1, ctConf.ligand1));
        // Atoms with no stored configuration read as NONE.
        if(ret == null){
            return DoubleBondStereo.NONE;
        }
        return ret;
    }

    /**
     * Maps the internal indexes to the ATOM_REARRANGED layer and asks the supergraph, and a
     * constant fromStereoConstants cannot convert (null) becomes NONE.
     */
    private DoubleBondStereo getSupergraphDBStereo(CisTransConf tConf){
        Supergraph sg = (Supergraph) molStack.getMol(MolStack.LayerName.ATOM_REARRANGED).asMolecule();
        MolStackMapper mapper = molStack.getMapper(MolStack.LayerName.SEARCH_INTERNAL, MolStack.LayerName.ATOM_REARRANGED);
        int stereo2 = sg.getStereo2(
                mapper.getIndex(tConf.ligand0),
                mapper.getIndex(tConf.pillar0),
                mapper.getIndex(tConf.pillar1),
                mapper.getIndex(tConf.ligand1)
        );
        DoubleBondStereo doubleBondStereo = DoubleBondStereo.fromStereoConstants(stereo2);
        return doubleBondStereo != null ? doubleBondStereo : DoubleBondStereo.NONE;
    }

    public LigandStructure getSymmetryInfo(CisTransConf ctConf) {
        if(stereoInfoNotNeeded){
            return LigandStructure.ASYMMETRIC;
        }
        final HashSet<Integer> conf = getSet(ctConf.ligand0, ctConf.pillar0, ctConf.pillar1, ctConf.ligand1);
        LigandStructure ret = symmetries.get(conf);
        if (ret == null) {
            DoubleBondStereo doubleBondStereo = stereoConfigurations.get(conf);
            // Bonds without stereo read as ASYMMETRIC and are not cached.
            if (doubleBondStereo == null || doubleBondStereo == DoubleBondStereo.NONE) {
                return LigandStructure.ASYMMETRIC;
            }
            ChemicalStructure mol = molStack.getMol(MolStack.LayerName.TRANSFORMED);
            MolStackMapper internalToTransformedMapper = molStack.getMapper(MolStack.LayerName.SEARCH_INTERNAL, MolStack.LayerName.TRANSFORMED);
            int ligand0Ind = internalToTransformedMapper.getIndex(ctConf.ligand0);
            int ligand1Ind = internalToTransformedMapper.getIndex(ctConf.ligand1);
            int pillar0Ind = internalToTransformedMapper.getIndex(ctConf.pillar0);
            int pillar1Ind = internalToTransformedMapper.getIndex(ctConf.pillar1);

            LigandStructure symmetryType;
            // An atom missing from the TRANSFORMED layer makes the result ASYMMETRIC.
            if (ligand0Ind == -1 || ligand1Ind == -1 || pillar0Ind == -1 || pillar1Ind == -1) {
                symmetryType = LigandStructure.ASYMMETRIC;
            } else {
                // A getStereo2 result of 0 with graph invariants checked is read as SYMMETRIC,
                // anything else as ASYMMETRIC.
                symmetryType = mol.getStereo2(ligand0Ind, pillar0Ind, pillar1Ind, ligand1Ind, true) == 0 ? LigandStructure.SYMMETRIC : LigandStructure.ASYMMETRIC;
            }
            // Cached so later calls for the same atom set skip the layer lookups.
            symmetries.put(conf, symmetryType);
            return symmetryType;
        }
        return ret;
    }
}
