/*
 * Parser of MDL R-group files (V2000): the header block, the root connection table and the
 * members of each R-group, every one a molfile without its header.
 */
parser grammar MdlRgFileParser;

options { tokenVocab = MdlRgFileLexer; }

rgFile : MDL NEWLINE MOL NEWLINE HDR NEWLINE header END_HDR NEWLINE root rgroupBlock* END_MOL NEWLINE* EOF ;

header : line line line ;

line : LINE? NEWLINE ;

root : CTAB NEWLINE molfile END_CTAB NEWLINE ;

rgroupBlock : RGP NEWLINE line rgroup+ END_RGP NEWLINE ;

rgroup : CTAB NEWLINE molfile END_CTAB NEWLINE ;

molfile : line+ ;
