/*
 * Supplies the CXON-specific converters that turn text values read from a CXON document into model
 * enums, classes and options, by overriding each converter getter inherited from
 * ConverterFactoryAdapter. Every getter except getPolymerizationConverter returns one static
 * instance created when the class is initialised, so repeated lookups build nothing and all
 * callers get the same object. getPolymerizationConverter instead builds a new
 * CxonPolymerizationConverter on each call. The getters take no arguments and change no state, so
 * they can be called in any order and any number of times.
 */
package com.beldetia.noam.importers.beldetia.cxon;

import com.beldetia.noam.importers.ConverterFactoryAdapter;
import com.beldetia.noam.tools.model.builders.converters.AromaticityConverter;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.AtomNumberingAlgorithmConverter;
import com.beldetia.noam.tools.model.builders.converters.BondAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.BondStyleConverter;
import com.beldetia.noam.tools.model.builders.converters.BondTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.BracketTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.ChiralityInterpretationConverter;
import com.beldetia.noam.tools.model.builders.converters.DisplayChargeConverter;
import com.beldetia.noam.tools.model.builders.converters.DisplayPeptideConverter;
import com.beldetia.noam.tools.model.builders.converters.DownWedgeConverter;
import com.beldetia.noam.tools.model.builders.converters.ElectronFlowTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.ElectronTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.EnhancedStereoTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.GroupChargeFlavorConverter;
import com.beldetia.noam.tools.model.builders.converters.GroupTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.LabelPlacementAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.LineStyleConverter;
import com.beldetia.noam.tools.model.builders.converters.MdlConventionConverter;
import com.beldetia.noam.tools.model.builders.converters.MoleculeNatureConverter;
import com.beldetia.noam.tools.model.builders.converters.PolymerizationConverter;
import com.beldetia.noam.tools.model.builders.converters.PositionVariationHighlightConverter;
import com.beldetia.noam.tools.model.builders.converters.QueryOpConverter;
import com.beldetia.noam.tools.model.builders.converters.RadicalCenterConverter;
import com.beldetia.noam.tools.model.builders.converters.ReactingCenterTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;
import com.beldetia.noam.tools.model.builders.converters.RsVisibilityConverter;
import com.beldetia.noam.tools.model.builders.converters.StructureDisplayConverter;
import com.beldetia.noam.tools.model.builders.converters.TextBoxAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.TopologyConverter;

/**
 * Package-private and final, so only code in this package can obtain this factory and no subclass
 * can replace one of its converters.
 */
final class CxonConverterFactory extends ConverterFactoryAdapter {

    /**
     * Created once at class initialisation; CxonMoleculeNatureConverter declares no fields, so
     * this one instance can be reused across calls and threads.
     */
    private static final CxonMoleculeNatureConverter CXON_MOLECULE_NATURE_CONVERTER = new CxonMoleculeNatureConverter();
    /**
     * CxonGroupTypeConverter also declares no fields, so sharing one instance carries no state
     * from one conversion to the next.
     */
    private static final CxonGroupTypeConverter CXON_GROUP_TYPE_CONVERTER = new CxonGroupTypeConverter();
    /**
     * Backs getGroupChargeFlavorConverter; the field name drops the Group prefix that the
     * interface and getter carry.
     */
    private static final CxonChargeFlavorConverter CXON_CHARGE_FLAVOR_CONVERTER = new CxonChargeFlavorConverter();
    /**
     * Backs getQueryOperatorConverter; its converter answers null, rather than throwing, when the
     * text names no operator constant.
     */
    private static final CxonQueryOpConverter CXON_QUERY_OP_CONVERTER = new CxonQueryOpConverter();
    /**
     * Its convert passes the text straight to RadicalCenter.valueOf with no case folding, so input
     * must already match a constant name exactly.
     */
    private static final CxonRadicalCenterConverter CXON_RADICAL_CENTER_CONVERTER
            = new CxonRadicalCenterConverter();
    private static final CxonArrowEndingAlignmentConverter CXON_ARROW_ENDING_ALIGNMENT_CONVERTER
            = new CxonArrowEndingAlignmentConverter();
    private static final CxonArrowEndingTypeConverter CXON_ARROW_ENDING_TYPE_CONVERTER
            = new CxonArrowEndingTypeConverter();
    private static final CxonRepetitionPatternConverter CXON_REPETITION_PATTERN_CONVERTER
            = new CxonRepetitionPatternConverter();
    private static final CxonTextBoxAlignmentConverter CXON_TEXT_BOX_ALIGNMENT_CONVERTER
            = new CxonTextBoxAlignmentConverter();
    private static final CxonReactingCenterTypeConverter CXON_REACTING_CENTER_TYPE_CONVERTER
            = new CxonReactingCenterTypeConverter();
    private static final CxonTopologyConverter CXON_TOPOLOGY_CONVERTER = new CxonTopologyConverter();
    private static final CxonChiralityInterpretationConverter CXON_CHIRALITY_INTERPRETATION_CONVERTER
            = new CxonChiralityInterpretationConverter();
    private static final CxonEnhancedStereoTypeConverter CXON_ENHANCED_STEREO_TYPE_CONVERTER
            = new CxonEnhancedStereoTypeConverter();
    private static final CxonBracketTypeConverter CXON_BRACKET_TYPE_CONVERTER
            = new CxonBracketTypeConverter();
    private static final CxonBondTypeConverter CXON_BOND_TYPE_CONVERTER
            = new CxonBondTypeConverter();
    private static final CxonElectronTypeConverter CXON_ELECTRON_TYPE_CONVERTER
            = new CxonElectronTypeConverter();
    private static final CxonElectronFlowTypeConverter CXON_ELECTRON_FLOW_TYPE_CONVERTER
            = new CxonElectronFlowTypeConverter();
    private static final CxonLineStyleConverter CXON_LINE_STYLE_CONVERTER
            = new CxonLineStyleConverter();
    private static final CxonLabelPlacementAlignmentConverter CXON_LABEL_PLACEMENT_ALIGNMENT_CONVERTER
            = new CxonLabelPlacementAlignmentConverter();
    private static final CxonBondAlignmentConverter CXON_BOND_ALIGNMENT_CONVERTER
            = new CxonBondAlignmentConverter();
    private static final CxonBondStyleConverter CXON_BOND_STYLE_CONVERTER
            = new CxonBondStyleConverter();
    private static final CxonRsVisibilityConverter CXON_RS_VISIBILITY_CONVERTER
            = new CxonRsVisibilityConverter();
    private static final CxonAromaticityConverter CXON_AROMATICITY_CONVERTER
            = new CxonAromaticityConverter();
    private static final CxonAtomNumberingAlgorithmConverter CXON_ATOM_NUMBERING_ALGORITHM_CONVERTER
            = new CxonAtomNumberingAlgorithmConverter();
    /**
     * Holds the CxonStructureDisplayConverter that getStructureDisplayConverter returns; the field
     * name speaks of carbon visibility, but its type decides what it converts.
     */
    private static final CxonStructureDisplayConverter CXON_CARBON_VISIBILITY_CONVERTER
            = new CxonStructureDisplayConverter();
    /**
     * Upper-cases its input before the enum lookup, so lower- or mixed-case text finds the same
     * DisplayCharge constant.
     */
    private static final CxonDisplayChargeConverter CXON_DISPLAY_CHARGE_CONVERTER
            = new CxonDisplayChargeConverter();
    private static final CxonDisplayPeptideConverter CXON_DISPLAY_PEPTIDE_CONVERTER
            = new CxonDisplayPeptideConverter();
    private static final CxonDownWedgeConverter CXON_DOWN_WEDGE_CONVERTER
            = new CxonDownWedgeConverter();
    /**
     * The only field without the CXON_ prefix; its converter falls back to ON_ALL for null or
     * unrecognised text instead of failing.
     */
    private static final CxonPositionVariationHighlightConverter POSITION_VARIATION_HIGHLIGHT_CONVERTER =
            new CxonPositionVariationHighlightConverter();
    /**
     * Its two methods report an unknown convention name as an empty Optional rather than an
     * exception.
     */
    private static final CxonMdlConventionConverter CXON_MDL_CONVENTION_CONVERTER =
            new CxonMdlConventionConverter();

    @Override
    public MoleculeNatureConverter getMoleculeNatureConverter() {
        // Null nature maps to PLAIN inside this converter, so callers may pass a missing value
        // without checking it first.
        return CXON_MOLECULE_NATURE_CONVERTER;
    }

    @Override
    public GroupTypeConverter getGroupTypeConverter() {
        // The group-type converter matches keywords exactly and case-sensitively; an unknown
        // keyword throws IllegalArgumentException.
        return CXON_GROUP_TYPE_CONVERTER;
    }

    @Override
    public GroupChargeFlavorConverter getGroupChargeFlavorConverter() {
        return CXON_CHARGE_FLAVOR_CONVERTER;
    }

    @Override
    public QueryOpConverter getQueryOperatorConverter() {
        // The getter name says Operator while the field and converter say Op; both refer to the
        // same shared instance.
        return CXON_QUERY_OP_CONVERTER;
    }

    @Override
    public RadicalCenterConverter getRadicalCenterConverter() {
        return CXON_RADICAL_CENTER_CONVERTER;
    }

    @Override
    public ArrowEndingAlignmentConverter getArrowEndingAlignmentConverter() {
        return CXON_ARROW_ENDING_ALIGNMENT_CONVERTER;
    }

    @Override
    public ArrowEndingTypeConverter getArrowEndingTypeConverter() {
        return CXON_ARROW_ENDING_TYPE_CONVERTER;
    }

    @Override
    public RepetitionPatternConverter getRepetitionPatternConverter() {
        return CXON_REPETITION_PATTERN_CONVERTER;
    }

    @Override
    public TextBoxAlignmentConverter getTextBoxAlignmentConverter() {
        return CXON_TEXT_BOX_ALIGNMENT_CONVERTER;
    }

    @Override
    public ReactingCenterTypeConverter getReactingCenterTypeConverter() {
        return CXON_REACTING_CENTER_TYPE_CONVERTER;
    }

    @Override
    public TopologyConverter getTopologyConverter() {
        return CXON_TOPOLOGY_CONVERTER;
    }

    @Override
    public ChiralityInterpretationConverter getChiralityInterpretationConverter() {
        return CXON_CHIRALITY_INTERPRETATION_CONVERTER;
    }

    @Override
    public EnhancedStereoTypeConverter getEnhancedStereoTypeConverter() {
        return CXON_ENHANCED_STEREO_TYPE_CONVERTER;
    }

    @Override
    public BondTypeConverter getBondTypeConverter() {
        return CXON_BOND_TYPE_CONVERTER;
    }

    @Override
    public BracketTypeConverter getBracketTypeConverter() {
        return CXON_BRACKET_TYPE_CONVERTER;
    }

    @Override
    public ElectronTypeConverter getElectronTypeConverter() {
        return CXON_ELECTRON_TYPE_CONVERTER;
    }

    @Override
    public ElectronFlowTypeConverter getElectronFlowTypeConverter() {
        return CXON_ELECTRON_FLOW_TYPE_CONVERTER;
    }

    @Override
    public LineStyleConverter getLineStyleConverter() {
        return CXON_LINE_STYLE_CONVERTER;
    }

    @Override
    public LabelPlacementAlignmentConverter getLabelPlacementAlignmentConverter() {
        return CXON_LABEL_PLACEMENT_ALIGNMENT_CONVERTER;
    }

    @Override
    public BondAlignmentConverter getBondAlignmentConverter() {
        return CXON_BOND_ALIGNMENT_CONVERTER;
    }

    @Override
    public BondStyleConverter getBondStyleConverter() {
        return CXON_BOND_STYLE_CONVERTER;
    }

    @Override
    public RsVisibilityConverter getRsVisibilityConverter() {
        return CXON_RS_VISIBILITY_CONVERTER;
    }

    @Override
    public AromaticityConverter getAromaticityConverter() {
        return CXON_AROMATICITY_CONVERTER;
    }

    @Override
    public AtomNumberingAlgorithmConverter getAtomNumberingAlgorithmConverter() {
        return CXON_ATOM_NUMBERING_ALGORITHM_CONVERTER;
    }

    @Override
    public StructureDisplayConverter getStructureDisplayConverter() {
        // Returns the field named for carbon visibility, whose type is
        // CxonStructureDisplayConverter.
        return CXON_CARBON_VISIBILITY_CONVERTER;
    }

    @Override
    public DisplayChargeConverter getDisplayChargeConverter() {
        return CXON_DISPLAY_CHARGE_CONVERTER;
    }

    @Override
    public DisplayPeptideConverter getDisplayPeptideConverter() {
        return CXON_DISPLAY_PEPTIDE_CONVERTER;
    }

    @Override
    public DownWedgeConverter getDownWedgeConverter() {
        return CXON_DOWN_WEDGE_CONVERTER;
    }

    @Override
    public PositionVariationHighlightConverter getPositionVariationHighlightConverter() {
        // Returns the shared converter whose null or unknown input yields ON_ALL.
        return POSITION_VARIATION_HIGHLIGHT_CONVERTER;
    }

    @Override
    public MdlConventionConverter getMdlConventionConverter() {
        return CXON_MDL_CONVENTION_CONVERTER;
    }

    /**
     * The one getter with no backing field: each call returns a different
     * CxonPolymerizationConverter object, so identity comparisons between calls fail.
     */
    @Override
    public PolymerizationConverter getPolymerizationConverter() {
        return new CxonPolymerizationConverter();
    }

}
