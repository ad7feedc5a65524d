/*
 * Lexer of Daylight SMILES strings; bracket atoms are read in a mode of their own, where "-" is a
 * charge and capital letters are element symbols.
 */
lexer grammar SmilesLexer;

LBRACKET : '[' -> pushMode(BRACKET) ;
LPAREN : '(' ;
RPAREN : ')' ;
BOND : [-=#$:/\\.] ;
PERCENT : '%' ;
DIGIT : [0-9] ;
ALIPHATIC_ORGANIC : 'Cl' | 'Br' | [BCNOSPFI] ;
AROMATIC_ORGANIC : [bcnops] ;
STAR : '*' ;
GT : '>' ;
WS : [ \t\r\n]+ ;

mode BRACKET;

RBRACKET : ']' -> popMode ;
B_DIGIT : [0-9] ;
H : 'H' ;
ELEMENT : [A-Z] [a-z]? ;
B_AROMATIC : 'se' | 'as' | [bcnops] ;
B_STAR : '*' ;
AT : '@' ;
PLUS : '+' ;
MINUS : '-' ;
COLON : ':' ;
