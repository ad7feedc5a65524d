/*
 * Static helpers for bond export: one finds a bond's far endpoint from a known endpoint id, the
 * other lists an abbreviation's crossing bonds in attachment-point key order.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.groups.Abbreviation;

import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

class Util {

    /**
     * Throws IllegalArgumentException when the id matches neither endpoint. A bond whose two ends
     * share the id yields that same id.
     */
    static String getOtherEndId(Bond bond, String id) {

        if (bond.getStart().getReferenceId().equals(id)) {
            return bond.getEnd().getReferenceId();

        } else if (bond.getEnd().getReferenceId().equals(id)) {
           return bond.getStart().getReferenceId();

        } else {
            throw new IllegalArgumentException("Id is supposed to be an endpoint of the bond: " + id);
        }
    }

    /**
     * Copying into a TreeMap orders the attachment points by key. Points without a crossing bond
     * are dropped.
     */
    static List<Bond> getCrossingBondsOrdered(Abbreviation group) {

        return new TreeMap<>(group.getAttachmentPoints()).values().stream()
                .map(AttachmentPoint::getCrossingBond)
                .flatMap(Optional::stream)
                .toList();
    }
}
