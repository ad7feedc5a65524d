/*
 * Turns one molecule into a JSON object by running a fixed sequence of private steps, each adding
 * fields to the same object. Atoms, bonds, position-variation bonds, complex coordinate bonds and
 * groups are each handed to their own exporter, which looks up that item's extra properties in the
 * shared container. Items whose exporter returns empty are dropped. The molecule's own extra
 * properties are fetched once in the constructor and written last under "properties". The result
 * is always present.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.model.ChiralityInterpretation;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;

import java.util.Optional;
import java.util.stream.Stream;

class MoleculeExporter implements JsonExporter<JsonObject> {

    private final Molecule molecule;
    private final ExtraPropertiesContainer extraPropertiesContainer;
    /**
     * Looked up once at construction rather than on each toJson call.
     */
    private final ExtraProperties moleculeProperties;

    MoleculeExporter(Molecule molecule, ExtraPropertiesContainer extraPropertiesContainer) {
        this.molecule = molecule;
        this.extraPropertiesContainer = extraPropertiesContainer;
        this.moleculeProperties = extraPropertiesContainer.getExtraProperties(molecule);
    }

    @Override
    public Optional<JsonObject> toJson() {
        // The steps run in this order, each writing into json; no step reads what an earlier one
        // wrote.
        JsonObject json = new JsonObject();
        exportId(json);
        exportNature(json);
        exportChiralityInterpretation(json);
        exportAtoms(json);
        exportBonds(json);
        exportPositionVariationBonds(json);
        exportComplexCoordinateBonds(json);
        exportGroups(json);
        exportProperties(json);
        return Optional.of(json);
    }

    private void exportId(JsonObject json) {
        json.addProperty("id", molecule.getReferenceId());
    }

    private void exportNature(JsonObject json) {
        json.addProperty("nature", molecule.getNature().name());
        // A name that is absent or empty is left out, so "name" is never written as an empty
        // string.
        molecule.getName().filter(name -> !name.isEmpty()).ifPresent(name -> json.addProperty("name", name));
    }

    private void exportChiralityInterpretation(JsonObject json) {
        // UNKNOWN counts as the default and is omitted; any other value is written as its enum
        // constant name.
        if (ChiralityInterpretation.UNKNOWN != molecule.getChiralityInterpretation()) {
            json.addProperty("chiralityInterpretation", molecule.getChiralityInterpretation().name());
        }
    }

    private void exportProperties(JsonObject json) {
        // Skipped when the molecule has no extra properties; if the sub-exporter still returns
        // empty, no key is added.
        if (!moleculeProperties.isEmpty()) {
            new ExtraPropertyExporter(moleculeProperties).toJson()
                    .ifPresent(props -> json.addProperty("properties", props));
        }
    }

    private void exportAtoms(JsonObject json) {
        // Each AtomExporter gets the owning molecule as well as the atom and that atom's own extra
        // properties.
        Stream<JsonObject> atoms = molecule.getAtoms()
                .map(atom -> new AtomExporter(atom, extraPropertiesContainer.getExtraProperties(atom), molecule).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get);
        // Unlike the two optional bond lists below, this call is made even when the molecule has
        // no atoms.
        json.addArray("atoms", atoms);
    }

    private void exportBonds(JsonObject json) {
        Stream<JsonObject> bonds = molecule.getBonds().stream()
                .map(bond -> new BondExporter(bond, extraPropertiesContainer.getExtraProperties(bond)).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get);
        json.addArray("bonds", bonds);
    }

    private void exportPositionVariationBonds(JsonObject json) {
        // The early return means the key is written only when at least one such bond exists;
        // complex coordinate bonds follow the same rule.
        if (molecule.getPositionVariationBonds().isEmpty()) {
            return;
        }
        Stream<JsonObject> posVarBonds = molecule.getPositionVariationBonds().stream()
                .map(bond -> new PositionVariationBondExporter(bond, extraPropertiesContainer.getExtraProperties(bond)).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get);
        if (!molecule.getPositionVariationBonds().isEmpty()) {
            json.addArray("positionVariationBonds", posVarBonds);
        }
    }

    private void exportComplexCoordinateBonds(JsonObject json) {
        if (molecule.getComplexCoordinateBonds().isEmpty()) {
            return;
        }
        Stream<JsonObject> complexBonds = molecule.getComplexCoordinateBonds().stream()
                .map(bond -> new ComplexCoordinateBondExporter(bond, extraPropertiesContainer.getExtraProperties(bond)).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get);
        if (!molecule.getComplexCoordinateBonds().isEmpty()) {
            json.addArray("complexCoordinateBonds", complexBonds);
        }
    }

    private void exportGroups(JsonObject json) {
        Stream<JsonObject> groups = molecule.getGroups().stream()
                .map(group -> new GroupExporter(group, extraPropertiesContainer).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get);
        // Groups receive the whole container rather than one properties set, so GroupExporter does
        // its own lookups.
        json.addArray("groups", groups);
    }

}
