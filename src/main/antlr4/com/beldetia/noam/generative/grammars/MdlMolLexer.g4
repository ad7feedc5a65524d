/*
 * Lexer of MDL molfiles (V2000). Fields are read as white-space separated numbers and words; the
 * line kinds are told apart by the keyword at the start of a property line. Integer fields are
 * right-aligned in three columns, so a run of more than three digits holds several fields glued
 * together ("100101" is 100 and 101) and is cut into threes from its end.
 */
lexer grammar MdlMolLexer;

@members {
    private int digitsAhead() {
        int count = 0;
        while (Character.isDigit(_input.LA(count + 1))) {
            count++;
        }
        return count;
    }
}

M_END : {getCharPositionInLine() == 0}? 'M  END' ;
M_CHG : {getCharPositionInLine() == 0}? 'M  CHG' ;
M_RAD : {getCharPositionInLine() == 0}? 'M  RAD' ;
M_ISO : {getCharPositionInLine() == 0}? 'M  ISO' ;
M_RBC : {getCharPositionInLine() == 0}? 'M  RBC' ;
M_SUB : {getCharPositionInLine() == 0}? 'M  SUB' ;
M_UNS : {getCharPositionInLine() == 0}? 'M  UNS' ;
M_LIN : {getCharPositionInLine() == 0}? 'M  LIN' ;
M_ALS : {getCharPositionInLine() == 0}? 'M  ALS' ;
M_STY : {getCharPositionInLine() == 0}? 'M  STY' ;
M_SAL : {getCharPositionInLine() == 0}? 'M  SAL' ;
M_SBL : {getCharPositionInLine() == 0}? 'M  SBL' ;
M_SMT : {getCharPositionInLine() == 0}? 'M  SMT' ;
M_SAP : {getCharPositionInLine() == 0}? 'M  SAP' ;
M_SDS_EXP : {getCharPositionInLine() == 0}? 'M  SDS EXP' ;
M_OTHER : {getCharPositionInLine() == 0}? 'M  ' [A-Z0-9] [A-Z0-9] [A-Z0-9] ;
ALIAS_START : {getCharPositionInLine() == 0}? 'A  ' -> pushMode(ALIAS) ;
VALUE_START : {getCharPositionInLine() == 0}? 'V  ' -> pushMode(VALUE_INDEX) ;
V2000 : 'V2000' ;
DECIMAL : '-'? [0-9]+ '.' [0-9]+ ;
INT : '-'? [0-9] ({digitsAhead() % 3 != 0}? [0-9])* ;
CHEMSYMBOL : [A-Z] [a-z]? | 'R#' | '*' ;
WORD : [A-Z] [A-Z]+ ;
NEWLINE : '\r'? '\n' ;
WS : [ \t]+ -> skip ;
ANY : . ;

mode ALIAS;

ALIAS_WS : [ \t]+ -> skip ;
ALIAS_INT : [0-9]+ -> type(INT) ;
ALIAS_NEWLINE : '\r'? '\n' -> type(NEWLINE), mode(ALIAS_TEXT) ;

mode ALIAS_TEXT;

TEXT : ~[\r\n]+ ;
TEXT_NEWLINE : '\r'? '\n' -> type(NEWLINE), popMode ;

mode VALUE_INDEX;

VALUE_INDEX_WS : [ \t]+ -> skip ;
VALUE_ATOM_INDEX : [0-9]+ -> mode(VALUE_TEXT) ;
VALUE_INDEX_NEWLINE : '\r'? '\n' -> type(NEWLINE), popMode ;

mode VALUE_TEXT;

VALUE_TEXT_WS : [ \t]+ -> skip ;
VALUE : ~[ \t\r\n] ~[\r\n]* ;
VALUE_TEXT_NEWLINE : '\r'? '\n' -> type(NEWLINE), popMode ;
