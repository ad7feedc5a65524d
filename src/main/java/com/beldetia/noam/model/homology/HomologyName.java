package com.beldetia.noam.model.homology;

/**
 * Standard names of homology groups:
 *
 *
 * ‘alkyl’
 * ‘alkenyl’
 * ‘alkynyl’
 * ‘hetero-substituted alkyl’ (any alkyl/alkenyl/alkynyl group containing one or more heteroatoms)
 * ‘aryl’
 * ‘carbo-aryl’ (aryl group with no heteroatoms)
 * ‘carbo-alicyclyl’ (alicyclyl, including cycloalkyl, cycloalkenyl, and cycloalkynyl groups, with no heteroatoms)
 * ‘carbo-cyclyl’ (carbocyclyl)
 * ‘carbon-chain’ (a molecular fragment that contains only atoms of one element, carbon)
 * ‘hetero-alicyclyl’ (alicyclyl with heteroatom(s))
 * ‘hetero-aryl’
 * ‘fused-hetero-cyclyl’
 * ‘hetero-mono-alicyclyl’ (alicyclyl with heteroatom(s), single ring)
 * ‘cyclyl’ (carbo- and hetero-)
 * ‘ring-segment’ (any defined ring segment)
 * ‘any-atom’
 * ‘metal’
 * ‘alkali-metal’
 * ‘other-metal’
 * ‘transition-metal’
 * ‘lanthanide’
 * ‘actinide’
 * ‘unknown’
 * ‘any-group’
 * ‘halogen’
 * ‘halo-alkyl’
 * ‘hydroxy-alkyl’
 * ‘hetero-cyclyl’ (single or fused, any cyclyl group with heteroatom(s))
 * ‘hetero-mono-cyclyl’ (single ring, heterocyclyl)
 * ‘fused-hetero-alicyclyl’
 * ‘hetero-mono-aryl’ (single ring aryl with heteroatom(s))
 * ‘fused-hetero-aryl’
 * ‘protecting’
 */
public enum HomologyName {

    /**
     * Constants follow the order of the standard names listed above, with hyphens written as
     * underscores.
     */
    ALKYL,
    ALKENYL,
    ALKYNYL,
    HETERO_SUBSTITUTED_ALKYL,
    ARYL,
    CARBO_ARYL,
    CARBO_ALICYCLYL,
    CARBO_CYCLYL,
    CARBON_CHAIN,
    HETERO_ALICYCLYL,
    HETERO_ARYL,
    FUSED_HETERO_CYCLYL,
    HETERO_MONO_ALICYCLYL,
    CYCLYL,
    RING_SEGMENT,
    ANY_ATOM,
    METAL,
    ALKALI_METAL,
    OTHER_METAL,
    TRANSITION_METAL,
    LANTHANIDE,
    ACTINIDE,
    UNKNOWN,
    ANY_GROUP,
    HALOGEN,
    HALO_ALKYL,
    HYDROXY_ALKYL,

    /**
     * From here on the names follow the same list; moving any constant changes its ordinal and any
     * value built on it.
     */
    HETERO_CYCLYL,
    HETERO_MONO_CYCLYL,
    FUSED_HETERO_ALICYCLYL,
    HETERO_MONO_ARYL,
    FUSED_HETERO_ARYL,
    PROTECTING,
}
