/*
 * Implements ConverterFactory with every getter throwing UnsupportedOperationException. A subclass
 * overrides only the converters its format needs, and any converter not overridden fails only when
 * it is requested.
 */
package com.beldetia.noam.importers;

import com.beldetia.noam.tools.model.builders.ConverterFactory;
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

public class ConverterFactoryAdapter implements ConverterFactory {

    /**
     * The exception has no message, so the stack trace is the only sign of which converter was
     * requested.
     */
    public MoleculeNatureConverter getMoleculeNatureConverter() {
        throw new UnsupportedOperationException();
    }

    public GroupTypeConverter getGroupTypeConverter() {
        throw new UnsupportedOperationException();
    }

    public GroupChargeFlavorConverter getGroupChargeFlavorConverter() {
        throw new UnsupportedOperationException();
    }

    public ReactingCenterTypeConverter getReactingCenterTypeConverter() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike its siblings, the getter name says Operator while the return type is
     * QueryOpConverter.
     */
    public QueryOpConverter getQueryOperatorConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RadicalCenterConverter getRadicalCenterConverter() {
        throw new UnsupportedOperationException();
    }

    public ArrowEndingTypeConverter getArrowEndingTypeConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArrowEndingAlignmentConverter getArrowEndingAlignmentConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RepetitionPatternConverter getRepetitionPatternConverter() {
        throw new UnsupportedOperationException();
    }

    public TextBoxAlignmentConverter getTextBoxAlignmentConverter() {
        throw new UnsupportedOperationException();
    }

    public TopologyConverter getTopologyConverter() {
        throw new UnsupportedOperationException();
    }

    public ChiralityInterpretationConverter getChiralityInterpretationConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EnhancedStereoTypeConverter getEnhancedStereoTypeConverter() {
        throw new UnsupportedOperationException();
    }

    /**
     * Like every getter here, it is an unchecked failure at call time, so code built against
     * ConverterFactory compiles against this class without showing which converters really work.
     */
    @Override
    public BondTypeConverter getBondTypeConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BracketTypeConverter getBracketTypeConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BracketOrientationConverter getBracketOrientationConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ElectronTypeConverter getElectronTypeConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ElectronFlowTypeConverter getElectronFlowTypeConverter() {
        throw new UnsupportedOperationException();
    }

    public LineStyleConverter getLineStyleConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public LabelPlacementAlignmentConverter getLabelPlacementAlignmentConverter() {
        throw new UnsupportedOperationException();
    }

    public BondAlignmentConverter getBondAlignmentConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BondStyleConverter getBondStyleConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RsVisibilityConverter getRsVisibilityConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AromaticityConverter getAromaticityConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AtomNumberingAlgorithmConverter getAtomNumberingAlgorithmConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReactionStereoTypeConverter getReactionStereoTypeConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public StructureDisplayConverter getStructureDisplayConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DisplayChargeConverter getDisplayChargeConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DisplayPeptideConverter getDisplayPeptideConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DownWedgeConverter getDownWedgeConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PositionVariationHighlightConverter getPositionVariationHighlightConverter() {
        throw new UnsupportedOperationException();
    }

    /**
     * Overriding any one getter leaves all the others still throwing.
     */
    @Override
    public ColorConverter getColorConverter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MdlConventionConverter getMdlConventionConverter() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * The last getter in the class, and it throws like the rest.
     */
    @Override
    public PolymerizationConverter getPolymerizationConverter() {
       throw new UnsupportedOperationException(); 
    }

}
