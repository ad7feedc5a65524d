/*
 * Superatom s-group that also carries one- and three-letter names and a modified flag, and reports
 * itself as the AMINOACID s-group type. When the superclass has no subscript, the names supply
 * one, and the flag appends a marker. clone, createGroup and cloneSgroup all build through the
 * copy constructor, so the names and flag travel with each copy. The extra fields are serialized
 * after a leading version byte, and coordinate work is handed to AminoAcidSgroupCoords.
 */
package beldetia.struc.sgroup;

import beldetia.core.calculations.AminoAcidSgroupCoords;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class AminoAcidSgroup extends SuperatomSgroup {
	private static final long serialVersionUID = -4078870750580716173L;

	/**
	 * Kept non-null: the default and both setters use the empty string in place of null, which
	 * getSubscript relies on when it calls isEmpty.
	 */
	private String oneLetterName = "";

	private String threeLetterName = "";

	private boolean modified = false;

	public AminoAcidSgroup(Molecule parent) {
		super(parent);
		// Each constructor stores the SUPERATOM ordinal in sgroupType, while getSgroupType reports
		// AMINOACID.
		this.sgroupType = SgroupType.SUPERATOM.ordinal();
	}
	
	public AminoAcidSgroup(Molecule parent, boolean expanded) {
		super(parent, expanded);
		this.sgroupType = SgroupType.SUPERATOM.ordinal();
	}

	/**
	 * Copy constructor: the superclass copies the group into m under psg using atomIndexMap, then
	 * the names and flag are taken from aminoSg.
	 */
	protected AminoAcidSgroup(AminoAcidSgroup aminoSg, Molecule m, Sgroup psg,
			int[] atomIndexMap) {
		super(aminoSg, m, psg, atomIndexMap);
		this.sgroupType = SgroupType.SUPERATOM.ordinal();
		this.oneLetterName = aminoSg.oneLetterName;
		this.threeLetterName = aminoSg.threeLetterName;
		this.modified = aminoSg.modified;
	}
	
	/**
	 * Builds from a plain superatom group, so the names stay empty and modified stays false.
	 */
	protected AminoAcidSgroup(SuperatomSgroup superatomSgroup, Molecule m, Sgroup psg, int[] atomIndexMap) {
        super(superatomSgroup, m, psg, atomIndexMap);
        this.sgroupType = SgroupType.SUPERATOM.ordinal();
    }

	public AminoAcidSgroup(Molecule parent, String oneLetterName,
			String threeLetterName) {
		super(parent);
		setOneLetterName(oneLetterName);
		setThreeLetterName(threeLetterName);
		this.sgroupType = SgroupType.SUPERATOM.ordinal();
	}

	public String getOneLetterName() {
		return oneLetterName;
	}

	/**
	 * Final because a constructor calls it, so no override can run on a partly built object.
	 */
	public final void setOneLetterName(String oneLetterName) {
		this.oneLetterName = (oneLetterName == null) ? "" : oneLetterName;
	}

	public String getThreeLetterName() {
		return threeLetterName;
	}

	public final void setThreeLetterName(String threeLetterName) {
		this.threeLetterName = (threeLetterName == null) ? "" : threeLetterName;
	}

	public boolean isModified() {
		return modified;
	}

	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// The version byte comes first so readObject can check the layout, and the fields must be
		// read back in this exact order.
		oos.writeByte(1); // version
		oos.writeObject(this.oneLetterName);
		oos.writeObject(this.threeLetterName);
		oos.writeBoolean(this.modified);
	}
	
	
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		int version = ois.readByte();
		// Only versions up to 1 are read; a larger value marks a newer layout that this code
		// cannot read.
		if (version > 1) {
			throw new IOException("Cannot deserialize amino acid s-group with future version (" + version + ")");
		}
		this.oneLetterName = (String) ois.readObject();
		this.threeLetterName = (String) ois.readObject();
		this.modified = ois.readBoolean();
	}

	/**
	 * @return the cloned instance with all mutable fields (e.g.; nested
	 * collections, nested mutable objects) are cloned; immutable fields are
	 * taken by reference
	 */
	@Override
	public AminoAcidSgroup clone() {
		// The copy constructor receives a null molecule, parent and index map; the names and flag
		// are then set again on the copy.
		AminoAcidSgroup clonedAminoAcid = new AminoAcidSgroup(this, null, null, null);
		clonedAminoAcid.setOneLetterName(this.oneLetterName);
		clonedAminoAcid.setThreeLetterName(this.threeLetterName);
		clonedAminoAcid.modified = this.modified;
		return clonedAminoAcid;
	}

	@Override
	protected Sgroup cloneSgroup(Molecule m, Sgroup psg, int[] atomIndexMap) {
		return new AminoAcidSgroup(this, m, psg, atomIndexMap);
	}
    
    @Override
    public String getSubscript() {
		return fillAndGetSubscript();
	}


	/**
	 * Example: with an empty superclass subscript, threeLetterName "Ala" and modified true, the
	 * result is "Ala(mod)". With both names empty as well, it is "" or "(mod)".
	 */
	private String fillAndGetSubscript() {
		String subScript = super.getSubscript();
        if(subScript == null || "".equals(subScript)) {
            if (!threeLetterName.isEmpty()) {
                subScript = this.threeLetterName;
            } else {
                subScript = this.oneLetterName;
            }
        }
        if (this.isModified()) {
            subScript += "(mod)";
        }
		return subScript;
	}


    @Override
    protected AminoAcidSgroup createGroup() {
        return new AminoAcidSgroup(this, null, null, null);
    }
    
	@Override
    protected void calculateCoordinates(Molecule parentMol, MolBond[] xbonds, MoleculeGraph g,
                                        int opts, boolean isContract,
                                        SelectionMolecule otherSgroup, List<Double> xBondLength) {
        // The calculator is configured before contract or expand runs. Contraction uses this
        // group's own sgroupGraph plus the bonds and bond lengths. Options and otherSgroup are set
        // only for expansion, which works from the passed graph and starts from the superatom.
        AminoAcidSgroupCoords calculator = new AminoAcidSgroupCoords();
        calculator.setMolecule(parentMol);
        calculator.setSgroupBonds(xbonds);
        calculator.setSgroupBondLength(xBondLength);
        if (isContract) {
            calculator.setSgroupGraph(sgroupGraph);
            calculator.contract(this);
        } else {
            calculator.setSgroupGraph(g);
            calculator.setOptions(opts);
            calculator.setOtherSgroup(otherSgroup);
            calculator.expand(getSuperAtom());
        }
    }

	boolean expandSequence() {
		return false;
	}

	boolean contractSequence() {
		return false;
	}

	@Override
	public SgroupType getSgroupType() {
		return SgroupType.AMINOACID;
	}
}
