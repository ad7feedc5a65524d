/*
 * Lexer of the text of an MRV text box (the CDATA of its "text" field): sections like
 * "{bold,font=Arial,size=12}text", where "\{" is a literal brace.
 */
lexer grammar MrvTextBoxLexer;

ESCAPED_OPENING_BRACE : '\\{' ;
OPENING_BRACE : '{' -> pushMode(FORMATTING) ;
TEXT : ~[{\\]+ | '\\' ;

mode FORMATTING;

BOLD : 'bold' ;
NOBOLD : 'nobold' ;
ITALIC : 'italic' ;
NOITALIC : 'noitalic' ;
FG : 'fg' ;
FONT : 'font' ;
SIZE : 'size' ;
SCALE : 'scale' ;
SUBL : 'subL' ;
DY : 'dy' ;
EQUALS : '=' -> pushMode(VALUE_MODE) ;
COMMA : ',' ;
CLOSING_BRACE : '}' -> popMode ;
FORMATTING_WS : [ \t]+ -> skip ;

mode VALUE_MODE;

VALUE : ~[,}]+ -> popMode ;
VALUE_END_COMMA : ',' -> type(COMMA), popMode ;
VALUE_END_BRACE : '}' -> type(CLOSING_BRACE), popMode, popMode ;
