/*
 * Converts SRU, crosslink, graft and modification Sgroups into NOAM repeating units. A label is
 * derived first, then the repetition pattern, flip state, head and tail bonds and convention are
 * copied. The head and tail bonds are resolved through the mediator, so those bonds must have been
 * converted earlier.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.MdlConventionRU;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class CclRepeatingUnitSgroupConverter extends CclSgroupConverterBase<RepeatingUnitSgroup, RepeatingUnit> {

    CclRepeatingUnitSgroupConverter(CclConverterMediator mediator, Structure parent) {
        super(mediator, parent);
    }

    @Override
    public RepeatingUnit getGroup(RepeatingUnitSgroup cclGroup) {
        String label = cclGroup.getSubscript();
        // The label ends up as "n" in these cases: an SRU whose subscript is null or blank (e.g. "
        // "), and every crosslink, graft or modification. An SRU subscript of "m" stays "m".
        label = sanitizeLabel(cclGroup, label);
        return DefaultGroupFactory.INSTANCE.createRepeatingUnit(getReferenceId(cclGroup), parent, label);
    }

    private String sanitizeLabel(RepeatingUnitSgroup cclGroup, String label) {
        // The type override runs before the blank check, so a crosslink with subscript "k" still
        // becomes "n".
        label = handleImplicitRepetitionValue(cclGroup, label);
        if (label == null || label.isBlank()) {
            label = "n";
        }
        return label;
    }

    private String handleImplicitRepetitionValue(RepeatingUnitSgroup cclGroup, String label) {
        //crosslink, graft and modification groups always get the label n
        SgroupType type = cclGroup.getSgroupType();
        if (type == SgroupType.CROSSLINK || type == SgroupType.GRAFT || type == SgroupType.MODIFICATION) {
            label = "n";
        }
        return label;
    }

    @Override
    public void setTypeSpecificData(RepeatingUnitSgroup cclGroup, RepeatingUnit noamGroup) {
        // Connectivity outside 0 to 2 leaves the pattern at whatever the factory set, instead of
        // failing as the copolymer converter does.
        toRepetitionPattern(cclGroup.getConnectivity()).ifPresent(noamGroup::setRepetitionPattern);
        // The flag is only ever set to true here, never cleared.
        if (cclGroup.isFlipped()) noamGroup.setFlipped(true);
        convertHeadAndTail(cclGroup, noamGroup);
        convertMdlConvention(cclGroup).ifPresent(noamGroup::setMdlConvention);
    }

    private Optional<RepetitionPattern> toRepetitionPattern(int connectivity) {
        RepetitionPattern repetitionPattern = switch (connectivity) {
            case 1 -> RepetitionPattern.HEAD_TO_HEAD;
            case 2 -> RepetitionPattern.HEAD_TO_TAIL;
            case 0 -> RepetitionPattern.UNKNOWN;
            default -> null;
        };
        return Optional.ofNullable(repetitionPattern);
    }

    private void convertHeadAndTail(RepeatingUnitSgroup cclRepeatingUnitSgroup, RepeatingUnit noamRepeatingUnit) {
        // Head and tail are set only when the matching crossing bond array is non-null and
        // non-empty; otherwise they stay untouched.
        convertBonds(cclRepeatingUnitSgroup.getHeadCrossingBonds()).ifPresent(noamRepeatingUnit::setHead);
        convertBonds(cclRepeatingUnitSgroup.getTailCrossingBonds()).ifPresent(noamRepeatingUnit::setTail);
    }

    private Optional<List<Bond>> convertBonds(MolBond[] array) {
        if (null == array || 0 == array.length) return Optional.empty();
        // Each CCL bond is replaced by the NOAM bond the mediator holds for it, keeping the array
        // order.
        return Optional.of(Arrays.stream(array).map(mediator::get).collect(Collectors.toList()));
    }

    private Optional<MdlConventionRU> convertMdlConvention(Sgroup sgroup) {
        // The four types routed here each map to a convention; any other type leaves it unset.
        MdlConventionRU convention = switch (sgroup.getSgroupType()) {
            case SRU -> MdlConventionRU.SRU;
            case CROSSLINK -> MdlConventionRU.CROSSLINK;
            case MODIFICATION -> MdlConventionRU.MODIFICATION;
            case GRAFT -> MdlConventionRU.GRAFT;
            default -> null;
        };
        return Optional.ofNullable(convention);
    }
}
