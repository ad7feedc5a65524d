package beldetia.struc;
import beldetia.core.calculations.Aromata;
import beldetia.core.calculations.valencecheck.MoleculeWithValence;
import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.core.structure.MoleculeForBuilder;
import beldetia.core.util.BondTable;
import beldetia.struc.gearch.MoleculeGraphGearch;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@PublicApi
public class MoleculeGraph implements MoleculeWithValence<MolAtom>, MTransformable, StereoConstants, MoleculeForBuilder, Serializable {

    protected transient MoleculeGraph superGraph;
    protected transient MoleculeGraph parentGraph;
    protected transient MolAtom[] theAtoms;
    protected transient int atomCount;
    protected transient MolBond[] theBonds;
    protected transient int bondCount;

    protected transient double orix, oriy, oriz;

	private transient int flags = 34;

    protected transient long grinvCC;

	protected transient int[][] ctab;
	protected transient BondTable btab;

    public transient MoleculeGraphGearch gearch;

    private transient beldetia.core.calculations.Parity parityModule;
	private transient Aromata aromataModule;
    private transient int[] lonePairCounts;
    private transient long lonePairCountsGrinvCC;
	private transient int[] explicitLonePairCounts;

    protected transient MPropertyContainer propertyContainer;
    protected transient boolean useOnlyFirstAtomInStereoCalculation = true;

    private ValenceCheckOptions valenceCheckOptions = ValenceCheckOptions.DEFAULT;

    /**
     * Inserts <code>count</code> empty atom slots at position <code>i</code>
     * and shifts the indices of the following atoms.
     */
    protected void insertNullAtoms(int i, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("cannot insert " + count + " atoms");
        }
        if (count == 0) {
            return;
        }
        // Grows the array to exactly the needed size, with no spare capacity, so each growth
        // copies. The gap of nulls at i exists in both branches.
        if (atomCount + count > theAtoms.length) {
            MolAtom[] newAtoms = new MolAtom[atomCount + count];
            System.arraycopy(theAtoms, 0, newAtoms, 0, i);
            System.arraycopy(theAtoms, i, newAtoms, i + count, atomCount - i);
            theAtoms = newAtoms;
        } else {
            System.arraycopy(theAtoms, i, theAtoms, i + count, atomCount - i);
            for (int j = i; j < i + count; j++) {
                theAtoms[j] = null;
            }
        }
        atomCount += count;
        // Only atoms owned by this graph store their own index. Atoms borrowed from another parent
        // keep their index.
        for (int j = i + count; j < atomCount; j++) {
            MolAtom a = getAtom(j);
            if (a != null && a.getParent() == this) {
                a.index += count;
            }
        }
        // Shifted indices make the connection table stale.
        resetCtab();
    }

    @Deprecated
    public final void insertBond(int i, MolBond bond) {
        insertNullBonds(i, 1);
        setBond(i, bond);
    }

    /**
     * Inserts the bond after the nearest preceding bond of <code>order</code>
     * that is already in the graph.
     */
    public void insertBondInOrder(MolBond e, MolBond[] order) {
        int pos = -1;
        for (int i = 0; i < order.length; i++) {
            if (e == order[i]) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            add(e);
            return;
        }
        while (pos > 0) {
            pos--;
            MolBond e1 = order[pos];
            int i = indexOf(e1);
            if (i >= 0) {
                insertBond(i + 1, e);
                return;
            }
        }
        insertBond(0, e);
    }

    /**
     * Inserts <code>count</code> empty bond slots at position <code>i</code>
     * and shifts the indices of the following bonds.
     */
    protected void insertNullBonds(int i, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("cannot insert " + count + " bonds");
        }
        if (count == 0) {
            return;
        }
        // Follows the same rules as insertNullAtoms: exact growth, a null gap at i, and index
        // shifting only for bonds owned by this graph.
        if (bondCount + count > theBonds.length) {
            MolBond[] newBonds = new MolBond[bondCount + count];
            System.arraycopy(theBonds, 0, newBonds, 0, i);
            System.arraycopy(theBonds, i, newBonds, i + count, bondCount - i);
            theBonds = newBonds;
        } else {
            System.arraycopy(theBonds, i, theBonds, i + count, bondCount - i);
            for (int j = i; j < i + count; j++) {
                theBonds[j] = null;
            }
        }
        bondCount += count;
        for (int j = i + count; j < bondCount; j++) {
            MolBond b = getBond(j);
            if (b != null && b.getParent() == this) {
                b.setIndex(b.getIndex() + count);
            }
        }
        resetCtab();
    }

    /**
     * Sorts the bonds by their position in <code>order</code>; bonds missing
     * from it go to the end.
     */
    public void sortBondsAccordingTo(MolBond[] order) {
        boolean changed = false;
        for (int i = 0; i < bondCount; i++) {
            MolBond ei = theBonds[i];
            int ig = getIndex(order, ei);
            for (int j = i + 1; j < bondCount; j++) {
                MolBond ej = theBonds[j];
                int jg = getIndex(order, ej);
                // Bonds missing from order get Integer.MAX_VALUE, so they sink to the end and keep
                // no defined order among themselves.
                if (ig > jg) {
                    theBonds[i] = ej;
                    theBonds[j] = ei;
                    if (ej.getParent() == this) {
                        ej.setIndex(i);
                    }
                    if (ei.getParent() == this) {
                        ei.setIndex(j);
                    }
                    // The swapped-in bond becomes the new candidate for slot i.
                    ei = ej;
                    ig = jg;
                    changed = true;
                }
            }
        }
        if (changed) {
            resetCtab();
        }
    }

    /**
     * Uses equals rather than identity. Returns Integer.MAX_VALUE when the bond is absent.
     */
    private int getIndex(MolBond[] bondArray, MolBond bond) {
        int index = Integer.MAX_VALUE;
        for (int i = 0; i < bondArray.length; i++) {
            if (bond.equals(bondArray[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    public MolAtom[] getAtomArray() {
        MoleculeGraph u = getGraphUnion();
        MolAtom[] arr = new MolAtom[u.getAtomCount()];
        System.arraycopy(u.theAtoms, 0, arr, 0, arr.length);
        return arr;
    }

    public MolBond[] getBondArray() {
        MoleculeGraph u = getGraphUnion();
        MolBond[] arr = new MolBond[u.getBondCount()];
        System.arraycopy(u.theBonds, 0, arr, 0, arr.length);
        return arr;
    }

    /**
     * Gets all bonds of the graph where both nodes is in
     * the list of atoms.
     */
    private List<MolBond> getBondList(MolAtom[] atoms, int na) {
        List<MolBond> tmp = new ArrayList<MolBond>();
        for (int i = 0; i < na; i++) {
            MolAtom atom1 = atoms[i];
            MolBond[] v = getBonds(atom1);
            for (int j = 0; j < v.length; j++) {
                MolBond edge = (MolBond)v[j];
                // List.contains makes this quadratic in the bond count. It stops a bond between
                // two listed atoms from being added twice.
                if (!tmp.contains(edge)) {
                    MolAtom atom2 = edge.getOtherAtom(atom1);
                    if (findInArray(atoms, null, na, atom2) >= 0) {
                        tmp.add(edge);
                    }
                }
            }
        }
        return tmp;
    }


	/**
	 * Calculate the geometric center
	 */
	public void calcCenter(DPoint3 p) {
		double x = 0;
		double y = 0;
		double z = 0;
		// Uses the graph union, so atoms of all related graphs count. An empty union yields the
		// stored origin instead of dividing by zero.
		MoleculeGraph u = getGraphUnion();
		int n = u.getAtomCount();
		for (int i = 0; i < n; i++) {
			MolAtom a = u.getAtom(i);
			x += a.xCoordinate;
			y += a.yCoordinate;
			z += a.zCoordinate;
		}
		if (n != 0) {
			p.x = x / n;
			p.y = y / n;
			p.z = z / n;
		} else {
			p.x = orix;
			p.y = oriy;
			p.z = oriz;
		}
	}

	/**
     * <p>Calculates the dimensions of the bounding box.</p>
     *
     * <p>This function returns with a DPoint3 describing the size.</p>
     */
    public DPoint3 calcOutRect() {
        DPoint3 c = new DPoint3();
        calcOutRect(c);
        return c;
    }

    /**
     * <p>Calculates the dimensions of the bounding box.</p>
     *
     * <p>This function returns with a DPoint3 describing the size.</p>
     * @param p        the result will be stored in this object
     */
    public void calcOutRect(DPoint3 p) {
        double xmin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        double zmin = Double.MAX_VALUE;
        double zmax = -Double.MAX_VALUE;
        for (int i = getAtomCount() - 1; i >= 0; --i) {
            MolAtom a = getAtom(i);
            double x = a.getX();
            xmin = Math.min(x, xmin);
            xmax = Math.max(x, xmax);
            double y = a.getY();
            ymin = Math.min(y, ymin);
            ymax = Math.max(y, ymax);
            double z = a.getZ();
            zmin = Math.min(z, zmin);
            zmax = Math.max(z, zmax);
        }
        p.x = xmax - xmin;
        p.y = ymax - ymin;
        p.z = zmax - zmin;
    }

    /**
     * returns the real center of the bounding box (rather than the gravity center)
     */
    public DPoint3 calcOutRectCenter() {
        DPoint3 c = new DPoint3();
        calcOutRectCenter(c);
        return c;
    }

    /**
     * In contrast with calcOutRect this calculates the pointset real mid point.
     * @param p the resulting point of the calculation.
     */
    public void calcOutRectCenter(DPoint3 p) {

        // With no atoms, p is never written and keeps its previous value.
        double xMin = 0, xMax = 0;
        double yMin = 0, yMax = 0;
        double zMin = 0, zMax = 0;


    	for (int i = getAtomCount() - 1; i >= 0; --i) {
    		MolAtom a = getAtom(i);
			// The last atom, visited first, seeds the extremes. The midpoint is recomputed on
			// every pass, and the final pass gives the result. Example: x values 2 and 6 give p.x
			// = 4.
			if (i == getAtomCount() - 1) {
				xMin = xMax = a.getX();
				yMin = yMax = a.getY();
				zMin = zMax = a.getZ();
			}
			else {
				if (a.getX() < xMin) {
					xMin = a.getX();
				}

				if (a.getX() > xMax) {
					xMax = a.getX();
				}

				if (a.getY() < yMin) {
					yMin = a.getY();
				}

				if (a.getY() > yMax) {
					yMax = a.getY();
				}

				if (a.getZ() < zMin) {
					zMin = a.getZ();
				}

				if (a.getZ() > zMax) {
					zMax = a.getZ();
				}
			}

			p.x = (xMax + xMin) / 2;
			p.y = (yMax + yMin) / 2;
			p.z = (zMax + zMin) / 2;
		}

	}

    /**
     * Calculate the geometric center
     * @return the geometric center
     * @see #calcCenter(DPoint3)
     */
    public DPoint3 calcCenter() {
        DPoint3 c = new DPoint3();
        calcCenter(c);
        return c;
    }

    /**
     * Calculate the molecule's bounding rectangle
     * @return the width of the smallest bounding rectangle
     * which contains all atoms
     */
    public double calcWidth() {
        double xmin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        for (int i = getAtomCount() - 1; i >= 0; --i) {
            double x = getAtom(i).getX();
            xmin = Math.min(x, xmin);
            xmax = Math.max(x, xmax);
        }
        return xmax - xmin;
    }

    /**
     * Calculate the molecule's bounding rectangle
     * @return the height of the smallest bounding rectangle
     * which contains all atoms
     */
    public double calcHeight() {
        double ymin = Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        for (int i = getAtomCount() - 1; i >= 0; --i) {
            double y = getAtom(i).getY();
            ymin = Math.min(y, ymin);
            ymax = Math.max(y, ymax);
        }
        return ymax - ymin;
    }

    /**
     * Calculate proper bond length between the two atoms
     * with atomic number atno1 and atno2 using bond type
     * value type, for the dimension of this graph.
     * This method guesses the proper length from the two
     * atoms and bond type only.
     * @param atno1 atomic number of the first atom
     * @param atno2 atomic number of the second atom
     * @param type  bond type of the joining bond chain.
     * @return      proper length of the bond.
     * @see MolBond#desiredLength(int, int, int, int)
     * @deprecated use {@link MolBond#desiredLength(int, int, int, int)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getDesiredLength(int atno1, int atno2, int type) {
        return MolBond.desiredLength(atno1, atno2, type, getDim());
    }

    /**
     * Calculate proper bond length for the bond.
     *
     * @param b the molecule's bond
     * @return proper length of the bond.
     * @see MolBond#desiredLength(int, int, int, int)
     * @deprecated use {@link MolBond#desiredLength(int, int, int, int)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getDesiredLength(MolBond b) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        if (a1 == null || a2 == null) return 0;

        return MolBond.desiredLength(a1.getAtno(), a2.getAtno(), b.getType(), getDim());
    }


    /**
     * Estimates the average bond length. Each nonzero bond length is
     * scaled by 1.54 divided by the desired length of the bond.
     * Lengths of bonds between two carbon atoms are counted four times.
     * The median of the resulting collection will be the returned value.
     *
     * @return the median of the scaled bond lengths, or 1.54 if there are
     * no bonds or the graph has no dimension
     */
    public double bondlength() {
        boolean isCC;
        int nb = bondCount;
        // Example of the fallback: a 2D sketch with no bonds returns 1.54.
        if (nb == 0 || getDim() == 0) return 1.54;
        // Each bond takes at most four slots, so 4 * nb cannot overflow the array.
        double[] blens = new double[4 * nb];
        int nl = 0;
        for (int i = 0; i < nb; ++i) {
            MolBond b = theBonds[i];
            int a1 = b.getAtom1().getAtno();
            int a2 = b.getAtom2().getAtno();
            int t = b.getType();
            double l = b.getLength();
            // Zero-length bonds are skipped and do not count toward the median.
            if (l == 0) continue;
            double d = MolBond.desiredLength(a1, a2, t, getDim());
            l *= 1.54 / d;
            blens[nl] = l;

            isCC = (a1 == 6 && a2 == 6);

            if (isCC) {
                blens[nl + 1] = l;
                blens[nl + 2] = l;
                blens[nl + 3] = l;
            }


            // This is an insertion sort. The new value, already written at nl, is moved into
            // place. Carbon–carbon bonds shift four slots at a time.
            for (int j = 0; j < nl; ++j) {
                if (l < blens[j]) {
                    int jnext = isCC ? j + 4 : j + 1;
                    System.arraycopy(blens, j, blens, jnext, nl - j);
                    blens[j] = l;
                    if (isCC) {
                        blens[j + 1] = l;
                        blens[j + 2] = l;
                        blens[j + 3] = l;
                    }

                    break;
                }

            }

            if (isCC) {
                nl += 4;
            } else {
                ++nl;
            }

        }

        // This takes the median of nl values. Example: nl = 4 averages blens[1] and blens[2]. If
        // every bond had zero length, nl is 0 and blens[0] is 0.
        int k = nl >> 1;
        return (nl & 1) == 0 && k > 0 ? (blens[k - 1] + blens[k]) / 2 : blens[k];
    }

    public DPoint3 getLocation() {
        return new DPoint3(orix, oriy, oriz);
    }

    public void setLocation(DPoint3 o) {
        orix = o.x;
        oriy = o.y;
        oriz = o.z;
     }

    public void moveTo(DPoint3 o) {
        CTransform3D t = new CTransform3D();
        t.setTranslation(o.x - orix, o.y - oriy, o.z - oriz);
        transform(t);
    }

    @Override
    public void transform(CTransform3D t) {
        // A negative 2D determinant means the transform mirrors the picture, so the graph
        // invariants are invalidated.
        transform(t, t.determinant2D() < 0);
    }


    public void transform(CTransform3D t, boolean incg) {
        // A 3D transform promotes a 0D or 2D graph to 3D before the atoms move.
        if (getDim() < 3 && t.is3d()) {
            setDim(3);
        }
        DPoint3 p = getLocation();
        t.transform(p);
        orix = p.x;
        oriy = p.y;
        oriz = p.z;

        for (int i = 0; i < atomCount; i++) {
            MolAtom a = theAtoms[i];
            a.transform(t, incg);
        }
        // Mirroring along z swaps the two wedge flags (16 and 32 under mask 48), which keeps the
        // stereo meaning unchanged.
        if (t.m22 < 0) {
            // swap the up and down wedge flags of the bonds
            for (int i = 0; i < bondCount; i++) {
                MolBond b = theBonds[i];
                int f = b.getFlags();
                if ((f & 0x30) == 16) {
                    b.setFlags(32, 48);
                } else if ((f & 0x30) == 32) {
                    b.setFlags(16, 48);
                }
            }
        }
        // The transform also applies to the origin and to the coordinates held in properties.
        propertyContainer.transform(t);
        if (incg) {
            resetGrinvInParents();
        }
    }

    /**
     * Get the points.
     *
     * @return the current coordinates
     */
    public DPoint3[] getPoints() {
        DPoint3[] p = new DPoint3[atomCount];
        for (int i = 0; i < p.length; i++) {
            p[i] = theAtoms[i].getLocation();
        }
        return p;
    }

    /**
     * Returns the coordinates of the enclosing cube's corners.
     */
    public DPoint3[] getEnclosingCube() {
        // Corner 0 holds the minimum and corner 1 the maximum. The first atom seeds both, so an
        // empty graph cannot be used here.
        DPoint3[] corners = new DPoint3[2];
        DPoint3 atomPos = getAtom(0).getLocation();

        corners[0] = new DPoint3(atomPos);
        corners[1] = new DPoint3(atomPos);

        for (int i = 1; i < getAtomCount(); i++) {
            atomPos = (getAtom(i)).getLocation();

            corners[0].x = Math.min(atomPos.x, corners[0].x);
            corners[0].y = Math.min(atomPos.y, corners[0].y);
            corners[0].z = Math.min(atomPos.z, corners[0].z);

            corners[1].x = Math.max(atomPos.x, corners[1].x);
            corners[1].y = Math.max(atomPos.y, corners[1].y);
            corners[1].z = Math.max(atomPos.z, corners[1].z);
        }

        return corners;
    }


    public void clonecopy(MoleculeGraph m) {
        MProp p;
        // A top-level graph makes the clone its own supergraph.
        if(this.parentGraph == null) {
            m.superGraph = m;
            m.parentGraph = null;
        }

        m.useOnlyFirstAtomInStereoCalculation = useOnlyFirstAtomInStereoCalculation;

        // A true result means some atom lost a bond during cloning, so the cached ctab, btab and
        // gearch no longer describe the clone and are not copied.
        boolean xbondFound = clonecopyMoleculeGraphWithoutSgroups(null, theBonds, bondCount, m);

        if (ctab != null && !xbondFound) {
            m.ctab = new int[ctab.length][];
            for (int i = 0; i < ctab.length; ++i) {
                m.ctab[i] = new int[ctab[i].length];
                System.arraycopy(ctab[i], 0, m.ctab[i], 0, ctab[i].length);
            }
        }

        if (btab != null && !xbondFound) {
            m.btab = BondTable.cloneBondTable(btab);
        }

        if (gearch != null && !xbondFound) {
            m.gearch = gearch.cloneMoleculeGraphGearch(m, xbondFound);
        }

        m.grinvCC = grinvCC;
        m.orix = orix;
        m.oriy = oriy;
        m.oriz = oriz;


        // MProp clone
        Set<MProp> xprops = new HashSet<MProp>();
        for (Iterator<MProp> it = propertyContainer.getPropList().iterator(); it.hasNext();) {
            p = (MProp)it.next();
            if (isSelfReference(p)) {
                xprops.add(p);
            }
        }

        m.propertyContainer = propertyContainer.clonePropertyContainer(xprops);

        for (Iterator<MProp> it = xprops.iterator(); it.hasNext();) {
            p = (MProp)it.next();
            m.fixSelfReferringProperty(p);
        }

        m.propertyContainer.molecule = m;

        // Runs last, after atoms, bonds and properties of the clone exist.
        SuperatomSgroupUtil.fixClonedAttachmentBonds(this, m);
	}

    public void clonecopy(int[] iatoms, MoleculeGraph g) {
        clonecopyMoleculeGraphWithoutSgroups(iatoms,null,0,g);
    }

    /**
     * Builds graph from the atoms in cnodes, or from all atoms when cnodes is null. When cedges is
     * null, only bonds with both ends among the chosen atoms are used. Clears the cached tables
     * and derived modules of graph, and bumps its change counter.
     */
    protected boolean clonecopyMoleculeGraphWithoutSgroups(int[] cnodes, MolBond[] cedges, int nb, MoleculeGraph graph) {

        graph.atomCount = 0;
        int na = cloneAtoms(cnodes,graph);

        // The bond list is built from the original atoms, before their bond references are
        // rewired.
        if(cedges==null) {
            MolAtom[] w = toAtomArray(cnodes);
            List<MolBond> tmp = getBondList(w, na);
            nb = tmp.size();
            cedges = tmp.toArray(new MolBond[nb]);
        }
        graph.theBonds = new MolBond[nb];
        graph.bondCount = 0;
        for (int i = 0; i < nb; ++i) {
            MolBond edge = (MolBond)cedges[i];
            MolBond newBond  = (MolBond)edge.clone();
            graph.addBond0(newBond);
        }

        // Stereo descriptors are cloned before fixAtomBondRefs, while the cloned atoms still
        // follow the same index order as cnodes.
        if (cnodes != null) {
            cloneBicycloStereoInformation(cnodes, graph);
        } else {
            cloneBicycloStereoInformation(graph);
        }

        boolean xbondFound = false;
        int i;
        if (cnodes != null) {
            for (i = 0; i < na; ++i) {
                MolAtom a0 = theAtoms[cnodes[i]];
                MolAtom a  = graph.theAtoms[i];
                xbondFound = xbondFound | fixAtomBondRefs(a0, a, graph, cedges, nb);
            }
        } else {
            for (i = 0; i < na; ++i) {
                MolAtom a0 = theAtoms[i];
                MolAtom a  = graph.theAtoms[i];
                xbondFound = xbondFound | fixAtomBondRefs(a0, a, graph, cedges, nb);
            }
        }

        graph.ctab = null;
        graph.btab = null;
        graph.incGrinvCC();
        if (graph.gearch != null) {
            graph.gearch.setGrinvOptions(0);
        }
        graph.orix = orix;
        graph.oriy = oriy;
        graph.oriz = oriz;
        graph.flags = flags;
        graph.parityModule = null;
        graph.aromataModule = null;
        graph.lonePairCounts = null;
        graph.lonePairCountsGrinvCC = 0L;
        graph.explicitLonePairCounts = null;
        if (graph.propertyContainer != null) {
            graph.propertyContainer.molecule = graph;
        }
        graph.setValenceCheckOptions(this.valenceCheckOptions);
        return xbondFound;
    }

    protected int cloneAtoms(int[] cnodes, MoleculeGraph graph) {
        int na;
        if (cnodes != null) {
            // The clone's arrays are sized exactly, and cnodes may list atoms in any order.
            na = cnodes.length;
            graph.theAtoms = new MolAtom[na];
            for (int i = 0; i < na; ++i) {
                MolAtom atom  = (MolAtom)theAtoms[cnodes[i]];
                graph.addAtom0((MolAtom)atom.clone());
            }
        } else {
            na = atomCount;
            graph.theAtoms = new MolAtom[na];
            for (int i = 0; i < na; ++i) {
                MolAtom atom  = (MolAtom)theAtoms[i];
                graph.addAtom0((MolAtom)atom.clone());
            }
        }
        return na;
    }

    /**
     * Clone the bicyclo stereo information of the original atoms to the clones (for a subgraph).
     * @param atomIndexes the array of the indexes of the original atom
     * @param targetGraph the new (cloned) graph of the new (cloned) atoms
     */
    private void cloneBicycloStereoInformation(int[] atomIndexes, MoleculeGraph targetGraph) {
        // Copies only when the source atoms belong to another parent. The subgraph path is the
        // reverse of the whole-graph overload, which requires the parent to be this graph.
        if (atomIndexes.length != 0 && theAtoms[atomIndexes[0]].getParent() != this) {
            for (int i = 0; i < targetGraph.atomCount; i++) {
                if (theAtoms[atomIndexes[i]].getBicycloStereo() != null) {
                    cloneStereoDescriptors(theAtoms[atomIndexes[i]], targetGraph.theAtoms[i], targetGraph);
                }
            }
        }
    }

    /**
     * Clone the bicyclo stereo information of the original atoms to the clones (for the 'same' graph).
     * @param targetGraph the new (cloned) graph of the new (cloned) atoms
     */
    private void cloneBicycloStereoInformation(MoleculeGraph targetGraph) {
        if (theAtoms != null && theAtoms.length > 0 && theAtoms[0] != null && theAtoms[0].getParent() == this) {
            for (int i = 0; i < targetGraph.atomCount; i++) {
                if (theAtoms[i].getBicycloStereo() != null) {
                    cloneStereoDescriptors(theAtoms[i], targetGraph.theAtoms[i], targetGraph);
                }
            }
        }
    }

    /**
     * Rewires the clone's bond references from a0's bonds to their cloned counterparts by index in
     * cedges. Bonds of a0 not among cedges leave null slots, which are then compacted out. Returns
     * true when any such cross-boundary bond was dropped.
     */
    private boolean fixAtomBondRefs(MolAtom a0, MolAtom a, MoleculeGraph graph, MolBond cedges[], int nb) {
        MolBond[] bonds = getBonds(a0);
        a.theBonds = new MolBond[bonds.length];
        a.bondCount = bonds.length;
        for (int j = bonds.length - 1; j >= 0; --j) {
            MolBond b0 = bonds[j];
            int k = -1;
            // When cedges is this graph's own bond array, indexOf gives the position directly
            // instead of a linear search.
            if (cedges == this.theBonds && nb == this.bondCount) {
                k = indexOf(b0);
            }
            else {
                k = findInArray(cedges, null, nb, b0);
            }
            if (k >= 0) {
                MolBond b = graph.theBonds[k];
                a.theBonds[j] = b;
                if (b.getAtom1() == a0) {
                    b.setAtom1(a);
                }
                if (b.getAtom2() == a0) {
                    b.setAtom2(a);
                }
            }
        }

        boolean xbondFound = false;
        // Walks backwards so that compacting a null slot only shifts entries already checked.
        // Example: slots [b0, null, b2] become [b0, b2] with bondCount 2.
        for (int j = bonds.length - 1; j >= 0; --j) {
            if (a.theBonds[j] == null) {
                xbondFound = true;
                for (int i = j + 1; i < a.bondCount; ++i) {
                    a.theBonds[i - 1] = a.theBonds[i];
                }
                a.theBonds[--a.bondCount] = null;
            }
        }
        return xbondFound;
    }

    private void cloneStereoDescriptors(MolAtom sourceAtom, MolAtom targetAtom, MoleculeGraph targetGraph) {
        BicycloStereoDescriptor[] descriptors = sourceAtom.getBicycloStereo();
        if (descriptors != null) {
            BicycloStereoDescriptor[] clonedDescriptors = new BicycloStereoDescriptor[descriptors.length];
            for (int i = 0; i < clonedDescriptors.length; i++) {
                // The descriptor atoms are mapped by their index in this graph, so the target
                // graph must keep the same atom order.
                clonedDescriptors[i] = new BicycloStereoDescriptor(targetGraph.getAtom(indexOf(descriptors[i].getConnectionAtom())),
                        descriptors[i].getStereoValue(), findTargetAtoms(descriptors[i].bridge1, targetGraph), findTargetAtoms(descriptors[i].bridge2, targetGraph));
            }
            targetAtom.setBicycloStereo(clonedDescriptors);
        }
    }

    private MolAtom[] findTargetAtoms(MolAtom[] sourceAtoms, MoleculeGraph targetGraph) {
        // A null bridge stays null in the clone.
        MolAtom[] targetAtoms = sourceAtoms != null ? new MolAtom[sourceAtoms.length] : null;
        if (sourceAtoms != null) {
            for (int j = 0; j < sourceAtoms.length; j++) {
                targetAtoms[j] = targetGraph.getAtom(indexOf(sourceAtoms[j]));
            }
        }
        return targetAtoms;
    }

}
