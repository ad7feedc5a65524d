/*
 * Parser of MDL molfiles (V2000): three header lines, the counts line, the atom block, the bond
 * block, the old atom list block and the property lines up to "M  END".
 */
parser grammar MdlMolParser;

options { tokenVocab = MdlMolLexer; }

s : headerLine headerLine headerLine countsLine atom* bond* atomList* property* M_END NEWLINE* EOF ;

headerLine : (~NEWLINE)* NEWLINE ;

countsLine : INT+ V2000? NEWLINE ;

atom : x y z CHEMSYMBOL INT charge INT* NEWLINE ;

x : DECIMAL ;

y : DECIMAL ;

z : DECIMAL ;

charge : INT ;

bond : startIndex endIndex type stereo? INT* NEWLINE ;

startIndex : INT ;

endIndex : INT ;

type : INT ;

stereo : INT ;

atomList : listAtomIndex listIsNotList listEntryCount listElement+ NEWLINE ;

listAtomIndex : INT ;

listIsNotList : CHEMSYMBOL ;

listEntryCount : INT ;

listElement : INT ;

property
    : chargeLine
    | radicalLine
    | isotopeLine
    | ringbondLine
    | substitutionLine
    | saturationLine
    | linkatomLine
    | atomlistLine
    | sgroupTypeLine
    | sgroupAtomListLine
    | sgroupBondListLine
    | sgroupNameLine
    | sgroupAttachmentPointLine
    | sgroupExpansionStateLine
    | atomAlias
    | atomValue
    | otherLine
    ;

chargeLine : M_CHG modEntryCount (modIndex modValue)+ NEWLINE ;

radicalLine : M_RAD modEntryCount (modIndex modValue)+ NEWLINE ;

isotopeLine : M_ISO modEntryCount (modIndex modValue)+ NEWLINE ;

ringbondLine : M_RBC modEntryCount (modIndex modValue)+ NEWLINE ;

substitutionLine : M_SUB modEntryCount (modIndex modValue)+ NEWLINE ;

saturationLine : M_UNS modEntryCount (modIndex modValue)+ NEWLINE ;

linkatomLine : M_LIN modEntryCount (modIndex modValue modLinkA modLinkB)+ NEWLINE ;

atomlistLine : M_ALS modIndex modEntryCount isNotList atomListEntry+ NEWLINE ;

sgroupTypeLine : M_STY modEntryCount (modIndex sgroupType)+ NEWLINE ;

sgroupAtomListLine : M_SAL modIndex modEntryCount modValue+ NEWLINE ;

sgroupBondListLine : M_SBL modIndex modEntryCount modValue+ NEWLINE ;

sgroupNameLine : M_SMT modIndex (~NEWLINE)* NEWLINE ;

sgroupAttachmentPointLine : M_SAP modIndex modEntryCount attachmentPoint+ NEWLINE ;

sgroupExpansionStateLine : M_SDS_EXP modEntryCount modIndex+ NEWLINE ;

atomAlias : ALIAS_START modIndex NEWLINE TEXT NEWLINE ;

atomValue : VALUE_START VALUE_ATOM_INDEX VALUE NEWLINE ;

otherLine : M_OTHER (~NEWLINE)* NEWLINE ;

attachmentPoint : modValue modValue modValue ;

sgroupType : WORD | CHEMSYMBOL ;

isNotList : CHEMSYMBOL ;

atomListEntry : CHEMSYMBOL ;

modEntryCount : INT ;

modIndex : INT ;

modValue : INT | CHEMSYMBOL | WORD ;

modLinkA : INT ;

modLinkB : INT ;
