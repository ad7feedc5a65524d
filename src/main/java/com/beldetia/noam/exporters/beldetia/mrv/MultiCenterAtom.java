/*
 * Lets a multi center go through the regular atom export as an ordinary Atom. Its location is the
 * explicit point held by the context when there is one, otherwise the average of the member atom
 * positions, and it is empty when any member has no position. Its reference id is the multi center
 * id, the same id MultiCenterExporter uses to look up the group's center index.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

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
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.homology.HomologyName;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Read-only virtual atom that stands for a whole multi center. It carries the STAR_ATOM element
 * and takes its id and position from the context. All setters ignore their argument, and all
 * optional properties stay empty.
 */
class MultiCenterAtom implements Atom {

    /**
     * Every element-related getter reads this constant, so changing it changes atomic number,
     * element and symbol together.
     */
    private static final ElementEnum MULTI_CENTER_ELEMENT = ElementEnum.STAR_ATOM;

    /**
     * Read on every call and never copied into fields here, so id, members and location always
     * reflect this context.
     */
    private final MultiCenterExporterContext context;

    public MultiCenterAtom(MultiCenterExporterContext context) {
        this.context = context;
    }

    @Override
    public int getAtomicNumber() {
        return MULTI_CENTER_ELEMENT.getAtomicNumber();
    }

    @Override
    public Element getElement() {
        return MULTI_CENTER_ELEMENT;
    }

    public void setLocation(Point location) {
    }

    @Override
    public Optional<Point> getLocation() {
        // The explicit point wins; the member average is computed only when the context holds
        // null, and it is computed again on every call.
        return context.getLocation() != null
            ? Optional.of(context.getLocation())
            : getMultiCenterLocationLocation(context.getAtoms());
    }

    @Override
    public AtomNature getNature() {
        // Reported as NATURAL, with no charge, radical, valence or isotope, so none of these
        // values are taken from the member atoms.
        return AtomNature.NATURAL;
    }

    public void setCharge(Integer charge) {
    }

    @Override
    public Optional<Integer> getCharge() {
        return Optional.empty();
    }

    public void setRadical(RadicalCenter radicalCenter) {
    }

    @Override
    public Optional<RadicalCenter> getRadical() {
        return Optional.empty();
    }

    @Override
    public Optional<Integer> getValence() {
        return Optional.empty();
    }

    public void setValence(int valence) {
    }

    public void setIsotope(int isotope) {
    }

    @Override
    public Optional<Integer> getIsotope() {
        return Optional.empty();
    }

    public void setImplicitHydrogenCount(int implicitHydrogenCount) {
    }

    @Override
    public Optional<Integer> getImplicitHydrogenCount() {
        return Optional.empty();
    }

    @Override
    public String getSymbol() {
        return MULTI_CENTER_ELEMENT.getSymbol();
    }

    public void setAlias(String alias) {
    }

    @Override
    public Optional<String> getAlias() {
        return Optional.empty();
    }

    public void setExtraLabel(String extraLabel) {
    }

    @Override
    public Optional<String> getExtraLabel() {
        return Optional.empty();
    }

    public void setHomology(HomologyName homology) {
    }

    @Override
    public Optional<HomologyName> getHomology() {
        return Optional.empty();
    }

    public void setRGroupRef(String rGroupRef) {
    }

    @Override
    public Optional<String> getRGroupRef() {
        return Optional.empty();
    }

    public Optional<LinkAtom> getLinkAtom() {
        return Optional.empty();
    }

    public void setLinkAtom(LinkAtom linkAtom) {
    }

    @Override
    public Optional<Integer> getRGroupAttachmentOrder() {
        return Optional.empty();
    }

    public void setRGroupAttachmentOrder(int attachmentOrder) {
    }

    @Override
    public Optional<Integer> getAtomMap() {
        return Optional.empty();
    }

    public void setAtomMap(int atomMap) {
    }

    public Optional<LinkNodeMultiplier> getLinkNodeMultiplier() {
        return Optional.empty();
    }

    public void setLinkNodeMultiplier(LinkNodeMultiplier linkNodeMultiplier) {
    }

    public void setEnhancedStereo(EnhancedStereo enhancedStereo) {
    }

    @Override
    public Optional<EnhancedStereo> getEnhancedStereo() {
        return Optional.empty();
    }

    public void setAtomList(AtomList atomList) {
    }

    @Override
    public Optional<AtomList> getAtomList() {
        return Optional.empty();
    }

    @Override
    public AtomQueries getQueries() {
        // A new empty AtomQueries is built on each call, so changes made to the returned object
        // are not kept by this atom.
        return new AtomQueries();
    }

    public void setQueries(AtomQueries atomQueries) {
    }

    @Override
    public String getReferenceId() {
        // The reference id comes from the MultiCenterId, not from any member atom.
        return this.context.getMultiCenterId().getId();
    }

    /**
     * Passes over the model that rely on accept see nothing of this atom.
     */
    @Override
    public void accept(ModelElementVisitor visitor) {
        // Intentionally does nothing
    }

    /**
     * Averages member coordinates; atoms at (0,0), (2,0) and (1,3) give (1,1).
     */
    private Optional<Point> getMultiCenterLocationLocation(Collection<Atom> multiCenterAtoms) {
        final List<Point> atomLocations = multiCenterAtoms.stream()
            .map(Atom::getLocation)
            .flatMap(Optional::stream)
            .toList();

        // One member without a location makes the whole result empty rather than averaging only
        // the placed atoms.
        if (atomLocations.size() < multiCenterAtoms.size()) {
            return Optional.empty();
        }

        // orElse(0) applies only when the member collection is empty, which yields (0,0).
        final double x = atomLocations.stream().mapToDouble(Point::getX).average().orElse(0);
        final double y = atomLocations.stream().mapToDouble(Point::getY).average().orElse(0);
        return Optional.of(new Point(x, y));
    }

}
