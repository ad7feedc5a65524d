package com.beldetia.noam.model.groups;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.geom.Point;

import java.util.Map;
import java.util.Optional;

/**
 *         Protein residue or other molecular fragment such as Me, Ac, Ph, and pentane-1,5-di-yl
 *         are described by an abbreviation group.
 */
public interface Abbreviation extends Group {

    /**
     * Sets the contraction point of the group on which the label is placed.
     *
     * @param location
     *      The location of the group's contraction point.
     */
    void setLocation(Point location);

    /**
     * @return The location of the group's contraction point on which the label is placed.
     * This value is optional.
     */
    Optional<Point> getLocation();

    /**
     * Adds an attachment point to the group.
     *
     * @param order
     *      The order of the attachment point.
     * @param atom
     *      The atom of the attachment point.
     * @return
     *      The identifier of the added attachment point.
     */
    int addAttachmentPoint(Integer order, Atom atom);

    /**
     * Adds an attachment point with its bond to the group.
     *
     * @param order
     *      The order of the attachment point.
     * @param atom
     *      The atom of the attachment point.
     * @param bond
     *      The bond of the attachment point.
     * @return
     *      The identifier of the added attachment point.
     */
    int addAttachmentPoint(Integer order, Atom atom, Bond bond);

    /**
     * @return The attachmentPoints of the group mapped by their identifiers.
     */
    Map<Integer, AttachmentPoint> getAttachmentPoints();


    /**
     * Updates an existing attachmentPoint of the group.
     *
     * @param attachmentPointId
     *      The attachmentPointId of the attachmentPoint to be updated.
     * @param atom
     *      The new atom of the attachment point.
     * @param bond
     *      The new bond of the attachment point.
     * @return
     *      True if there was an attachment point that could be updated.
     */
    @Deprecated
    boolean updateAttachmentPoint(int attachmentPointId, Atom atom, Bond bond);

    /**
     * Updates the atom and the bond properties of an attachmentPoint of the group.
     *
     * @param atom
     *      The atom of the attachment point.
     * @param bond
     *      The bond of the attachment point.
     * @return
     *      True if there was an attachment point that could be updated.
     */
    boolean updateAttachmentPoint(Atom atom, Bond bond);

    /**
     * Updates an existing attachmentPoint of the group.
     *
     * @param bond
     *      The bond of the attachmentPoint to be updated.
     * @return the updated attachmentPoint if it exists, otherwise empty
     */
    Optional<AttachmentPoint> updateAttachmentPoint(Bond bond);

    /**
     * @return The name of the group
     */
    String getName();
}
