/*
 * Parser of the text of an MRV text box, as the MRV exporter writes it.
 */
parser grammar MrvTextBoxParser;

options { tokenVocab = MrvTextBoxLexer; }

s : section* EOF ;

section : formatting content? | content ;

formatting : OPENING_BRACE (property (COMMA property)*)? CLOSING_BRACE ;

property : bold | nobold | italic | noitalic | fg | font | size | scale | subL | dy ;

bold : BOLD ;

nobold : NOBOLD ;

italic : ITALIC ;

noitalic : NOITALIC ;

fg : FG EQUALS value ;

font : FONT EQUALS value ;

size : SIZE EQUALS value ;

scale : SCALE EQUALS value ;

subL : SUBL EQUALS value ;

dy : DY EQUALS value ;

value : VALUE ;

content : (normalText | escapedOpeningBrace)+ ;

normalText : TEXT ;

escapedOpeningBrace : ESCAPED_OPENING_BRACE ;
