/*
 * Implements a named abbreviation group with an optional drawing location and attachment points
 * keyed by integer order. Each point pairs an atom of the group with an optional bond crossing the
 * group boundary. Points are created by addAttachmentPoint, whose two-argument form finds that
 * bond itself, and are later replaced by the updateAttachmentPoint methods.
 */
package com.beldetia.noam.model.internal.groups;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Generic abbreviation implementor.
 *
 */
class DefaultAbbreviation extends DefaultGroup implements Abbreviation {

    private Point location;
    private final String name;
    /**
     * Keys are attachment orders, starting at 1 when assigned automatically; entries are replaced
     * rather than mutated, because each update builds a new AttachmentPoint.
     */
    private final Map<Integer, AttachmentPoint> attachmentPoints = new HashMap<>();

    DefaultAbbreviation(String referenceId, Structure parent, String name) {
        super(referenceId, parent);

        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Invalid name for group " + getReferenceId() + ": Blank or unspecfied.");
        }

        this.name = name;
    }

    @Override
    public void setLocation(Point location) {
        if (null == location) {
            throw new IllegalArgumentException("Group location cannot be set to null");
        }
        this.location = location;
    }

    @Override
    public Optional<Point> getLocation() {
        return Optional.ofNullable(location);
    }

    @Override
    public int addAttachmentPoint(Integer order, Atom atom) {

        // Searches the whole root molecule for bonds that touch the atom but are not part of this
        // group, that is, bonds leaving the group at that atom.
        final List<Bond> crossingBonds = getRoot().getBonds().stream()
            .filter(bond -> bond.getStart().equals(atom) || bond.getEnd().equals(atom))
                .filter(bond -> !getBonds().contains(bond))
                    .toList();

        // Two or more such bonds cannot be assigned to a single attachment point, so the call
        // fails instead of picking one.
        if (crossingBonds.size() > 1) {
            throw new IllegalArgumentException(String.format(
                "Ambigous crossing bond state for %s at attachment order %s",
                    atom.getReferenceId(), order));
        }

        if (crossingBonds.size() == 1) {
            return addAttachmentPoint(order, atom, crossingBonds.get(0));
        } else {
            // With no outgoing bond yet, the point is recorded without a crossing bond, which
            // updateAttachmentPoint(Bond) can fill in later.
            return addAttachmentPoint(order, atom, null);
        }
    }

    @Override
    public int addAttachmentPoint(Integer order, Atom atom, Bond crossingBond) {
        if (atom == null) {
            throw new IllegalArgumentException("Atom has to be not null.");
        }
        // The atom must already belong to this group, so atoms have to be added before their
        // attachment points.
        if (!contains(atom)) {
            throw new IllegalStateException(String.format("Atom (refId=%s)"
                        + " is added as attachment point to Group (refId=%s), but it is not an atom of the Group.",
                atom.getReferenceId(), getReferenceId()));
        }

        int calculatedOrder;
        // Picks the smallest unused positive key: with keys 1, 2 and 4 the loop finds 3; with keys
        // 1, 2 and 3 none is free, and the default size + 1 = 4 is used.
        if (null == order) {
            // pick next free key
            calculatedOrder = attachmentPoints.size() + 1;
            for (int i = 1; i <= attachmentPoints.size(); i++) {
                if (!attachmentPoints.keySet().contains(i)) {
                    calculatedOrder = i;
                    break;
                }
            }
        } else {
            calculatedOrder = order;
        }

        // An explicit order that is already taken replaces the attachment point stored under that
        // key.
        attachmentPoints.put(calculatedOrder, new AttachmentPoint(atom, crossingBond));
        return calculatedOrder;
    }

    /**
     * @deprecated Since the 'order' parameter is not necessary, this method is no more needed.
     */
    @Override
    @Deprecated
    public boolean updateAttachmentPoint(int order, Atom atom, Bond crossingBond) {
        // The order argument is ignored; the first entry whose atom is the same object (reference
        // comparison) is replaced with the new crossing bond.
        for (Map.Entry<Integer, AttachmentPoint> entry : attachmentPoints.entrySet()) {
            Integer order2 = entry.getKey();
            if (atom == entry.getValue().getAtom()) {
                attachmentPoints.put(order2, new AttachmentPoint(atom, crossingBond));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateAttachmentPoint(Atom atom, Bond crossingBond) {
        for (Map.Entry<Integer, AttachmentPoint> entry : attachmentPoints.entrySet()) {
            if (atom == entry.getValue().getAtom()) {
                attachmentPoints.put(entry.getKey(), new AttachmentPoint(atom, crossingBond));
                return true;
            }
        }
        return false;
    }

    @Override
    public Optional<AttachmentPoint> updateAttachmentPoint(Bond crossingBond) {
        for (Map.Entry<Integer, AttachmentPoint> entry : attachmentPoints.entrySet()) {
            final AttachmentPoint ap = entry.getValue();
            // Completes the first point still lacking a crossing bond; when several lack one, the
            // choice follows HashMap iteration order, which is undefined.
            if (ap.getCrossingBond().isEmpty()) {
                final AttachmentPoint newAp = new AttachmentPoint(ap.getAtom(), crossingBond);
                attachmentPoints.put(entry.getKey(), newAp);
                return Optional.of(newAp);
            }
        }
        return Optional.empty();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<Integer, AttachmentPoint> getAttachmentPoints() {
        // A new map is returned, so adding or removing entries on it does not change the group's
        // attachment points.
        return new HashMap<>(attachmentPoints);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Abbreviation ");
        sb.append(super.toString());
        sb.append(", name: ").append(name);
        sb.append("\tAttachmentPoints: ");

        sb.append(getAttachmentPoints().entrySet().stream()
                .map(x -> x.getKey() + " -> " + x.getValue().getAtom().getReferenceId())
                .collect(Collectors.joining(", ")));
        sb.append(System.lineSeparator());
        return sb.toString();
    }
}
