/*
 * Lexer of MDL R-group files (V2000). No token is skipped: every line and every line break is a
 * token, so the text of a rule is exactly its part of the file and the embedded molfiles can be
 * parsed again from it.
 */
lexer grammar MdlRgFileLexer;

MDL : '$MDL' ~[\r\n]* ;
MOL : '$MOL' [ \t]* ;
END_MOL : '$END MOL' [ \t]* ;
HDR : '$HDR' [ \t]* ;
END_HDR : '$END HDR' [ \t]* ;
CTAB : '$CTAB' [ \t]* ;
END_CTAB : '$END CTAB' [ \t]* ;
RGP : '$RGP' [ \t]* ;
END_RGP : '$END RGP' [ \t]* ;
NEWLINE : '\r'? '\n' ;
LINE : ~[\r\n]+ ;
