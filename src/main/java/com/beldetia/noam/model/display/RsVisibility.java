/*
 * Three visibility levels named for Rs: none, all, or all possible.
 */
package com.beldetia.noam.model.display;

public enum RsVisibility {
    NONE,
    ALL,
    ALL_POSSIBLE
}
