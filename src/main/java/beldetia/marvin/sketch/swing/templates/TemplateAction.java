package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.MoleculeSM;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeUtil;
import beldetia.struc.sgroup.DataSgroup;

import javax.swing.Action;

/**
 * Action wrapping a template in the repository.
 */
public class TemplateAction extends AbstractSketchModeAction {

    private static final long serialVersionUID = 1L;

    private final Template template;

    private TemplateDisplayOption displayOptions;

    /** Key under which a larger tooltip icon can be retrieved */
    public static final String TOOLTIP_ICON = "tooltipIcon";


    /**
     * Creates a new instance.
     *
     * @param template the template to wrap in the action
     */
    public TemplateAction(Template template) {
        this(null, template);
    }

    /**
     * Creates a new instance.
     *
     * @param sketchPanel the sketch panel to use as a context for the action
     * @param template the template to wrap in the action
     */
    public TemplateAction(SketchPanel sketchPanel, Template template) {
        super(sketchPanel);
        this.template = template;
        // The action name follows the template's long name; setName changes both of them together.
        putValue(Action.NAME, template.getLongName());
        initShortDescription(template);
    }

    /**
     * Sets the display options
     *
     * @param options TemplateDisplayOptions for this action
     */
    public void setDisplayOptions(TemplateDisplayOption options) {
        displayOptions = options;
    }

    /**
     * Sets a new name for the action.
     * The template passed in the constructor will be renamed as well!
     *
     * @param name a name
     */
    public void setName(String name) {
        template.setLongName(name);
        putValue(Action.NAME, name);
        initShortDescription(template);
    }

    /**
     * Returns a property.
     * In addition to the standard swing action properties, this action returns
     * the following custom properties:
     * <ul>
     * <li> {@link javax.swing.Action#SMALL_ICON} - the smaller icon of the template
     * <li> {@link javax.swing.Action#SWING_LARGE_ICON_KEY} - the larger icon of the template
     * <li>  {@link #TOOLTIP_ICON} - a larger icon displayed on tooltips
     * </ul>
     *
     * @param key a property key
     * @return the value the property represents
     */
    @Override
    public Object getValue(String key) {
        if (Action.SMALL_ICON.equals(key)) {
            // Icons are not cached in the action; each request has the factory paint them again
            // using the current display options.
            return TemplateIconFactory.getInstance().getIcon(getTemplate(), displayOptions);
        } else if (Action.LARGE_ICON_KEY.equals(key)) {
            return TemplateIconFactory.getInstance().getIcon(getTemplate(), displayOptions);
        } else if (TOOLTIP_ICON.equals(key)) {
            return TemplateIconFactory.getInstance().getTooltipIcon(getTemplate(), displayOptions);
        }
        return super.getValue(key);
    }

    /**
     * Returns the template wrapped in this action.
     *
     * @return the template
     */
    public Template getTemplate() {
        return template;
    }

    /**
     * Returns the template molecule, in clean 2D form when the panel's template handler is available.
     * Also removes the sgroup ligands of the template unless its first sgroup is a data sgroup,
     * and contracts its sgroups.
     *
     * @return the template molecule
     */
    public Molecule getMol() {
        Molecule mol = null;
        //We need 2D coordinates
        if (getPanel() != null && getPanel().getTemplateHandler() != null) {
            // When the panel has a template handler, it decides whether clean 2D coordinates are
            // used; with no panel, the raw template molecule is used.
            mol = template.getBehaviourBasedMolecule(getPanel().getTemplateHandler().getClean2DTemplates());
        } else {
            mol = template.getMolecule();
        }
        // Ligands are removed before contraction, so contracting the sgroups does not keep the
        // extra ligand atoms.
        removeSgroupLigands(mol);
        MolPanel.fixAtomChargeForDisplay(mol);
        mol.setProperty("sgroupState", "contract");
        mol.contractSgroups();
        DPoint3 center = new DPoint3();
        mol.calcCenter(center);
        // When the molecule belongs to a document, the center of the whole document takes the
        // place of the center of the molecule alone.
        if (mol.getDocument() != null) {
            MDocument md = mol.getDocument();
            center = md.calcCenter();
        }
        mol.setLocation(center);
        // The molecule is moved to its own location, so placement starts from the computed center.
        mol.moveTo(mol.getLocation());
        return mol;
    }

    private void initShortDescription(Template t) {
        String name = t.getLongName();
        String abbrev = t.getLeftAbbreviation();
        // Group templates show their abbreviation in the tooltip, for example "Benzene (Ph)".
        if (abbrev != null) {
            name = name + " (" + abbrev + ")";
        }
        putValue(SHORT_DESCRIPTION, name);
    }

    private static void removeSgroupLigands(Molecule m) {
        MolAtom[] ligands = MoleculeUtil.getSgroupLigands(m);
        // Only the first sgroup is checked; when it is a DataSgroup, no ligands are removed at
        // all.
        if (ligands != null && m.getSgroupCount() > 0) {
            if (!(m.getSgroup(0) instanceof DataSgroup)) {
                for (int i = 0; i < ligands.length; i++) {
                    m.removeAtom(ligands[i]);
                }
            }
        }
    }

    @Override
    protected EditorTool createSketchMode() {
        // This needs a panel; an action built with the single-argument constructor has none, so
        // getPanel() returns null here.
        return new MoleculeSM(getPanel().getEditor(), getPanel(), getMol(), null);
    }
}
