/*
 * Converts CIP cis/trans values into five response constants, each of which carries a text label
 * used as its JSON form. forCisTransValue maps a library value. The nested serializer writes the
 * label, and the deserializer resolves incoming text back through forName. Because a JSON value is
 * matched by its label, the labels must stay unique.
 */
package com.beldetia.webservices.response;

import beldetia.struc.CIPStereoDescriptorIface.CIPValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;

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

@JsonDeserialize(using=DoubleBondStereoEnum.DoubleBondStereoEnumDeserializer.class)
@JsonSerialize(using=DoubleBondStereoEnum.DoubleBondStereoEnumSerializer.class)
public enum DoubleBondStereoEnum {
    E("E"),
    Z("Z"),
    /**
     * Written for a bond whose configuration is either E or Z, with no way to tell which.
     */
    E_OR_Z("E/Z"),
    E_OR_UNSPEC("E/?"),
    Z_OR_UNSPEC("?/Z");
	
	private final String value;

	/**
	 * Searches by label rather than constant name, so "?/Z" returns Z_OR_UNSPEC while
	 * "Z_OR_UNSPEC" or null throws IllegalArgumentException.
	 */
	public static DoubleBondStereoEnum forName(String name) {
		for (DoubleBondStereoEnum element : DoubleBondStereoEnum.values()) {
			if (element.value.equals(name)) {
				return element;
			}
		}
		
		throw new IllegalArgumentException("There is no double stereo value for: "+name);
	}
	
	/**
	 * Returns null for null or any value that is not a CisTransStereoIUPACValue, and also for
	 * UNKNOWN, so null stands for "no descriptor" rather than an error.
	 */
	public static DoubleBondStereoEnum forCisTransValue(CIPValue cipValue) {
		if (cipValue instanceof CisTransStereoIUPACValue) {
			CisTransStereoIUPACValue cisTrans = (CisTransStereoIUPACValue) cipValue;
			switch (cisTrans) {
			case E:
				return E;
			case Z:
				return Z;
			// seqCis and seqTrans map to the partly unspecified values, seqCis to "?/Z" and
			// seqTrans to "E/?"; this mapping is what clients receive.
			case seqCis:
				return Z_OR_UNSPEC;
			case seqTrans:
				return E_OR_UNSPEC;
			case WIGGLY:
				return E_OR_Z;
			// This enum has no unknown constant, so UNKNOWN yields null, unlike AtropStereoEnum,
			// which maps it to "?".
			case UNKNOWN:
				return null;
			default:
				return null;
			}
		}
		return null;
	}
	
	private DoubleBondStereoEnum(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return this.value;
	}
	
	public static class DoubleBondStereoEnumDeserializer extends JsonDeserializer<DoubleBondStereoEnum> {
		@Override
		public DoubleBondStereoEnum deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			// Takes the node's text, so the string "E/Z" yields E_OR_Z and an unmatched label
			// propagates forName's exception.
			JsonNode node = jp.getCodec().readTree(jp);
			
			return DoubleBondStereoEnum.forName(node.asText());
		}
	}
	
	public static class DoubleBondStereoEnumSerializer extends JsonSerializer<DoubleBondStereoEnum> {
		@Override
		public void serialize(DoubleBondStereoEnum value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
			gen.writeString(value.toString());
		}
	}
}
