package beldetia.struc;
import beldetia.core.calculations.Aromata;
import beldetia.core.calculations.valencecheck.MoleculeWithValence;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.util.BondTable;
import beldetia.core.util.GeomUtil;
import beldetia.struc.gearch.MoleculeGraphGearch;
import beldetia.struc.sgroup.SgroupAtom;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A graph structure whose nodes are MolAtom-s and whose edges are MolBond-s.
 */
@PublicApi
public class MoleculeGraph implements
        MoleculeWithValence<MolAtom>,
        MTransformable,
        StereoConstants,
        MoleculeForBuilder,
        Serializable {
  private transient MDocument theDocument;

  /**
   * The parent molecule graph.
   */
  protected transient MoleculeGraph superGraph, parentGraph;

  /**
   * The constituent atoms.
   */
  protected transient MolAtom[] theAtoms;
  /**
   * Number of atoms.
   */
  protected transient int atomCount;

  /**
   * The constituent bonds.
   */
  protected transient MolBond[] theBonds;
  /**
   * Number of bonds.
   */
  protected transient int bondCount;

  /** Original x coordinate for arranging components. */
  protected transient double orix;
  /** Original y coordinate for arranging components.*/
  protected transient double oriy;
  /** Original z coordinate for arranging components.*/
  protected transient double oriz;

  /**
   * Available flags
   */
  private transient int flags = 34;

  protected transient long grinvCC;

  protected transient List<Object[]> cacheMemory;
  /**
   * Neighbour table indexed by atoms; this table is regenerated if it's null.
   * The ith line contains the indices of the neighbour atoms of i-th atom.
   */
  protected transient int[][] ctab;

  /**
   * Indicates bond index between given two atoms; this table is regenerated if it's null.
   */
  protected transient BondTable btab;

  /**
   * Graph searching auxiliaries.
   */
  public transient MoleculeGraphGearch gearch;

  private transient beldetia.core.calculations.Parity parityModule;
  private transient Aromata aromataModule;

  private transient int[] lonePairCounts;
  private transient long lonePairCountsGrinvCC;

  private transient int[] explicitLonePairCounts;

  /** Property container holding properties of this. */
  protected transient MPropertyContainer propertyContainer;

  protected transient boolean useOnlyFirstAtomInStereoCalculation = true;

  private ValenceCheckOptions valenceCheckOptions = ValenceCheckOptions.DEFAULT;

  /**
   * Tries to restore previously stored heavy objects.
   */
  protected Object[] restoreCache(int depth) {
    if (cacheMemory == null) return null;
    int k = cacheMemory.size();
    if (k == 0) return null;
    // Entries are taken from the end of the list, so caches are restored in the reverse order in
    // which they were stored. The entry is removed even when it turns out to be stale.
    Object[] x = cacheMemory.remove(k - 1);
    long g_stored = ((Long)x[0]).longValue();
    long g_now    = getGrinvCC();
    // Restores the cached tables only if the graph invariant change counter is unchanged since
    // they were stored; otherwise the entry is dropped and null is returned.
    if (g_stored == g_now){
      ctab = (int[][])x[1];
      btab = (BondTable) x[2];
      // A zero counter in slot 5 restores no search auxiliaries and clears gearch instead. When
      // the counter is non-zero, gearch must already be set.
      if(!x[5].equals(0L)){
        gearch.restoreCache((List)x[3]);
      }else{
        gearch = null;
      }
      lonePairCounts = (int[])x[4];
      lonePairCountsGrinvCC = ((Long)x[5]).longValue();
      explicitLonePairCounts = (int[])x[6];
      return x;
    } else {
      return null;
    }
  }

  /**
   * Calculates if the molecule contains more than one chiral atom.
   */
  public boolean isMultiChiral() {
    return (getFlags() & 8) > 0;
  }

  public void adjustMultiChiralFlag() {
    int atomCount = getAtomCount();
    int chiralCount = 0;
    // Stops counting at two chiral atoms, because only "more than one" matters. The flag is only
    // ever set here and never cleared.
    for (int atomIdx = 0; atomIdx < atomCount && chiralCount < 2; atomIdx++) {
      if (getParity(atomIdx) != 0) {
        chiralCount++;
      }
    }
    if (chiralCount > 1) {
      setFlags(getFlags() | 8);
    }
  }

  /**
   * For a Parity instance stored in `parityModule' it is necessary to have an up to date molecule structure.
   * Thus if no one makes the structure change then no need for parity recalculation.
   */
  private boolean isParityRecalculationNeeded() {
    if (parityModule == null) return true; // no appropriate data in the module --> recalc
    long parityGrinvCC = parityModule.getGrinvCC();
    // A counter of zero in the module counts as never computed, so zero always forces a
    // recalculation.
    if (parityGrinvCC == 0 || parityGrinvCC != grinvCC) return true;
    return false;
  }

  /**
   * Tests if this graph is a {@link Molecule} instance.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public boolean isMolecule() {
    return (this instanceof Molecule);
  }

  /**
   * Tests if any atom or bond of this graph is a query atom or bond.
   */
  public boolean isQuery() {
    for (int x = 0; x < atomCount; x++) {
      MolAtom a = theAtoms[x];
      if (a.isQuery()) return true;
    }
    for (int i = 0; i < bondCount; i++) {
      MolBond b = theBonds[i];
      if (b.isQuery()) return true;
    }
    return false;
  }

  /**
   * Also clears the parent's caches first. An options value of 0 clears everything; otherwise bit
   * 4 clears parity, bit 8 clears aromaticity and bit 0x20 clears the neighbour and bond tables.
   */
  public void clearCachedInfo(int options) {
    MoleculeGraph p = getParent();
    if (p != null) p.clearCachedInfo(options);
    if (gearch != null) gearch.clear(options);
    if (options == 0 ||
            (options & 4) != 0)
      parityModule = null;
    if (options == 0 ||
            (options & 8) != 0)
      aromataModule = null;
    if (options == 0 ||
            (options & 0x20) != 0) {
      ctab = null;
      btab = null;
    }
    if (options == 0) {
      theSmolecule = null; // MySmolecule
      gearch = null;
      cacheMemory = null;
      lonePairCounts = null;
      explicitLonePairCounts = null;
    }
  }

  /**
   * @deprecated Superseded by {@link GeomUtil#arrangeComponents(MoleculeGraph, boolean, boolean)}.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public boolean arrangeComponents() {
    return GeomUtil.arrangeComponents(this, true, true);
  }

  public void setGrinvOptions(int opt) {
    // Creates gearch on demand so the options can be set on it; getGrinvOptions reports 0 while
    // gearch is null.
    if (gearch == null) regenGearch();
    gearch.setGrinvOptions(opt);
  }

  public int getGrinvOptions() {
    return gearch != null ? gearch.getGrinvOptions() : 0;
  }

  /**
   * Sets whether only the first atom is used in stereo calculation, and invalidates the graph invariants.
   */
  public void useOnlyFirstAtomInStereoCalculation(boolean f) {
    useOnlyFirstAtomInStereoCalculation = f;
    // Changing this setting invalidates the graph invariants, so caches tied to the old counter
    // are treated as stale.
    incGrinvCC();
  }

  /**
   * Returns whether only the first atom is used in stereo calculation.
   */
  public boolean isOnlyFirstAtomInStereoCalculation() {
    return useOnlyFirstAtomInStereoCalculation;
  }

  /**
   * Summarizes conservative quantities of atoms on a per atomic number basis.
   */
  protected void sumConservedQuantities(MolAtom a, int[] atoms, int sign) {
    int atno = a.getAtno();
    // Atomic number 134 is counted in the total atom count and in slot 136 only, with no charge or
    // hydrogen contribution. Atomic number 130, non-positive values and numbers too large for the
    // array are ignored.
    if (atno == 134) {
      atoms[0] += sign;
      atoms[136] += sign;
    } else if (atno != 130 && atno > 0 && atno < atoms.length - 1) {
      atoms[0] += sign; //total number of atoms
      atoms[1] += sign * a.getCharge(); //total charge
      atoms[2] += sign * a.getImplicitHcount(); //total number of implicit H atoms
      // Element counts start at index 2 plus the atomic number, after the total count, total
      // charge and implicit hydrogen count. For example, atno 6 goes to atoms[8].
      atoms[atno + 2] += sign; //number of atoms of a given element
    }
  }

  /**
   * Returns the neighbour table.
   * If <tt>ctab</tt> is null, than it will be regenerated.
   */
  public int[][] getCtab() {
    if (ctab == null) regenCtab();
    return ctab;
  }

  /**
   * Returns the bond table; it is regenerated if it's null.
   */
  public BondTable getBondTable() {
    if (btab == null) regenBtab();
    return btab;
  }

  /**
   * Finds fragments related to the current state of the molecule structure.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public <C extends MoleculeGraph> C[] findFrags(Class<C>  cl) {
    return findFrags(cl, 1);
  }

  /**
   * Finds fragments related to the current state of the molecule structure.
   * Then, fragments are tracked and their bonds are reordered as in the original graph.
   */
  public <C extends MoleculeGraph> C[] findFrags(Class<C> cl, int fragmentationType) {
    int[][] ctab = getCtab();
    BondTable btab = getBondTable();
    int[] fragIds = getFragIds(fragmentationType);
    C[] graphs = createFrags(fragmentationType, ctab, btab, fragIds, cl);
    trackFragments(graphs);
    restoreBondOrdering(graphs);
    return graphs;
  }

  /**
   * Reorder fragment bonds to be same as original bonds.
   * For instance if original molecule has bonds in this order : 0-1, 2-3, 1-2, 0-4
   * then fragments that can have the same atom/bond indexes, but bond order in fragment's could be different.
   * Consider fragment contains bond 2-3 and bond 1-2(in this order) will be reordered to 1-2, 2-3.
   */
  private void restoreBondOrdering(MoleculeGraph[] graphs) {
    for (MoleculeGraph g : graphs) {
      restoreBondOrdering(g);
    }
  }

  /**
   * Walks the original bonds in order and appends every fragment bond that equals each one, so the
   * fragment keeps the parent's bond order. The array keeps its old length; any slots left
   * unfilled stay null.
   */
  private void restoreBondOrdering(MoleculeGraph molGraph) {
    MolBond[] ordered = new MolBond[molGraph.theBonds.length];
    int idx = 0;
    Iterator<MolBond> origBondIterator = bondIterator();
    // If either graph has no bonds, the fragment's order is left unchanged.
    if (!origBondIterator.hasNext() || !molGraph.bondIterator().hasNext()) {
      return;
    }
    while (origBondIterator.hasNext()) {
      MolBond originalBond = origBondIterator.next();
      Iterator<MolBond> fragmentBondIterator = molGraph.bondIterator();
      while (fragmentBondIterator.hasNext()) {
        MolBond b = fragmentBondIterator.next();
        if (isSameBond(originalBond, b)) {
          ordered[idx++] = b;
        }
      }
    }
    molGraph.theBonds = ordered;
  }

  private boolean isSameBond(MolBond a, MolBond b) {
    return MolBondUtil.equals(a, b);
  }

  private Iterator<MolBond> bondIterator() {
    return new Iterator<MolBond>() {
      int current = 0;

      @Override
      public boolean hasNext() {
        return current < bondCount;
      }

      @Override
      public MolBond next() {
        if (!hasNext()) {
          throw new NoSuchElementException("No more bond");
        }
        return theBonds[current++];
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException("Removal is not supported.");
      }
    };
  }

  /**
   * Returns connectivity indices for each atom; <tt>k</tt>th atom belongs to <tt>i</tt>th molecule
   * if the value at <tt>k</tt>th entry of the returned array equals to <tt>i</tt>.
   * @deprecated superseded by findComponentIds(int[])
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public final int[] findComponentIds() {
    return getFragIds(0);
  }

  /**
   * Returns connectivity indices for each atom identified by <tt>inds</tt> index array; <tt>k</tt>th atom
   * belongs to <tt>i</tt>th molecule if the value at <tt>k</tt>th entry of the returned array equals to <tt>i</tt>.
   * If <tt>inds</tt> is <tt>null</tt>, all atoms are used.
   */
  public final int[] findComponentIds(int[] inds) {
    return inds==null ? getFragIds(0) : createSelection(inds).getFragIds(0);
  }

  /**
   * Marks the chosen atoms with a temporary property so a bond is selected only when both of its
   * ends are marked. The marks are removed again before returning.
   */
  private SelectionMolecule createSelection(int[] inds) {
    final String SELECTED = "SELECTED";

    SelectionMolecule sel = new SelectionMolecule();
    for (int ind : inds) {
      MolAtom atom = getAtom(ind);
      atom.putProperty(SELECTED, "true");
      sel.add(getAtom(ind));
    }
    for (int i = getBondCount() - 1; i >= 0; i--) {
      MolBond bond = getBond(i);
      if (bond.getAtom1().containsPropertyKey(SELECTED) && bond.getAtom2().containsPropertyKey(SELECTED))
        sel.add(bond);
    }
    for (int i = sel.getAtomCount() - 1; i >= 0; i--) {
      sel.getAtom(i).removeProperty(SELECTED);
    }
    return sel;
  }

  /**
   * Returns the fragment count for fragmentation type 1.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public final int getFragCount() {
    return getFragCount(1);
  }

  public final int getFragCount(int fragmentationType) {
    if (gearch == null) regenGearch();
    return gearch.fragCount(fragmentationType);
  }

  public final int[] getFragIds(int fragmentationType) {
    if (gearch == null) regenGearch();
    return gearch.getFragIds(fragmentationType);
  }

  /**
   * Release old Gearch, if any and recreate a new one.
   */
  protected final void regenGearch() {
    gearch = createGearch();
  }

  /**
   * Finds the <tt>i</tt>th component of a molecule or molecules and stores that
   * in <tt>frag</tt>.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  public final void findFrag(int i, MoleculeGraph frag) {
    findFrag(i, 1, frag);
  }

  public final void findFrag(int i, int fragmentationType, MoleculeGraph frag) {
    int[] fragIds = getFragIds(fragmentationType);
    findFragById(fragIds[i], fragmentationType, frag);
  }

  /**
   * Finds a fragment identified by <code>fragId</code>, an id that comes from
   * <code>getFragIds(fragmentationType)</code>, and stores it in <code>frag</code>.<br>
   */
  public final void findFragById(int fragId, int fragmentationType, MoleculeGraph frag) {
    int[][] ctab = getCtab();
    BondTable btab = getBondTable();
    int[] fragIds = getFragIds(fragmentationType);
    // Adding atoms to frag can change an atom's parent. The parents are recorded first so
    // endAtomCorruption can tell which atoms were moved.
    MoleculeGraph[] parents = beginAtomCorruption();
    for (int atom = 0; atom < fragIds.length; atom++) {
      if (fragIds[atom] == fragId) {
        MolAtom a = getAtom(atom);
        if (!frag.contains(a)) frag.add(a);
        int[] neighbors = ctab[atom];
        for (int j = 0; j < neighbors.length; j++) {
          int neighbor = neighbors[j];
          // Each bond is visited once, from its lower-indexed end.
          if (neighbor > atom) {
            if (fragIds[neighbor] == fragId) {
              MolBond b = getBond(btab.getBondIndex(atom, neighbor));
              if (!frag.contains(b)) frag.add(b);
            }
          }
        }
      }
    }
    endAtomCorruption(parents);
  }

  private MoleculeGraph[] beginAtomCorruption() {
    MoleculeGraph[] parents = new MoleculeGraph[getAtomCount()];
    for (int i = 0; i < parents.length; i++) {
      parents[i] = getAtom(i).getParent();
    }
    return parents;
  }

  /**
   * For each atom whose parent changed during fragment building, the atom is removed from its
   * recorded parent. This happens only when that parent is a real atom parent, and a Molecule
   * parent is handled through removeAtom0.
   */
  private void endAtomCorruption(MoleculeGraph[] parents) {
    for (int i = parents.length - 1; i >= 0; i--) {
      MolAtom a = getAtom(i);
      MoleculeGraph p = parents[i];
      if (a.getParent() != p) {
        if (p != null && p.isRealAtomParent()) {
          if (p instanceof Molecule) {
            ((Molecule) p).removeAtom0(a, 0);
          } else {
            p.removeAtom(a, 0);
          }
        }
      }
    }
  }

  /**
   * Create fragments.
   */
  private <C extends MoleculeGraph> C[] createFrags(int opts,
                                                    int[][] ctab,
                                                    BondTable btab,
                                                    int[] fragIds,
                                                    Class<C> cl) {
    // The array size comes from the current gearch; if gearch is null the array is empty and any
    // atom would index past it. findFrags calls getFragIds first, which creates gearch.
    int nFrags = gearch != null ? gearch.fragCount(opts) : 0;
    @SuppressWarnings("unchecked")
    C[] frags = (C[]) Array.newInstance(cl, nFrags);
    MoleculeGraph[] parents = beginAtomCorruption();
    for (int atom = 0; atom < fragIds.length; atom++) {
      int fragId = fragIds[atom];
      C frag = frags[fragId];
      // if frag does not exists
      if (frag == null) {
        try {
          // The fragment class needs an accessible no-argument constructor; any failure here is
          // wrapped in a RuntimeException.
          frag = frags[fragId] = cl.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
        makeItSimilar(frag);
        frag.setDim(getDim());
      }
      frag.addAtomToFragment(getAtom(atom));
      int[] neighbors = ctab[atom];
      for (int i = 0; i < neighbors.length; i++) {
        int neighbor = neighbors[i];
        if (neighbor > atom && fragIds[neighbor] == fragId) {
          MolAtom a1 = getAtom(atom);
          MolAtom a2 = getAtom(neighbor);
          // Between two Sgroup atoms there can be several bonds, so all of them are added rather
          // than one looked up through the bond table.
          if (a1 instanceof SgroupAtom && a2 instanceof SgroupAtom) {
            List<Integer> bonds = MolBondUtil.getBonds(this, (SgroupAtom)a1, (SgroupAtom)a2);
            for (int index : bonds) {
              frag.add(getBond(index));
            }
          } else {
            // just to compute right bond index between neighbor and atom
            a2.parentGraph = a1.parentGraph;
            frag.add(getBond(btab.getBondIndex(atom, neighbor)));
            a2.parentGraph = parents[neighbor];
          }
        }
      }
    }
    endAtomCorruption(parents);
    return frags;
  }

  /**
   * Collects all of the basic disconnected fragments in the molecule graph and returns them
   * in a fragment graph array.
   */
  public final <C extends MoleculeGraph> C[] findBasicFrags(Class<C> cl) {
    // Large molecules are split into substructures first and their fragments are concatenated, in
    // substructure order.
    if (isLargeMolecule())
      return findBasicFragsLarge(cl);
    else
      return findBasicFrags0(cl);
  }

  /**
   * Collects all of the basic disconnected fragments in the molecule graph and returns them
   * in a fragment graph array, without splitting the graph into substructures first.
   */
  <C extends MoleculeGraph> C[] findBasicFrags0(Class<C> cl) {
    int[][] ctab = getCtab();
    BondTable btab = getBondTable();
    // Gearch is always rebuilt here, so the fragment ids reflect the current structure and are not
    // taken from a stale cache.
    regenGearch();
    return createFrags(0, ctab, btab, gearch.getFragIds(0), cl);
  }

  /**
   * Collects all of the basic disconnected fragments in the molecule graph substructure by
   * substructure and returns them in a fragment graph array. Used for large molecules.
   */
  <C extends MoleculeGraph> C[] findBasicFragsLarge(Class<C> cl) {
    MoleculeGraph[] substructures = getSubstructures();
    ArrayList<C> list = new ArrayList<>();
    for (MoleculeGraph substructure : substructures) {
      C[] frags = substructure.findBasicFrags0(cl);
      list.addAll(Arrays.asList(frags));
    }
    @SuppressWarnings("unchecked")
    C[] fragsToReturn = (C[]) Array.newInstance(cl, list.size());
    return list.toArray(fragsToReturn);
  }

  ///////////////////  SERIALIZATION  /////////////////////

  private void writeObject(ObjectOutputStream oos) throws IOException {
    // The version byte must be raised whenever the layout below changes, and readObject must be
    // taught to branch on the new value; readObject rejects any version above 4.
    oos.writeByte(4); //version number
    oos.writeInt(atomCount);
    for (int i = 0; i < atomCount; i++) oos.writeObject(theAtoms[i]);
    oos.writeInt(bondCount);
    for (int i = 0; i < bondCount; i++) oos.writeObject(theBonds[i]);
    // these two cannot be final: readObject fills them up anyway
    oos.writeObject(parentGraph);
    oos.writeObject(superGraph);
    // Packs the dimension into the low two bits, the absolute stereo flag into bit 4 and flag 0x20
    // into the same byte; readObject unpacks exactly these bits.
    int f = getDim() & 3;
    if (isAbsStereo()) {
      f |= 4;
    }
    if ((getFlags() & 0x20) != 0) {
      f |= 0x20;
    }
    oos.writeByte(f);
    oos.writeDouble(orix);
    oos.writeDouble(oriy);
    oos.writeDouble(oriz);
    byte opts = 0;
    MDocument doc = getDocument();
    // The document is written only when it is not already being serialized, which avoids writing
    // it again while the document itself is the object being written.
    if (doc != null && !doc.isBeingSerialized()) opts |= 1;
    // Bit 2 tells readObject whether a property container body follows, so an empty container
    // costs no bytes.
    if (propertyContainer.size() != 0) opts |= 2;
    oos.writeByte(opts);
    if ((opts & 1) != 0) oos.writeObject(doc);
    if ((opts & 2) != 0) propertyContainer.writeExternal(oos);
    oos.writeObject(valenceCheckOptions);
    oos.writeBoolean(useOnlyFirstAtomInStereoCalculation);
  }

  /**
   * Reads the layout written by writeObject; any older stream version up to 4 is accepted, and
   * each field added in a later version falls back to its default when the stream predates it.
   */
  private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    int version = ois.readByte(); //reading version number
    if (version > 4) throw new IOException("Cannot deserialize molecule graph with future version (" + version + ")");
    atomCount = ois.readInt();
    theAtoms = new MolAtom[atomCount];
    // Recomputed from the atoms as they are read rather than stored, so it always matches the
    // restored atoms.
    hasBicycloStereo = false;
    for (int i = 0; i < atomCount; i++) {
      theAtoms[i] = (MolAtom) ois.readObject();
      hasBicycloStereo |= theAtoms[i].getBicycloStereo() != null;
    }
    bondCount = ois.readInt();
    theBonds = new MolBond[bondCount];
    for (int i = 0; i < bondCount; i++) theBonds[i] = (MolBond) ois.readObject();
    parentGraph = (MoleculeGraph) ois.readObject();
    superGraph = (MoleculeGraph) ois.readObject();
    // isMolecule shouldn't be read here; it is derived from the object's class
    int f = ois.readByte();
    // Keeps only the dimension bits and bit 4 from the stored byte; bit 0x20 is trusted only from
    // version 2 on.
    flags = f & 3 | f & 4;
    if (version > 1){
      flags |= f & 0x20;
    }
    orix = ois.readDouble();
    oriy = ois.readDouble();
    oriz = ois.readDouble();
    // The property container is transient, so it is rebuilt here and pointed back at this graph
    // before any stored properties are read into it.
    propertyContainer = new MPropertyContainer();
    propertyContainer.molecule = this;
    if (version > 0) {
      byte opts = ois.readByte();
      if ((opts & 1) != 0) theDocument = (MDocument) ois.readObject();
      if ((opts & 2) != 0) propertyContainer.readExternal(ois);
    }
    if (version > 2) {
      this.valenceCheckOptions = (ValenceCheckOptions) ois.readObject();
    } else {
      this.valenceCheckOptions = ValenceCheckOptions.DEFAULT;
    }
    if (version > 3) {
      useOnlyFirstAtomInStereoCalculation = ois.readBoolean();
    } else {
      useOnlyFirstAtomInStereoCalculation = true;
    }
  }

  ////////////////////  MOLECULE QUERY MODULES       //////////////////////////

  /**
   * Whether any atom has bicyclo stereo information.
   */
  boolean hasBicycloStereo;

  /**
   * Cached Smolecule view of this graph.
   */
  private transient Smolecule theSmolecule;

  protected MoleculeGraphGearch createGearch() {
    return new MoleculeGraphGearch(this);
  }

  /**
   * Returns the maximal R-group attachment point order of the atoms.
   */
  public int getMaxRgroupAttachmentPointOrder() {
    int order = 0;
    for (int i = 0; i < getAtomCount(); i++) {
      MolAtom a = getAtom(i);
      if (a.getRgroupAttachmentPointOrder() > order) {
        order = a.getRgroupAttachmentPointOrder();
      }
    }
    return order;
  }

  @Deprecated
  private final class MySmolecule implements Smolecule {

    @Override
    public String getName() {
      return MoleculeGraph.this.getName();
    }

    @Override
    public int getAtomCount() {
      return MoleculeGraph.this.getAtomCount();
    }

    @Override
    public int getBondCount() {
      return MoleculeGraph.this.getBondCount();
    }

    @Override
    public MPropertyContainer properties() {
      return MoleculeGraph.this.properties();
    }

    @Override
    public int getArrayFlags() {
      // All array flag bits are reported as set.
      return 4095;
    }

    @Override
    public int getAtomType(int k) {
      return MoleculeGraph.this.getAtom(k).getAtno();
    }

    @Override
    public int getCharge(int k) {
      return MoleculeGraph.this.getAtom(k).getCharge();
    }

    @Override
    public AtomProperty.Radical getRadicalValue(int k) {
      return MoleculeGraph.this.getAtom(k).getRadicalValue();
    }

    @Override
    public int getMassno(int k) {
      return MoleculeGraph.this.getAtom(k).getMassno();
    }

    @Override
    public int getHybridizationState(int k) {
      return MoleculeGraph.this.getAtom(k).getHybridizationState();
    }

    @Override
    public int getImplicitHcount(int k) {
      return MoleculeGraph.this.getAtom(k).getImplicitHcount();
    }

    @Override
    public int getExplicitHcount(int k) {
      return MoleculeGraph.this.getAtom(k).getExplicitHcount();
    }

    @Override
    public int getValence(int k) {
      return MoleculeGraph.this.getAtom(k).getValence();
    }

    @Override
    public int getAtomMap(int k) {
      return MoleculeGraph.this.getAtom(k).getAtomMap();
    }

    @Override
    public int getRgroupId(int k) {
      return MoleculeGraph.this.getAtom(k).getRgroup();
    }

    @Override
    public final int getParity(int atom) {
      return MoleculeGraph.this.getParity(atom);
    }

    @Override
    public final int getChirality(int atom) {
      return MoleculeGraph.this.getChirality(atom);
    }

    @Override
    public final int getAtomStereo(int atom) {
      // parity and chirality flags are combined into one value
      int parity = MoleculeGraph.this.getParity(atom);
      int chirality = MoleculeGraph.this.getChirality(atom);
      // The parity and chirality values are assumed to use separate bits, so OR-ing them keeps
      // both.
      return parity | chirality;
    }

    @Override
    public int getNeighborCount(int k) {
      return MoleculeGraph.this.getCtab()[k].length;
    }

    @Override
    public int getNeighbor(int k, int i) {
      return MoleculeGraph.this.getCtab()[k][i];
    }

    @Override
    public boolean areNeighbors(int k, int l) {
      return MoleculeGraph.this.getAtom(k).isBoundTo(
              MoleculeGraph.this.getAtom(l));
    }

    @Override
    public int getAtom1(int i) {
      return MoleculeGraph.this.indexOf(MoleculeGraph.this.getBond(i).getAtom1());
    }

    @Override
    public int getAtom2(int i) {
      return MoleculeGraph.this.indexOf(MoleculeGraph.this.getBond(i).getAtom2());
    }

    @Override
    public Gearch gearch() {
      if (MoleculeGraph.this.gearch == null) MoleculeGraph.this.regenGearch();
      return MoleculeGraph.this.gearch;
    }

    @Override
    public int getBondIndex(int k, int l) {
      return MoleculeGraph.this.getBondTable().getBondIndex(k, l);
    }

    @Override
    public int getBondType(int i) {
      return MoleculeGraph.this.getBond(i).getType();
    }

    @Override
    public int getBondType(int k, int l) {
      int i = getBondIndex(k, l);
      // A negative index from the bond table means the two atoms are not bonded.
      if (i >= 0)
        return MoleculeGraph.this.getBond(i).getType();
      else
        throw new IllegalArgumentException("no " + k + "-" + l + " bond exists");
    }

    @Override
    public int getBondFlags(int i) {
      return MoleculeGraph.this.getBond(i).getFlags();
    }
  }

  public int mergeFrags(int id1, int id2, int fragmentationType) {
    // Requires gearch to be set already; there is no regeneration here.
    return gearch.mergeFrags(id1, id2, fragmentationType);
  }

  protected void setFlags(int f, int mask) {
    // Only the bits in mask are replaced by those from f; all other flag bits are kept.
    flags = flags & ~mask | f & mask;
  }

  /**
   * Does nothing.
   * @param atom an atom of this graph
   * @deprecated will be removed in a future version.
   */
  @Deprecated(forRemoval = true)
  @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
  void update(MolAtom atom) {
  }

} // of class MoleculeGraph
