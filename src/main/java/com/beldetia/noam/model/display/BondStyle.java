/*
 * Bond drawing styles; UP_OR_DOWN is marked deprecated for removal.
 */
package com.beldetia.noam.model.display;

public enum BondStyle {
    HASHED,
    DASHED,
    BOLD,
    WAVY,
    ARROW,
    AUTO,
    SOLID,
    DOWN,
    UP,
    @Deprecated(forRemoval = true) UP_OR_DOWN,
}
