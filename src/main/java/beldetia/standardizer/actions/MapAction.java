package beldetia.standardizer.actions;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper.MappingStyle;

import java.util.List;
import java.util.Map;

/**
 * Maps a molecule.
 *
 * <p>
 * Reaction molecules are mapped as a whole by an {@link AutoMapper}; other
 * molecules get sequential atom map numbers on their real atoms.
 * </p>
 */
@StandardizerActionInfo(
        name = "Map",
        description = "Maps a molecule",
        actionStringToken = "map",
        iconPath = "/beldetia/standardizer/actions/icons/map_reaction24.png",
        xmlToken = "Map",
        editorClassName = "beldetia.standardizer.actions.editors.MapActionEditor",
        helpText = "Maps a molecule")
@PublicApi
@HasSpecialLicenseRule
public final class MapAction extends AbstractStandardizerAction {

    /**
     * Property names used both as persistence aliases and as property change event names;
     * constructor parameter keys are their lowercase forms, e.g. "mappingstyle".
     */
    public static final String MAPPING_STYLE = "MappingStyle";
    public static final String MARK_BONDS = "MarkBonds";
    public static final String KEEP_MAPPING = "KeepMapping";

    /**
     * Each action owns one mapper; the setters keep it in step with the persistent fields below,
     * so both must always be changed together.
     */
    private final AutoMapper autoMapper = new AutoMapper();

    /**
     * Defaults are read from the fresh mapper, so field values and mapper settings agree before
     * any parameter is applied.
     */
    @Persistent(alias = KEEP_MAPPING)
    private boolean keepMapping = autoMapper.isKeepMapping();

    @Persistent(alias = MARK_BONDS)
    private boolean markBonds = autoMapper.isMarkBonds();

    @Persistent(alias = MAPPING_STYLE)
    private MappingStyle mappingStyle = autoMapper.getMappingStyle();

    /**
     * Instantiates a new MapAction with the set of attributes defined
     * by the specified parameter map.
     * @param params the key-value based input parameter map defining the
     * initial values of the action's properties. The keys are the lowercase
     * property names, the values their textual form.
     */
    public MapAction(final Map<String, String> params) {
        super(params);
        // An unknown style name is logged and ignored, leaving the previous style; the value is
        // upper-cased first, so "matching" and "MATCHING" are read the same.
        if (params.containsKey(MAPPING_STYLE.toLowerCase())) {
            try {
                setMappingStyle(MappingStyle.valueOf(params.get(MAPPING_STYLE.toLowerCase()).toUpperCase()));
            } catch (IllegalArgumentException e) {
                System.getLogger(MapAction.class.getName()).log(System.Logger.Level.WARNING,
                        "Invalid mapping style: " + params.get(MAPPING_STYLE.toLowerCase()), e);
            }
        }
        if (params.containsKey(KEEP_MAPPING.toLowerCase())) {
            // Boolean.parseBoolean gives false for anything but "true" in any case, so a
            // misspelled value silently turns the option off.
            setKeepMapping(Boolean.parseBoolean(params.get(KEEP_MAPPING.toLowerCase())));
        }
        if (params.containsKey(MARK_BONDS.toLowerCase())) {
            setMarkBonds(Boolean.parseBoolean(params.get(MARK_BONDS.toLowerCase())));
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Changes standardize1(Molecule m) {
        // Reactions are delegated whole to the mapper; its keep-mapping and mark-bonds settings
        // apply only on this branch.
        var rxnmol = RxnMolecule.getReaction(m);
        if (rxnmol != null) {
            autoMapper.map(rxnmol);
        } else {
            // Numbering starts at 1 and counts only real atoms, so skipped atoms leave no gaps;
            // e.g. atoms A, pseudo, B get maps 1 and 2. Existing maps are overwritten regardless
            // of keepMapping.
            int map = 1;
            for (int i = 0; i < m.getAtomCount(); i++) {
                MolAtom atom = m.getAtom(i);
                if (StandardizerUtility.isRealAtom(atom)) {
                    atom.setAtomMap(map++);
                }
            }
        }
        // No change set is reported for either branch.
        return null;
    }

    @Override
    protected List<Molecule> getComponents(Molecule target) {
        var rxnmol = RxnMolecule.getReaction(target);
        // Returning null makes the base class pass the reaction in one piece, so the mapper sees
        // reactants, products and agents together.
        if (rxnmol != null) {
            // A reaction is not split into components;
            // the whole structure is mapped (including agents)
            return null;
        }
        return super.getComponents(target);
    }

    /**
     * Sets the mapping style to be used.
     * @param mappingStyle the mapping style
     */
    public void setMappingStyle(final MappingStyle mappingStyle) {
        // The old value is read before the mapper is updated so the change event carries the true
        // previous value.
        MappingStyle oldValue = getMappingStyle();
        autoMapper.setMappingStyle(mappingStyle);
        this.mappingStyle = mappingStyle;
        support.firePropertyChange(MAPPING_STYLE, oldValue, mappingStyle);
    }

    /**
     * Sets whether existing mapping should be kept, or recreated.
     * @param keepMapping {@code true} if existing mapping should be kept,
     *                    {@code false} if it should be recreated.
     */
    public void setKeepMapping(final boolean keepMapping) {
        boolean oldValue = isKeepMapping();
        autoMapper.setKeepMapping(keepMapping);
        this.keepMapping = keepMapping;
        support.firePropertyChange(KEEP_MAPPING, oldValue, keepMapping);
    }

    public void setMarkBonds(final boolean markBonds) {
        boolean oldValue = isMarkBonds();
        autoMapper.setMarkBonds(markBonds);
        this.markBonds = markBonds;
        support.firePropertyChange(MARK_BONDS, oldValue, markBonds);
    }

    public MappingStyle getMappingStyle() {
        return mappingStyle;
    }

    public boolean isKeepMapping() {
        return keepMapping;
    }

    public boolean isMarkBonds() {
        return markBonds;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ' ' +
                "id=" + getID() + ' ' +
                "mappingStyle=" + mappingStyle + ' ' +
                "keepMapping=" + keepMapping + ' ' +
                "markBonds=" + markBonds + ' ' +
                "active=" + isActive() + ' ' +
                "valid=" + isValid() + ' ' +
                "available=" + isAvailable() + ' ' +
                "[descriptor=" + getDescriptor().toString() + ']';
    }
}
