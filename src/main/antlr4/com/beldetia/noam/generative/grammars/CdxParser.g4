/*
 * Parser of the binary CDX format over the tokens of CdxLexer: the header, then objects holding
 * properties and nested objects, each object closed by a zero tag.
 */
parser grammar CdxParser;

options { tokenVocab = CdxLexer; }

s : HEADER object* END_OF_OBJECT* EOF ;

object : OBJECT_TAG_IDENTIFIER OBJECT_IDENTIFIER (property | object)* END_OF_OBJECT ;

property : PROPERTY_TAG_IDENTIFIER (EMPTY_PROPERTY | PROPERTY_LENGTH PROPERTY_DATA) ;
