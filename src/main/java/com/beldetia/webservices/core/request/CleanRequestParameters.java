/*
 * Holds cleaning options bound from JSON: output dimension, fixed atom indexes and an option
 * string.
 */
package com.beldetia.webservices.core.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CleanRequestParameters {
	/**
	 * Defaults to 2; the setter accepts any int without checking the 2-or-3 range.
	 */
	@Schema(description = "Dimension of the output molecule (2 or 3).", example="2", required = false, nullable = true)
	private int dim = 2;
	/**
	 * Null by default, meaning no atom indexes are listed as fixed.
	 */
	@Schema(description = "Indexes of fixed atoms (the coordinates of these atoms won't change).", required = false, nullable = true, example = "[0]")
	private int[] fixed = null;
	/**
	 * Defaults to an empty string rather than null.
	 */
	@Schema(description = "Clean options. See https://docs.vendor.example/display/docs/Cleaning+options", example="t3000", required = false, nullable = true)
	private String opts = "";

	public int getDim() {
		return dim;
	}

	public void setDim(int dim) {
		this.dim = dim;
	}

	public int[] getFixed() {
		return fixed;
	}

	public void setFixed(int[] fixed) {
		this.fixed = fixed;
	}

	public String getOpts() {
		return opts;
	}

	public void setOpts(String opts) {
		this.opts = opts;
	}
}
