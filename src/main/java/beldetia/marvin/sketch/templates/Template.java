package beldetia.marvin.sketch.templates;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeUtil;

/**
 * This class represents a template, which can be used in sketcher's toolbars.
 */
public final class Template {

    public static final String ABBREVIATION = "abbreviation";
    public static final String RIGHT_ABBREVIATION = "right_abbreviation";
    public static final String ROTATION_UNIT = "rotation.unit";
    
    private final Molecule molecule;

    private String longName;

    private String leftAbbreviation;

    private String rightAbbreviation;

    private int rotationUnit;
    
    private boolean editable = false;
    
    private int behaviour;
    
    /**
     * Returns a Template instance based on mol.
     *
     * @param mol molecule wrapped by the template object
     * @param cleaningBehaviour the cleaning behaviour of the template
     * @return Template instance
     */
    public static Template createTemplate(Molecule mol, int cleaningBehaviour) {
        Template template = new Template(mol);
        // The molecule's name is the default long name; an unnamed single atom falls back to its
        // alias and then to its element symbol.
        template.setLongName(mol.getName());
        if ("".equals(mol.getName()) && MoleculeDrawingUtil.isAtom(mol)) {
            template.setLongName(mol.getAtom(0).getAliasstr());
            if (template.getLongName() == null) {
                template.setLongName(mol.getAtom(0).getSymbol());
            }
        }
        // A null abbreviation is ignored by the setter, so the left abbreviation stays null.
        template.setLeftAbbreviation(getAbbreviation(mol));
        template.setRightAbbreviation(MPropHandler.getPropertyString(mol, RIGHT_ABBREVIATION));
        // A missing or non-numeric rotation unit leaves the unit at 0.
        template.setRotationUnit(MPropHandler.getPropertyString(mol, ROTATION_UNIT));
        template.setBehaviour(cleaningBehaviour);
        return template;
    }

    /**
     * Returns the abbreviation of a molecule if exists.
     * (In template libs abbr are stored as subscripts of superatom sgroups.)
     *
     * @param mol molecule for which abbreviation is returned
     * @return the abbreviation
     */
    public static String getAbbreviation(Molecule mol) {
        String abbreviation = null;
        // The subscript is read from the first sgroup only when ligands are found; a mol property
        // named "abbreviation" takes priority over it.
        if (MoleculeUtil.getSgroupLigands(mol) != null) {
            abbreviation = mol.getSgroup(0).getSubscript();
        }
        //try to read abbr from mol property
        String prop = MPropHandler.getPropertyString(mol, ABBREVIATION);
        return (prop != null) ? prop : abbreviation;
    }

    public static void setAbbreviation(Molecule mol, String abbrev) {
        if (MoleculeUtil.getSgroupLigands(mol) != null) {
            mol.getSgroup(0).setSubscript(abbrev);
        }
        // Writes both the sgroup subscript and the property, so getAbbreviation reads back the
        // same value either way.
        mol.setProperty(ABBREVIATION, abbrev);
    }

    private Template(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * Returns a clone of the molecule, selected as template, transformed according to the current
     * cleaning behaviour.
     * 
     * @param templates the set of the templates (for cleaning behaviour 1)
     * @return the transformed molecule
     */
    public Molecule getBehaviourBasedMolecule(Molecule[] templates) {
    	// Works on a clone so cleaning never changes the stored template molecule.
    	final Molecule mol = getMolecule().cloneMoleculeWithDocument();
        if (behaviour == 1) {
            // Behaviour 1 first tries a partial clean against the given templates and falls back
            // to a full clean with 2 when that fails; behaviour 2 cleans with 3; any other value
            // leaves coordinates as stored.
            if (!Cleaner.partialClean(mol, templates, null)) {
                Cleaner.clean(mol, 2, null);
            }
        } else if (behaviour == 2) {
            Cleaner.clean(mol, 3, null);
        }
        return mol;
    }

    /**
     * Returns the wrapped molecule.
     *
     * @return molecule
     */
    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * Returns the long name of the template.
     *
     * @return long name
     */
    public String getLongName() {
        return longName;
    }

    /**
     * Sets the long name of the template.
     *
     * @param longName long name of the template
     */
    public void setLongName(String longName) {
        // The name is also written into the wrapped molecule, so both stay in step.
        molecule.setName(longName);
        this.longName = longName;
    }

    /**
     * Returns the abbreviation of the template for a left-joint attachment point.
     *
     * @return left-joint abbreviation
     */
    public String getLeftAbbreviation() {
        return leftAbbreviation;
    }

    /**
     * Sets the abbreviation of the template for a left-joint attachment point.
     *
     * @param leftAbbreviation the abbreviation of the template
     */
    public void setLeftAbbreviation(String leftAbbreviation) {
        if (leftAbbreviation != null) {
            this.leftAbbreviation = leftAbbreviation;
            setAbbreviation(molecule, leftAbbreviation);
        }
    }

    /**
     * Returns the abbreviation of the template for a right-joint attachment point.
     *
     * @return right-joint abbreviation
     */
    public String getRightAbbreviation() {
        return rightAbbreviation;
    }

    /**
     * Sets the abbreviation of the template for a right-joint attachment point.
     *
     * @param rightAbbreviation the abbreviation of the template
     */
    public void setRightAbbreviation(String rightAbbreviation) {
        this.rightAbbreviation = rightAbbreviation;
    }

    /**
     * Returns the rotation unit of the molecule.
     *
     * @return rotation unit
     */
    public int getRotationUnit() {
        return rotationUnit;
    }

    /**
     * Sets the rotation unit of the molecule.
     *
     * @param rotationUnit rotation unit or null
     */
    public void setRotationUnit(String rotationUnit) {
        if (rotationUnit == null) {
            return;
        }
        try {
            this.rotationUnit = Integer.parseInt(rotationUnit);
        } catch (NumberFormatException nfe) {
        }
    }
    
    /**
     * Returns true if the template can be edited.
     * 
     * @return is the template editable
     */
    public boolean isEditable() {
    	return editable;
    }
    
    /**
     * Sets the editable property of the template.
     * 
     * @param editable the new value
     */
    public void setEditable(boolean editable) {
    	this.editable = editable;
    }

    /**
     * Sets the cleaning behaviour of the template.
     *
     * @param behaviour the cleaning behaviour
     */
	public void setBehaviour(int behaviour) {
		this.behaviour = behaviour;
	}

    /**
     * Returns the current cleaning behaviour.
     *
     * @return cleaning behaviour
     */
	public int getBehaviour() {
		return behaviour;
	}

}
