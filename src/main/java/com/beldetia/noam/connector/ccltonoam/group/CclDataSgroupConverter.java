/*
 * Turns a CCL data Sgroup into NOAM attached data rather than a group, and adds it straight to the
 * NOAM document held by the mediator. The data targets are looked up through the mediator.
 * Depending on the Sgroup's atoms and context, the target is a single abbreviation group, the
 * Sgroup's bonds, or its atoms. The field name, data, units and query operator are copied over.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.attacheddata.DataQueryOperator;
import com.beldetia.noam.model.internal.attacheddata.DefaultAttachedDataFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

class CclDataSgroupConverter extends CclSgroupConverterBase<DataSgroup, Group> {

    CclDataSgroupConverter(CclConverterMediator mediator, Structure parent) {
        super(mediator, parent);
    }

    /**
     * Unlike for other Structures, a data Sgroup is not converted to a noam Group type,
     * but added as AttachData to the already converted MolAtoms, MolBonds and/or groups
     * if they are in the context of the data Sgroup.
     *
     * @param cclGroup the source Sgroup
     * @return null since DataSgroup is not equivalent to a noam Group
     */
    @Override
    public Group convert(DataSgroup cclGroup) {
        // Returning null means the group dispatcher registers nothing in the mediator for this
        // Sgroup. All of the work happens as a side effect on the document.
        setTypeSpecificData(cclGroup, null);
        return null;
    }

    @Override
    public Group getGroup(DataSgroup source) {
        throw new UnsupportedOperationException("DataSgroup is converted to AttachData in NOAM, which is not a group type");
    }

    @Override
    public void setTypeSpecificData(DataSgroup cclGroup, Group noamGroup) {
        List<? extends ModelElement> targets;
        MolAtom[] atoms = cclGroup.getAtomArray();
        // A data Sgroup with no atoms produces no attached data at all.
        if (atoms.length == 0) return;
        MolAtom cclAtom = atoms[0];
        // A lone superatom atom means the data belongs to the whole abbreviation. The mediator has
        // to hold the NOAM group already converted for that superatom Sgroup.
        if (atoms.length == 1 && cclAtom instanceof SgroupAtom) {
            SuperatomSgroup cclContextGroup = ((SgroupAtom) cclAtom).getSgroup();
            Group noamContextGroup = mediator.get(cclContextGroup);
            targets = List.of(noamContextGroup);
        } else if (atoms.length == 2 && isBondContext(cclGroup.getContext())) {
            MolBond[] bonds = cclGroup.getBondArray();
            targets = Arrays.stream(bonds).map(mediator::get).toList();
        } else {
            targets = Arrays.stream(atoms).map(mediator::get).toList();
        }
        // Null data is stored as an empty string.
        AttachedData attachedData = DefaultAttachedDataFactory.INSTANCE.create(cclGroup.getFieldName(), cclGroup.getData() == null ? "" : cclGroup.getData(), targets);
        attachedData.setUnit(cclGroup.getUnits());
        // Operators not in the table, and a null operator, leave the query operator unset.
        translateQueryOp(cclGroup.getQueryOp()).ifPresent(attachedData::setQueryOperator);
        mediator.getNoamDocument().addAttachedData(attachedData);
    }

    private boolean isBondContext(String context) {
        return Set.of("bond", "single bond", "double bond").contains(context.toLowerCase());
    }

    private Optional<DataQueryOperator> translateQueryOp(String op) {
        // The null check must come first, because a switch on a null string throws
        // NullPointerException.
        if (op == null) return Optional.empty();
        DataQueryOperator operator = switch (op) {
            case "between" -> DataQueryOperator.BETWEEN;
            case "contains" -> DataQueryOperator.CONTAINS;
            case "=" -> DataQueryOperator.EQUAL_TO;
            case ">" -> DataQueryOperator.GREATER_THAN;
            case ">=" -> DataQueryOperator.GREATER_THAN_OR_EQUAL_TO;
            case "<" -> DataQueryOperator.LESS_THAN;
            case "<=" -> DataQueryOperator.LESS_THAN_OR_EQUAL_TO;
            case "like" -> DataQueryOperator.LIKE;
            case "<>" -> DataQueryOperator.NOT;
            default -> null;
        };
        return Optional.ofNullable(operator);
    }
}
