/*
 * Kinds of electron marker: a radical, a radical pair, or a lone pair.
 */
package com.beldetia.noam.model.electron;

public enum ElectronType {
    RADICAL, RADICAL_PAIR, LONE_PAIR
}
