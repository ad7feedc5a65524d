package com.beldetia.marvin.editor.sgroup.creation;

/**
 * Constants for creating S-groups 
 */
public interface SgroupCreationConstants {
    
    // Constants to create S-groups by selection
    
    /**
     * S-group superatom creation.
     */
    public static final int SGROUP_CREATE_SUP = 10; 
    
    /**
     * S-group multiple creation.
     */
    public static final int SGROUP_CREATE_MUL = 11;
    
    /**
     * S-group data creation.
     */
    public static final int SGROUP_CREATE_DAT = 12;
    
    /**
     * S-group data edit.
     */
    public static final int SGROUP_EDIT_DAT = 13;
    
    /**
     * Non-Sgroup RGroup like repeated structure.
     */
    public static final int RGROUP_CREATE = 14;
    
    /**
     * S-group component.
     */
    public static final int SGROUP_CREATE_COM = 15;
    
    /**
     * S-group mixture
     */
    public static final int SGROUP_CREATE_MIX = 16;
    
    /**
     * S-group formulation
     */
    public static final int SGROUP_CREATE_FOR = 17;
    
    /**
     * S-group SRU
     */
    public static final int SGROUP_CREATE_SRU = 18;
    
    /**
     * S-group Random SRU
     */
    public static final int SGROUP_CREATE_RSRU = 19;
    
    /**
     * S-group copolymer, anytype
     */
    public static final int SGROUP_CREATE_ANYPOLYMER = 20;
    
    /**
     * S-group copolymer, subtype is unknown.
     */
    public static final int SGROUP_CREATE_COPOLYMER = 21;
    
    /**
     * S-group copolymer, subtype is alternating
     */
    public static final int SGROUP_CREATE_ALTERNATING_COPOLYMER = 22;
    
    /**
     * S-group copolymer, subtype is block
     */
    public static final int SGROUP_CREATE_BLOCK_COPOLYMER = 23;
    
    /**
     * S-group copolymer, subtype is random
     */
    public static final int SGROUP_CREATE_RANDOM_COPOLYMER = 24;
    
    /**
     * S-group crosslink
     */
    public static final int SGROUP_CREATE_CROSSLINK = 25;

    /**
     * S-group generic
     */
    public static final int SGROUP_CREATE_GENERIC = 26;
    
    /**
     * S-group graft
     */
    public static final int SGROUP_CREATE_GRAFT = 27;
    
    /**
     * S-group mer
     */
    public static final int SGROUP_CREATE_MER = 28;
    
    /**
     * S-group modification
     */
    public static final int SGROUP_CREATE_MODIFICATION = 29;
    
    /**
     * S-group monomer
     */
    public static final int SGROUP_CREATE_MONOMER = 30;
    
    /**
     * S-group SRU flexible length
     */
    public static final int SGROUP_CREATE_LSRU = 31;
    
    
    /**
     * externally controlled <code>attachData</code> method
     */
    public static final int SGROUP_ATTACH_DATA = 32;
    
}
