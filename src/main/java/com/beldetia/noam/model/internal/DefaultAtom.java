package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.LinkAtom;
import com.beldetia.noam.model.LinkNodeMultiplier;
import com.beldetia.noam.model.ModelElementVisitor;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.homology.HomologyName;

import java.util.Objects;
import java.util.Optional;

/**
 * Mutable atom with a fixed element and reference id; every optional property is held as a
 * nullable field and exposed as Optional, so unset reads as empty.
 */
class DefaultAtom implements Atom {
    private final String refId;
    private final Element element;

    private Point location;
    private Integer charge;
    private Integer isotope;
    private RadicalCenter radical;
    private LinkAtom linkAtom;
    private EnhancedStereo enhancedStereo;
    private HomologyName homology;
    private AtomList atomList;
    private AtomQueries queries;
    private String alias;
    private String extraLabel;
    private Integer valence;
    private Integer implicitHydrogenCount;
    private Integer attachmentOrder;
    private Integer atomMap;
    private LinkNodeMultiplier linkNodeMultiplier;
    private String rGroupReference;

    /**
     * The element must be non-null because symbol, atomic number, nature and isotope all delegate
     * to it; refId is stored as given, so it may be null.
     */
    DefaultAtom(String refId, Element element) {
        this.element = Objects.requireNonNull(element, "Element cannot be null");
        this.refId = refId;
        // Queries start as an empty container, so getQueries never returns null and setQueries
        // refuses null to keep that rule.
        this.queries = new AtomQueries();
    }

    @Override
    public String getReferenceId() {
        return refId;
    }


    @Override
    public int getAtomicNumber() {
        return element.getAtomicNumber();
    }

    /**
     * @return element for this atom, never null.
     */
    public Element getElement() {
        return element;
    }

    /**
     * @param location usually the coordinates of this atom. Represents
     * a preferred location of this item when laying out the sketch, or
     * when displaying it on an interactive UI.
     */
    public void setLocation(Point location) {
        this.location = location;
    }

    /**
     * @return preferred location for when displaying this object.
     */
    public Optional<Point> getLocation() {
        return Optional.ofNullable(location);
    }

    /**
     * @return nature of this atom, as given by its element.
     */
    public AtomNature getNature() {
        return element.getAtomNature();
    }

    /**
     * @return atom alias, if explicitly given
     */
    public Optional<String> getAlias() {
        return Optional.ofNullable(alias);
    }

    /**
     * @param alias -- cannot be null or empty
     */
    public void setAlias(String alias) {
        // Empty is rejected as well as null, so a present alias is always non-empty; this also
        // means the alias cannot be unset.
        if (null == alias || alias.isEmpty()) {
            throw new IllegalArgumentException("Alias cannot be set to null or empty");
        } else {
            this.alias = alias;
        }
    }

    /**
     * @return user-defined string to be displayed at the atom's position
     */
    public Optional<String> getExtraLabel() {
        return Optional.ofNullable(extraLabel);
    }

    /**
     * @param extraLabel user-defined string to be displayed at the atom's position
     */
    public void setExtraLabel(String extraLabel) {
        // Unlike alias, null and empty are accepted here, and null clears the label.
        this.extraLabel =extraLabel;
    }

    /**
     * Optional, can be negative for anion.
     * @return charge on the atom as explicitly defined. No charge is a
     *  valid case.
     */
    public Optional<Integer> getCharge() {
        return Optional.ofNullable(charge);
    }

    /**
     * Null clears the charge; zero stays a present, explicit value distinct from no charge.
     */
    public void setCharge(Integer charge) {
        this.charge = charge;
    }

    /**
     * @return radical center as the atom property, if it is present
     */
    public Optional<RadicalCenter> getRadical() {
        return Optional.ofNullable(radical);
    }

    /**
     * Null is accepted and clears the radical.
     */
    public void setRadical(RadicalCenter radical) {
        this.radical = radical;
    }

    /**
     * The isotope of the element takes precedence; the explicitly set one
     * is used only when the element has none.
     * @return isotope of the atom. If given, this is a positive integer.
     */
    public Optional<Integer> getIsotope() {
        // The element's isotope wins over the field; 0 from the element means none. For example,
        // an element isotope of 13 is returned even after setIsotope(14), while with 0 the stored
        // value or empty comes back.
        return (element.getIsotope() == 0) ? Optional.ofNullable(isotope) : Optional.of(element.getIsotope());
    }

    /**
     * Takes a primitive, so the isotope cannot be cleared back to empty once set; the same holds
     * for valence, hydrogen count, attachment order and atom map.
     */
    public void setIsotope(int isotope) {
        if (isotope <= 0)
            throw new IllegalArgumentException("Isotope can only be set to a positive value");

        this.isotope = isotope;
    }

    /**
     * @return explicitly set implicit hydrogen count for atom.
     */
    public Optional<Integer> getImplicitHydrogenCount() {
        return Optional.ofNullable(implicitHydrogenCount);
    }

    @Override
    public String getSymbol() {
        return element.getSymbol();
    }

    public void setImplicitHydrogenCount(int implicitHydrogenCount) {
        // Zero is allowed and means an explicit count of none, which differs from unset.
        if (implicitHydrogenCount < 0)
            throw new IllegalArgumentException("Implicit Hydrogen count can only be set to a non negative value");
        this.implicitHydrogenCount = implicitHydrogenCount;
    }

    /**
     * @return link atom properties in case if this atom is used as a
     *  substitution label or as a link node. Empty if atom is neither.
     */
    public Optional<LinkAtom> getLinkAtom() {
        return Optional.ofNullable(linkAtom);
    }

    /**
     * Once set, the link atom cannot be cleared, because null is refused.
     */
    public void setLinkAtom(LinkAtom linkAtom) {
        if (null == linkAtom)
            throw new IllegalArgumentException("LinkAtom property cannot be set to null.");
        this.linkAtom = linkAtom;
    }

    public String toString() {
        return toString(true);
    }

    /**
     * The short style keeps only symbol and [refId], which bond descriptions rely on so they stay
     * on one line; the long style adds the alias and location. For example, "C as Me[a1] at (x,y)"
     * becomes "C[a1]".
     */
    String toString(boolean longStyle) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSymbol());
        if (longStyle && (null != this.alias && !this.alias.isEmpty())) {
            sb.append(" as ");
            sb.append(this.alias);
        }
        sb.append("[");
        sb.append(refId);
        sb.append("]");
        if (longStyle && location != null) {
            sb.append(" at ");
            sb.append(location);
        }
        return sb.toString();
    }

    /**
     * @return explicitly defined total bond order of the atom.
     */
    public Optional<Integer> getValence() {
        return Optional.ofNullable(valence);
    }

    /**
     * @param valence total bond order of the atom
     */
    public void setValence(int valence) {
        // Zero is accepted; only negatives are refused.
        if (valence < 0)
            throw new IllegalArgumentException("Valence can only be set to a non negative value");
        this.valence = valence;
    }

    /**
     * Represent order of attachment of a R-group on a parent structure/molecule.
     * Should be a positive value in case defined.
     *
     * @return R-group attachment order, if set
     */
    @Override
    public Optional<Integer> getRGroupAttachmentOrder() {
        return Optional.ofNullable(attachmentOrder);
    }

    /**
     * See {@link Atom#getRGroupAttachmentOrder}
     * @param attachmentOrder -- should be positive
     */
    @Override
    public void setRGroupAttachmentOrder(int attachmentOrder) {
        // Zero is refused, so attachment orders start at 1.
        if (attachmentOrder <= 0)
            throw new IllegalArgumentException("Attachment order must be positive");
        this.attachmentOrder = attachmentOrder;
    }

    /**
     * @return atom map
     */
    public Optional<Integer> getAtomMap() {
        return Optional.ofNullable(atomMap);
    }

    @Override
    public void setAtomMap(int atomMap) {
        // Zero is refused, so a present map number is at least 1.
        if (atomMap <= 0) {
            throw new IllegalArgumentException("Atom map must be positive");
        }
        this.atomMap = atomMap;
    }

    @Override
    public Optional<LinkNodeMultiplier> getLinkNodeMultiplier() {
        return Optional.ofNullable(linkNodeMultiplier);
    }

    @Override
    public void setLinkNodeMultiplier(LinkNodeMultiplier linkNodeMultiplier) {
        if (null == linkNodeMultiplier)
            throw new IllegalArgumentException("LinkNodeMultiplier cannot be null.");
        this.linkNodeMultiplier=linkNodeMultiplier;
    }

    @Override
    public void accept(ModelElementVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void setEnhancedStereo(EnhancedStereo enhancedStereo) {
        if (null == enhancedStereo)
            throw new IllegalArgumentException("EnhancedStereo cannot be null.");
        this.enhancedStereo = enhancedStereo;
    }

    @Override
    public Optional<EnhancedStereo> getEnhancedStereo() {
        return Optional.ofNullable(enhancedStereo);
    }

    @Override
    public void setAtomList(AtomList atomList) {
        // Null is accepted and clears the list, unlike the other object setters here.
        this.atomList = atomList;
    }

    @Override
    public Optional<AtomList> getAtomList() {
        return Optional.ofNullable(atomList);
    }

    @Override
    public void setHomology(HomologyName homology) {
        if (null == homology) {
            throw new IllegalArgumentException("Homology must be specified");
        }
        this.homology = homology;
    }

    @Override
    public Optional<HomologyName> getHomology() {
        return Optional.ofNullable(homology);
    }

    @Override
    public AtomQueries getQueries() {
        return queries;
    }

    @Override
    public void setQueries(AtomQueries atomQueries) {
        if (null == atomQueries ) {
            throw new IllegalArgumentException("`null` is not allowed to set as `queries` of `Atom`");
        }
        this.queries = atomQueries;
    }

    @Override
    public void setRGroupRef(String rGroupRef) {
        // A present reference is always a non-empty string.
        if (null == rGroupRef || rGroupRef.isEmpty()) {
            throw new IllegalArgumentException("R-Group reference must be a non-empty string.");
        }
        this.rGroupReference = rGroupRef;
    }

    @Override
    public Optional<String> getRGroupRef() {
        return Optional.ofNullable(rGroupReference);
    }
}
