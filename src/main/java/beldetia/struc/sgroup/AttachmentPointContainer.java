package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The attachment points of a superatom S-group, kept sorted by their order. An order is used by
 * at most one point.
 */
public class AttachmentPointContainer implements Iterable<AttachmentPoint> {

    private final List<AttachmentPoint> points = new ArrayList<>();

    /**
     * Adds a free attachment point.
     * @return the order
     */
    public int addAttachmentPoint(MolAtom atom, int order) {
        return addAttachmentPoint(atom, order, null);
    }

    /**
     * Adds an attachment point with an optional crossing bond.
     * @return the order
     * @throws IllegalArgumentException if the order is used already
     */
    public int addAttachmentPoint(MolAtom atom, int order, MolBond bond) {
        addAttachmentPoint(new AttachmentPoint(atom, order, bond));
        return order;
    }

    /**
     * Adds an attachment point.
     * @throws IllegalArgumentException if its order is used already
     */
    public void addAttachmentPoint(AttachmentPoint ap) {
        if (isExistingOrder(ap.getOrder())) {
            throw new IllegalArgumentException("Attachment point order " + ap.getOrder() + " is already used.");
        }
        points.add(ap);
        Collections.sort(points);
    }

    /**
     * Returns the i-th attachment point in order.
     */
    public AttachmentPoint get(int i) {
        return points.get(i);
    }

    /**
     * Returns the attachment points sorted by order; the list is the live one.
     */
    public List<AttachmentPoint> getAttachmentPoints() {
        return points;
    }

    /**
     * Returns the attachment point of the given order, or null.
     */
    public AttachmentPoint getAttachmentPoint(int order) {
        for (AttachmentPoint ap : points) {
            if (ap.getOrder() == order) {
                return ap;
            }
        }
        return null;
    }

    public int getAttachmentPointCount() {
        return points.size();
    }

    public boolean isExistingOrder(int order) {
        return getAttachmentPoint(order) != null;
    }

    /**
     * Returns the smallest positive order not used yet.
     */
    public int getFirstUnusedAttachmentPointOrder() {
        int order = 1;
        while (isExistingOrder(order)) {
            order++;
        }
        return order;
    }

    /**
     * Returns the order of the point bound to the bond, or -1.
     */
    public int getAttachmentPointOrder(MolBond bond) {
        if (bond == null) {
            return -1;
        }
        for (AttachmentPoint ap : points) {
            if (ap.getBond() == bond) {
                return ap.getOrder();
            }
        }
        return -1;
    }

    /**
     * Returns the order of the point of the atom bound to the bond, or -1.
     */
    public int getAttachmentPointOrder(MolAtom atom, MolBond bond) {
        for (AttachmentPoint ap : points) {
            if (ap.getAtom() == atom && ap.getBond() == bond && bond != null) {
                return ap.getOrder();
            }
        }
        return -1;
    }

    /**
     * Returns the atom of the point bound to the bond, or null.
     */
    public MolAtom getAttachmentAtom(MolBond bond) {
        for (AttachmentPoint ap : points) {
            if (bond != null && ap.getBond() == bond) {
                return ap.getAtom();
            }
        }
        return null;
    }

    public List<Integer> getAttachmentPointOrders() {
        List<Integer> orders = new ArrayList<>();
        for (AttachmentPoint ap : points) {
            orders.add(ap.getOrder());
        }
        return orders;
    }

    public List<Integer> getAttachmentPointOrders(MolAtom atom) {
        List<Integer> orders = new ArrayList<>();
        for (AttachmentPoint ap : points) {
            if (ap.getAtom() == atom) {
                orders.add(ap.getOrder());
            }
        }
        return orders;
    }

    public List<Integer> getFreeAttachmentPointOrders() {
        List<Integer> orders = new ArrayList<>();
        for (AttachmentPoint ap : points) {
            if (ap.isFree()) {
                orders.add(ap.getOrder());
            }
        }
        return orders;
    }

    public List<Integer> getFreeAttachmentPointOrders(MolAtom atom) {
        List<Integer> orders = new ArrayList<>();
        for (AttachmentPoint ap : points) {
            if (ap.isFree() && ap.getAtom() == atom) {
                orders.add(ap.getOrder());
            }
        }
        return orders;
    }

    public int getFreeAttachmentPointCount() {
        int n = 0;
        for (AttachmentPoint ap : points) {
            if (ap.isFree()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the bound attachment points in order.
     */
    public List<AttachmentPoint> getBoundAttachmentPoints() {
        List<AttachmentPoint> bound = new ArrayList<>();
        for (AttachmentPoint ap : points) {
            if (!ap.isFree()) {
                bound.add(ap);
            }
        }
        return bound;
    }

    /**
     * Returns the crossing bonds of the bound points in attachment point order.
     */
    public MolBond[] getOrderedCrossingBonds() {
        List<AttachmentPoint> bound = getBoundAttachmentPoints();
        MolBond[] bonds = new MolBond[bound.size()];
        for (int i = 0; i < bonds.length; i++) {
            bonds[i] = bound.get(i).getBond();
        }
        return bonds;
    }

    /**
     * Returns the distinct atoms having at least one attachment point, in order of their first
     * point.
     */
    public MolAtom[] getAllAttachAtoms() {
        List<MolAtom> atoms = new ArrayList<>();
        for (AttachmentPoint ap : points) {
            if (!atoms.contains(ap.getAtom())) {
                atoms.add(ap.getAtom());
            }
        }
        return atoms.toArray(new MolAtom[0]);
    }

    /**
     * Returns the distinct atoms having at least one free attachment point.
     */
    public List<MolAtom> getFreeAttachAtoms() {
        List<MolAtom> atoms = new ArrayList<>();
        for (AttachmentPoint ap : points) {
            if (ap.isFree() && !atoms.contains(ap.getAtom())) {
                atoms.add(ap.getAtom());
            }
        }
        return atoms;
    }

    public boolean isAttachmentAtom(MolAtom atom) {
        for (AttachmentPoint ap : points) {
            if (ap.getAtom() == atom) {
                return true;
            }
        }
        return false;
    }

    public boolean isFreeAttachAtom(MolAtom atom) {
        for (AttachmentPoint ap : points) {
            if (ap.getAtom() == atom && ap.isFree()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the attachment point of the given order, if any.
     */
    public void removeAttachmentPoint(int order) {
        points.removeIf(ap -> ap.getOrder() == order);
    }

    public void removeAllAttachmentPoints() {
        points.clear();
    }

    /**
     * Moves the attachment points of an atom to another atom.
     */
    public void replaceAtom(MolAtom oldAtom, MolAtom newAtom) {
        for (AttachmentPoint ap : points) {
            if (ap.getAtom() == oldAtom) {
                ap.setAtom(newAtom);
            }
        }
    }

    /**
     * Changes the order of an attachment point of the atom. If another point has the new order,
     * the two points swap their orders.
     * @throws IllegalArgumentException if the atom has no point of the old order
     */
    public void setAttachmentPointOrder(MolAtom atom, int oldOrder, int newOrder) {
        AttachmentPoint ap = getAttachmentPoint(oldOrder);
        if (ap == null || ap.getAtom() != atom) {
            throw new IllegalArgumentException("The atom has no attachment point with order " + oldOrder + ".");
        }
        AttachmentPoint other = getAttachmentPoint(newOrder);
        if (other != null) {
            other.setOrder(oldOrder);
        }
        ap.setOrder(newOrder);
        Collections.sort(points);
    }

    /**
     * Binds the given crossing bonds to free attachment points of their atoms, lowest order
     * first. The pairs bound are removed from both lists, so the lists keep the bonds that found
     * no free point.
     * @param atoms the attachment atoms, parallel to <code>bonds</code>
     * @param bonds the crossing bonds
     */
    public void setCrossingBonds(List<MolAtom> atoms, List<MolBond> bonds) {
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom atom = atoms.get(i);
            for (AttachmentPoint ap : points) {
                if (ap.isFree() && ap.getAtom() == atom) {
                    ap.setBond(bonds.get(i));
                    atoms.remove(i);
                    bonds.remove(i);
                    i--;
                    break;
                }
            }
        }
    }

    @Override
    public Iterator<AttachmentPoint> iterator() {
        return points.iterator();
    }
}
