package beldetia.standardizer.actions;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper.MappingStyle;

import java.util.List;
import java.util.Map;

/**
 * Serves as a map action on reactions (see {@link MapAction} for regular molecules).
 * It uses {@link AutoMapper} to map a reaction molecule.
 */
@StandardizerActionInfo(
        name = "Map Reaction",
        description = "Maps a reaction molecule",
        actionStringToken = "mapreaction,mapping",
        iconPath = "/beldetia/standardizer/actions/icons/map_reaction24.png",
        xmlToken = "MapReaction",
        editorClassName = "beldetia.standardizer.actions.editors.MapReactionActionEditor",
        tags = "Reaction",
        helpText = "Maps a reaction molecule")
@PublicApi
@HasSpecialLicenseRule
public final class MapReactionAction extends AbstractStandardizerAction {

    /**
     * Property names used both as persistence aliases and as property change event names;
     * constructor parameter keys are their lowercase forms.
     */
    public static final String MAPPING_STYLE = "MappingStyle";
    public static final String MARK_BONDS = "MarkBonds";
    public static final String KEEP_MAPPING = "KeepMapping";

    /**
     * Each action owns one mapper; the setters keep it in step with the persistent fields below.
     */
    private final AutoMapper autoMapper = new AutoMapper();

    /**
     * Defaults come from the fresh mapper so fields and mapper agree before parameters are
     * applied.
     */
    @Persistent(alias = KEEP_MAPPING)
    private boolean keepMapping = autoMapper.isKeepMapping();

    @Persistent(alias = MARK_BONDS)
    private boolean markBonds = autoMapper.isMarkBonds();

    @Persistent(alias = MAPPING_STYLE)
    private MappingStyle mappingStyle = autoMapper.getMappingStyle();

    /**
     * Instantiates a new MapReactionAction with the set of attributes defined
     * by the specified parameter map.
     * @param params the key-value based input parameter map defining the
     * initial values of the action's properties. The keys are the lowercase
     * property names, the values their textual form.
     */
    public MapReactionAction(final Map<String, String> params) {
        super(params);
        // An unknown style name is logged and ignored, keeping the current style; input is
        // upper-cased before the enum lookup.
        if (params.containsKey(MAPPING_STYLE.toLowerCase())) {
            try {
                setMappingStyle(MappingStyle.valueOf(params.get(MAPPING_STYLE.toLowerCase()).toUpperCase()));
            } catch (IllegalArgumentException e) {
                System.getLogger(MapReactionAction.class.getName()).log(System.Logger.Level.WARNING,
                        "Invalid mapping style: " + params.get(MAPPING_STYLE.toLowerCase()), e);
            }
        }
        if (params.containsKey(KEEP_MAPPING.toLowerCase())) {
            // Any value other than "true", ignoring case, sets the option to false.
            setKeepMapping(Boolean.parseBoolean(params.get(KEEP_MAPPING.toLowerCase())));
        }
        if (params.containsKey(MARK_BONDS.toLowerCase())) {
            setMarkBonds(Boolean.parseBoolean(params.get(MARK_BONDS.toLowerCase())));
        }
    }

    @Override
    protected Changes standardize1(final Molecule m) {
        var rxnmol = RxnMolecule.getReaction(m);
        // Only reactions are touched; a non-reaction input passes through unchanged.
        if (rxnmol != null) {
            autoMapper.map(rxnmol);
        }
        // plain molecules are left unmapped, that's the job of MapAction
        return null;
    }

    @Override
    protected List<Molecule> getComponents(final Molecule target) {
        var rxnmol = RxnMolecule.getReaction(target);
        // Returning null keeps the reaction whole so the mapper sees every component, agents
        // included.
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
        // The previous value is captured first so the fired event reports the real old and new
        // values.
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
