/*
 * Selects atoms, by index or by uid, and whether to add or remove explicit hydrogens, with unknown
 * JSON properties ignored.
 */
package com.beldetia.webservices.core.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HydrogenizerParameter {

	/**
	 * Both selectors default to null, which the schema defines as all atoms.
	 */
	@Schema(required = false, description = "Indexes of the atoms to consider. Null value means all atoms.", nullable = true, example = "[0]")
    private int[] atoms = null;

	@Schema(required = false, description = "Uids of the atoms to consider. Null value means all atoms.", nullable = true)
    private String[] uids = null;

	/**
	 * Defaults to DEHYDROGENIZE, although the schema example shows HYDROGENIZE.
	 */
	@Schema(example = "HYDROGENIZE", required = false, description = "Adds or removes explicit hydrogens (HYDROGENIZE OR DEHYDROGENIZE).", nullable = true)
    private HydrogenizerMethod method = HydrogenizerMethod.DEHYDROGENIZE;

    public int[] getAtoms() {
        return atoms;
    }

    public void setAtoms(int[] atoms) {
        this.atoms = atoms;
    }

    public String[] getUids() {
        return uids;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }

    public HydrogenizerMethod getMethod() {
        return method;
    }

    public void setMethod(HydrogenizerMethod method) {
        this.method = method;
    }

}
