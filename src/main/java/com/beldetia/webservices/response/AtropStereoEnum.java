/*
 * Converts axial CIP stereo values from the structure library into six response constants, each of
 * which carries a short text label. forAtropValue turns a library value into a constant. The
 * nested serializer writes the constant's label to JSON, and the nested deserializer reads a JSON
 * value's text and looks it up through forName. Labels must stay distinct so that reading back
 * what was written gives the same constant.
 */
package com.beldetia.webservices.response;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AtropStereoIUPACValue;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

@JsonDeserialize(using=AtropStereoEnum.AtropStereoEnumDeserializer.class)
@JsonSerialize(using=AtropStereoEnum.AtropStereoEnumSerializer.class)
public enum AtropStereoEnum {
    M("M"),
    P("P"),
    m("m"),
    p("p"),
    M_OR_P("M/P"),
    UNKNOWN("?");
	
	private final String value;

	/**
	 * Compares against the stored labels, not the constant names, so "M/P" finds M_OR_P while
	 * "M_OR_P" throws. A null name also matches nothing and throws.
	 */
	public static AtropStereoEnum forName(String name) {
		for (AtropStereoEnum element : AtropStereoEnum.values()) {
			if (element.value.equals(name)) {
				return element;
			}
		}
		
		throw new IllegalArgumentException("There is no double stereo value for: "+name);
	}
	
	/**
	 * Returns null for null or any value that is not an AtropStereoIUPACValue, such as a cis/trans
	 * value, so callers must handle null.
	 */
	public static AtropStereoEnum forAtropValue(CIPValue cipValue) {
		if (cipValue instanceof AtropStereoIUPACValue) {
			AtropStereoIUPACValue atrop = (AtropStereoIUPACValue) cipValue;
			switch (atrop) {
			case M:
				return M;
			case P:
				return P;
			case m:
				return m;
			case p:
				return p;
			// WIGGLY has no single orientation, so it becomes the combined "M/P" constant.
			case WIGGLY:
				return M_OR_P;
			case UNKNOWN:
				return UNKNOWN;
			default:
				return null;
			}
		}
		return null;
	}
	
	private AtropStereoEnum(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return this.value;
	}
	
	public static class AtropStereoEnumDeserializer extends JsonDeserializer<AtropStereoEnum> {
		@Override
		public AtropStereoEnum deserialize(JsonParser jp, DeserializationContext ctxt)
				throws IOException, JsonProcessingException {
			// Reads the whole node and takes its text, so the JSON string "P" yields P and an
			// unmatched label makes forName throw.
			JsonNode node = jp.getCodec().readTree(jp);
			
			return AtropStereoEnum.forName(node.asText());
		}
	}
	
	public static class AtropStereoEnumSerializer extends JsonSerializer<AtropStereoEnum> {
		@Override
		public void serialize(
			AtropStereoEnum value,
			JsonGenerator gen, 
			SerializerProvider serializers
		) throws IOException, JsonProcessingException {
			gen.writeString(value.toString());
		}
	}
}
