package beldetia.standardizer.advancedactions;

import beldetia.calculations.clean.AtomChangeEventListener;
import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.util.CleanUtil;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.standardizer.actions.changes.DescriptorBasedChangeDetectorUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.config.ConfigTools;

import com.beldetia.common.annotations.PublicApi;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Cleans the molecule graph in 2D
 * <p>
 * There are four different cleaning possibilities:
 * <ul>
 * <li>Full: clean the structure to a "ball and stick" minimal energy configuration</li>
 * <li>Partial: layout functional groups and stereo bonds</li>
 * <li>TemplateBased: Find fragments matching provided templates structures and lay them out in prederfined geometry</li>
 * <li>Remove Z-coordinate: Drop the z-coordinate of every atom</li>
 * </ul>
 *
 */
@StandardizerActionInfo(description = "Cleans the molecule graph in 2D", name = "Clean 2D", actionStringToken = "clean2d", xmlToken = "Clean2D", tags = "Clean",
        iconPath = "/beldetia/standardizer/actions/icons/clean2D24.png", helpText = "Cleans the molecule graph in 2D",
        editorClassName = "beldetia.standardizer.actions.editors.Clean2DActionEditor")
@PublicApi
public class Clean2DAction extends AbstractStandardizerAction {

    /**
     * Enumeration for clean types.
     * */
    public static enum Type {
        /**
         * Takes structures and redraws them according to BeldeTia's conventions. The cleaning type refines the drawing of substituents and characteristic features like stereogenic bonds.
         */
        PARTIAL,
        /**
         * Takes structures and redraws them as ball and stick models.
         */
        FULL,
        /**
         * Takes structures and match them against preset structures, further specified by templates and templatefiles.
         */
        TEMPLATEBASED,
        /**
         * Remove z coordinates from structures.
         */
        REMOVEZCOORDINATE;

        /**
         * Returns the string representation of the cleaning options.
         * */
        @Override
        public String toString() {
            String s = "";
            switch (this) {
            case PARTIAL:
                s = "Partial";
                break;
            case FULL:
                s = "Full";
                break;
            case TEMPLATEBASED:
                s = "TemplateBased";
                break;
            case REMOVEZCOORDINATE:
                s = "RemoveZCoordinate";
                break;
            }
            return s;
        }

        /**
         * Parses a string into a {@link Type} instance.
         * */
        public static Type parse(String type) {
            if ("full".equalsIgnoreCase(type)) {
                return FULL;
            } else if ("partial".equalsIgnoreCase(type)) {
                return PARTIAL;
            } else if ("removeZCoordinate".equalsIgnoreCase(type)) {
                return REMOVEZCOORDINATE;
            } else if ("templatebased".equalsIgnoreCase(type)) {
                return TEMPLATEBASED;
            } else {
                return null;
            }
        }
    }

    /**
     * The key of the property that determines the type of cleaning (<code>type</code>).
     */
    public static final String TYPE_KEY = "type";
    /**
     * The key of the property that refers to external template files (<code>templatefile</code>).
     */
    public static final String TEMPLATE_FILE_KEY = "templatefile";
    /**
     * The key of the property that determines that partial clean is needed (<code>partialcleanneeded</code>).
     */
    public static final String PARTIAL_CLEAN_KEY = "partialcleanneeded";
    /**
     * The key of the property that holds the templates (<code>templates</code>).
     */
    public static final String TEMPLATES_KEY = "templates";

    @Persistent(alias = "Type")
    private Type type;
    private Molecule[] templates;
    private TemplateBasedClean tbCleaner;
    private String workingDir;

    /**
     * Constructs a new <code>Clean2DAction</code> with the parameters from Map. The keys will be converted to textual format.
     *
     * @param params initialization parameters of the action stored in a Map.
     */
    public Clean2DAction(Map<String, String> params) {
        super(params);

        type = Type.PARTIAL;
        if (params.containsKey("configPath")) {
            workingDir = params.get("configPath");
        }
        if (params.containsKey(TYPE_KEY)) {
            // An unrecognised type string yields null, which later makes standardize1 fail on the
            // switch; only TEMPLATEBASED triggers template loading at this point.
            type = Type.parse(params.get(TYPE_KEY));
            if (type == Type.TEMPLATEBASED) {
                String templates = params.get(TEMPLATES_KEY);
                String templateFile = params.get(TEMPLATE_FILE_KEY);

                initializeTemplates(templates, templateFile);

                // Template-based clean without any template is marked invalid rather than
                // rejected, so construction still succeeds.
                if (this.templates == null || this.templates.length == 0) {
                    setValid(false);
                }
            }
        }
        // These shortcut keys are checked after "type", so they override it; if several are
        // present the last one checked wins, e.g. "full" and "tb" together give TEMPLATEBASED.
        if (params.containsKey("full")) {
            setType(Type.FULL);
        }
        if (params.containsKey("tb")) {
            setType(Type.TEMPLATEBASED);
        }
        if (params.containsKey("removezcoordinate")) {
            setType(Type.REMOVEZCOORDINATE);
        }
        // Any other flag names a template file, as in the action string "clean2d:templates.sdf".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null && !Set.of("full", "tb", "removezcoordinate").contains(entry.getKey())) {
                initializeTemplates(null, entry.getKey());
                setType(Type.TEMPLATEBASED);
            }
        }

        // Keys such as "template1" or "template12" each carry one molecule; they replace templates
        // loaded from "templates" or "templatefile" whenever at least one matches.
        List<Molecule> tl = new ArrayList<>();
        for (String k : params.keySet()) {
            // The pattern must match the whole key, so "template" alone or "template1x" is
            // ignored.
            final Pattern pattern = Pattern.compile("template\\d+");
            final Matcher matcher = pattern.matcher(k);
            if (matcher.matches()) {
                try {
                    tl.add(MolImporter.importMol(params.get(k).getBytes()));
                } catch (final MolFormatException e) {
                    final String message = String.format("template %s cannot be imported, results a MolFormatException.\nProblematic molecule: %s\n", k, params.get(k));
                    throw new RuntimeException(message, e);
                }
            }
        }

        // Without matching keys the templates read earlier are kept untouched.
        if (tl.size() > 0) {
            this.templates = tl.toArray(new Molecule[tl.size()]);
            validate();
        }
    }

    /**
     * Initializes the internal templates based on the parameters defined in [templates] and [templateFile] parameters. The [templates] parameter has higher priority.
     * */
    private void initializeTemplates(String templates, String file) {
        // An inline template string wins over a file; with neither, an empty array is stored,
        // which validate treats as no templates.
        if (templates != null) {
            this.templates = readCleanTemplatesFromString(templates);
        } else {
            if (file != null) {
                this.templates = readCleanTemplatesFromFile(file);
            } else {
                this.templates = new Molecule[0];
            }
        }
    }

    /**
     * Sets the <code>Type</code> of the action.
     *
     * @param type the clean type from the {@link Type} enumeration
     */
    public void setType(Type type) {
        Type old = this.type;
        this.type = type;
        // Validation runs before the event so listeners already see the new validity.
        validate();
        support.firePropertyChange(TYPE_KEY, old, type);
    }

    /**
     * Returns the <code>Type</code> of the action.
     *
     * @return clean type
     */
    public Type getType() {
        return this.type;
    }


    /**
     * Cleans the molecule using the defined clean type. Performs clean on reaction molecules as well.
     */
    @Override
    protected Changes standardize1(Molecule molecule) throws IllegalArgumentException {
        switch (this.type) {
        case FULL:
            return fullClean(molecule);
        case PARTIAL:
            return partialClean(molecule);
        case REMOVEZCOORDINATE:
            return removeZCoordinate(molecule);
        case TEMPLATEBASED:
            // Reactions are not template-cleaned; their components are only rearranged, and no
            // change record is produced.
            if (molecule instanceof RxnMolecule) {
            	CleanUtil.arrangeComponents(molecule, true, true);
                return null;
            }
            // Guards against an action whose templates were removed after construction.
            if (templates == null || templates.length == 0) {
                return null;
            }

            InternalAtomChangeEventListener l = new InternalAtomChangeEventListener(molecule);
            // The listener collects every atom the cleaner moves, so the returned Changes lists
            // exactly those atoms.
            final boolean templateBasedCleanSucceeded = Cleaner.partialClean(molecule, templates, "", l);
            if (templateBasedCleanSucceeded) {
                return l.changes;
            } else if (molecule.getDim() != 2) {
                return fullClean(molecule);
            } else {
                return null;
            }
        default:
            return partialClean(molecule);
        }
    }

    private Changes removeZCoordinate(Molecule molecule) {
        Changes changes = new Changes(molecule, this);

        for (MolAtom atom : molecule.getAtomArray()) {
            // Only atoms with a nonzero z are recorded as modified, so a flat molecule yields an
            // empty change set.
            if (atom.getZ() != 0) {
                changes.modifyAtom(atom, false);
                atom.setZ(0);
            }
        }
        // Dimension 0 or 2 is kept; only a 3D molecule is relabelled as 2D.
        if (molecule.getDim() == 3) {
            molecule.setDim(2);
        }
        return changes;
    }


    // Bridges the cleaner's per-atom callbacks into a Changes record owned by this action.
    private class InternalAtomChangeEventListener implements AtomChangeEventListener {
        private final Changes changes;

        InternalAtomChangeEventListener(Molecule toStandardize) {
            changes = new Changes(toStandardize, Clean2DAction.this);
        }

        public void atomChanged(MolAtom atom) {
            changes.modifyAtom(atom, false);
        }

    }

    private Changes fullClean(Molecule molecule) {
        // Full clean reports no change record; callers receive null.
        Cleaner.clean(molecule, 2, null);
        return null;
    }

    private Changes partialClean(Molecule molecule) {
        // the molecule counts as modified if any 2D atom coordinate changed
        return DescriptorBasedChangeDetectorUtil.executeAction(molecule,
                Fixer2D::fixStructure,
                this::getCoordinates);

    }

    // The list compares element by element in atom order, e.g. one atom moving from (0,0) to
    // (1.5,0) makes the lists unequal and flags the molecule as modified.
    private List<Point2D.Double> getCoordinates(Molecule molecule) {
        return molecule.atoms().stream()
                .map(a -> new Point2D.Double(a.getX(), a.getY()))
                .collect(Collectors.toList());
    }

    private Molecule[] readCleanTemplatesFromFile(String file) {
        Molecule[] templates = null;
        try {
            // Relative paths are resolved against the "configPath" parameter when one was
            // supplied.
            templates = ConfigTools.getQueryMolecules(file, "path", workingDir);
        } catch (IOException e) {
            setValid(false);
            throw new IllegalArgumentException("Could not read template file", e);
        }
        return templates;
    }

    private Molecule[] readCleanTemplatesFromString(String mols) {
        Molecule[] templates = null;
        try {
            templates = ConfigTools.getQueryMolecules(mols, "string", null);
        } catch (IOException e) {
            setValid(false);
            throw new IllegalArgumentException("Could not read templates", e);
        }
        return templates;
    }

    /**
     * Clones the current <code>Clean2DAction</code> action.
     *
     * @return a clone instance
     * @throws CloneNotSupportedException
     */
    @Override
    public Clean2DAction clone() throws CloneNotSupportedException {
        Clean2DAction clone = (Clean2DAction) super.clone();
        // Goes through setType so the clone revalidates and fires its own property event.
        clone.setType(getType());
        if (templates != null) {
            // Templates are deep-copied so editing the clone's templates leaves this action's
            // unaffected.
            clone.templates = new Molecule[templates.length];
            for (int i = 0; i < templates.length; i++) {
                clone.templates[i] = templates[i].clone();
            }
            if (tbCleaner != null) {
                tbCleaner = new TemplateBasedClean(templates);
            }
        }
        clone.validate();
        return clone;
    }

    /**
     * Sets the templates.
     *
     * @param cleanTemplates cleanTemplates
     */
    public void setTemplates(Molecule[] cleanTemplates) {
        Molecule[] old = templates;
        templates = cleanTemplates;
        validate();
        support.firePropertyChange(TEMPLATES_KEY, old, templates);
    }


    /**
     * Returns the <code>Clean2DAction</code> information as a string. The string contains the name of the action, clean type and the number of templates used in template based clean options.
     * The templates themselves are also listed.
     *
     * @return a textual representation of the current <code>Clean2DAction</code> instance
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());
        result.append("[type=");
        result.append(type);
        result.append(", template count=");
        result.append(templates == null ? 0 : templates.length);
        if (templates != null) {
            result.append(", templates=");
            for (Molecule template : templates) {
                try {
                    // Templates that cannot be written as cxsmarts fall back to mrv; if both fail
                    // the template is omitted from the text.
                    result.append(MolExporter.exportToFormat(template, "cxsmarts"));
                } catch (IOException e) {
                    try {
                        result.append(MolExporter.exportToFormat(template, "mrv"));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        result.append("]");
        return result.toString();
    }

    /**
     * Returns the template structures used by the template based cleaning.
     *
     * @return the template structures
     */
    public Molecule[] getTemplates() {
        return templates;
    }

    private void validate() {
        // Valid only with a known type, and template-based clean additionally needs at least one
        // template.
        setValid(this.type != null
                && (this.type != Type.TEMPLATEBASED || (templates != null && templates.length > 0))
        );
    }
}
