/*
 * Turns a repeating unit into a MultipleSgroup only when its MDL convention maps to the multiple
 * type, and returns null for every other unit. getGroup creates the group under the context's
 * parent, and setTypeSpecificData copies the trimmed repetition label into the subscript.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.MultipleSgroup;

import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;

/**
 * Converts multiple repeating-units to MultipleSgroup.
 */
class NoamMultipleGroupFromRUConverter extends NoamGroupConverterBase<RepeatingUnit, MultipleSgroup> {
    NoamMultipleGroupFromRUConverter(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public MultipleSgroup getGroup(RepeatingUnit source) {
        return (MultipleSgroup) SgroupFactory.createSgroup(noamGroupConverterContext.getParent(), SgroupType.MULTIPLE);
    }

    @Override
    public void setTypeSpecificData(RepeatingUnit noamGroup, MultipleSgroup cclGroup) {
        // repetition label
        String repetitionLabel = noamGroup.getRepetitionLabel();
        if(repetitionLabel != null) {
            // A null label leaves the subscript unset, and the whitespace around a label is
            // removed, so " n " becomes "n".
            cclGroup.setSubscript(repetitionLabel.trim());
        }
    }

    @Override
    public MultipleSgroup convert(RepeatingUnit source) {
        // A unit without an MDL convention counts as not multiple.
        boolean multiple = source.getMdlConvention()
                .map(this::isMultiple)
                .orElse(false);
        if(!multiple) {
            // Callers get null rather than a group here, so they must check for it.
            return null;
        }
        return super.convert(source);
    }

    boolean isMultiple(MdlConventionRU convention) {
        // The converter returns an Optional, so the stream holds zero or one type, and an empty
        // result gives false.
        return new NoamMdlConventionConverter().convertMdlConvention(convention).stream()
                .anyMatch(t -> t == SgroupType.MULTIPLE);
    }
}
