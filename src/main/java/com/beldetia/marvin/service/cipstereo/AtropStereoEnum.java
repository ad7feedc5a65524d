/*
 * Maps atropisomeric CIP values from the chemistry library onto short text labels and gives them a
 * JSON form. Each constant serializes as its label string and deserializes by looking that label
 * up again, so M_OR_P travels as "M/P" and UNKNOWN as "?".
 */
package com.beldetia.marvin.service.cipstereo;

import beldetia.struc.CIPStereoDescriptorIface;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

import lombok.AllArgsConstructor;

@JsonDeserialize(using = AtropStereoEnum.AtropStereoEnumDeserializer.class)
@JsonSerialize(using = AtropStereoEnum.AtropStereoEnumSerializer.class)
@AllArgsConstructor
public enum AtropStereoEnum {

    /**
     * Lowercase and uppercase constants are distinct labels, and lookups are case-sensitive, so
     * "m" never matches M.
     */
    M("M"),
    P("P"),
    m("m"),
    p("p"),
    M_OR_P("M/P"),
    UNKNOWN("?");

    private final String value;

    /**
     * Linear scan that compares each label exactly. An unmatched or null name throws
     * IllegalArgumentException with the name appended, and that exception also surfaces from the
     * JSON deserializer.
     */
    public static AtropStereoEnum forName(String name) {
        for (AtropStereoEnum element : AtropStereoEnum.values()) {
            if (element.value.equals(name)) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no double stereo value for: " + name);
    }

    /**
     * Returns null for any value that is not an atropisomeric IUPAC value, including null itself,
     * because instanceof is then false; callers use that null to skip the descriptor. WIGGLY
     * becomes M_OR_P.
     */
    public static AtropStereoEnum forAtropValue(CIPStereoDescriptorIface.CIPValue cipValue) {
        if (cipValue instanceof CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue atrop) {
            return switch (atrop) {
                case M -> M;
                case P -> P;
                case m -> m;
                case p -> p;
                case WIGGLY -> M_OR_P;
                case UNKNOWN -> UNKNOWN;
            };
        } else {
            return null;
        }
    }

    /**
     * The label, not the constant name, is what both JSON output and the bond's "atrop" property
     * receive.
     */
    @Override
    public String toString() {
        return value;
    }

    public static class AtropStereoEnumDeserializer extends JsonDeserializer<AtropStereoEnum> {

        @Override
        public AtropStereoEnum deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Reads the whole node and takes its text form, so a number or boolean is turned into
            // text and then fails the label lookup.
            JsonNode node = jp.getCodec().readTree(jp);
            return AtropStereoEnum.forName(node.asText());
        }
    }

    public static class AtropStereoEnumSerializer extends JsonSerializer<AtropStereoEnum> {

        @Override
        public void serialize(AtropStereoEnum value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString(value.toString());
        }
    }
}
