package beldetia.enumeration.homology;

import java.util.List;
import java.util.Optional;

/**
 * The built-in homology groups (generic groups such as Alkyl or Halogen), with their names and
 * the structural classes the search uses to relate them.
 */
public enum HomologyGroup {
    ALKYL("Alkyl", "CHK", Kind.CHAIN, true),
    ALKENYL("Alkenyl", "CHE", Kind.CHAIN, true),
    ALKYNYL("Alkynyl", "CHY", Kind.CHAIN, true),
    CARBON_TREE("CarbonChain", null, Kind.CHAIN, true, "CarbonTree"),
    HETERO_SUBSTITUTED_ALKYL("HeteroSubstitutedAlkyl", null, Kind.CHAIN, false),
    HYDROXY_ALKYL("HydroxyAlkyl", null, Kind.CHAIN, false),
    HALO_ALKYL("HaloAlkyl", null, Kind.CHAIN, false),
    CYCLYL("Cyclyl", null, Kind.RING, false),
    ARYL("Aryl", null, Kind.AROMATIC_RING, false),
    CARBO_CYCLYL("Carbocyclyl", null, Kind.RING, true),
    CARBO_ARYL("Carboaryl", "ARY", Kind.AROMATIC_RING, true),
    CARBO_ALICYCLYL("Carboalicyclyl", "CYC", Kind.ALIPHATIC_RING, true),
    HETERO_CYCLYL("Heterocyclyl", null, Kind.RING, false),
    HETERO_ARYL("Heteroaryl", null, Kind.AROMATIC_RING, false),
    HETERO_ALICYCLYL("Heteroalicyclyl", null, Kind.ALIPHATIC_RING, false),
    FUSED_HETERO_CYCLYL("Fusedheterocyclyl", "HEF", Kind.RING, false, "FusedHetero", "Heteropolycyclyl"),
    FUSED_HETERO_ARYL("Fusedheteroaryl", null, Kind.AROMATIC_RING, false),
    FUSED_HETERO_ALICYCLYL("Fusedheteroalicyclyl", null, Kind.ALIPHATIC_RING, false),
    HETERO_MONO_CYCLYL("Heteromonocyclyl", null, Kind.RING, false),
    HETERO_MONO_ARYL("Heteromonoaryl", "HEA", Kind.AROMATIC_RING, false),
    HETERO_MONO_ALICYCLYL("Heteromonoalicyclyl", "HET", Kind.ALIPHATIC_RING, false),
    ANY_ATOM("AnyAtom", null, Kind.ATOM, false),
    HALOGEN("Halogen", "HAL", Kind.ATOM, false),
    METAL("Metal", "MX", Kind.METAL, false),
    ALKALI_METAL("AlkaliMetal", "AMX", Kind.METAL, false),
    TRANSITION_METAL("TransitionMetal", "TRM", Kind.METAL, false),
    LANTHANIDE("Lanthanide", "LAN", Kind.METAL, false),
    ACTINIDE("Actinide", "ACT", Kind.METAL, false),
    OTHER_METAL("OtherMetal", "A35", Kind.METAL, false),
    RING_SEGMENT("RingSegment", null, Kind.OTHER, false),
    ANY_GROUP("AnyGroup", "XX", Kind.OTHER, false),
    UNKNOWN_GROUP("UnknownGroup", "UNK", Kind.OTHER, false),
    PROTECTING("Protecting", "PRT", Kind.OTHER, false);

    /** The ring system a cyclic group stands for. */
    public enum RingTopology {
        /** one ring */
        MONOCYCLIC,
        /** fused rings */
        FUSED,
        /** not restricted */
        ANY
    }

    private enum Kind { CHAIN, RING, AROMATIC_RING, ALIPHATIC_RING, ATOM, METAL, OTHER }

    private final String preferredName;
    private final String vmnName;
    private final Kind kind;
    private final boolean carbonic;
    private final List<String> aliasNames;

    HomologyGroup(String preferredName, String vmnName, Kind kind, boolean carbonic, String... otherNames) {
        this.preferredName = preferredName;
        this.vmnName = vmnName;
        this.kind = kind;
        this.carbonic = carbonic;
        String[] names = new String[otherNames.length + 1];
        names[0] = preferredName;
        System.arraycopy(otherNames, 0, names, 1, otherNames.length);
        this.aliasNames = List.of(names);
    }

    /**
     * @param alias the alias string of a pseudo atom
     * @return the homology group the alias names, or null
     */
    public static HomologyGroup get(String alias) {
        String name = alias == null ? null : HomologyUtil.getStandardHomologyName(alias);
        if (name != null) {
            for (HomologyGroup g : values()) {
                if (g.preferredName.equals(name)) {
                    return g;
                }
            }
        }
        return null;
    }

    /** @return whether the alias names this group */
    public boolean is(String alias) {
        return get(alias) == this;
    }

    public String getPreferredName() {
        return preferredName;
    }

    /** @return the names the group is written with, the preferred one first */
    public List<String> getAliasNames() {
        return aliasNames;
    }

    /** @return the name of the group in VMN notation, if it has one */
    public Optional<String> getVmnName() {
        return Optional.ofNullable(vmnName);
    }

    /** @return whether the search has a matcher for the group */
    public boolean isHandled() {
        return HomologyUtil.isHandledHomology(preferredName);
    }

    /** @return whether the group stands for a ring system only */
    public boolean isFullCyclic() {
        return kind == Kind.RING || kind == Kind.AROMATIC_RING || kind == Kind.ALIPHATIC_RING;
    }

    public boolean isAromatic() {
        return kind == Kind.AROMATIC_RING;
    }

    public boolean isAliphatic() {
        return kind == Kind.ALIPHATIC_RING || kind == Kind.CHAIN;
    }

    /** @return whether the group holds carbon atoms only (with hydrogens) */
    public boolean isCarbonic() {
        return carbonic;
    }

    /** @return whether the group stands for a single atom */
    public boolean isAtomic() {
        return kind == Kind.ATOM || kind == Kind.METAL;
    }

    public boolean isMetallic() {
        return kind == Kind.METAL;
    }

    public RingTopology getRingTopolgy() {
        if (name().startsWith("HETERO_MONO")) {
            return RingTopology.MONOCYCLIC;
        }
        if (name().startsWith("FUSED")) {
            return RingTopology.FUSED;
        }
        return RingTopology.ANY;
    }
}
