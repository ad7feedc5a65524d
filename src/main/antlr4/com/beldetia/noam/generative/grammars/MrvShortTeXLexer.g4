/*
 * Lexer of the short TeX of MRV formatted labels: "\m" small, "\b" bold, "\i" italic, "\s"
 * subscript, "\S" superscript, "\n" normal, braces group, a backslash escapes the next character.
 */
lexer grammar MrvShortTeXLexer;

SMALL : '\\m' ;
BOLD : '\\b' ;
ITALIC : '\\i' ;
SUBSCRIPT : '\\s' ;
SUPERSCRIPT : '\\S' ;
NORMAL : '\\n' ;
ESCAPED : '\\' . ;
OPENING_BRACE : '{' ;
CLOSING_BRACE : '}' ;
ORDINARY : ~[\\{}]+ ;
