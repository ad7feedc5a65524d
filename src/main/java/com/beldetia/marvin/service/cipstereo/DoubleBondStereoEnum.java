/*
 * Names the stereo state of a double bond with five constants, each tied to a printed string such
 * as "E/?". A constant is built either from the structure library's cis/trans CIP value or by
 * looking up that printed string. The nested Jackson classes write and read the same string, so
 * JSON round-trips through toString and forName as long as each printed value stays distinct.
 */
package com.beldetia.marvin.service.cipstereo;

import beldetia.struc.CIPStereoDescriptorIface;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

@JsonSerialize(using = DoubleBondStereoEnum.DoubleBondStereoEnumSerializer.class)
@JsonDeserialize(using = DoubleBondStereoEnum.DoubleBondStereoEnumDeserializer.class)
@RequiredArgsConstructor
public enum DoubleBondStereoEnum {
    E("E"),
    Z("Z"),
    E_OR_Z("E/Z"),
    E_OR_UNSPEC("E/?"),
    Z_OR_UNSPEC("?/Z");

    private final String value;

    /**
     * Matches the printed value, not the constant name, and is case-sensitive: forName("E/?")
     * gives E_OR_UNSPEC, while forName("E_OR_UNSPEC") throws. A null name matches nothing and also
     * throws IllegalArgumentException.
     */
    public static DoubleBondStereoEnum forName(String name) {
        for (DoubleBondStereoEnum element : DoubleBondStereoEnum.values())
            if (element.value.equals(name))
                return element;
        throw new IllegalArgumentException("There is no double stereo value for: " + name);
    }

    /**
     * Returns null rather than throwing in three cases: a null argument, a CIPValue that is not a
     * cis/trans value, and a cis/trans constant outside the five listed cases. Callers must check
     * the result.
     */
    public static DoubleBondStereoEnum forCisTransValue(CIPStereoDescriptorIface.CIPValue value) {
        if (value instanceof CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue cisTrans) {
            return switch (cisTrans) {
                case E -> DoubleBondStereoEnum.E;
                case Z -> DoubleBondStereoEnum.Z;
                // seqCis maps to the Z-or-unspecified constant and seqTrans to the
                // E-or-unspecified one; keep these pairings in step with the values the constants
                // print.
                case seqCis -> DoubleBondStereoEnum.Z_OR_UNSPEC;
                case seqTrans -> DoubleBondStereoEnum.E_OR_UNSPEC;
                case WIGGLY -> DoubleBondStereoEnum.E_OR_Z;
                default -> null;
            };
        } else
            return null;
    }

    @Override
    public String toString() {
        return value;
    }

    public static class DoubleBondStereoEnumSerializer extends JsonSerializer<DoubleBondStereoEnum> {
        @Override
        public void serialize(DoubleBondStereoEnum value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString(value.toString());
        }
    }

    public static class DoubleBondStereoEnumDeserializer extends JsonDeserializer<DoubleBondStereoEnum> {

        @Override
        public DoubleBondStereoEnum deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            ObjectCodec codec = jp.getCodec();
            // Reads the whole node, so any token is accepted here. A number or boolean gives its
            // text form, which matches no printed value, so forName throws
            // IllegalArgumentException.
            JsonNode node = codec.readTree(jp);
            return DoubleBondStereoEnum.forName(node.asText());
        }
    }
}
