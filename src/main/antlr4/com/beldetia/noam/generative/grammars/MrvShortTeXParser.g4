/*
 * Parser of the short TeX of MRV formatted labels, as ShortTeXGenerator writes it.
 */
parser grammar MrvShortTeXParser;

options { tokenVocab = MrvShortTeXLexer; }

s : element* EOF ;

element : command | section | text ;

section : OPENING_BRACE element* CLOSING_BRACE ;

command : small | bold | italic | subscript | superscript | normal ;

small : SMALL ;

bold : BOLD ;

italic : ITALIC ;

subscript : SUBSCRIPT ;

superscript : SUPERSCRIPT ;

normal : NORMAL ;

text : (ordinaryTextSegment | escapedTextSegment)+ ;

ordinaryTextSegment : ORDINARY ;

escapedTextSegment : ESCAPED ;
