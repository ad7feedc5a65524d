package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.configurators.atom.IsotopeConfigurator;

import java.util.Objects;
import java.util.Optional;

public class AtomBuilder extends AbstractCustomizableBuilder<Atom> {

    private String symbol;
    /**
     * A value of 0 means unset; setAtomicNumber accepts only 1 to 118.
     */
    private int atomicNumber;

    private boolean useDT = false;

    private Point location;
    private String groupReference;
    private PointBuilder locationBuilder;


    public AtomBuilder(BuilderContext builderContext) {
        super(builderContext);
    }

    /**
     * Sets the element symbol.
     *
     * @param symbol Used to set the Atom to a non deprecated, Pseudo Atom, or Any by its symbol.
     */
    public void setSymbol(String symbol) {
        // Symbol and atomic number exclude each other; whichever is set first wins.
        if (0 != this.atomicNumber) {
            throw new IllegalStateException("Element is already set by atomic number.");
        }
        this.symbol = Objects.requireNonNull(symbol, "Element symbol cannot be null.");

        // The symbol field is assigned before the blank check, so a blank symbol stays stored even
        // though this throws.
        if (symbol.isBlank()) {
            throw new IllegalStateException("Element symbol cannot be blank.");
        }
    }

    /**
     * Sets the number of atom.
     *
     * @param atomicNumber Used to set the Atom to a non deprecated, Pseudo Atom, or Any by its atomic number.
     */
    public void setAtomicNumber(int atomicNumber) {
        if (atomicNumber <1 || atomicNumber >118) {
            throw new IllegalArgumentException("Element atomic number must be between 1 and 118.");
        }

        if (null != this.symbol) {
            throw new IllegalStateException("Element is already set through symbol.");
        }

        this.atomicNumber = atomicNumber;
    }

    /**
     * Changes the default behaviour to return Deuterium and Tritium instead of Hydrogen with isotope 2 and 3.
     * @param value Whether to use Deuterium and Tritium or not. The default setting is false.
     */
    public void setDTForHydrogenIsotopes(boolean value) {
        useDT = value;
    }

    public Point getLocation() {
        return location == null ? Point.ORIGO : location;
    }

    /**
     * Returns the location of the Atom if it has been set already.
     *
     * @return {@link Optional} containing the location of the Atom, previously set.
     */
    public Optional<Point> getLocationOptionally() {
        return Optional.ofNullable(location);
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public void setLocation(PointBuilder location) {
        this.locationBuilder = location;
    }

    public void setGroupReference(String referenceId) {
        this.groupReference = referenceId;
    }

    public String getGroupReference() {
        return groupReference;
    }

    /**
     * Returns the specific ElementEnum instance based on the specified parameters.
     *
     * @return the resolved Element object
     */
    public Element getElement() {
        ElementEnumValueProvider provider = builderContext.getElementEnumValueProvider();
        ElementEnum element;
        // The atomic number wins when set; an unknown symbol falls back to PSEUDO_ATOM.
        if (0 != atomicNumber) {
            element = provider.getElementForAtomicNumber(atomicNumber);
        }
        else
        if (null != symbol) {
            element = provider.resolveElementBySymbol(symbol).orElse(ElementEnum.PSEUDO_ATOM);
        }
        else {
            throw new IllegalStateException("Unspecified element. The symbol or the atomic number has to be set.");
        }
        return handleSpecialIsotopes(element);
    }

    @Override
    Atom doBuild() {
        Element element = getElement();
        Atom atom = builderContext.getComponentFactory().createAtom(refId, element);
        // Configurators run before the alias and location are set.
        configurators.forEach(x -> x.configure(atom));
        // An unresolved symbol is kept as the alias, unless it is the pseudo atom's own symbol.
        if (null != symbol && ElementEnum.PSEUDO_ATOM.equals(element) && !symbol.equals(ElementEnum.PSEUDO_ATOM.getSymbol())) {
            atom.setAlias(symbol);
        }
        appendExtraProperties(atom);

        // A location builder overrides a location set as a Point.
        if (locationBuilder != null) {
            location = locationBuilder.build();
        }
        if (location != null) {
            atom.setLocation(location);
        }

        // Customizers run last, after location and extra properties, and before storage.
        customizers.forEach(x -> x.customize(atom, builderContext.getCustomDisplayProperties()));

        result = atom;
        builderContext.getStorage().storeElement(atom);
        return atom;
    }

    private ElementEnum handleSpecialIsotopes(ElementEnum element) {
        ElementEnum specialized = element;
        if(specialized == ElementEnum.HYDROGEN) {
            Optional<IsotopeConfigurator> isotopeConfig = configurators.stream()
                    .filter(IsotopeConfigurator.class::isInstance)
                    .map(IsotopeConfigurator.class::cast)
                    .findFirst();

            // Only when useDT is set: Hydrogen with isotope 2 becomes DEUTERIUM and 3 becomes
            // TRITIUM, and any other value stays HYDROGEN.
            if (isotopeConfig.isPresent() && useDT) {
                int isotopicNumber = isotopeConfig.get().getValue();
                if (isotopicNumber == 2) {
                    specialized = ElementEnum.DEUTERIUM;
                } else if (isotopicNumber == 3) {
                    specialized = ElementEnum.TRITIUM;
                }
            }
        }
        return specialized;
    }
}
