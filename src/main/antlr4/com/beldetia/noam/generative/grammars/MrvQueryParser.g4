/*
 * Parser of MRV atom query strings, as the MRV exporter writes them.
 */
parser grammar MrvQueryParser;

options { tokenVocab = MrvQueryLexer; }

s : atomType? properties? EOF ;

atomType : anyAtom | heteroAtom | list | notList | NUMBER ;

anyAtom : ANY ;

heteroAtom : HETERO ;

list : LIST_START elementInAtomList (COMMA elementInAtomList)* COLON ;

notList : NOT_LIST_START elementInAtomList (EXCLAMATION elementInAtomList)* COLON ;

elementInAtomList : ELEMENT | CONNECTIONS | RING | DEGREE | TOTAL_H ;

properties : property (SEMICOLON property)* SEMICOLON? ;

property
    : aromaticity
    | connections
    | implicitHydrogenCount
    | ringBondCount
    | ringMembership
    | smallestRingMembership
    | degree
    | substitutionCount
    | hydrogenCount
    | unsaturated
    | valence
    ;

aromaticity : AROMATIC qty ;

connections : CONNECTIONS qty ;

implicitHydrogenCount : IMPLICIT_H qty ;

ringBondCount : RING_BOND qty ;

ringMembership : RING qty ;

smallestRingMembership : SMALLEST_RING qty ;

degree : DEGREE qty ;

substitutionCount : SUBSTITUTION qty ;

hydrogenCount : TOTAL_H qty ;

unsaturated : UNSATURATED NUMBER? ;

valence : VALENCE qty ;

qty : NUMBER | STAR ;
