/*
 * Maps repeating-unit MDL conventions to Sgroup types, returning empty when a convention has no
 * matching type.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.SgroupType;

import com.beldetia.noam.model.groups.MdlConventionRU;

import java.util.Optional;

class NoamMdlConventionConverter {

    Optional<SgroupType> convertMdlConvention(MdlConventionRU convention) {
        SgroupType type;
        switch (convention) {
            case SRU:
                type = SgroupType.SRU;
                break;
            case CROSSLINK:
                type = SgroupType.CROSSLINK;
                break;
            case MODIFICATION:
                type = SgroupType.MODIFICATION;
                break;
            case GRAFT:
                type = SgroupType.GRAFT;
                break;
            case MULTIPLE:
                type = SgroupType.MULTIPLE;
                break;
            // Any other convention, such as LINK_NODE, leaves the type null, so the result is an
            // empty Optional.
            default:
                type = null;
        }
        return Optional.ofNullable(type);
    }
}
