/*
 * Parser of the AMN companion of VMN: the header and the text notes.
 */
parser grammar AmnParser;

options { tokenVocab = AmnLexer; }

s : HEADER textNote* EOF ;

textNote : G groupNumber (COMMA groupNumber)* STAR atom nu EQUALS rightSide END_OF_NOTE ;

groupNumber : NUMBER ;

atom : LABEL ;

nu : NU ;

rightSide : NOTE_TEXT? ;
