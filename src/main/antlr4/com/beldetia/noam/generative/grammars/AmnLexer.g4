/*
 * Lexer of the AMN companion of VMN: a 22-character header (12-character id and a 10-character
 * tag), then text notes "G<group>*<atom label><nu>=<text>." one after the other. A dot ends a note
 * only where the next note or the end of the input follows it.
 */
lexer grammar AmnLexer;

HEADER : {getCharIndex() == 0}? . . . . . . . . . . . . . . . . . . . . . . ;
G : 'G' ;
NUMBER : [0-9]+ ;
COMMA : ',' ;
STAR : '*' -> pushMode(ATOM) ;
NEWLINE : [\r\n]+ -> skip ;

mode ATOM;

LABEL : ~[0-9=.\r\n]+ ;
NU : [0-9]+ ;
EQUALS : '=' -> mode(NOTE) ;

mode NOTE;

NOTE_TEXT : (~[.] | '.' {_input.LA(1) != 'G' && _input.LA(1) != '\r' && _input.LA(1) != '\n' && _input.LA(1) != EOF}?)+ ;
END_OF_NOTE : '.' -> popMode ;
