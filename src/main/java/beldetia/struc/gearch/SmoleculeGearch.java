package beldetia.struc.gearch;

import beldetia.core.calculations.SSSR;
import beldetia.struc.Gearch;
import beldetia.struc.Smolecule;
import beldetia.struc.StaticMolecule;

public class SmoleculeGearch implements Gearch {

    private final Smolecule smolecule;

	/**
	 * One component cache per fragmentation type, indexed by the opts value 0, 1 or 2 and filled
	 * lazily.
	 */
	protected ConnectedComponents[] connComps = new ConnectedComponents[3];

    protected SSSR sssrModule;

	public SmoleculeGearch(Smolecule m) {
        smolecule = m;
        sssrModule = new SSSR(m);
	}

	public SmoleculeGearch(SmoleculeGearch other, Smolecule m, boolean hasxbond) {
		smolecule = m;

        for (int i = 0 ; i < connComps.length; i++) {
        	ConnectedComponents cc = other.connComps[i];
        	connComps[i] = cc != null ? new ConnectedComponents(cc) : null;
        }
        // With hasxbond the ring data is recomputed instead of derived from the source's.
        if (hasxbond) {
        	sssrModule = new SSSR(m);
        } else {
        	sssrModule = new SSSR(m, other.sssrModule);
        }
	}
	
	private void initConnComps(int opts) {
		if (connComps[opts] == null) {
			regenFragIds(opts);
		}
	}

	@Override
	public final int fragCount(int opts) {
        initConnComps(opts);
        return connComps[opts].count();
    }

	@Override
	public final int fragId(int opts, int k) {
        initConnComps(opts);
		return connComps[opts].getCC(k);
	}

	@Override
    public int fragSize(int opts, int id) {
		initConnComps(opts);
		return connComps[opts].getSize(id);
	}


	/**
     * Finds the connected components and stores the result. This
     * function should be called when the atom-bond configuration has
     * been changed. It is invoked automatically for functions
     * depending on some atom-bond information, so generally you don't
     * have to call it explicitly.
     */
	protected void regenFragIds(int opts) {
        connComps[opts] = new ConnectedComponents(getSmolecule());
        
        // Type 0 keeps plain bond connectivity; other types may merge components, which only
        // matters when more than one exists.
        if (opts != 0 && connComps[opts].count() > 1) {
	        mergeFrags(opts);
		}
    }

	/**
	 * Does nothing here, so for this class every fragmentation type matches type 0.
	 */
	public void mergeFrags(int fragmentationType) {}

	@Override
	public int getGrinv(int[] gi, int opts) {
		throw new UnsupportedOperationException("getGrinv is not implemented");
    }

	@Override
	public final int[] getFragIds(int opts) {
        if (connComps[opts] == null) {
            regenFragIds(opts);
        }
        return connComps[opts].getCCArray();
    }

	@Override
	public final Smolecule[] findFrags(int opts, int aflags) {
		return findFrags(this, getSmolecule(), opts, aflags);
    }

	/**
	 * Separate the disconnected fragments.
	 * 
	 * @see #getFragIds(int)
	 * 
	 * @param gearch Provides the fragment ids and sizes
	 * @param smolecule The molecule to split
	 * @param opts Fragmentation type
	 * @param aflags These flags are copied to the newly created fragments (atoms).
	 * 
	 * @return The molecule fragments in an array. The index corresponds to
	 *         the value returned by #getFragIds()
	 */
	static Smolecule[] findFrags(Gearch gearch, Smolecule smolecule, int opts, int aflags) {
        int na = smolecule.getAtomCount();
        // Fragments are sized up front from the component sizes, and the array index equals the
        // component id.
        StaticMolecule[] frags = new StaticMolecule[gearch.fragCount(opts)];
        for (int i = 0; i < frags.length; i++) {
            int nfa = gearch.fragSize(opts, i);
            frags[i] = new StaticMolecule(nfa, nfa, aflags);
        }

        int[] amap = new int[na];
        for (int atom = 0; atom < na; atom++) {
            int fragId = gearch.fragId(opts, atom);

            StaticMolecule frag = frags[fragId];
            int fragatom = frag.getAtomCount();
            // Records the atom's index inside its fragment before adding it, so later bonds can
            // map both ends.
            amap[atom] = fragatom;
            frag.addAtom(smolecule, atom);

            // flag bit 1: copy bonds as well
            if ((aflags & 1) != 0) {
				int nb = smolecule.getNeighborCount(atom);
                for (int i = 0; i < nb; i++) {
					int neighbor = smolecule.getNeighbor(atom, i);
					// Only lower-index neighbors are used, so each bond is added once and both
					// ends already have a fragment index in amap.
					if (neighbor < atom && gearch.fragId(opts, neighbor) == fragId) {
						int bondType = smolecule.getBondType(atom, neighbor);
						frag.addBond(amap[atom], amap[neighbor], bondType);
                    }
                }
            }
        }

        return frags;
    }

    @Override
	public final int getSSSRCount() {
        return sssrModule.getSSSRCount();
    }

    @Override
	public final int getSSSRAtomCount(int ring) {
        return sssrModule.getSSSR()[ring].length;
    }

    @Override
	public final int getSSSRAtom(int ring, int i) {
        return sssrModule.getSSSR()[ring][i];
    }


	public void resetGrinv() {
		// Grinv values are not kept here, so this only rebuilds the ring data.
		sssrModule = new SSSR(smolecule);
    }

	private Smolecule getSmolecule() {
		return smolecule;
	}
	
}
