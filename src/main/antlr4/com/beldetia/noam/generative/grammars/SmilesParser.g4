/*
 * Parser of Daylight SMILES strings: one molecule, whose dot-separated fragments stay in it, or a
 * reaction; only trailing white space may follow.
 */
parser grammar SmilesParser;

options { tokenVocab = SmilesLexer; }

s : (reaction | singleMolecule) WS? EOF ;

reaction : singleMolecule? GT singleMolecule? GT singleMolecule? ;

singleMolecule : chain ;

chain : atom (bond? ringClosure | branch | bond? atom)* ;

branch : LPAREN BOND? chain RPAREN ;

bond : BOND ;

ringClosure : DIGIT | PERCENT DIGIT DIGIT ;

atom
    : LBRACKET weight? (aliphaticAtomSymbol | aromaticAtomSymbol | starAtomSymbol) chiral? hCount? charge?
      (COLON atomMap)? RBRACKET
    | aliphaticAtomSymbol
    | aromaticAtomSymbol
    | starAtomSymbol
    ;

aliphaticAtomSymbol : ALIPHATIC_ORGANIC | ELEMENT | H ;

aromaticAtomSymbol : AROMATIC_ORGANIC | B_AROMATIC ;

starAtomSymbol : STAR | B_STAR ;

weight : B_DIGIT+ ;

chiral : AT AT? ;

hCount : H B_DIGIT? ;

charge : (PLUS | MINUS) B_DIGIT+ | PLUS+ | MINUS+ ;

atomMap : B_DIGIT+ ;
