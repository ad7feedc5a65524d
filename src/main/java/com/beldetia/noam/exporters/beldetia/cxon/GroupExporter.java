/*
 * Serializes one group, and recursively its child groups, into a JSON object that is always
 * present. toJson first writes the common fields: the id, the type from GroupTypeConverter, and
 * the atom and bond references. It then adds type-specific fields chosen by instanceof, a nested
 * "groups" array built by new GroupExporter instances that share the same extra-properties
 * container, and finally any extra properties. References are written as reference ids in one-line
 * arrays.
 */
package com.beldetia.noam.exporters.beldetia.cxon;

import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonArray;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonExporter;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.JsonObject;
import com.beldetia.noam.exporters.beldetia.cxon.internal.json.OneLinerJsonArray;
import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.groups.Copolymer;
import com.beldetia.noam.model.groups.GeneralGroup;
import com.beldetia.noam.model.groups.MultipleGroup;
import com.beldetia.noam.model.groups.RepeatingGroup;
import com.beldetia.noam.model.groups.RepeatingUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

class GroupExporter implements JsonExporter<JsonObject> {
    private final Group group;
    private final ExtraPropertiesContainer extraPropertiesContainer;

    GroupExporter(final Group group, final ExtraPropertiesContainer extraPropertiesContainer) {
        this.group = group;
        this.extraPropertiesContainer = extraPropertiesContainer;
    }

    @Override
    public Optional<JsonObject> toJson() {
        final JsonObject groupJson = new JsonObject();

        exportCommon(groupJson);

        // Only the first matching branch runs. A group matching none of these types gets only the
        // common fields, children and extra properties.
        if (group instanceof Abbreviation abbreviation) {
            exportAbbreviation(abbreviation, groupJson);
        } else if (group instanceof RepeatingGroup repeatingGroup) {
            exportRepeatingGroup(repeatingGroup, groupJson);
        } else if (group instanceof MultipleGroup multipleGroup) {
            groupJson.addProperty("multiplicity", multipleGroup.getMultiplicity());
        } else if (group instanceof GeneralGroup generalGroup) {
            exportGeneralGroup(generalGroup, groupJson);
        }

        // Each child is exported by a new GroupExporter, which emits its own children in turn, so
        // the JSON nesting follows the group tree to any depth.
        if (!group.getGroups().isEmpty()) {
            groupJson.addArray("groups", getGroupArrayJson());
        }

        exportExtraProps(groupJson);

        return Optional.of(groupJson);
    }

    /**
     * "atoms" is always written, even when the group has no atoms. "bonds" is written only when at
     * least one bond exists.
     */
    private void exportCommon(final JsonObject json) {
        json
                .addProperty("id", group.getReferenceId())
                .addProperty("type", new GroupTypeConverter().convert(group))
                .addProperty("atoms", generateAtomRefIds());
        generateBondRefIds().ifPresent(bondRefIds -> json.addProperty("bonds", bondRefIds));
    }

    private void exportAbbreviation(final Abbreviation abbreviation,
                                    final JsonObject json) {
        json.addProperty("name", abbreviation.getName());
        abbreviation.getLocation()
                .ifPresent(json::addLocation);
        // generateAttachmentPointArray casts the field group to Abbreviation, which holds here
        // because this method is reached only from the Abbreviation branch.
        json.addProperty("attachmentPoints", generateAttachmentPointArray());
    }

    private void exportRepeatingGroup(final RepeatingGroup repeatingGroup, final JsonObject json) {
        // A RepeatingUnit nests its pattern, flip, head and tail inside a "repetition" object,
        // with its label under "value". A Copolymer writes those same fields directly on the group
        // object. Any other RepeatingGroup subtype adds nothing here.
        if (repeatingGroup instanceof RepeatingUnit repeatingUnit) {
            final JsonObject common = new JsonObject();
            common.addProperty("value", repeatingUnit.getRepetitionLabel());
            generateRepeatingCommon(repeatingGroup, common);
            json.addProperty("repetition", common);
            repeatingUnit.getMdlConvention()
                    .ifPresent(convention -> json.addProperty("convention", convention.name()));
        } else if (repeatingGroup instanceof Copolymer copolymer) {
            generateRepeatingCommon(repeatingGroup, json);
            copolymer.getPolymerization()
                    .ifPresent(p -> json.addProperty("polymerization", p.name()));
        }
    }

    private void exportGeneralGroup(final GeneralGroup group, final JsonObject json) {
        group.getLabel().ifPresent(label -> json.addProperty("label", label));
        group.getMdlConvention()
                .ifPresent(convention -> json.addProperty("convention", convention.name()));
    }

    private void exportExtraProps(final JsonObject groupJson) {
        final ExtraProperties properties = extraPropertiesContainer.getExtraProperties(group);
        // The "properties" key is written only for a non-empty ExtraProperties whose export is
        // present.
        if (!properties.isEmpty()) {
            new ExtraPropertyExporter(properties).toJson()
                    .ifPresent(json -> groupJson.addProperty("properties", json));
        }
    }

    private OneLinerJsonArray generateAtomRefIds() {
        // getAtoms already returns a stream, while getBonds below returns a collection that has to
        // be streamed.
        final Stream<String> atomRefIds = group.getAtoms().map(Referenceable::getReferenceId);
        return new OneLinerJsonArray(atomRefIds);
    }

    private Optional<OneLinerJsonArray> generateBondRefIds() {
        final Stream<String> bondRefIds = group.getBonds().stream()
                .map(Referenceable::getReferenceId);
        final OneLinerJsonArray oneLiner = new OneLinerJsonArray(bondRefIds);
        // An empty bond array becomes absent, so exportCommon omits the "bonds" key.
        return oneLiner.isEmpty()
                ? Optional.empty()
                : Optional.of(oneLiner);
    }

    /**
     * Works for any Referenceable list. An empty list yields absent, which makes the head and tail
     * keys optional.
     */
    private <T extends Referenceable> Optional<OneLinerJsonArray> generateRefIds(final List<T> refs) {
        if (refs.isEmpty()) {
            return Optional.empty();
        }
        final Stream<String> refIds = refs.stream().map(Referenceable::getReferenceId);
        return Optional.of(new OneLinerJsonArray(refIds));
    }

    private JsonArray generateAttachmentPointArray() {
        final JsonArray jsonArray = new JsonArray();
        // Each map key, such as an attachment-point index, is passed to AttachmentPointExporter
        // along with its point. The array order follows the map's entry-set iteration order, and
        // points whose export is absent are skipped.
        final List<Map.Entry<Integer, AttachmentPoint>> attachmentPointEntries =
                new ArrayList<>(((Abbreviation) group).getAttachmentPoints().entrySet());
        for (final Map.Entry<Integer, AttachmentPoint> entry : attachmentPointEntries) {
            new AttachmentPointExporter(entry.getKey(), entry.getValue()).toJson()
                    .ifPresent(jsonArray::addValue);
        }
        return jsonArray;
    }

    /**
     * Writes into the given object and returns that same object; the callers ignore the return
     * value.
     */
    private JsonObject generateRepeatingCommon(final RepeatingGroup group, final JsonObject common) {
        group.getRepetitionPattern()
                .ifPresent(pattern -> common.addProperty("pattern", pattern.name()));
        group.isFlipped().ifPresent(flipped -> common.addProperty("flip", flipped));
        generateRefIds(group.getHead()).ifPresent(headJson -> common.addProperty("head", headJson));
        generateRefIds(group.getTail()).ifPresent(tailJson -> common.addProperty("tail", tailJson));
        return common;
    }

    /**
     * The stream is lazy, so the child exports run only when addArray consumes it.
     */
    private Stream<JsonObject> getGroupArrayJson() {
        return group.getGroups().stream()
                .map(group -> new GroupExporter(group, extraPropertiesContainer).toJson())
                .filter(Optional::isPresent)
                .map(Optional::get);
    }
}
