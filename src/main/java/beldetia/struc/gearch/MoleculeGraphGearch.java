package beldetia.struc.gearch;

import beldetia.core.calculations.GraphInvariants;
import beldetia.core.calculations.SSSR;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

public class MoleculeGraphGearch extends SmoleculeGearch {
	MoleculeGraph molecule;

	private GraphInvariants grinvModule = null;

    protected int grinv[];
    protected int grinvOptions;
    protected int nGrinv;

    public MoleculeGraphGearch(MoleculeGraph m) {
        super(m.smol());
        molecule = m;
        grinv = null;
        grinvOptions = m.getGrinvOptions();
        nGrinv = 0;
    }

    public MoleculeGraphGearch(MoleculeGraphGearch other, MoleculeGraph m, boolean hasxbond) {
        super(other, m.smol(), hasxbond);
        this.molecule = m;

        if (other.grinv != null) {
            this.grinv = new int[other.grinv.length];
			System.arraycopy(other.grinv, 0, this.grinv, 0, other.grinv.length);
        } else {
            this.grinv = null;
        }
        this.grinvOptions = other.grinvOptions;
        this.nGrinv = other.nGrinv;
    }

    public final int[][] getSSSR() {
        return sssrModule.getSSSR();
    }

    public final int[][] getCSSR() {
        return sssrModule.getCSSR();
    }

    public final int[][] getSSSRBonds() {
        return sssrModule.getSSSRBonds();
    }

    public final BitSet[] getSSSRBondsAsBitSet() {
        return sssrModule.getSSSRBondsAsBitSet();
    }

    public int[][] getSSSRIdxesForAtoms() {
        return sssrModule.getSSSRForAtoms();
    }

    public int[][] getCSSRIdxesForAtoms() {
        return sssrModule.getCSSRForAtoms();
    }

    public BitSet getSSSRBondSet() {
        return sssrModule.getBondBitSet();
    }

    @Deprecated
    public long[] getSSSRBondSetInLong() {
        return sssrModule.getBondSet();
    }

    public int[] getSmallestRingSizeForIdx() {
        return sssrModule.getSmallestRingSizeForAtoms();
    }

    public boolean isRingBond(int idx) {
        return getSSSRBondSet().get(idx);
    }

	protected MoleculeGraph getMoleculeGraphForGrinv() {
		return molecule;
	}

	/**
     * Returns number of "canonical groups" in the Molecule (first
     * grinv number). If grinvs have to be recalculated and option
     * bit 8 is not set, it also stores the result in the `grinv' field.
     *
     * @param gi Location to put the grinv information into. If null is
     * given, a new array is allocated for the calculation.
     *
     * @param options grinv option number, see setGrinvOptions
     * 
     * @see beldetia.core.calculations.GraphInvariants#calculate
     */
    @Override
	public final synchronized int getGrinv(int[] gi, int options) {
    	MoleculeGraph mol = getMoleculeGraphForGrinv();
        // Only option bits 0x27 decide whether the cached values can be reused; other bits, such
        // as 8, do not force a recalculation.
        if (grinv != null && (grinvOptions & 0x27) == (options & 0x27)) {
            if (gi != null) {
                // A given gi must hold at least as many entries as the cached array.
                System.arraycopy(grinv, 0, gi, 0, grinv.length);
            }
            return nGrinv;
        }

        if (gi == null) {
            gi = new int[mol.getAtomCount()];
        }

        GraphInvariants gm = getGrinvModule();

		int grinvNum = gm.calculate(mol, gi, options);

        // option bit 8: do not store the calculated values
        if ((options & 8) == 0) {
			if (grinv == null) {
                grinv = new int[mol.getAtomCount()];
            }
            System.arraycopy(gi, 0, grinv, 0, grinv.length);
            grinvOptions = options;
            nGrinv = grinvNum;
        }
        return grinvNum;
    }


    /**
     * @return Array of grinv numbers. The value at the given atom index
     * is unique for atoms of different topological equivalence class
     * and is constant between atoms of the same class. Thus, these
     * numbers can be used to check whether two molecules are
     * structually equivalent (by matching grinv numbers pairwise).
     *
     * @see beldetia.core.calculations.GraphInvariants#calculate
     */
    public final int[] getGrinv() {
        if (this.grinv == null) {
            // Fills the cache through the option-8 check, so with bit 8 in grinvOptions this can
            // still return null.
            getGrinv(null, grinvOptions);
        }
        return this.grinv;
    }

    /**
     * Drops cached components, grinv values and ring data, leaving them to be rebuilt on demand.
     */
    public void clearResults() {
		Arrays.fill(connComps, null);
		this.grinv = null;
        this.nGrinv = 0;
    	sssrModule = new SSSR(molecule.smol());
    }

    /**
     * Return current cached results (components, grinv values, SSSR data).
     *
     * @return Saved cache information.
     * @see #restoreCache
     * @see #getGrinv()
     */
    public final Object saveCache() {
    	List<Object> list = new ArrayList<Object>();
    	saveCache(list);
    	return list;
    }

    /**
     * Order matters: component entries, then grinv, then nGrinv, then SSSR data; restoreCache
     * reads them back in exactly this order.
     */
    protected void saveCache(List<Object> list) {
    	list.addAll(Arrays.asList(connComps));
    	list.add(grinv);
    	list.add(nGrinv);
    	
    	sssrModule.saveCache(list);
	}

    /**
     * Restore grinv values from saved grinv data.
     *
     * @param list Grinv data. Non-null object returned by {@link #saveCache}
     * @see #saveCache
     * @see #getGrinv()
     */
    public int restoreCache(List<Object> list) {
		// Always returns 0.
		int k = 0;
    	
    	Iterator<Object> cacheIterator = list.iterator();
    	for (int i = 0; i < connComps.length; i++) {
    		connComps[i] = (ConnectedComponents) cacheIterator.next();
    	}

    	this.grinv = (int[]) cacheIterator.next();
    	this.nGrinv = (Integer)cacheIterator.next();
    	
    	sssrModule.restoreCache(cacheIterator);
    	return k;
    }

    /**
     * Resets cached grinv values.
     */
    @Override
	public void resetGrinv() {
    	resetGrinv(true);
    }

	/**
     * Resets cached grinv values.
	 * 
	 * @param isSSSRReset whether the SSSR data is reset as well
     */
	public void resetGrinv(boolean isSSSRReset) {
		if (isSSSRReset) {
	    	super.resetGrinv();
		}

        this.grinv = null;
        this.nGrinv = 0;
    }

    /**
     * Copies the grinv cache into the given object without cloning the array.
     */
    public void clonelesscopy(MoleculeGraphGearch mgg) {
        // Both objects share one grinv array afterwards, so changing its contents affects both.
        mgg.grinv = grinv;
        mgg.nGrinv = nGrinv;
        mgg.grinvOptions = grinvOptions;
    }

    public void setGrinvOptions(int opts) {
        this.grinvOptions = opts;
    }

    public int getGrinvOptions() {
        return this.grinvOptions;
    }

    private GraphInvariants getGrinvModule() {
        GraphInvariants m = grinvModule;
        if (m == null) {
        	m = new GraphInvariants();
        	grinvModule = m;
        }
    	
		return m;
	}

    public MoleculeGraphGearch cloneMoleculeGraphGearch(MoleculeGraph m, boolean bHasXBond) {
        return new MoleculeGraphGearch(this, m, bHasXBond);
    }

	/**
	 * Zero clears everything; bit 4 clears grinv data and bit 0x10 the SSSR data. Components are
	 * always cleared.
	 */
	public void clear(int opts) {
		Arrays.fill(connComps, null);
		if (opts == 0 || (opts & 4) != 0) {
			grinvModule = null;
			grinv = null;
			nGrinv = 0;
		}
		if (opts == 0 || (opts & 0x10) != 0) {
			sssrModule = new SSSR(molecule.smol());
		}
    }
	/**
	 * Returns the surviving component id, or -1 when either atom index is -1 or both atoms are
	 * already in one component.
	 */
	public int mergeFrags(int id1, int id2, int fragmentationType) {
        if (id1 == -1 || id2 == -1) {
            return -1;
        }

        int connCompid1 = connComps[fragmentationType].getCC(id1);
        int connCompid2 = connComps[fragmentationType].getCC(id2);
        if (connCompid1 != connCompid2) {
            return connComps[fragmentationType].mergeFrags(connCompid1, connCompid2);
        } else {
        	return -1;
        }
    }

}
