package com.beldetia.noam.tools.model.builders.configurators.group.abbreviation;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.tools.model.builders.BuilderContext;

/**
 * A configurator used to configure one attachment point of the configured abbreviation.
 *
 * @see Abbreviation
 * @see com.beldetia.noam.model.groups.AttachmentPoint
 */
public class AttachmentPointConfigurator implements AbbreviationConfigurator {

    /**
     * The order defaults to 0 if setOrder is never called before configure.
     */
    private int order;
    private String atomReferenceId;
    private String crossingBondReferenceId;

    private final BuilderContext context;

    /**
     * Constructs a new AttachmentPointConfigurator.
     *
     * @param context context shared among all building processes of the current molecule
     */
    public AttachmentPointConfigurator(BuilderContext context) {
        this.context = context;
    }

    /**
     * Sets the attachment point order of the attachment point to be configured.
     *
     * @param order the attachment point order
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Gets the attachment point order of the attachment point to be configured.
     *
     * @return the attachment point order
     */
    public int getOrder() {
        return order;
    }

    /**
     * Sets the reference identifier of the atom attached by the attachment point.
     *
     * @param referenceId unique identifier of the attached atom
     */
    public void setAtomReferenceId(final String referenceId) {
        this.atomReferenceId = referenceId;
    }

    /**
     * Gets the reference identifier of the atom attached by the attachment point.
     *
     * @return the reference identifier of the attached atom
     */
    public String getAtomReferenceId() {
        return atomReferenceId;
    }

    /**
     * Sets the reference identifier of the bond crossed by the attachment point. The value may be null.
     *
     * @param referenceId unique identifier of the crossed bond
     */
    public void setCrossingBondReferenceId(final String referenceId) {
        this.crossingBondReferenceId = referenceId;
    }

    /**
     * Returns the reference identifier of the currently configured crossing bond. The crossing bond does not need to be
     * specified and its reference identifier may be null.
     *
     * @return the reference identifier of the bond crossed by the attached point
     */
    public String getCrossingBondReferenceId() {
        return crossingBondReferenceId;
    }

    @Override
    public void configure(final Abbreviation subject) {
        // The atom is looked up when configure runs, not when the reference is set, so the atom
        // must already be in the shared storage by then.
        final Atom atom = context.getStorage().getElement(atomReferenceId);
        // only atoms belonging to the abbreviation can carry its attachment point
        if (subject.getAtoms().filter(atom::equals).findFirst().isEmpty()) {
            return;
        }

        // A crossing bond is optional. Without a reference, the attachment point is added with a
        // null bond instead of looking up a bond in storage.
        if (crossingBondReferenceId != null) {
            final Bond bond = context.getStorage().getElement(crossingBondReferenceId);
            subject.addAttachmentPoint(order, atom, bond);
        } else {
            subject.addAttachmentPoint(order, atom, null);
        }
    }
}
