/*
 * Immutable pair of a group type and number; record equality lets equal pairs share one map key.
 */
package com.beldetia.search.stereo;

public record EnhancedStereoGroup(EnhancedStereoGroupType type, int number) {
}
