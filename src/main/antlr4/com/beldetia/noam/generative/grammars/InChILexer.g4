/*
 * Lexer of InChI and RInChI strings. The AuxInfo layer of an InChI stays off the parse tree, so
 * the text of an inchiFile is the InChI itself.
 */
lexer grammar InChILexer;

RINCHI : 'RInChI=' VALUE ;
RAUXINFO : 'RAuxInfo=' VALUE ;
INCHI : 'InChI=' VALUE ;
AUXINFO : 'AuxInfo=' VALUE -> channel(HIDDEN) ;
WS : [ \t\r\n]+ -> skip ;

fragment VALUE : ~[ \t\r\n]+ ;
