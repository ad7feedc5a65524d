/*
 * Holds two immutable boolean flags that steer valence checking: whether aromatic ring atoms are
 * checked locally and whether traditional nitrogens are allowed. Instances come from the nested
 * Builder, whose flags both start true, or from a deprecated two-argument constructor. The DEFAULT
 * and GLOBAL constants are shared presets. Equality, hashing and the text form all depend on just
 * these two flags.
 */
package beldetia.core.calculations.valencecheck;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.io.Serializable;

/**
 * Object storing options for Valence Checking Process
 */
@PublicApi
public class ValenceCheckOptions implements Serializable {
	private static final long serialVersionUID = 568843891825099500L;

    /**
     * With no setter called, both flags keep the builder's true defaults; GLOBAL differs only by
     * turning local aromatic checking off.
     */
    public static final ValenceCheckOptions DEFAULT = (new Builder()).build();
    public static final ValenceCheckOptions GLOBAL = builder()
            .setLocalAromaticChecking(false)
            .build();


    private final boolean localAromatic;
    private final boolean traditionalNAllowed;
    
    /** 
     * @param localAromatic - If true ring atoms are checked separately, otherwise all 
     * ring are checked from a fixed point.
     * @param traditionalNAllowed - If true non-charged Nitrogen in aromatic system 
     * will be substituted for valence.
     * @deprecated use {@link #builder()} instead
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public ValenceCheckOptions(boolean localAromatic, boolean traditionalNAllowed) {
        this.localAromatic = localAromatic;
		this.traditionalNAllowed = traditionalNAllowed;
    }
    
    /**
     * Copies the builder's values when build is called, so later setter calls on the same builder
     * do not change options already built.
     */
    private ValenceCheckOptions(Builder builder) {
        this.localAromatic = builder.localAromaticCheck;
		this.traditionalNAllowed = builder.traditionalNAllowed;
    }

    public static Builder builder() {
        return new Builder();
    }
    
    public boolean isLocalAromatic() {
        return localAromatic;
    }

    public boolean isTraditionalNitrogensAllowed() {
        return traditionalNAllowed;
    }

    @Override
    public boolean equals(Object other){
    	if(this == other){
    		return true;
    	}
    	// The pattern match also rejects null, since instanceof is false for null.
    	if(!(other instanceof ValenceCheckOptions otherVCO)){
    		return false;
		}
		if(this.localAromatic == otherVCO.localAromatic &&
			this.traditionalNAllowed == otherVCO.traditionalNAllowed){

			return true;
		}
		return false;
    }

    @Override
    public int hashCode(){
		// Gives each of the four flag combinations its own hash, matching equals: both false gives
		// 5, traditional only 18, local only 24, both true 37.
		return 5 + (this.traditionalNAllowed ? 13 : 0) + (this.localAromatic ? 19 : 0);
    }

    @Override
    public String toString(){
    	StringBuilder builder = new StringBuilder();
    	builder.append("Local aromatic calculation: ").append(this.localAromatic);
    	builder.append("\n Traditional form allowed: ").append(this.traditionalNAllowed);
    	
    	return builder.toString();
    }
    
    public static class Builder{

        private boolean localAromaticCheck = true;
        private boolean traditionalNAllowed = true;

        @Deprecated(forRemoval = true)
        @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
        public Builder setLocalAromatiChecking(boolean local) {
            this.localAromaticCheck = local;
            return this;
        }

        public Builder setLocalAromaticChecking(boolean local) {
            this.localAromaticCheck = local;
            return this;
        }

        public Builder setTraditionalNitrogenAllowed(boolean tn) {
            this.traditionalNAllowed = tn;
            return this;
        }

        public ValenceCheckOptions build(){
            return new ValenceCheckOptions(this);
        }
    }
}
