/*
 * Declares the contract for an atom in the model, which is also a visitable, referenceable model
 * element. Values that an atom may lack, such as location, charge, isotope or alias, are read
 * through Optional getters. Setters marked @Nullable accept null by annotation, while those taking
 * a primitive int can only receive a concrete value. Query constraints sit in a separate
 * AtomQueries object, which is always present per the @NotNull annotations.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.homology.HomologyName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Optional;

public interface Atom extends ModelElement {

    /**
     * Returns a primitive, so every atom must report some atomic number even when getElement is
     * the only element data it carries.
     */
    int getAtomicNumber();

    @NotNull Element getElement();

    void setLocation(Point coordinates);

    Optional<Point> getLocation();

    /**
     * The nature tells which kind of atom this is, from the AtomNature constants, and is never
     * null per the annotation.
     */
    @NotNull AtomNature getNature();

    /**
     * Takes a boxed Integer with no nullability annotation, unlike setValence and setIsotope,
     * which take a primitive int.
     */
    void setCharge(Integer charge);

    Optional<Integer> getCharge();

    void setRadical(@Nullable RadicalCenter radicalCenter);

    Optional<RadicalCenter> getRadical();

    @NotNull Optional<Integer> getValence();

    void setValence(int valence);

    void setIsotope(int isotope);

    Optional<Integer> getIsotope();

    void setImplicitHydrogenCount(int implicitHydrogenCount);

    @NotNull Optional<Integer> getImplicitHydrogenCount();

    @NotNull String getSymbol();

    void setAlias(@Nullable String alias);

    Optional<String> getAlias();

    void setExtraLabel(@Nullable String extraLabel);

    Optional<String> getExtraLabel();

    void setHomology(@Nullable HomologyName homology);

    @NotNull Optional<HomologyName> getHomology();

    void setRGroupRef(@Nullable String rGroupRef);

    Optional<String> getRGroupRef();

    @NotNull Optional<LinkAtom> getLinkAtom();

    void setLinkAtom(@Nullable LinkAtom linkAtom);

    @NotNull Optional<Integer> getRGroupAttachmentOrder();

    void setRGroupAttachmentOrder(int substitutionOrder);

    Optional<Integer> getAtomMap();

    void setAtomMap(int atomMap);

    @NotNull Optional<LinkNodeMultiplier> getLinkNodeMultiplier();


    void setLinkNodeMultiplier(@Nullable LinkNodeMultiplier linkNodeMultiplier);

    void setEnhancedStereo(@Nullable EnhancedStereo enhancedStereo);

    @NotNull Optional<EnhancedStereo> getEnhancedStereo();

    void setAtomList(@Nullable AtomList atomList);

    Optional<AtomList> getAtomList();

    //----Atom queries part----
    @NotNull AtomQueries getQueries();

    /**
     * The queries object must not be null; getQueries is likewise declared never to return null.
     */
    void setQueries(@NotNull AtomQueries queries);
    //----Atom queries end----
}
