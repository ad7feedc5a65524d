/*
 * Enumerates bond types, including query types such as SINGLE_OR_DOUBLE and stereo types such as
 * UP or CIS_OR_TRANS. Each constant prints as a short symbol.
 */
package com.beldetia.noam.model;

public enum BondType {

    SINGLE,
    DOUBLE,
    TRIPLE,
    AROMATIC,
    UP,
    DOWN,
    UP_OR_DOWN,
    COORDINATE,
    SINGLE_OR_DOUBLE,
    SINGLE_OR_AROMATIC,
    DOUBLE_OR_AROMATIC,
    CIS_OR_TRANS,
    CIS_TRANS_OR_UNSPECIFIED,
    ANY,
    ;

    /**
     * Maps each constant to its symbol: DOUBLE prints "=", UP_OR_DOWN prints "<>", ANY prints "?".
     * Query types join their parts with a slash, so SINGLE_OR_AROMATIC gives "-/:".
     */
    @Override
    public String toString() {
        switch (this) {
            case SINGLE:
                return "-";
            case DOUBLE:
                return "=";
            case TRIPLE:
                return "#";
            case AROMATIC:
                return ":";
            case UP:
                return ">";
            case DOWN:
                return "<";
            case UP_OR_DOWN:
                return "<>";
            case SINGLE_OR_DOUBLE:
                return "-/=";
            case SINGLE_OR_AROMATIC:
                return "-/:";
            case DOUBLE_OR_AROMATIC:
                return "=/:";
            case CIS_OR_TRANS:
                return "><";
            case CIS_TRANS_OR_UNSPECIFIED:
                return ">=<";
            case COORDINATE:
                return "->";
            case ANY:
                return "?";
        }
        // Every constant has a returning case, so this throw runs only if a constant lacks one.
        // Java still needs a statement after the switch to end the method.
        throw new IncompatibleClassChangeError();
    }
}
