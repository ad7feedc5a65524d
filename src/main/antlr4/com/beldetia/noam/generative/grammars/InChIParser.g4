/*
 * Parser of InChI and RInChI strings. The start rule s keeps the end of input out of inchiFile,
 * whose text is the InChI.
 */
parser grammar InChIParser;

options { tokenVocab = InChILexer; }

s : inchiFile EOF ;

inchiFile : inchi | rinchi rauxInfo? ;

inchi : INCHI ;

rinchi : RINCHI ;

rauxInfo : RAUXINFO ;
