/*
 * Supplies the CDXML-specific converters that builders obtain through the builder context,
 * overriding the adapter's getters. Each converter is created once as a static field, so every
 * factory instance and every call hands out the same object. The color converter holds a color
 * manager, and each CdxmlBuilderContext sets its own manager on that one shared instance. As a
 * result, the context created most recently decides which color table every color conversion
 * reads, even for contexts created earlier.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.importers.ConverterFactoryAdapter;
import com.beldetia.noam.tools.model.builders.converters.ArrowEndingAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.BondAlignmentConverter;
import com.beldetia.noam.tools.model.builders.converters.BondStyleConverter;
import com.beldetia.noam.tools.model.builders.converters.BracketOrientationConverter;
import com.beldetia.noam.tools.model.builders.converters.BracketTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.ColorConverter;
import com.beldetia.noam.tools.model.builders.converters.EnhancedStereoTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.GroupTypeConverter;
import com.beldetia.noam.tools.model.builders.converters.LineStyleConverter;
import com.beldetia.noam.tools.model.builders.converters.MdlConventionConverter;
import com.beldetia.noam.tools.model.builders.converters.QueryOpConverter;
import com.beldetia.noam.tools.model.builders.converters.RadicalCenterConverter;
import com.beldetia.noam.tools.model.builders.converters.RepetitionPatternConverter;
import com.beldetia.noam.tools.model.builders.converters.RsVisibilityConverter;
import com.beldetia.noam.tools.model.builders.converters.TextBoxAlignmentConverter;

/**
 * Converter factory implementation for creating CDXML specific converters.
 */
final class CdxmlConverterFactory extends ConverterFactoryAdapter {

    /**
     * Built once when the class loads and then reused by every factory instance.
     */
    private static final CdxmlRadicalCenterConverter CDXML_RADICAL_CENTER_CONVERTER = new CdxmlRadicalCenterConverter();
    private static final CdxmlEnhancedStereoTypeConverter CDXML_ENHANCED_STEREO_TYPE_CONVERTER
        = new CdxmlEnhancedStereoTypeConverter();
    private static final CdxmlBracketTypeConverter CDXML_BRACKET_TYPE_CONVERTER = new CdxmlBracketTypeConverter();
    private static final CdxmlBracketOrientationConverter CDXML_BRACKET_ORIENTATION_CONVERTER
        = new CdxmlBracketOrientationConverter();
    private static final CdxmlTextBoxAlignmentConverter CDXML_TEXT_BOX_ALIGNMENT_CONVERTER
        = new CdxmlTextBoxAlignmentConverter();
    private static final CdxmlLineStyleConverter CDXML_LINE_STYLE_CONVERTER = new CdxmlLineStyleConverter();
    private static final CdxmlArrowEndingAlignmentConverter CDXML_ARROW_ENDING_ALIGNMENT_CONVERTER
        = new CdxmlArrowEndingAlignmentConverter();
    private static final CdxmlBondAlignmentConverter CDXML_BOND_ALIGNMENT_CONVERTER
        = new CdxmlBondAlignmentConverter();
    private static final CdxmlBondStyleConverter CDXML_BOND_STYLE_CONVERTER = new CdxmlBondStyleConverter();
    private static final CdxmlRsVisibilityConverter CDXML_RS_VISIBILITY_CONVERTER = new CdxmlRsVisibilityConverter();
    /**
     * Holds a mutable color manager that starts as null, so converting before a context has set
     * one fails with a NullPointerException.
     */
    private static final CdxmlColorConverter CDXML_COLOR_CONVERTER = new CdxmlColorConverter();
    private static final CdxmlGroupTypeConverter CDXML_GROUP_TYPE_CONVERTER = new CdxmlGroupTypeConverter();
    private static final CdxmlQueryOpConverter CDXML_QUERY_OPERATOR_CONVERTER = new CdxmlQueryOpConverter();
    private static final CdxmlRepetitionPatternConverter CDXML_REPETITION_PATTERN_CONVERTER
        = new CdxmlRepetitionPatternConverter();
    private static final CdxmlMdlConventionConverter CDXML_MDL_CONVENTION_CONVERTER
        = new CdxmlMdlConventionConverter();

    @Override
    public RadicalCenterConverter getRadicalCenterConverter() {
        return CDXML_RADICAL_CENTER_CONVERTER;
    }

    @Override
    public EnhancedStereoTypeConverter getEnhancedStereoTypeConverter() {
        return CDXML_ENHANCED_STEREO_TYPE_CONVERTER;
    }

    @Override
    public BracketTypeConverter getBracketTypeConverter() {
        // The bracket type converter throws IllegalArgumentException for any name other than the
        // square, round and curly forms and their pair variants.
        return CDXML_BRACKET_TYPE_CONVERTER;
    }

    @Override
    public BracketOrientationConverter getBracketOrientationConverter() {
        // Returns DOUBLE for any name that contains PAIR in any case, and SINGLE otherwise.
        return CDXML_BRACKET_ORIENTATION_CONVERTER;
    }

    @Override
    public TextBoxAlignmentConverter getTextBoxAlignmentConverter() {
        return CDXML_TEXT_BOX_ALIGNMENT_CONVERTER;
    }

    @Override
    public LineStyleConverter getLineStyleConverter() {
        return CDXML_LINE_STYLE_CONVERTER;
    }

    @Override
    public ArrowEndingAlignmentConverter getArrowEndingAlignmentConverter() {
        return CDXML_ARROW_ENDING_ALIGNMENT_CONVERTER;
    }

    @Override
    public BondAlignmentConverter getBondAlignmentConverter() {
        return CDXML_BOND_ALIGNMENT_CONVERTER;
    }

    @Override
    public BondStyleConverter getBondStyleConverter() {
        // The bond style converter recognises only BOLD and HASH, ignoring case, and returns null
        // for every other style, so callers must handle a null style.
        return CDXML_BOND_STYLE_CONVERTER;
    }

    @Override
    public RsVisibilityConverter getRsVisibilityConverter() {
        return CDXML_RS_VISIBILITY_CONVERTER;
    }

    @Override
    public ColorConverter getColorConverter() {
        // CdxmlBuilderContext casts this result to CdxmlColorConverter to inject its color
        // manager, so returning a different type here would make that cast throw
        // ClassCastException.
        return CDXML_COLOR_CONVERTER;
    }

    @Override
    public GroupTypeConverter getGroupTypeConverter() {
        return CDXML_GROUP_TYPE_CONVERTER;
    }

    @Override
    public QueryOpConverter getQueryOperatorConverter() {
        return CDXML_QUERY_OPERATOR_CONVERTER;
    }

    @Override
    public RepetitionPatternConverter getRepetitionPatternConverter() {
        return CDXML_REPETITION_PATTERN_CONVERTER;
    }

    @Override
    public MdlConventionConverter getMdlConventionConverter() {
        // Like every getter here, this returns the shared static instance rather than a new
        // converter, so no per-document state should be stored in it.
        return CDXML_MDL_CONVENTION_CONVERTER;
    }
}
