/*
 * Lists the directions a reaction can have.
 */
package com.beldetia.noam.model;

public enum ReactionDirection {

    FORWARD,
    BACKWARD,
    EQUILIBRIUM,
}
