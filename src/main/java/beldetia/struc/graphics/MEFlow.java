package beldetia.struc.graphics;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.util.EFlowPlacementValidators;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * MEFlow (electron flow arrow) is used for specifying electron shifts, like
 * moving an electron-pair from a carbanion to a carbon atom adjacent to the
 * tertiary carbon atom of a ester group in an enolate. The source of the flow
 * is the tail of the arrow, most commonly an atom, a bond, or an atom-atom
 * pair indicating a hypothetic bond (bond under formation or bond corruption).
 * The sink of the flow may be the arrow head of similar possibilities with the
 * exception of a atom-atom pair indicating not an incipient but an existent
 * bond in the structure. For example:
 *
 * <ul>
 *   <li>Making a double bond from a single bond:&nbsp;
 *    {@code double bond of the structure > single bond}
 *   <li>Making a lone-pair from a double bond:&nbsp;
 *    {@code lone-pair > atom-pair}
 *   <li>Making a formal positive charge from a lone-pair:&nbsp;
 *     {@code undefined (null) > atom-pair}
 *   <li>Breaking an existent single bond:&nbsp;
 *     {@code fragment1 + fragment2 < single bond}.
 *     For the latter 2 cases one of the tailing atom of the arrow should be
 *     a {@code MEFlowBasePoint} MPoint in order to indicate the base electron
 *     container
 * </ul>
 *
 * In case of multiple flows starting from the same electron container, proper
 * skip-indices should be given to EFlows.
 */
@PublicApi
public class MEFlow extends MPolyline {

    /**
     * Attribute keys exposed through getAttribute and setAttribute; they must match in both
     * methods.
     */
    private static final String BASE_ELECTRON_INDEX_IN_CONTAINER = "baseElectronIndexInContainer";
    private static final String BASE_ELECTRON_CONTAINER_INDEX = "baseElectronContainerIndex";

    public static final String lonePairState = "lonePairState";
    public static final String radicalState = "radicalState";


    /** Serialization ID */
    private static final long serialVersionUID = 891769518407563834L;

    /**
     * Constant value of source atom value in data containers indexed by sink
     * and source.
     * @see #E_SINK
     */
    public final static int E_SOURCE = 0;
    /**
     * Constant value of sink atom value in data containers indexed by sink
     * and source.
     * @see #E_SOURCE
     */
    public final static int E_SINK = 1;

    // internally indexed by these constants
    private static final int FROMATOM      = 0;
    /**
     * FROMATOM and TOATOM double as point indices into points, so they must stay 0 and 1.
     */
    private static final int TOATOM        = 1;
    /**
     * This is only a direction selector for the lookups and never a point index.
     */
    private static final int FROM_OR_TO_ATOM = 2;

    // containerIndex
    private int baseElectronContainerIndex = -1;
    // index in the container
    private int baseElectronIndexInContainer = 0;

    /**
     * The default is a two-electron flow with no endpoints yet.
     */
    public MEFlow() {
        this(null,null,2);
    }

    public MEFlow(int ne) {
        this(null,null,ne);
    }

    /**
     * @param ne number of electrons moved between source and sink (1 or 2)
     */
    public MEFlow(MPoint p1, MPoint p2,  int ne) {
        super(p1, p2, null, null);
        // Head flag 2 marks a one-electron flow and 0 a two-electron one. Any ne other than 1
        // gives a two-electron arrow, so ne=3 behaves like ne=2.
        setArrowFlags(1,ne == 1 ? 2 : 0);
        setArrowLength(1, 0.6);
        setArrowWidth(1, 0.5);
        setArcAngle(140);
    }

    public int getNumElectrons() {
        // Only bits 2 and 4 of the head flags matter. A masked value of exactly 2 or 4 means one
        // electron; 0 or 6 means two. For example, flags 2 gives f=2 and returns 1, and flags 0
        // gives f=0 and returns 2.
        int f = getArrowFlags(1) & 6;
        return (f != 2 && f != 4) ? 2 : 1;
    }

    /**
     * Calling this with i=0 can change the flow. A single-atom MAtomSetPoint tail is replaced by
     * an MEFlowBasePoint that carries the stored base electron indices. The point array is then
     * rebuilt with exactly two points, tail and head.
     */
    public MPoint getPoint(int i) {
        MPoint mp = super.getPoint(i);
        if ( i==0 && mp instanceof MAtomSetPoint) {
            MolAtom[] atoms = ((MAtomSetPoint)mp).getAtoms();
            if ( atoms.length == 1) {
                MPoint q = getPointRef(1,null);
                // The stored indices are copied on so the new base point agrees with this flow.
                mp = new MEFlowBasePoint(atoms[0],q);
                ((MEFlowBasePoint)mp).setBaseElectronContainerIndex(getBaseElectronContainerIndex());
                ((MEFlowBasePoint)mp).setBaseElectronIndexInContainer(getBaseElectronIndexInContainer());
                setPoints(new MPoint[]{ mp, q});
            }
        }
        return mp;
    }

    protected MEFlow(MEFlow l) {
        super(l);
        // The order matters: setting the container index may reset the electron index, so the
        // electron index is copied second.
        setBaseElectronContainerIndex(l.getBaseElectronContainerIndex());
        setBaseElectronIndexInContainer(l.getBaseElectronIndexInContainer());
    }

    public MEFlow clone(){
        return (MEFlow)super.clone();
    }

    /**
     * This reads raw point refs, so no base point conversion happens here. An index past the end
     * gives null. One atom gives that atom. Several atoms give the bond between the first two if
     * one exists, otherwise the atom array, which stands for an incipient bond.
     */
    public Object getMolObject(int i) {
        MPoint p = i < getPointRefCount() ? getPointRef(i,null) : null;
        if ( p != null  && p instanceof MAtomSetPoint) {
            MAtomSetPoint ap = (MAtomSetPoint)p;
            MolAtom[] atoms = ap.getAtoms();
            if ( atoms.length == 1) {
                return atoms[0];
            }
            // Only the first two atoms are looked at, even if the set holds more.
            Object e =  atoms[0].getBondTo(atoms[1]);
            return  e != null ? e : atoms;
        } else if ( p != null  && p instanceof MEFlowBasePoint) {
            MEFlowBasePoint ap = (MEFlowBasePoint)p;
            return  ap.getAtom();
        }
        return null;
    }

    public int getPointRefCount() {
        return points.length;
    }

    /**
     * Only a version byte is written by this method. readObject rejects any larger version.
     */
    private void writeObject(ObjectOutputStream oos) throws java.io.IOException {
        oos.writeByte(0); //version
    }

    private void readObject(ObjectInputStream ois) throws java.io.IOException {
        int version = ois.readByte();
        // Future versions are refused rather than read partially.
        if (version > 0) {
            throw new IOException("Cannot deserialize EFlow object with future version ("+version+")");
        }
        // The indices are not part of the stream: they are taken from a base point tail, which
        // carries them, and otherwise start out unassigned.
        if (ifBasePointCanBeUpdated()) {
            baseElectronContainerIndex = ((MEFlowBasePoint) points[0]).getBaseElectronContainerIndex();
            baseElectronIndexInContainer = ((MEFlowBasePoint) points[0]).getBaseElectronIndexInContainer();
        } else {
            baseElectronContainerIndex = -1;
            baseElectronIndexInContainer = 0;
        }
    }

    /**
     * Return source of the electron flow.
     * It can be:
     * <ul>
     * <li> MolAtom
     * <li> MolBond
     * <li> MolAtom[] pair for incipient bond
     * </ul>
     *
     * @return one of the Mol objects the flow starts from
     */
    public Object getSource() {
        return getMolObject(FROMATOM);
    }
    /**
     * Return sink of the electron flow.
     * It can be:
     * <ul>
     * <li> MolAtom
     * <li> MolBond
     * <li> MolAtom[] pair for incipient bond
     * </ul>
     *
     * @return one of the Mol objects the flow ends
     */
    public Object getSink() {
        return getMolObject(TOATOM);
    }

    /**
     * Check if the source for the electron flow is an atom.
     *
     * @return boolean whether the source in an atom
     */
    public boolean sourceIsAtom() {
        return isAtom(getSource());
    }
    /**
     * Check if the sink for the electron flow is an atom.
     *
     * @return boolean whether the sink in an atom
     */
    public boolean sinkIsAtom() {
        return isAtom(getSink());
    }

    /**
     * An MEFlowBasePoint counts as an atom, so static callers may pass either form.
     */
    public static boolean isAtom(Object terminus) {
        return terminus instanceof MolAtom || terminus instanceof MEFlowBasePoint;
    }

    /**
     * Check if the source for the electron flow is an bond.
     *
     * @return boolean whether the source in a bond
     */
    public boolean sourceIsBond() {
        return isBond(getSource());
    }
    /**
     * Check if the sink for the electron flow is an bond.
     *
     * @return boolean whether the sink in an bond
     */
    public boolean sinkIsBond() {
        return isBond(getSink());
    }

    /**
     * Check if the given source/sink is a bond.
     *
     * @return boolean whether {@code terminus} is a bond
     */
    public static boolean isBond(Object terminus) {
        return terminus instanceof MolBond;
    }

    /**
     * Check if the sink for the electron flow is an incipient bond.
     *
     * @return boolean whether the sink is an incipient bond
     */
    public boolean sinkIsIncipBond(){
        return isIncipBond(getSink());
    }

    /**
     * Check if the given source/sink is an incipient bond or not.
     *
     * @return boolean whether {@code sink} is an incipient bond
     */
    public static boolean isIncipBond(Object sink) {
        // This holds for any MolAtom[], including atom pairs with no bond between them, as
        // getMolObject returns.
        return sink instanceof MolAtom[];
    }

    /**
     * Get the source atom of the electron flow.
     *
     * @return source atom object
     */
    public MolAtom getSourceAtom() {
        return getAtom(getSource());
    }

    /**
     * Get the sink atom of the electron flow.
     *
     * @return sink atom object
     */
    public MolAtom getSinkAtom()   {
        return getAtom(getSink());
    }

    /**
     * Anything that is neither an atom nor a base point, including null, gives null.
     */
    public static MolAtom getAtom(Object terminus) {
        MolAtom atom;
        if (terminus instanceof MolAtom) {
            atom = (MolAtom)terminus;
        } else if (terminus instanceof MEFlowBasePoint) {
            atom = ((MEFlowBasePoint)terminus).getAtom();
        } else {
            atom = null;
        }
        return atom;
    };

    public static MolBond getBond(Object terminus) {
        if ( terminus instanceof MolBond ) return (MolBond)terminus;
        return null;
    }

    /**
     * Get the source bond of the electron flow.
     *
     * @return source bond object
     */
    public MolBond getSourceBond() {
        return getBond(getSource());
    }

    /**
     * Get the sink bond of the electron flow.
     *
     * @return sink bond object
     */
    public MolBond getSinkBond()   {
        return getBond(getSink());
    }

    public MolAtom[] getSourceAtoms() {
        return getAtoms(getSource());
    }

    public MolAtom[] getSinkAtoms() {
        return getAtoms(getSink());
    }

    /**
     * Null or unrecognised input gives an empty array. For an incipient bond, the given array
     * itself is returned rather than a copy.
     */
    public static MolAtom[] getAtoms(Object terminus) {
        MolAtom[] atoms;
        if (isAtom(terminus)) {
            atoms = new MolAtom[]{getAtom(terminus)};
        } else if (isBond(terminus)) {
            MolBond bond = (MolBond)terminus;
            atoms = new MolAtom[]{bond.getAtom1(), bond.getAtom2()};
        } else if (isIncipBond(terminus)){
            atoms =  (MolAtom[])terminus;
        } else {
            atoms = new MolAtom[0];
        }
        return atoms;
    }

    public static List<MEFlow> getEFlowsOfAtom(MolAtom atom) {
        return getEFlowsByDirection(atom, FROM_OR_TO_ATOM);
    }

    public static List<MEFlow> getEFlowsFromAtom(MolAtom atom) {
        return getEFlowsByDirection(atom, FROMATOM);
    }

    public static List<MEFlow> getEFlowsToAtom(MolAtom atom) {
        return getEFlowsByDirection(atom, TOATOM);
    }

    /**
     * An atom with no parent, or not in a document, yields a new empty list rather than null.
     */
    private static List<MEFlow> getEFlowsByDirection(MolAtom atom, final int dir) {
        if (null != atom.getParent() && null != MDocumentUtil.getDocumentOfAtom(atom)) {
            return collectSuitableEFlows(atom, dir);
        } else {
            return new ArrayList<MEFlow>();
        }
    }

    private static List<MEFlow> collectSuitableEFlows(MolAtom atom, final int dir) {
        List<MEFlow> result = new ArrayList<MEFlow>();
        MDocument doc = MDocumentUtil.getDocumentOfAtom(atom);
        // Every document object is scanned, so the result keeps document order.
        for (int i = 0; i < doc.getObjectCount(); i++) {
            if (doc.getObject(i) instanceof MEFlow
                    && eFlowFitsDirection(atom, (MEFlow) doc.getObject(i), dir)) {
                result.add((MEFlow) doc.getObject(i));
            }
        }
        return result;
    }

    /**
     * Sources and sinks match only when they are single atoms. A flow whose source is a bond
     * containing the atom does not match. Sink checks require at least two points.
     */
    private static boolean eFlowFitsDirection(MolAtom atom, MEFlow eFlow, final int dir) {
        assert dir == FROMATOM || dir == TOATOM || dir == FROM_OR_TO_ATOM;
        MPoint[] points = eFlow.getPoints();
        if (dir == FROMATOM) {
            // A base point tail is matched by atom identity rather than by containsAtom.
            return  (points[0] instanceof MEFlowBasePoint)
                    ? ((MEFlowBasePoint)points[0]).getAtom() == atom
                    : eFlow.sourceIsAtom() && points[0].containsAtom(atom);
        } else if (dir == TOATOM) {
            return  eFlow.sinkIsAtom()
                    && points.length >= 2 && points[1].containsAtom(atom);
        } else if (dir == FROM_OR_TO_ATOM) {
            return   eFlow.sourceIsAtom() && points[0].containsAtom(atom)
                    || (points.length >= 2
                    && eFlow.sinkIsAtom() && points[1].containsAtom(atom));
        } else {
            return false;
        }
    }

    /**
     * Set skips on all the EFlow MPoints that start from one electron
     * container, so they are rendered fan-like. It is expected that the EFlows
     * it is called on are all stemming from the same electron container of the
     * molecule.
     */
    public void setSkipsToEndPoints() {
        // All flows passed here are expected to start from the same electron container.
        EflowSkipCalculator.setSkipTo(this);
    }

    /**
     * Find out the base electron container of the EFlow, store the index of
     * the container compared to others, indicate that the electrons inside it
     * are taken care of
     */
    public void setBaseElectronContainer(MolAtom atom, MDocument doc) {

        if (atom != getSourceAtom()) {
            return;
        }

        List<MElectronContainer> containers =
            MElectronContainer.collectMElectronContainersOfAtom(atom);

        if ((getBaseElectronContainerIndex() > -1) && (getBaseElectronContainerIndex() < containers.size()))
            return;

        // One electron: prefer a single-electron container whose electron is free. Because of the
        // index < 0 guard, only the first match is claimed, and marking it full keeps another flow
        // from the same atom from claiming it.
        if (getNumElectrons() == 1) {
            // find the container of 1 empty electron

            for (MElectronContainer container : containers) {
                if ((getBaseElectronContainerIndex() < 0) && (container.getPointRefCount() == 1) && (container.getFreeElectronCount() == 1)) {
                    container.setContainerFull();
                    // This branch uses the position in the collected list; the other branches ask
                    // the chemical struct for the index.
                    setBaseElectronContainerIndex(containers.indexOf(container));
                    setBaseElectronIndexInContainer(0);
                }
            }

            // Fallback: take the first pair container with a free slot. Slot 0 is occupied if
            // free, otherwise slot 1, and that slot becomes the base electron.
            if (getBaseElectronContainerIndex() < 0) {
                // find a 2-electron container with at least 1 free electron
                for (MElectronContainer container : containers) {
                    if ((getBaseElectronContainerIndex() < 0) && (container.getPointRefCount() == 2) && (container.getFreeElectronCount() >= 1)) {

                        setBaseElectronContainerIndex(doc.getMChemicalStruct().getMElectronContainerIndexInAtom(atom, container));
                        if (!container.isOccupied(0)) {
                            container.setOccupied(0);
                            setBaseElectronIndexInContainer(0);
                        } else {
                            container.setOccupied(1);
                            setBaseElectronIndexInContainer(1);
                        }
                    }
                }
            }

        } else if (getNumElectrons() == 2) {
            // find the container of 2 empty electron
            for (MElectronContainer container : containers) {
                if ((getBaseElectronContainerIndex() < 0) && (container.getPointRefCount() == 2) && (container.getFreeElectronCount() == 2)) {
                    container.setContainerFull();
                    // The setter reset the electron index to -1 for this two-electron flow; it is
                    // set back to 0 here.
                    setBaseElectronContainerIndex(doc.getMChemicalStruct().getMElectronContainerIndexInAtom(atom, container));
                    setBaseElectronIndexInContainer(0);
                }
            }
        }
    }

    /**
     * This is a no-op when no container is assigned or atom is not the source. The stored index is
     * assumed valid in the document's container list for the atom. The indices are cleared even
     * when that list is null.
     */
    public void resetBaseElectronContainer(MolAtom atom, MDocument doc) {

        if (getBaseElectronContainerIndex() < 0 || atom != getSourceAtom()) {
            return;
        }

        List<MElectronContainer> containers =
            doc.getMChemicalStruct().getElectronContainersOf(atom);

        if (containers != null) {
            if (getNumElectrons() == 1) {
                // free the electron in the base container
                containers.get(getBaseElectronContainerIndex()).setFree(getBaseElectronIndexInContainer());
            } else if (getNumElectrons() == 2) {
                // free the 2 electrons in the base container
                containers.get(getBaseElectronContainerIndex()).setContainerFree();
            }
        }
        // The container index is cleared before the electron index, so the final electron index is
        // 0.
        setBaseElectronContainerIndex(-1); // unset the base electron container indicator
        setBaseElectronIndexInContainer(0);
    }

    public int getBaseElectronContainerIndex() {
        return this.baseElectronContainerIndex;
    }

    /**
     * Besides storing the index, this pushes it onto the MEFlowBasePoint when there is one. For
     * two-electron flows it also resets the index in the container to -1. Callers that set both
     * values must therefore set the container index first, or the electron index they set is
     * overwritten.
     */
    public void setBaseElectronContainerIndex(int containerIndex) {
        this.baseElectronContainerIndex = containerIndex;

        if (ifBasePointCanBeUpdated()) {
            MEFlowBasePoint mefbp = (MEFlowBasePoint) points[0];
            mefbp.setBaseElectronContainerIndex(this.baseElectronContainerIndex);
        }
        if (getNumElectrons() == 2)
            setBaseElectronIndexInContainer(-1);
    }

    public int getBaseElectronIndexInContainer() {
        return this.baseElectronIndexInContainer;
    }

    public void setBaseElectronIndexInContainer(int electronIndexInContainer) {
        this.baseElectronIndexInContainer = electronIndexInContainer;

        if (ifBasePointCanBeUpdated()) {
            MEFlowBasePoint mefbp = (MEFlowBasePoint) points[0];
            mefbp.setBaseElectronIndexInContainer(this.baseElectronIndexInContainer);
        }
    }

    private boolean ifBasePointCanBeUpdated() {
        // Only a two-point flow whose tail is a base point gets the indices mirrored.
        return (points != null) && (points.length == 2) && (points[0] instanceof MEFlowBasePoint);
    }

    /**
     * Gets every valid atom that can be source of an EFlow inside a given
     * molecule.
     *
     * @param m The molecule
     * @return An array of every valid atom
     * @deprecated Use {@link EFlowPlacementValidators#getValidSourceAtoms(Molecule)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolAtom[] getValidSourceAtomsForMolecule(Molecule m) {
        return EFlowPlacementValidators.getValidSourceAtoms(m);
    }

    /**
     * Gets every bond that can be source of an EFlow inside a given molecule.
     *
     * @param m The molecule
     * @return An array of every valid bond
     * @deprecated Use {@link EFlowPlacementValidators#getValidSourceBonds(Molecule)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolBond[] getValidSourceBondsForMolecule(Molecule m) {
        return EFlowPlacementValidators.getValidSourceBonds(m);
    }

    /**
     * Return all possible incipient bonds for a molecule
     * @param m the molecule to check
     * @return array of incipient bonds
     * @deprecated Use {@link EFlowPlacementValidators#getValidSourceAtomPairs(Molecule)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolAtom[][] getValidSourceAtomPairsForMolecule(Molecule m) {
        return EFlowPlacementValidators.getValidSourceAtomPairs(m);
    }

    /**
     * Return all atoms a specified atom can be bonded to in a molecule
     * @param m the molecule to check
     * @param source the atom the bond starts from
     * @return array of valid atoms
     * @deprecated Use {@link EFlowPlacementValidators#getValidSinkAtoms(Molecule, MolAtom)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolAtom[] getValidSinkAtomsForMolecule(Molecule m,
            MolAtom source) {
        return EFlowPlacementValidators.getValidSinkAtoms(m, source);
    }

    /**
     * Return all atoms a specified bond's one end can be bonded to
     * @param m the molecule to check
     * @param source the bond the bond starts from
     * @return array of valid atoms
     * @deprecated Use {@link EFlowPlacementValidators#getValidSinkAtoms(Molecule, MolBond)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolAtom[] getValidSinkAtomsForMolecule(Molecule m,
            MolBond source) {
        return EFlowPlacementValidators.getValidSinkAtoms(m, source);
    }

    /**
     * Return all bonds a specified atom can be bonded to in a molecule
     * @param m the molecule to check
     * @param source the atom the bond starts from
     * @return array of valid bonds
     * @deprecated Use {@link EFlowPlacementValidators#getValidSinkBonds(Molecule, MolAtom)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolBond[] getValidSinkBondsForMolecule(Molecule m,
            MolAtom source) {
        return EFlowPlacementValidators.getValidSinkBonds(m, source);
    }

    /**
     * Return all bonds a specified bond's one end can be bonded to
     * @param m the molecule to check
     * @param source the bond the bond starts from
     * @return array of valid bonds
     * @deprecated Use {@link EFlowPlacementValidators#getValidSinkBonds(Molecule, MolBond)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolBond[] getValidSinkBondsForMolecule(Molecule m,
            MolBond source) {
        return EFlowPlacementValidators.getValidSinkBonds(m, source);
    }

    /**
     * Return all incipient bonds a specified atom can be bonded to in a molecule
     * @param m the molecule to check
     * @param source the atom the bond starts from
     * @return array of valid atoms
     * @deprecated Use {@link EFlowPlacementValidators#getValidSinkAtomPairs(Molecule, MolAtom)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolAtom[][] getValidSinkAtomPairsForMolecule(Molecule m,
            MolAtom source) {
        return EFlowPlacementValidators.getValidSinkAtomPairs(m, source);
    }

    /**
     * Return all incipient bonds a specified bond's one end can be bonded to in a molecule
     * @param m the molecule to check
     * @param source the bond the bond starts from
     * @return array of valid atoms
     * @deprecated Use {@link EFlowPlacementValidators#getValidSinkAtomPairs(Molecule, MolBond)}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static MolAtom[][] getValidSinkAtomPairsForMolecule(Molecule m,
            MolBond source) {
        return EFlowPlacementValidators.getValidSinkAtomPairs(m, source);
    }

    /**
     * Checks if the given object is a valid MolAtom, MolBond or atom pair
     * for a molecule.
     *
     * @param source The object, a MolAtom, a MolBond or a MolAtom[]
     * @param m The molecule
     * @return whether the given object is a valid source
     * for the given molecule
     * @deprecated use the {@code isValidSource} methods of {@link EFlowPlacementValidators}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean isValidSourceForMolecule(Object source, Molecule m) {
        if (source instanceof MolAtom) {
            return EFlowPlacementValidators.isValidSource((MolAtom) source, m);
        } else if (source instanceof MolBond) {
            return EFlowPlacementValidators.isValidSource((MolBond) source, m);
        } else if (source instanceof MolAtom[]) {
            return EFlowPlacementValidators.isValidSource((MolAtom[]) source, m);
        } else {
            return false;
        }
    }

    /**
     * Check if one atom is a valid sink for another source atom in a given molecule.
     * @param source checked source, atom, bond or atom[2]
     * @param sink checked sink, atom, bond or atom[2]
     * @param m molecule containing the atoms
     * @return true if the sink atom is a valid sink for this source atom, false if not
     * @deprecated use the {@code isValidFlow} methods of {@link EFlowPlacementValidators}
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public static boolean isValidSourceAndSinkForMolecule(Object source, Object sink, Molecule m) {
        if (source instanceof MolAtom && sink instanceof MolAtom) {
            return EFlowPlacementValidators.isValidFlow((MolAtom) source, (MolAtom) sink, m);
        } else if (source instanceof MolAtom && sink instanceof MolBond) {
            return EFlowPlacementValidators.isValidFlow((MolAtom) source, (MolBond) sink, m);
        } else if (source instanceof MolAtom && sink instanceof MolAtom[]) {
            return EFlowPlacementValidators.isValidFlow((MolAtom) source, (MolAtom[]) sink, m);
        } else if (source instanceof MolBond && sink instanceof MolAtom) {
            return EFlowPlacementValidators.isValidFlow((MolBond) source, (MolAtom) sink, m);
        } else if (source instanceof MolBond && sink instanceof MolBond) {
            return EFlowPlacementValidators.isValidFlow((MolBond) source, (MolBond) sink, m);
        } else if (source instanceof MolBond && sink instanceof MolAtom[]) {
            return EFlowPlacementValidators.isValidFlow((MolBond) source, (MolAtom[]) sink, m);
        } else if (source instanceof MolAtom[] && sink instanceof MolAtom) {
            return EFlowPlacementValidators.isValidFlow((MolAtom[]) source, (MolAtom) sink, m);
        } else if (source instanceof MolAtom[] && sink instanceof MolBond) {
            return EFlowPlacementValidators.isValidFlow((MolAtom[]) source, (MolBond) sink, m);
        } else if (source instanceof MolAtom[] && sink instanceof MolAtom[]) {
            return EFlowPlacementValidators.isValidFlow((MolAtom[]) source, (MolAtom[]) sink, m);
        } else {
            return false;
        }
    }

    @Override
    public double distanceFrom(double xpos, double ypos, CTransform3D t) {
        // A negative 2D determinant means the transform mirrors the drawing, so the arc bends the
        // other way and the angle is negated.
        double angle = getArcAngle();
        if(t!=null && t.determinant2D() < 0.0)
            angle = -angle;
        DPoint3 distPoint = new DPoint3(xpos, ypos,0);

        DPoint3 pointA = getPointRef(0, null).getLocation(t);
        DPoint3 pointB = getPointRef(1, null).getLocation(t);

        DPoint3 arcMidPoint = getMidPointLocation(0, t);
        DPoint3 pointO = getArcCenter(pointA, pointB, -angle);
        double arcRadius = getArcRadius(pointA, pointB, -angle);

        double angleOB = Math.atan2(pointB.y - pointO.y, pointB.x - pointO.x);
        double angleArcMidPoint = Math.atan2(arcMidPoint.y - pointO.y, arcMidPoint.x - pointO.x);
        double angleOA = Math.atan2(pointA.y - pointO.y, pointA.x - pointO.x);
        double angleOP = Math.atan2(distPoint.y - pointO.y, distPoint.x - pointO.x);

        // between arc start and arc mid point
        if (inBetween(angleOB, angleOA, angleOP) && inBetween(angleOB,angleOA,angleArcMidPoint)
                // between arc mid point and arc end point
                || !inBetween(angleOB, angleOA, angleOP) && !inBetween(angleOB,angleOA,angleArcMidPoint)) {
            // P projects onto the arc, so the distance is how far P is from the circle, measured
            // radially.
            return Math.abs(pointO.distance2D(distPoint)-arcRadius);
        } else {
            // around arrow end points
            return Math.min(pointA.distance2D(distPoint), pointB.distance2D(distPoint));
        }
    }

    /**
     * Bounds are exclusive and may be given in either order. For example, (1, -1, 0) and (-1, 1,
     * 0) are both true.
     */
    private boolean inBetween(double from, double to, double value) {
        if ( from < to ) {
            return from < value && value < to;
        } else {
            return to < value && value < from;
        }
    }


    @Override
    public void copyProperties(MPolyline l) {
        MEFlow eflow = (MEFlow) l;
        super.copyProperties(eflow);
        // The properties are copied into l, not from it, so l must be an MEFlow or the cast fails.
        // The container index is set before the electron index for the same reason as in the copy
        // constructor.
        eflow.setBaseElectronContainerIndex(baseElectronContainerIndex);
        eflow.setBaseElectronIndexInContainer(baseElectronIndexInContainer);
    }

    public String getAttribute(String key) {
        if(BASE_ELECTRON_CONTAINER_INDEX.equals(key)){
            // The indices are exposed as decimal strings, -1 meaning no container.
            return Integer.toString(getBaseElectronContainerIndex());
        }
        if(BASE_ELECTRON_INDEX_IN_CONTAINER.equals(key)){
            return Integer.toString(getBaseElectronIndexInContainer());
        }
        return super.getAttribute(key);
    }

    public void addAttributeKeys(final List<String> v) {
        super.addAttributeKeys(v);
        v.add(BASE_ELECTRON_CONTAINER_INDEX);
        v.add(BASE_ELECTRON_INDEX_IN_CONTAINER);
    }

    public void setAttribute(String keyName, String value) {
        if(BASE_ELECTRON_CONTAINER_INDEX.equals(keyName)){
            // A non-numeric value makes parseInt throw NumberFormatException.
            setBaseElectronContainerIndex(Integer.parseInt(value));
        }else if(BASE_ELECTRON_INDEX_IN_CONTAINER.equals(keyName)){
            setBaseElectronIndexInContainer(Integer.parseInt(value));
        } else {
            super.setAttribute(keyName, value);
        }
    }

    /**
     * Creates a cloned MElectron of the EFlow.
     *
     * @return a cloned MElectron of the EFlow
     * @see #getMElectronRef()
     */
    public MElectron getMElectron() {
        // Returns a copy, so changing it does not affect the container's electron.
        MElectron electron = getMElectronRef();

        if (electron != null) {
            return electron.clone();
        }

        return null;
    }

    /**
     * Returns a reference to the MElectron on the base point of the arrow
     * (EFlow).
     *
     * @return a reference to the MElectron on the base point of the arrow,
     * <I>null</I> if the flow does not move a single electron or has no
     * base electron container
     */
    public MElectron getMElectronRef() {
        // Only one-electron flows have a single base electron. The index in the container selects
        // which one.
        if (getNumElectrons() == 1) {
            MElectronContainer container = getMElectronContainer();
            if (container != null) {
                return container.getPointRef(getBaseElectronIndexInContainer(), null);
            }
        }
        return null;
    }

    /**
     * The index is resolved against collectMElectronContainersOfAtom order. Any exception, such as
     * an out-of-range index or a null source atom, yields null instead of propagating.
     */
    public MElectronContainer getMElectronContainer() {
        MElectronContainer container = null;
        if (getBaseElectronContainerIndex() > -1) {
            try {
                // A null source atom or an unexpected list ends in the catch and returns null.
                List<MElectronContainer> containers = MElectronContainer.collectMElectronContainersOfAtom(getSourceAtom());
                container = containers.get(getBaseElectronContainerIndex());
            } catch (Exception e) {
            }
        }
        return container;
    }

    /**
     * A one-electron flow frees only its slot; otherwise the whole container is freed. The indices
     * are cleared even when no container is found.
     */
    public void releaseBaseMElectrons() {
        MElectronContainer container = getMElectronContainer();
        if (container != null) {
            if (getNumElectrons() == 1) {
                container.setFree(getBaseElectronIndexInContainer());
            } else {
                container.setContainerFree();
            }
        }
        setBaseElectronContainerIndex(-1);
        setBaseElectronIndexInContainer(0);
    }

    /**
     * The empty body means no MPolyline removal handling runs for electron flows.
     */
    @Override
    public void removeNotify(MDocument doc) {
    }

    @Override
    public void removeAtom(MolAtom a) {
        // Only removing the source atom releases electrons. Removing the sink atom does nothing
        // here, and the superclass method is not called.
        if ((sourceIsAtom()) && (getSourceAtom() == a)) {
            releaseBaseMElectrons();
        }
    }
}
