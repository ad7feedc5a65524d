/*
 * Supplies the MRV-specific converters that turn raw attribute strings into model values, one per
 * attribute kind, by overriding the getters of ConverterFactoryAdapter. Every converter except the
 * molecule-nature one is created once in a static field when the class loads. Each getter hands
 * back that same instance on every call and for every factory instance. The converter classes
 * whose code appears here keep no fields, so a shared instance gives the same result for the same
 * input whoever calls it. Molecule nature has no MRV converter class at all: its getter returns a
 * lambda that fixes the answer.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.importers.ConverterFactoryAdapter;
import com.beldetia.noam.model.MoleculeNature;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.AtomNumberingAlgorithmConverter;
import com.beldetia.noam.tools.model.builders.converters.BondAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.BondStyleConverter;
import com.beldetia.noam.tools.model.builders.converters.BondTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.BracketOrientationConverter;
import com.beldetia.noam.tools.model.builders.converters.BracketTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.ChiralityInterpretationConverter;
import com.beldetia.noam.tools.model.builders.converters.DisplayPeptideConverter;
import com.beldetia.noam.tools.model.builders.converters.DownWedgeConverter;
import com.beldetia.noam.tools.model.builders.converters.EnhancedStereoTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.GroupChargeFlavorConverter;
import com.beldetia.noam.tools.model.builders.converters.GroupTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.MoleculeNatureConverter;
import com.beldetia.noam.tools.model.builders.converters.QueryOpConverter;
import com.beldetia.noam.tools.model.builders.converters.RadicalCenterConverter;
import com.beldetia.noam.tools.model.builders.converters.ReactingCenterTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.ReactionStereoTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;
import com.beldetia.noam.tools.model.builders.converters.RsVisibilityConverter;
import com.beldetia.noam.tools.model.builders.converters.StructureDisplayConverter;
import com.beldetia.noam.tools.model.builders.converters.TextBoxAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.TopologyConverter;

/**
 * Package-private and final: code outside this package can't name the type, and no subclass can
 * swap out the converters below.
 */
final class MrvConverterFactory extends ConverterFactoryAdapter {

    /**
     * Static and built at class load, so every MrvConverterFactory, and every document it serves,
     * shares these instances. Any state a converter kept would carry over from one call to the
     * next.
     */
    private static final MrvQueryOpConverter                  MRV_QUERY_OP_CONVERTER                   = new MrvQueryOpConverter();
    private static final MrvRadicalCenterConverter            MRV_RADICAL_CENTER_CONVERTER             = new MrvRadicalCenterConverter();
    private static final MrvGroupTypeConverter                MRV_GROUP_TYPE_CONVERTER                 = new MrvGroupTypeConverter();
    private static final MrvGroupChargeFlavorConverter        MRV_GROUP_CHARGE_FLAVOR_CONVERTER        = new MrvGroupChargeFlavorConverter();
    private static final MrvReactingCenterTypeConverter       MRV_REACTING_CENTER_TYPE_CONVERTER       = new MrvReactingCenterTypeConverter();
    private static final MrvArrowEndingAlignmentConverter     MRV_ARROW_ENDING_ALIGNMENT_CONVERTER     = new MrvArrowEndingAlignmentConverter();
    private static final MrvArrowEndingTypeConverter          MRV_ARROW_ENDING_TYPE_CONVERTER          = new MrvArrowEndingTypeConverter();
    private static final MrvRepetitionPatternConverter        MRV_REPETITION_PATTERN_CONVERTER         = new MrvRepetitionPatternConverter();
    private static final MrvTextBoxAlignmentConverter         MRV_TEXT_BOX_ALIGNMENT_CONVERTER         = new MrvTextBoxAlignmentConverter();
    private static final MrvTopologyConverter                 MRV_TOPOLOGY_CONVERTER                   = new MrvTopologyConverter();
    private static final MrvChiralityInterpretationConverter  MRV_CHIRALITY_INTERPRETATION_CONVERTER   = new MrvChiralityInterpretationConverter();
    private static final MrvEnhancedStereoTypeConverter       MRV_ENHANCED_STEREO_TYPE_CONVERTER       = new MrvEnhancedStereoTypeConverter();
    private static final MrvBracketTypeConverter              MRV_BRACKET_TYPE_CONVERTER               = new MrvBracketTypeConverter();
    private static final MrvBondTypeConverter                 MRV_BOND_TYPE_CONVERTER                  = new MrvBondTypeConverter();
    private static final MrvBondAlignmentConverter            MRV_BOND_ALIGNMENT_CONVERTER             = new MrvBondAlignmentConverter();
    private static final MrvReactionStereoTypeConverter       MRV_REACTION_STEREO_TYPE_CONVERTER       = new MrvReactionStereoTypeConverter();
    private static final MrvBracketOrientationConverter       MRV_BRACKET_ORIENTATION_CONVERTER        = new MrvBracketOrientationConverter();
    /**
     * Backs getStructureDisplayConverter, the only getter that returns it.
     */
    private static final MrvStructureDisplayConverter         MRV_CARBON_VISIBILITY_CONVERTER          = new MrvStructureDisplayConverter();
    private static final MrvRsVisibilityConverter             MRV_RS_VISIBILITY_CONVERTER              = new MrvRsVisibilityConverter();
    private static final MrvDisplayPeptideConverter           MRV_DISPLAY_PEPTIDE_CONVERTER            = new MrvDisplayPeptideConverter();
    private static final MrvAtomNumberingAlgorithmConverter   MRV_ATOM_NUMBERING_ALGORITHM_CONVERTER   = new MrvAtomNumberingAlgorithmConverter();
    private static final MrvBondStyleConverter                MRV_BOND_STYLE_CONVERTER                 = new MrvBondStyleConverter();
    private static final MrvDownWedgeConverter                MRV_DOWN_WEDGE_CONVERTER                 = new MrvDownWedgeConverter();

    /**
     * The returned converter throws IllegalArgumentException for a null or unrecognised operator
     * instead of picking a default, so a bad operator stops the conversion.
     */
    @Override
    public QueryOpConverter getQueryOperatorConverter() {
        return MRV_QUERY_OP_CONVERTER;
    }

    /**
     * Its converter upper-cases the input, so 'divalent3' and 'DIVALENT3' both give
     * DIVALENT_TRIPLET; unknown names throw.
     */
    @Override
    public RadicalCenterConverter getRadicalCenterConverter() {
        return MRV_RADICAL_CENTER_CONVERTER;
    }

    /**
     * The lambda ignores its argument, so every input, null included, becomes MoleculeNature.PLAIN
     * and no MRV value changes the nature.
     */
    @Override
    public MoleculeNatureConverter getMoleculeNatureConverter() {
        return nature -> MoleculeNature.PLAIN;
    }

    /**
     * Unlike most converters here, the returned one matches type names case-sensitively. It also
     * needs the group's reference id, which decides between AminoAcid and Abbreviation for
     * superatom groups.
     */
    @Override
    public GroupTypeConverter getGroupTypeConverter() {
        return MRV_GROUP_TYPE_CONVERTER;
    }

    /**
     * Only 'onBracket' in any case yields ON_BRACKET; every other non-null value falls back to
     * ON_ATOMS.
     */
    @Override
    public GroupChargeFlavorConverter getGroupChargeFlavorConverter() {
        return MRV_GROUP_CHARGE_FLAVOR_CONVERTER;
    }

    /**
     * The returned converter never throws for a non-null input: codes other than 1, 2, 4, 8 and 12
     * become NOT_CENTER.
     */
    @Override
    public ReactingCenterTypeConverter getReactingCenterTypeConverter() {
        return MRV_REACTING_CENTER_TYPE_CONVERTER;
    }

    @Override
    public ArrowEndingAlignmentConverter getArrowEndingAlignmentConverter() {
        return MRV_ARROW_ENDING_ALIGNMENT_CONVERTER;
    }

    @Override
    public ArrowEndingTypeConverter getArrowEndingTypeConverter() {
        return MRV_ARROW_ENDING_TYPE_CONVERTER;
    }

    /**
     * Unlisted patterns such as 'ht' or 'xy' become HEAD_TO_TAIL rather than failing.
     */
    @Override
    public RepetitionPatternConverter getRepetitionPatternConverter() {
        return MRV_REPETITION_PATTERN_CONVERTER;
    }

    @Override
    public TextBoxAlignmentConverter getTextBoxAlignmentConverter() {
        return MRV_TEXT_BOX_ALIGNMENT_CONVERTER;
    }

    @Override
    public TopologyConverter getTopologyConverter() {
        return MRV_TOPOLOGY_CONVERTER;
    }

    @Override
    public ChiralityInterpretationConverter getChiralityInterpretationConverter() {
        return MRV_CHIRALITY_INTERPRETATION_CONVERTER;
    }

    /**
     * Values are matched by prefix: anything starting with AND or OR, in any case, picks that
     * type, and everything else gives ABSOLUTE.
     */
    @Override
    public EnhancedStereoTypeConverter getEnhancedStereoTypeConverter() {
        return MRV_ENHANCED_STEREO_TYPE_CONVERTER;
    }

    @Override
    public BondTypeConverter getBondTypeConverter() {
        return MRV_BOND_TYPE_CONVERTER;
    }

    @Override
    public BracketTypeConverter getBracketTypeConverter() {
        return MRV_BRACKET_TYPE_CONVERTER;
    }

    @Override
    public BracketOrientationConverter getBracketOrientationConverter() {
        return MRV_BRACKET_ORIENTATION_CONVERTER;
    }

    @Override
    public BondAlignmentConverter getBondAlignmentConverter() {
        return MRV_BOND_ALIGNMENT_CONVERTER;
    }

    /**
     * Accepts only 'ret' and 'inv' in any case; any other value throws.
     */
    @Override
    public ReactionStereoTypeConverter getReactionStereoTypeConverter() {
        return MRV_REACTION_STEREO_TYPE_CONVERTER;
    }

    @Override
    public StructureDisplayConverter getStructureDisplayConverter() {
        return MRV_CARBON_VISIBILITY_CONVERTER;
    }

    @Override
    public RsVisibilityConverter getRsVisibilityConverter() {
        return MRV_RS_VISIBILITY_CONVERTER;
    }

    /**
     * Accepts '1-letter' and '3-letter' in any case; any other value throws.
     */
    @Override
    public DisplayPeptideConverter getDisplayPeptideConverter() {
        return MRV_DISPLAY_PEPTIDE_CONVERTER;
    }

    @Override
    public AtomNumberingAlgorithmConverter getAtomNumberingAlgorithmConverter() {
        return MRV_ATOM_NUMBERING_ALGORITHM_CONVERTER;
    }

    @Override
    public BondStyleConverter getBondStyleConverter() {
        return MRV_BOND_STYLE_CONVERTER;
    }

    /**
     * Delegates to DownWedge.valueOf after upper-casing, so the input must equal a constant name
     * apart from case.
     */
    @Override
    public DownWedgeConverter getDownWedgeConverter() {
        return MRV_DOWN_WEDGE_CONVERTER;
    }

}
