/*
 * Maps each chirality label to a fixed integer constant and makes JSON carry the label string. The
 * serializer writes toString, which is the label, and the deserializer reads any token as text and
 * resolves it through forName, so a value written by one is read back by the other. Lookups go
 * either from label (forName) or from constant (forChiralityConstant), each a linear scan over
 * values().
 */
package com.beldetia.webservices.core.response;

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

@JsonSerialize(using = ChiralityEnum.ChiralityEnumSerializer.class)
@JsonDeserialize(using = ChiralityEnum.ChiralityEnumDeserializer.class)
public enum ChiralityEnum {

  /**
   * Labels are case-sensitive, so R and r are separate constants, as are S and s.
   */
  R("R", 8), S("S", 16), r("r", 32), s("s", 64), R_OR_S("R/S", 4), ANY("?", 3),
  M("M", 256), P("P", 128);

  private final String value;
  private final int chiralityConstant;

  private ChiralityEnum(String value, int chiralityConstant) {
    this.value = value;
    this.chiralityConstant = chiralityConstant;
  }

  @Override
  public String toString() {
    return this.value;
  }

  /**
   * Matches the label exactly, not the constant name: "R/S" gives R_OR_S, while "R_OR_S" or "rs"
   * throws IllegalArgumentException.
   */
  public static ChiralityEnum forName(String name) {
    for (ChiralityEnum item : values()) {
      if (item.value.equals(name)) {
        return item;
      }
    }
    throw new IllegalArgumentException("There is no value for name: " + name);
  }

  /**
   * Unlike forName, this returns null instead of throwing when no constant matches, for example
   * for 0.
   */
  public static ChiralityEnum forChiralityConstant(int chiralityConstant) {
    for (ChiralityEnum item : values()) {
      if (item.chiralityConstant == chiralityConstant) {
        return item;
      }
    }
    return null;
  }

  public static class ChiralityEnumDeserializer extends JsonDeserializer<ChiralityEnum> {

    @Override
    public ChiralityEnum deserialize(JsonParser p, DeserializationContext ctxt)
        throws IOException, JsonProcessingException {
      // Reads the whole node, so a non-string token such as the number 8 is passed on as the text
      // "8", which forName then rejects.
      JsonNode node = p.getCodec().readTree(p);
      return forName(node.asText());
    }

  }

  public static class ChiralityEnumSerializer extends JsonSerializer<ChiralityEnum> {

    @Override
    public void serialize(ChiralityEnum value, JsonGenerator gen, SerializerProvider serializers)
        throws IOException, JsonProcessingException {
      gen.writeString(value.toString());
    }

  }
}
