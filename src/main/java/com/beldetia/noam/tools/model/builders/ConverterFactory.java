/*
 * Hands out one converter per kind of value, so builders turn raw input such as strings into model
 * values without creating converters themselves. A builder reaches it through
 * BuilderContext.getConverterFactory. AttachedDataBuilder, for example, passes its queryOp string
 * to the query operator converter and treats a null result as no operator.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.tools.model.builders.converters.AromaticityConverter;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.AtomNumberingAlgorithmConverter;
import com.beldetia.noam.tools.model.builders.converters.BondAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.BondStyleConverter;
import com.beldetia.noam.tools.model.builders.converters.BondTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.BracketOrientationConverter;
import com.beldetia.noam.tools.model.builders.converters.BracketTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.ChiralityInterpretationConverter;
import com.beldetia.noam.tools.model.builders.converters.ColorConverter;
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
import com.beldetia.noam.tools.model.builders.converters.ReactionStereoTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;
import com.beldetia.noam.tools.model.builders.converters.RsVisibilityConverter;
import com.beldetia.noam.tools.model.builders.converters.StructureDisplayConverter;
import com.beldetia.noam.tools.model.builders.converters.TextBoxAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.TopologyConverter;

public interface ConverterFactory {

    /**
     * Getters take no parameters, so the implementation alone decides whether each call reuses or
     * creates a converter.
     */
    MoleculeNatureConverter getMoleculeNatureConverter();

    GroupTypeConverter getGroupTypeConverter();

    GroupChargeFlavorConverter getGroupChargeFlavorConverter();

    ReactingCenterTypeConverter getReactingCenterTypeConverter();

    /**
     * AttachedDataBuilder.build calls this only when its queryOp is non-null, and a null
     * DataQueryOperator from convert leaves the operator unset.
     */
    QueryOpConverter getQueryOperatorConverter();

    RadicalCenterConverter getRadicalCenterConverter();

    ArrowEndingTypeConverter getArrowEndingTypeConverter();

    ArrowEndingAlignmentConverter getArrowEndingAlignmentConverter();

    RepetitionPatternConverter getRepetitionPatternConverter();

    TextBoxAlignmentConverter getTextBoxAlignmentConverter();

    TopologyConverter getTopologyConverter();

    ChiralityInterpretationConverter getChiralityInterpretationConverter();

    EnhancedStereoTypeConverter getEnhancedStereoTypeConverter();

    /**
     * BondLikeBuilder.setType takes an already typed BondType and defaults to SINGLE, so any
     * conversion from raw input has to happen before that setter is called.
     */
    BondTypeConverter getBondTypeConverter();

    /**
     * BracketBuilder receives Bracket.BracketType and Bracket.BracketOrientation values already
     * typed, falling back to SQUARE and DOUBLE when its setters are never called.
     */
    BracketTypeConverter getBracketTypeConverter();

    BracketOrientationConverter getBracketOrientationConverter();

    ElectronTypeConverter getElectronTypeConverter();

    ElectronFlowTypeConverter getElectronFlowTypeConverter();

    LineStyleConverter getLineStyleConverter();

    LabelPlacementAlignmentConverter getLabelPlacementAlignmentConverter();

    BondAlignmentConverter getBondAlignmentConverter();

    BondStyleConverter getBondStyleConverter();

    RsVisibilityConverter getRsVisibilityConverter();

    AromaticityConverter getAromaticityConverter();

    AtomNumberingAlgorithmConverter getAtomNumberingAlgorithmConverter();

    ReactionStereoTypeConverter getReactionStereoTypeConverter();
    
    StructureDisplayConverter getStructureDisplayConverter();
    
    DisplayChargeConverter getDisplayChargeConverter();
    
    DisplayPeptideConverter getDisplayPeptideConverter();
    
    DownWedgeConverter getDownWedgeConverter();
    
    PositionVariationHighlightConverter getPositionVariationHighlightConverter();
    
    ColorConverter getColorConverter();
    
    MdlConventionConverter getMdlConventionConverter();
    
    /**
     * A new converter kind needs a getter here and a matching method in every class that
     * implements this interface.
     */
    PolymerizationConverter getPolymerizationConverter();
    
}
