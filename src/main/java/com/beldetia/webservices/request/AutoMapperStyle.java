/*
 * Request-side enum that mirrors the mapper library's mapping styles one to one, so clients choose
 * a style by name and getStyle yields the matching library value.
 */
package com.beldetia.webservices.request;

import com.beldetia.mapper.Mapper;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(
    description = "Describes the reaction mapping logic. Values: \n"
    + "* COMPLETE: All atoms are mapped \n"
    + "* MATCHING: Only matching atoms are mapped \n"
    + "* CHANGING: Only reaction center is mapped \n"
    )
public enum AutoMapperStyle {
  COMPLETE(Mapper.MappingStyle.COMPLETE),
  MATCHING(Mapper.MappingStyle.MATCHING),
  CHANGING(Mapper.MappingStyle.CHANGING);

  private final Mapper.MappingStyle style;

  private AutoMapperStyle(Mapper.MappingStyle style) {
    this.style = style;
  }

  public Mapper.MappingStyle getStyle() {
    return style;
  }

}
