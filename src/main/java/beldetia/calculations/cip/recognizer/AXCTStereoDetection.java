/*
 * Finds axial and cis/trans stereo descriptors between pairs of stereo-active atoms joined by
 * chains of rigid parts. For each active atom, a depth-first search walks from rigid part to rigid
 * part and records every path that reaches another active atom. Paths with an even number of parts
 * become axial descriptors, and paths with an odd number become cis/trans descriptors. Values come
 * from 2D or 3D coordinates and wedge bonds, or from stored double-bond flags in 0D. In IUPAC
 * mode, paths are first cut at ring parts, and the cut atoms go to tetrahedral detection instead.
 */
package beldetia.calculations.cip.recognizer;

import beldetia.common.util.IntVector;
import beldetia.struc.AxialStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CTransform3D;
import beldetia.struc.CisTransStereoDescriptor;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolAtomUtil;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoActivePart;
import beldetia.struc.util.moleculeutil.TopologyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;

class AXCTStereoDetection {
	/**
	 * When set, paths are split at ring rigid parts before evaluation, and their end atoms are
	 * handed to tetrahedral detection.
	 */
	boolean iupac;
	MoleculeGraph molecule;
	BitSet activeAtoms;
	/**
	 * Indexed by atom index; the path search uses these to require that an atom enters a rigid
	 * part through neighbours of a single invariant class.
	 */
	int[] graphInvariants;
	/**
	 * Detected once in the constructor and shared by every search started from this instance.
	 */
	RigidPart[] rigidParts;
	/**
	 * Null allows both axial and cis/trans results; AXIAL or CISTRANS suppresses the other kind.
	 */
	CIPType descriptorType = null;
	
	/**
	 * A walk from firstAtom through successive rigid parts; connectingRigidParts.get(i) leads to
	 * connectingAtoms.get(i), so both lists grow together and firstAtom is not in connectingAtoms.
	 */
	private static class Path {
		int firstAtom = -1;
		ArrayList<Integer> connectingAtoms = new ArrayList<Integer>();
		ArrayList<RigidPart> connectingRigidParts = new ArrayList<RigidPart>();
		
		/**
		 * Copies the lists so that sibling branches of the recursive search do not share or alter
		 * each other's steps.
		 */
		Path(Path path) {
			connectingAtoms = new ArrayList<Integer>(path.connectingAtoms);
			firstAtom = path.firstAtom;
			connectingRigidParts = new ArrayList<RigidPart>(path.connectingRigidParts);
		}
		
		Path(int atomIndex) {
			firstAtom = atomIndex;
		}
		
		/**
		 * Requires at least one step; it is the far end of the path.
		 */
		int lastAtom() {
			return connectingAtoms.get(connectingAtoms.size() - 1);
		}
		
		/**
		 * For an allene C1=C2=C3 the path is C1 with atoms [C2, C3], so size 2 gives index 0, the
		 * middle carbon C2.
		 */
		int centerAtom() {
			return connectingAtoms.get(connectingAtoms.size() / 2 - 1);
		}
		
		RigidPart firstRigidPart() {
			return connectingRigidParts.get(0);
		}
		
		RigidPart lastRigidPart() {
			return connectingRigidParts.get(connectingRigidParts.size() - 1);
		}
		
		/**
		 * Compares by identity, so only the same RigidPart instance counts as contained.
		 */
		public boolean contains(RigidPart part) {
			for (RigidPart connectingRigidPart : connectingRigidParts) {
				if(connectingRigidPart == part) {
					return true;
				}
			}
			
			return false;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			for (RigidPart r : connectingRigidParts) {
				sb.append(r).append(",");
			}
			sb.append("]");
			return sb.toString();
		}
		
	}
	
	AXCTStereoDetection(MoleculeGraph molecule, BitSet activeAtoms, int[] graphInvariants, boolean iupac) {
		this.molecule = molecule;
		this.activeAtoms = activeAtoms;
		this.graphInvariants = graphInvariants;
		rigidParts = RigidPartDetection.detectRigidParts(molecule);
		this.iupac = iupac;
	}
	
	AXCTStereoDetection(MoleculeGraph molecule, BitSet activeAtoms, int[] graphInvariants, boolean iupac, CIPType type) {
		this.molecule = molecule;
		this.activeAtoms = activeAtoms;
		this.graphInvariants = graphInvariants;
		rigidParts = RigidPartDetection.detectRigidParts(molecule);
		this.iupac = iupac;
		// Any type other than AXIAL or CISTRANS is mapped to null, which leaves both kinds
		// enabled.
		descriptorType = type == CIPType.AXIAL || type == CIPType.CISTRANS ? type : null;
	}
	
	/**
	 * Starts a search from every active atom and adds each resulting descriptor to the caller's
	 * set.
	 */
	public void calculateAXCTStereoDescriptors(HashSet<CIPStereoDescriptorIface> descriptors) {
		for(int i = activeAtoms.nextSetBit(0); i >= 0; i = activeAtoms.nextSetBit(i + 1)) {		            
			ArrayList<Path> pathList = new ArrayList<Path>();
			findActiveAtomPairs(i, pathList, new Path(i));
			if (pathList.size() > 0) {
				if (iupac) {
					calculateStereoValueWithoutRigidParts(pathList, descriptors);
				} else {
					calculateStereoValue(pathList, descriptors);
				}
			}
		}
	}

	/**
	 * Cuts each path at ring parts and at its ends. Example: firstAtom A, parts [ring R, double
	 * bond D], atoms [B, C]. At i=0, ring R closes an empty segment and marks A tetrahedral. At
	 * i=1, a segment B→C via D starts. At i=2 (end), that segment is stored and C is not marked
	 * because one non-ring part preceded it.
	 */
	private void calculateStereoValueWithoutRigidParts(ArrayList<Path> pathList,
			HashSet<CIPStereoDescriptorIface> descriptors) {
		TetrahedralStereoDetection tetrahedralStereoDetection = new TetrahedralStereoDetection();
		BitSet tetrahedral = new BitSet();
		ArrayList<Path> separatedPaths = new ArrayList<Path>();
		
		for(Path path : pathList) {
			int doubleBondCount = 0;
			Path newPath = null;
			// Runs one step past the last part so that the final atom closes the last open
			// segment.
			for(int i = 0; i <= path.connectingRigidParts.size(); i++) {
				RigidPart rigidPart = i < path.connectingRigidParts.size() ? path.connectingRigidParts.get(i) : null;
				int currentAtom = i == 0 ? path.firstAtom : path.connectingAtoms.get(i - 1);
				
				if(newPath == null) {
					newPath = new Path(currentAtom);
				}
				
				if(rigidPart != null && !(rigidPart instanceof RingRigidPart)) {
					newPath.connectingAtoms.add(path.connectingAtoms.get(i));
					newPath.connectingRigidParts.add(rigidPart);
					doubleBondCount++;
				} else {
					// An atom reached with no non-ring part before it in its segment is marked for
					// tetrahedral detection.
					if(doubleBondCount == 0) {
						tetrahedral.set(currentAtom);
					}
					
					if(newPath.connectingRigidParts.size() > 0) {
						separatedPaths.add(newPath);
					}
					
					newPath = null;
					doubleBondCount = 0;
				}
			}
		}
		
		tetrahedralStereoDetection.calculateTetrahedralDescriptors(new BitSet(), tetrahedral, molecule, descriptors);
		
		calculateStereoValue(separatedPaths, descriptors);
	}

	/**
	 * Ligands of each end exclude atoms of the rigid part at that end; both ends must qualify
	 * before any descriptor is made.
	 */
	private void calculateStereoValue(ArrayList<Path> pathList, HashSet<CIPStereoDescriptorIface> descriptors) {
		for(Path path : pathList) {
			CIPStereoDescriptorIface descriptor = null;
			int[] ligands1 = getStereoActivePartLigands(path.firstAtom, path.firstRigidPart(), molecule);
			int[] ligands2 = getStereoActivePartLigands(path.lastAtom(), path.lastRigidPart(), molecule);
			if(isAXCTStereoCenter(path.firstAtom, ligands1) && isAXCTStereoCenter(path.lastAtom(), ligands2)) {
				StereoActivePart sap1 = new StereoActivePart(path.firstAtom, ligands1);
				StereoActivePart sap2 = new StereoActivePart(path.lastAtom(), ligands2);
				// An even part count (e.g. an allene's two double bonds) gives an axial result; an
				// odd count (one double bond, or a cumulene with three) gives cis/trans.
				if(path.connectingRigidParts.size() % 2 == 0) {
					if(descriptorType != CIPStereoDescriptorIface.CIPType.CISTRANS) {
						descriptor = new AxialStereoDescriptor(calculateAxialValue(path,molecule, sap1, sap2), path.centerAtom(), sap1, sap2);
					}
				} else {
					if(descriptorType != CIPStereoDescriptorIface.CIPType.AXIAL) {
						descriptor = new CisTransStereoDescriptor(calculateCisTransValue(path, molecule, sap1, sap2), sap1,	sap2);
					}
				}
				
				if(descriptor != null) {
					descriptors.add(descriptor);
				}
			}
		}
	}
	
	/**
	 * Because && binds tighter than ||, an atom qualifies with one or two ligands or with implicit
	 * hydrogens. A neutral, non-imine nitrogen must additionally be rigid.
	 */
	private boolean isAXCTStereoCenter(int centerAtomIndex, int[] ligandIndexes) {
		MolAtom atom = molecule.getAtom(centerAtomIndex);

		boolean goodNitrogen = true;
		if((atom.getAtno() == 7) && (atom.getCharge() == 0) && !TopologyUtil.isImineN(atom)) {				
			goodNitrogen = TopologyUtil.isRigidN(atom);
		}
		return (goodNitrogen && ((ligandIndexes.length > 0) && (ligandIndexes.length < 3) || (atom.getImplicitHcount() > 0)));
	}
	
	/**
	 * Detects a stereo bond to a ligand that starts at the center atom; a bond wedged from the
	 * ligand's side does not count.
	 */
	private boolean hasWedge(StereoActivePart sap, MoleculeGraph m) {
		int[] ligands = sap.getLigands();
		MolAtom center = m.getAtom(sap.getStereoActiveAtom());
		for(int i = 0; i < ligands.length; i++) {
			MolAtom other = m.getAtom(ligands[i]);
			MolBond b = center.getBondTo(other);
			if((b.getStereo1(center) & MolBond.STEREO1_MASK) != 0 && center.equals(b.getAtom1())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines the axial stereo value of the given path.
	 * @param path path of rigid parts between the two stereo active atoms
	 * @param m the molecule
	 * @param sap1 stereo active part at the start of the path
	 * @param sap2 stereo active part at the end of the path
	 * @return the axial stereo value
	 */
	public CIPValue.AxialStereoValue calculateAxialValue(Path path, MoleculeGraph m, StereoActivePart sap1, StereoActivePart sap2) {
		// Without coordinates, or in 2D with no wedge at either end, the handedness cannot be
		// read.
		if (m.getDim() == 0 || (m.getDim() == 2 && (!hasWedge(sap1, m) && !hasWedge(sap2, m)))) {
			return CIPValue.AxialStereoValue.UNKNOWN;
		}

		if(isWigglyByBondStereo(path, m, sap1, sap2)) {
			return CIPValue.AxialStereoValue.WIGGLY;
		}
			
		DPoint3 p[] = getReferenceFrameCoords(path, m, sap1, sap2);
		
		// The in-place subtractions must run in this order: p[0] -= p[1] uses p[1] before p[1]
		// itself becomes p[1]-p[2].
		p[3].subtract(p[2]);
		DPoint3 p32 = p[3];
		p[0].subtract(p[1]);
		DPoint3 p10 = p[0];
		p[1].subtract(p[2]);
		DPoint3 p12 = p[1];
		
		return StereoCalculations.calculateValue(p32, p10, p12);
	}

	private boolean isWigglyByBondStereo(Path path, MoleculeGraph m, StereoActivePart sap1, StereoActivePart sap2) {
		return hasWiggly(sap1, m) || hasWiggly(sap2, m) || hasCisTransDoubleBond(m, path);
	}

	/**
	 * Steps through the path's parts and reports whether any direct double bond along it carries
	 * the CIS_TRANS flag.
	 */
	private boolean hasCisTransDoubleBond(MoleculeGraph m, Path path) {
		int a1 = path.firstAtom;
		for(RigidPart rigidPart : path.connectingRigidParts) {
			int a2 = rigidPart.getOppositeAtom(a1);
			MolBond bond = getConnectingDoubleBond(m, a1, a2);
			if(bond != null) {
				int stereoValue = bond.getFlags() & MolBond.STEREO2_MASK;
				if(stereoValue == MolBond.CIS_TRANS) {
					return true;
				}
			}
			a1 = a2;
		}
		return false;
	}

	/**
	 * Carries the start ligand's direction along the path to the end, so that both ends' ligands
	 * can be compared in one frame.
	 */
	private DPoint3[] getReferenceFrameCoords(Path path, MoleculeGraph m, StereoActivePart sap1, StereoActivePart sap2) {
		DPoint3 v = getLigandVector(m, sap1);
		translateLigandToOtherEnd(m, path, v);
		return generateReferenceCoords(m, path, sap1, sap2, v);
	}

	/**
	 * Fills p[0] as the transported start ligand placed at the axis end, p[1] as the axis end next
	 * to the end atom, p[2] as the end atom, and p[3] as the end's reference ligand or
	 * implicit-hydrogen point.
	 */
	private DPoint3[] generateReferenceCoords(MoleculeGraph m, Path path, StereoActivePart sapStart, StereoActivePart sapEnd, DPoint3 v) {
		DPoint3 p[] = new DPoint3[4];
		
		int referenceSapAtom = sapEnd.getStereoActiveAtom();
		p[1] = path.lastRigidPart().getAxisOtherEndLocation(referenceSapAtom);
		p[2] = m.getAtom(referenceSapAtom).getLocation(); 
		p[0] = p[1].clone();
		p[0].add(v);
		
		int[] ligands = sapEnd.getLigands();
		if(ligands.length == 0) {  //implicit hydrogen is used,  generate the reference coordinate
			p[3] = p[1].clone();
			if (m.getDim() == 3) {
				addImplicitHcoord(p[3], m.getAtom(sapEnd.getStereoActiveAtom()));
			} else {
				convertWedges(-1, p[3], sapEnd, m);
			}
		} else {
			int maxLigandIdx = StereoCalculations.getMaxValue(sapEnd.getLigands());
			p[3] = m.getAtom(maxLigandIdx).getLocation();
			convertWedges(maxLigandIdx, p[3], sapEnd, m);
		}
		return p;
	}

	private void translateLigandToOtherEnd(MoleculeGraph mol, Path path, DPoint3 v) {
		int dim = mol.getDim();
		if (dim == 3) {
			translateLigandToOtherEnd3D(path, v);
		} else {
			translateLigandToOtherEnd2D(mol, path, v);
		}
	}

	/**
	 * Measures the angle between the axis direction at the start and at the end. If its sine is
	 * not negligible, it rotates v about the z axis by that angle. A sine near zero (parallel or
	 * antiparallel axes) leaves v as it is.
	 */
	private void translateLigandToOtherEnd2D(MoleculeGraph mol, Path path, DPoint3 v) {
		//calculate the axis direction vector:
		DPoint3 v1 = path.firstRigidPart().getAxisOtherEndLocation(path.firstAtom);
		v1.subtract(mol.getAtom(path.firstAtom).getLocation());

		DPoint3 v2 = mol.getAtom(path.lastAtom()).getLocation();
		v2.subtract(path.lastRigidPart().getAxisOtherEndLocation(path.lastAtom()));

		Double angle = v1.angle3D(v2);
		
		double epsilon = 1e-5;
		if (Math.sin(angle) > epsilon) {
			// Transform
			CTransform3D transformation = new CTransform3D();
			transformation.setRotation(0.0, 0.0, 1.0, angle);
			transformation.transform(v);
		}
	}

	/**
	 * Passes v through each rigid part in walk order, from the part's entry atom to its exit atom.
	 */
	private void translateLigandToOtherEnd3D(Path path, DPoint3 v) {
		ArrayList<RigidPart> rigidParts = path.connectingRigidParts;
		int fromAtomIdx = path.firstAtom;
		for (RigidPart rigidPart : rigidParts) {
			int toAtomIdx = rigidPart.getOppositeAtom(fromAtomIdx);
			rigidPart.transform(v, fromAtomIdx, toAtomIdx);
			fromAtomIdx = toAtomIdx;
		}
	}

	/**
	 * Only acts on 2D molecules. A negative ligandIdx means an implicit hydrogen, so no bond is
	 * looked up and b stays null.
	 */
	private void convertWedges(int ligandIdx, DPoint3 v, StereoActivePart sap, MoleculeGraph m) {
		if(m.getDim() == 2) {			
			MolAtom center = m.getAtom(sap.getStereoActiveAtom());
			MolAtom ligand = null;
			MolBond b = null;
			if(ligandIdx >= 0) {
				ligand = m.getAtom(ligandIdx);
				b = center.getBondTo(ligand);
			}
			
			int f = StereoCalculations.convertWedge(center, b, false);
			setZCoordinateAccordingToWedgeBond(v, f, b, center);
		}
	}

	/**
	 * For an up result, z is +10 when there is no bond, when the bond itself is up from the
	 * center, when another bond is down, or when another ring bond is up; otherwise it is -10. A
	 * down result is the mirror case, and any other result leaves z unchanged.
	 */
	private void setZCoordinateAccordingToWedgeBond(DPoint3 v, int f, MolBond b, MolAtom center) {
		if(f == MolBond.UP) {
			if(b == null || (b != null && (b.getStereo1(center) == MolBond.UP || otherBondsHasWedge(center, b, MolBond.DOWN) || otherRingBondHasWedge(center, b, MolBond.UP)))) {
				v.z = 10.0; 
			} else {
				v.z = -10.0; 
			}
		} else if(f == MolBond.DOWN) {
			if(b == null || (b != null && (b.getStereo1(center) == MolBond.DOWN || otherBondsHasWedge(center, b, MolBond.UP) || otherRingBondHasWedge(center, b, MolBond.DOWN)))) {
				v.z = -10.0; 
			} else {
				v.z = 10.0; 
			}
		}
	}
	
	/**
	 * Uses this instance's molecule for the ring test, not a molecule passed by the caller.
	 */
	private boolean otherRingBondHasWedge(MolAtom center, MolBond bond, int direction) {
		return Arrays.stream(center.getBondArray()).filter(b -> {
			return b != bond && b.getStereo1(center) == direction && molecule.isRingBond(molecule.indexOf(b)); 
		}).findAny().isPresent();
	}

	private boolean otherBondsHasWedge(MolAtom center, MolBond bond, int direction) {
		return Arrays.stream(center.getBondArray()).filter(b -> {
			return b != bond && b.getStereo1(center) == direction; 
		}).findAny().isPresent();
	}
	
	/**
	 * Mirrors hasWedge, but matches only WIGGLY bonds that start at the center atom.
	 */
	private boolean hasWiggly(StereoActivePart sap, MoleculeGraph m) {
		int[] ligands = sap.getLigands();
		MolAtom center = m.getAtom(sap.getStereoActiveAtom());
		for(int i = 0; i < ligands.length; i++) {
			MolAtom other = m.getAtom(ligands[i]);
			MolBond b = center.getBondTo(other);
			if(b.getStereo1(center) == MolBond.WIGGLY && center.equals(b.getAtom1())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects the neighbours outside the given rigid part, walking bonds from last to first, so
	 * the result is in reverse bond order.
	 */
	private int[] getStereoActivePartLigands(int index, RigidPart rigidPart, MoleculeGraph molecule) {
		MolAtom atom = molecule.getAtom(index);        
		IntVector atoms = new IntVector(4);
		for(int i = atom.getBondCount() - 1; i > -1; i--) {
			if(!rigidPart.containsAtom(molecule.indexOf(atom.getLigand(i)))) {
				atoms.add(molecule.indexOf(atom.getLigand(i)));
			}
		}
		return atoms.toArray();
	}

	/**
	 * A wiggly bond at either end or along the path wins over any geometry.
	 */
	private CIPValue.CisTransStereoValue calculateCisTransValue(Path path, MoleculeGraph m, StereoActivePart sap1, StereoActivePart sap2) {
		if(isWigglyByBondStereo(path, m, sap1, sap2)) {
			return CIPValue.CisTransStereoValue.WIGGLY;
		}

		if (m.getDim() == 0) {
			return calcCisTransStereoIn0D(m, sap1, sap2);
		} else {
			return calcCisTransStereoIn2or3D(path, m, sap1, sap2);
		}
	}

	private CIPValue.CisTransStereoValue calcCisTransStereoIn2or3D(Path path, MoleculeGraph m, StereoActivePart sap1, StereoActivePart sap2) {
		if (isUndeterminableCisTrans(m, path, sap1, sap2)) {
			return CIPValue.CisTransStereoValue.UNKNOWN;
		}
		
		DPoint3 p[] = getReferenceFrameCoords(path, m, sap1, sap2);
		return calcCisTransStereoFromCoordinates(p[0], p[1], p[2], p[3]);
	}

	/**
	 * The wedge test applies only in 2D, because && binds tighter than ||; the ligand-position
	 * tests apply in any dimension that reaches this method.
	 */
	private static boolean isUndeterminableCisTrans(MoleculeGraph m, Path path, StereoActivePart sap1, StereoActivePart sap2) {
		return m.getDim() == 2 && hasUndefinedWedges(m, sap1, sap2) || hasUndefinedLigandPositions(m, path.firstRigidPart(), sap1) || hasUndefinedLigandPositions(m, path.lastRigidPart(), sap2);
	}
	
	/**
	 * Also undefined when exactly one end has a wedge starting at it.
	 */
	private static boolean hasUndefinedWedges(MoleculeGraph m, StereoActivePart sap1, StereoActivePart sap2) {
		return !isConsistentWedges(m, sap1) || !isConsistentWedges(m, sap2) || hasWedge(m.getAtom(sap1.getStereoActiveAtom())) != hasWedge(m.getAtom(sap2.getStereoActiveAtom()));
	}
	
	/**
	 * Decides from the first ligand bond with stereo 16 or 32: true only if that bond starts at
	 * this atom, and no later bond is examined.
	 */
	private static boolean hasWedge(MolAtom stereoActiveAtom) {
		for(MolAtom ligand : stereoActiveAtom.ligands()) {
			MolBond bond = stereoActiveAtom.getBondTo(ligand);
			int bondStereo = bond.getStereo1(stereoActiveAtom);
			if(bondStereo == 16 || bondStereo == 32) {
				return bond.getAtom1() == stereoActiveAtom;
			}
		}
		return false;
	}
	
	/**
	 * Returns false as soon as a second such bond starting at this atom is found.
	 */
	private static boolean hasOneWedge(MolAtom stereoActiveAtom) {
		boolean oneWedgeFound = false;
		for(MolBond bound : stereoActiveAtom.getBondArray()) {
			int boundStereo = bound.getStereo1(stereoActiveAtom);
			if(boundStereo == 16 || boundStereo == 32) {
				if(bound.getAtom1().equals(stereoActiveAtom)) {
					if(oneWedgeFound) {
						return false;
					}
					oneWedgeFound = true;
				}
			} 
		}
		return oneWedgeFound;
	}

	private static boolean isConsistentWedges(MoleculeGraph m, StereoActivePart sap) {
		MolAtom stereoAtom = m.getAtom(sap.getStereoActiveAtom());
		int[] ligands = sap.getLigands();
		// The bond count minus the ligand count is the number of bonds into the rigid part; a ring
		// atom with three bonds and one ligand gives 2.
		if(stereoAtom.getBondCount() - ligands.length > 1) {  // more than one bond of this atom lies in the rigid part
			if(ligands.length == 1) {  // exactly one wedged bond may start at this atom
				return hasOneWedge(stereoAtom);
			} else if(ligands.length == 2) { // the two ligand bonds must differ in stereo
				int bond1Stereo = m.getAtom(ligands[0]).getBondTo(stereoAtom).getStereo1(stereoAtom);
				int bond2Stereo = m.getAtom(ligands[1]).getBondTo(stereoAtom).getStereo1(stereoAtom);
				return bond1Stereo != bond2Stereo;
			}
		} else {
			if(ligands.length == 2) {  // the two ligand bonds must not carry the same wedge or hash
				int bond1Stereo = m.getAtom(ligands[0]).getBondTo(stereoAtom).getStereo1(stereoAtom);
				int bond2Stereo = m.getAtom(ligands[1]).getBondTo(stereoAtom).getStereo1(stereoAtom);
				return bond1Stereo != bond2Stereo || (bond1Stereo != 16 && bond1Stereo != 32);
			}
		}
		return true;
	}

	/**
	 * Only checked when the atom has no wedge. A single ligand collinear with the atom and the far
	 * axis end has no side. Two ligands that fall on the same side of the axis (CIS), or that give
	 * no clear side, also leave the position undefined.
	 */
	private static boolean hasUndefinedLigandPositions(MoleculeGraph m, RigidPart rigidPart, StereoActivePart sap) {
		MolAtom stereoAtom = m.getAtom(sap.getStereoActiveAtom());
		if(!hasWedge(stereoAtom)) {
			int[] ligands = sap.getLigands();
			if(ligands.length == 1) {
				MolAtom ligand = m.getAtom(ligands[0]);
				return DPoint3.isCollinear(ligand.getLocation(), stereoAtom.getLocation(), rigidPart.getAxisOtherEndLocation(sap.getStereoActiveAtom()));
			} else if(ligands.length == 2) {
				MolAtom ligand1 = m.getAtom(ligands[0]);
				MolAtom ligand2 = m.getAtom(ligands[1]);
				CIPValue.CisTransStereoValue stereo = calcCisTransStereoFromCoordinates(ligand1.getLocation(), stereoAtom.getLocation(), rigidPart.getAxisOtherEndLocation(sap.getStereoActiveAtom()), ligand2.getLocation());
				if(stereo == CIPValue.CisTransStereoValue.CIS || stereo == CIPValue.CisTransStereoValue.UNKNOWN) {
					return true;
				}
			}
		} 
		return false;
	}

	private CIPValue.CisTransStereoValue calcCisTransStereoIn0D(MoleculeGraph mol, StereoActivePart sap1, StereoActivePart sap2) {
		MolBond bond = getConnectingDoubleBond(mol, sap1.getStereoActiveAtom(), sap2.getStereoActiveAtom());
		// An end without a ligand besides the other end (e.g. =CH2) has no cis/trans reference.
		if(bond == null || bond.getCTAtom1() == null || bond.getCTAtom4() == null) {
			return CIPValue.CisTransStereoValue.UNKNOWN;
		}
		
		int atom1Index;
		int atom2Index;
		// CTAtom1 and CTAtom4 are the reference atoms for the bond's atom1 and atom2, so they are
		// swapped when sap1 sits on atom2.
		if(bond.getAtom1() == mol.getAtom(sap1.getStereoActiveAtom())) {
			atom1Index = mol.indexOf(bond.getCTAtom1()); 
			atom2Index = mol.indexOf(bond.getCTAtom4());    
		} else {
			atom1Index = mol.indexOf(bond.getCTAtom4()); 
			atom2Index = mol.indexOf(bond.getCTAtom1());
		}

		int[] ligands = sap1.getLigands();
		// After sorting, the last entry is the highest ligand index at each end.
		Arrays.sort(ligands);   
		int maxLigandIndex1 = ligands[ligands.length - 1];  
		ligands = sap2.getLigands();
		Arrays.sort(ligands);   
		int maxLigandIndex2 = ligands[ligands.length - 1];  
		// The stored value is flipped when exactly one end's reference atom is not its
		// highest-index ligand. Example: stored TRANS, start reference is the highest, end
		// reference is not; the inversion gives CIS.
		boolean inversion = (atom1Index == maxLigandIndex1) != (atom2Index == maxLigandIndex2);

		int stereoValue = bond.getFlags() & MolBond.STEREO2_MASK;
		switch (stereoValue) {
		case MolBond.TRANS:
			return inversion ? CIPValue.CisTransStereoValue.CIS : CIPValue.CisTransStereoValue.TRANS;

		case MolBond.CIS:
			return inversion ? CIPValue.CisTransStereoValue.TRANS : CIPValue.CisTransStereoValue.CIS;

		case MolBond.CIS_TRANS:
			return CIPValue.CisTransStereoValue.WIGGLY;
		}

		return CIPValue.CisTransStereoValue.UNKNOWN;
	}

	/**
	 * Returns null unless the two atoms are joined directly by a double bond.
	 */
	private MolBond getConnectingDoubleBond(MoleculeGraph mol, int endAtom1, int endAtom2) {
		MolAtom atom1 = mol.getAtom(endAtom1);
		MolAtom atom2 = mol.getAtom(endAtom2);
		MolBond bond = atom1.getBondTo(atom2);
		return bond == null ? null : (bond.getType() == MolBond.DOUBLE ? bond : null);
	}

	/**
	 * Takes the vector from the center to the chosen ligand. With no ligands it uses a zero
	 * vector, offset in 3D toward the implicit hydrogen; in 2D its z is then set from the wedges.
	 */
	private DPoint3 getLigandVector(MoleculeGraph m, StereoActivePart sap) {
		int centerAtomIdx = sap.getStereoActiveAtom();
		MolAtom center = m.getAtom(centerAtomIdx);
		int ligandIdx = -1;
		DPoint3 v;
		int[] SAPligands = sap.getLigands();
		if (SAPligands.length == 0) {
			v = new DPoint3();
			if (m.getDim() == 3) {
				addImplicitHcoord(v, center);
			}
		} else {
			ligandIdx = StereoCalculations.getMaxValue(sap.getLigands());
			v = m.getAtom(ligandIdx).getLocation();
			v.subtract(center.getLocation());
		}
		convertWedges(ligandIdx, v, sap, m);
		return v;
	}

	/**
	 * Adds to v the direction from the centroid of all neighbours to the center atom, which points
	 * away from the neighbours.
	 */
	private void addImplicitHcoord(DPoint3 v, MolAtom centerAtom) {
		DPoint3 c = new DPoint3();
		int bc = centerAtom.getBondCount();
		for (int i = 0; i < bc; i++) {
			DPoint3 v1 = centerAtom.getLigand(i).getLocation();
			c.add(v1);
		}
		c.x /= bc;
		c.y /= bc;
		c.z /= bc;

		DPoint3 center = centerAtom.getLocation();
		center.subtract(c);
		v.add(center);
	}

	/**
	 * Depth-first search: it extends the path through each admissible rigid part and records a
	 * copy whenever it lands on an active atom. The search keeps going past that atom, so longer
	 * paths through it are also found.
	 */
	private void findActiveAtomPairs(int incomingAtomIndex, ArrayList<Path> validPathList, Path incomingPath) {

		ArrayList<RigidPart> leavingParts = getNextRigidParts(incomingAtomIndex, incomingPath);
		if(leavingParts.isEmpty()) {
			return;
		}
		// An interrupted thread ends the search quietly with whatever paths were already
		// collected.
		if(Thread.currentThread().isInterrupted()) {
			return;
		}
		
		for(RigidPart part : leavingParts) {
			int oppositeLeaving = part.getOppositeAtom(incomingAtomIndex);
			if(oppositeLeaving == -1) {
				continue;
			}

			// Depends only on the incoming atom, so an atom with three or more double bonds
			// rejects every part.
			if(!hasAllowedDoubleBondCount(incomingAtomIndex)) {
				continue;
			}

			if(!isLeavingAtomAllowed(incomingAtomIndex, part)) {
				continue;
			}

			if (!isLeavingPartAllowed(incomingPath, part)) {
				continue;
			}

			// An atom already in connectingAtoms is not revisited, which keeps the walk from
			// looping.
			if(!incomingPath.connectingAtoms.contains(oppositeLeaving)) {
				Path newPath = new Path(incomingPath);
				newPath.connectingAtoms.add(oppositeLeaving);
				newPath.connectingRigidParts.add(part);
				if(activeAtoms.get(oppositeLeaving)) {
					validPathList.add(newPath);
				}
				findActiveAtomPairs(oppositeLeaving, validPathList, newPath);
			}
		}
	}

	/**
	 * Counts bonds of type 2 on the atom; fewer than three passes.
	 */
	private boolean hasAllowedDoubleBondCount(int incomingAtomIndex) {
		int doubleBondCount = MolAtomUtil.getBondCountWithType(molecule.getAtom(incomingAtomIndex), 2);
		return doubleBondCount < 3;
	}

	/**
	 * The neighbours joined to the incoming atom by bonds of the part must all share one graph
	 * invariant. No such neighbour, or two different invariants, rejects the part.
	 */
	private boolean isLeavingAtomAllowed(int incomingAtomIndex, RigidPart part) {
		MolAtom incomingAtom = molecule.getAtom(incomingAtomIndex);
		HashSet<Integer> set = new HashSet<Integer>();
		for(MolAtom ligand : incomingAtom.getLigands()) {
			int ligandIndex = molecule.indexOf(ligand);
			if(part.containsAtom(ligandIndex) && part.containsBond(molecule.indexOf(incomingAtom.getBondTo(ligand)))) {
				set.add(graphInvariants[ligandIndex]);
			}
		}
		return set.size() == 1;
	}
	
	/**
	 * A part sharing a bond with the previous part cannot follow it.
	 */
	private boolean isLeavingPartAllowed(Path incomingPath, RigidPart part) {
		if(incomingPath.connectingRigidParts.size() > 0 && part.hasCommonBond(incomingPath.lastRigidPart())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns parts containing the atom that this path has not used yet.
	 */
	private ArrayList<RigidPart> getNextRigidParts(int atomIndex, Path incomingPath) {
		ArrayList<RigidPart> containingParts = new ArrayList<RigidPart>();
		for(RigidPart part : rigidParts) {
			if(!incomingPath.contains(part) && part.containsAtom(atomIndex)) {
				containingParts.add(part);
			}
		}
		return containingParts;
	}    

	/**
	 * The scalar equals (a×b)·(b×c), so its sign tells whether atom1 and atom4 lie on the same
	 * side of the atom2–atom3 bond. Example: points (0,1,0), (0,0,0), (1,0,0), (1,1,0) give ab=0,
	 * ac=1, bb=1, bc=0, so scalar=-1 and the result is CIS. Moving atom4 to (1,-1,0) gives
	 * scalar=+1, which is TRANS.
	 */
	public static CIPValue.CisTransStereoValue calcCisTransStereoFromCoordinates(DPoint3 atom1, DPoint3 atom2, DPoint3 atom3, DPoint3 atom4) {
		// Returns null, not UNKNOWN, when any point is missing.
		if (atom1 == null || atom2 == null || atom3 == null || atom4 == null) {
			return null;
		}
		if (atom1.equals(atom2) || atom3.equals(atom4)) {
			return CIPValue.CisTransStereoValue.UNKNOWN;
		}
		
		DPoint3 a = DPoint3.subtract(atom1, atom2);
		DPoint3 b = DPoint3.subtract(atom3, atom2);
		DPoint3 c = DPoint3.subtract(atom4, atom3);

		double ab = DPoint3.scalar(a, b);
		double ac = DPoint3.scalar(a, c);
		double bb = b.lengthSquare();
		double bc = DPoint3.scalar(b, c);

		double scalar = ab * bc - ac * bb;

		// Product of squared lengths that bounds scalar squared; it scales the epsilon test.
		double normsq = bb * bb * a.lengthSquare() * c.lengthSquare();

		// nearly collinear arrangements are treated as undetermined
		double epsilon = 5.77e-5;
		return (scalar * scalar < normsq * epsilon) ? CIPValue.CisTransStereoValue.UNKNOWN : (scalar > 0. ? CIPValue.CisTransStereoValue.TRANS : CIPValue.CisTransStereoValue.CIS);
	}

}
