/*
 * Lexer of MRV atom query strings (mrvQueryProps): "A:", "Q:", "L,C,N:", "L!C!N:" or "0",
 * then properties such as "a1;X3;h2;rb*;R1;r5;D2;s*;H1;u1;v3".
 */
lexer grammar MrvQueryLexer;

ANY : 'A:' ;
HETERO : 'Q:' ;
LIST_START : 'L,' ;
NOT_LIST_START : 'L!' ;
COLON : ':' ;
COMMA : ',' ;
EXCLAMATION : '!' ;
SEMICOLON : ';' ;
AROMATIC : 'a' ;
CONNECTIONS : 'X' ;
IMPLICIT_H : 'h' ;
RING_BOND : 'rb' ;
RING : 'R' ;
SMALLEST_RING : 'r' ;
DEGREE : 'D' ;
SUBSTITUTION : 's' ;
TOTAL_H : 'H' ;
UNSATURATED : 'u' ;
VALENCE : 'v' ;
STAR : '*' ;
NUMBER : [0-9]+ ;
ELEMENT : [A-Z] [a-z]? [a-z]? ;
WS : [ \t]+ -> skip ;
