/*
 * Collects per-atom attributes that arrive as parallel arrays, one entry per atom, into a list of
 * MrvAtomBuilder instances and later passes them to a molecule or group builder. The first array
 * set creates one builder per element. Every array setter then routes element i to builder i
 * through setProperty and skips null elements. Most setters queue a configurator rather than set a
 * value directly. Extra properties, customizers and the hydrogen-isotope switch have no array form
 * and apply to every builder, or to the one builder matching a reference id.
 */
package com.beldetia.noam.importers.beldetia.mrv;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomList;
import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.atomquery.AtomQueries;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.tools.model.builders.AbstractReferenceableBuilder;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.BuilderContext;
import com.beldetia.noam.tools.model.builders.GroupBuilder;
import com.beldetia.noam.tools.model.builders.MoleculeBuilder;
import com.beldetia.noam.tools.model.builders.ReferenceableBuilder;
import com.beldetia.noam.tools.model.builders.configurators.LocationConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.AliasConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.AtomListConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.AtomQueryConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ChargeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.EnhancedStereoConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ExtraLabelConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ImplicitHydrogenConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.IsotopeConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.MappingConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.RGroupAttachmentOrderConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.RGroupReferenceConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.RadicalCenterConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.atom.ValenceConfigurator;
import com.beldetia.noam.tools.model.builders.configurators.molecule.RGroupLigandOrderConfigurator;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomCustomizer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * The BatchAtomBuilder class is a builder implementation for Atom objects that supports batch operations on atom
 * properties. It allows setting various atom properties on multiple atoms at once. BatchAtomBuilder
 * can:
 *
 * <ul>
 * <li>
 * Set atom properties like symbols, charges, isotopes, etc. in batch as arrays
 * </li>
 * <li>
 * Apply certain properties to all atoms in a molecule
 * </li>
 * <li>
 * Track extra properties associated with the atom batch
 * </li>
 * </ul>
 *
 * The number of atoms is fixed by the first array that is set; the i-th array element configures the i-th atom and
 * null elements are skipped.
 */
// CPD-OFF
class BatchAtomBuilder implements ReferenceableBuilder<Atom> {

    /**
     * Holds the builders in input order, so index i always refers to the same atom across every
     * setter.
     */
    private final List<MrvAtomBuilder> atomBuilders = new ArrayList<>();
    private final BuilderContext context;
    /**
     * Hold a pending extra-property key and value until both halves have arrived.
     */
    private String extraPropertyKey;
    private String extraPropertyValue;

    BatchAtomBuilder(BuilderContext context) {
        this.context = context;
    }

    /**
     * Only the first call sizes the list, and later calls leave it unchanged. Every later array
     * must therefore be no longer than the first one, or atomBuilders.get(i) throws
     * IndexOutOfBoundsException.
     */
    private void init(int size) {
        if (atomBuilders.isEmpty()) {
            for (int i = 0; i < size; ++i) {
                atomBuilders.add(new MrvAtomBuilder(context));
            }
        }

    }

    /**
     * For example, charges {1, null, -1} configure atoms 0 and 2 and leave atom 1 untouched.
     */
    private <T> void setProperty(BiConsumer<MrvAtomBuilder, T> consumer, T[] data) {
        init(data.length);
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != null) {
                consumer.accept(atomBuilders.get(i), data[i]);
            }
        }
    }

    @Override
    public void setReferenceId(String refId) {
        // A space-separated list such as "a1 a2 a3" produces three ids, one for each atom.
        setReferenceId(refId.split(" "));
    }

    public void setReferenceId(String... refId) {
        setProperty(AbstractReferenceableBuilder::setReferenceId, refId);
    }

    @Override
    public String getReferenceId() {
        // Joins the ids with single spaces, which mirrors the split in setReferenceId(String).
        return atomBuilders.stream().map(MrvAtomBuilder::getReferenceId).collect(Collectors.joining(" "));
    }

    public List<String> getRefIdList() {
        return atomBuilders.stream().map(MrvAtomBuilder::getReferenceId).toList();
    }

    public void setSymbol(String... element) {
        setProperty((builder, value) -> {
            if (value != null) {
                builder.setSymbol(value);
            }
        }, element);
    }

    /**
     * Reads each builder's element symbol, in atom order.
     */
    public List<String> getSymbol() {
        List<String> elements = new ArrayList<>();
        for (AtomBuilder atomBuilder : atomBuilders) {
            elements.add(atomBuilder.getElement().getSymbol());
        }
        return elements;
    }

    public void setPseudoLabels(String... pseudoLabels) {
        setProperty((builder, value) -> {
            if (value != null) {
                builder.setPseudoLabel(value);
            }
        }, pseudoLabels);
    }

    public void setLocation(Point... location) {
        setProperty((builder, value) -> builder.addConfigurator(new LocationConfigurator(value)), location);
    }

    public void setQueries(AtomQueries... query) {
        setProperty((builder, value) -> builder.addConfigurator(new AtomQueryConfigurator(value)), query);
    }

    public void setAtomList(AtomList... atomList) {
        setProperty((builder, value) -> builder.addConfigurator(new AtomListConfigurator(value)), atomList);
    }

    /**
     * Replaces only the x coordinate and keeps y and z from the builder's current location. setY
     * and setZ follow the same pattern.
     */
    public void setX(Double... x) {
        setProperty((builder, value) -> builder.setLocation(
                new Point(value, builder.getLocation().getY(), builder.getLocation().getZ())), x);
    }

    public void setY(Double... y) {
        setProperty((builder, value) -> builder.setLocation(
                new Point(builder.getLocation().getX(), value, builder.getLocation().getZ())), y);
    }

    public void setZ(Double... z) {
        setProperty((builder, value) -> builder.setLocation(
                new Point(builder.getLocation().getX(), builder.getLocation().getY(), value)), z);
    }

    public void setRadical(RadicalCenter... radical) {
        setProperty((builder, value) -> builder.addConfigurator(new RadicalCenterConfigurator(value)), radical);
    }

    public void setCharge(Integer... charge) {
        setProperty((builder, value) -> builder.addConfigurator(new ChargeConfigurator(value)), charge);
    }

    public void setIsotope(Integer... isotope) {
        setProperty((builder, value) -> builder.addConfigurator(new IsotopeConfigurator(value)), isotope);
    }

    public void setAlias(String... alias) {
        setProperty((builder, value) -> builder.addConfigurator(new AliasConfigurator(value)), alias);
    }

    public void setRGroupAttachmentOrder(Integer... order) {
        setProperty((builder, value) -> {
            // Zero means no attachment order, so no configurator is added for it.
            if (value != 0) {
                builder.addConfigurator(new RGroupAttachmentOrderConfigurator(value));
            }
        }, order);
    }

    public void setValence(String... valence) {
        setProperty(this::setValence, valence);
    }

    private void setValence(MrvAtomBuilder builder, String valence) {
        // "-" marks an unspecified valence. Any other value must parse as an integer, so "3"
        // becomes ValenceConfigurator(3), while non-numeric text throws NumberFormatException.
        if (!"-".equals(valence)) {
            builder.addConfigurator(new ValenceConfigurator(Integer.parseInt(valence)));
        }
    }

    public void setImplicitHydrogenCount(Integer... count) {
        setProperty((builder, value) -> builder.addConfigurator(new ImplicitHydrogenConfigurator(value)), count);
    }

    public void setMapping(Integer... mapping) {
        setProperty((builder, value) -> {
            // Only positive map numbers are kept, so 0 and negative values leave the atom
            // unmapped.
            if (0 < value) {
                builder.addConfigurator(new MappingConfigurator(value));
            }
        }, mapping);
    }

    public void setExtraLabel(String... label) {
        setProperty((builder, value) -> builder.addConfigurator(new ExtraLabelConfigurator(value)), label);
    }

    public void setRGroupRef(String... ref) {
        setProperty((builder, value) -> builder.addConfigurator(new RGroupReferenceConfigurator(value)), ref);
    }

    public void setGroupRef(String... ref) {
        setProperty(AtomBuilder::setGroupReference, ref);
    }

    public void setEnhancedStereo(String[] enhancedStereo) {
        setProperty((builder, value) -> {
            // The converter receives the whole token, such as "and2", and decides the stereo type
            // from it.
            var type = context.getConverterFactory().getEnhancedStereoTypeConverter().convert(value);
            var enhanced = new EnhancedStereo(type);

            // The group number is whatever remains after removing the type words. For example,
            // "or1" gives grouping id 1, while "abs" leaves a blank string, so no grouping id is
            // set.
            var id = value.replace("and", "").replace("or", "").replace("abs", "");
            if (!id.isBlank()) {
                enhanced.setGroupingId(Integer.parseInt(id.trim()));
            }

            builder.addConfigurator(new EnhancedStereoConfigurator(enhanced));
        }, enhancedStereo);
    }

    /**
     * Adds one configurator to the molecule for each atom. Every configurator pairs that atom's
     * reference id with the same ligand reference list.
     */
    public void setNeighborsInLigandOrder(MoleculeBuilder parent, List<String> refs) {
        atomBuilders.forEach(x -> parent.addConfigurator(
                new RGroupLigandOrderConfigurator(context, x.getReferenceId(), refs)
        ));
    }

    /**
     * Copies the same key and value onto every atom in the batch.
     */
    @Override
    public void addExtraProperty(String key, String value) {
        atomBuilders.forEach(x -> x.addExtraProperty(key, value));
    }

    @Override
    public String getLastExtraPropertyKey() {
        // Returns the key that is still waiting for its value. It is null once a pair has been
        // applied.
        return extraPropertyKey;
    }

    /**
     * The key and the value may arrive in either order. Whichever call completes the pair triggers
     * the store.
     */
    @Override
    public final void appendExtraPropertyKey(String key) {
        extraPropertyKey = key;
        applyExtraValue();
    }

    @Override
    public final void appendExtraPropertyValue(String value) {
        extraPropertyValue = value;
        applyExtraValue();
    }

    /**
     * Stores the pair only once both halves are present, then clears both so the next pair starts
     * fresh.
     */
    private void applyExtraValue() {
        if (extraPropertyKey == null || extraPropertyValue == null) {
            return;
        }

        addExtraProperty(extraPropertyKey, extraPropertyValue);
        extraPropertyKey = null;
        extraPropertyValue = null;
    }

    /**
     * Enables, on every atom, the builder option that is switched on for hydrogen isotopes.
     */
    public void switchToSpecIsotopeLabels() {
        atomBuilders.forEach(x -> x.setDTForHydrogenIsotopes(true));
    }

    /**
     * Adds the atom builders themselves to the molecule, in batch order.
     */
    public void addAll(MoleculeBuilder parent) {
        atomBuilders.forEach(parent::add);
    }

    /**
     * Adds only the reference ids to the group, so the group refers to the atoms by id.
     */
    public void addAll(GroupBuilder parent) {
        atomBuilders.stream().map(MrvAtomBuilder::getReferenceId).forEach(parent::addAtomReferenceId);
    }

    /**
     * Applies the customizer only to the first atom whose id equals refId. If no id matches,
     * nothing happens.
     */
    public void addCustomizer(String refId, AtomCustomizer customizer) {
        atomBuilders.stream()
            .filter(x -> x.getReferenceId().equals(refId))
            .findFirst()
            .ifPresent(x -> x.addCustomizer(customizer));
    }

    /**
     * Attaches the same customizer instance to every atom in the batch.
     */
    public void addCustomizer(AtomCustomizer customizer) {
        atomBuilders.forEach(x -> x.addCustomizer(customizer));
    }
}
// CPD-ON
