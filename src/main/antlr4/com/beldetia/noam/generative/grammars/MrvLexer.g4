/*
 * Lexer of MRV documents (the XML of the MRV exporter). Element and attribute names are keywords
 * inside tags; attribute values are lexed without their quotes, and the text of a CDATA section
 * becomes a TEXT token without its markers.
 */
lexer grammar MrvLexer;

tokens { QUOTE, VALUE_TEXT }

COMMENT : '<!--' .*? '-->' -> skip ;
XML_DECLARATION : '<?' .*? '?>' -> skip ;
DOCTYPE : '<!DOCTYPE' .*? '>' -> skip ;
CDATA : '<![CDATA[' .*? ']]>' { setText(getText().substring(9, getText().length() - 3)); setType(TEXT); } ;
END_OPEN : '</' -> pushMode(TAG) ;
OPEN : '<' -> pushMode(TAG) ;
SEA_WS : [ \t\r\n]+ -> skip ;
TEXT : ~[<]+ ;

mode TAG;

SLASH_CLOSE : '/>' -> popMode ;
CLOSE : '>' -> popMode ;
EQUALS : '=' ;
DOUBLE_QUOTE : '"' -> type(QUOTE), pushMode(DOUBLE_QUOTED) ;
SINGLE_QUOTE : '\'' -> type(QUOTE), pushMode(SINGLE_QUOTED) ;
TAG_WS : [ \t\r\n]+ -> skip ;

K_ABS_STEREO : 'absStereo' ;
K_AGENT_LIST : 'agentList' ;
K_ARC_ANGLE : 'arcAngle' ;
K_ARC_HEIGHT : 'arcHeight' ;
K_ARC_WIDTH : 'arcWidth' ;
K_ARROW : 'arrow' ;
K_ATOM : 'atom' ;
K_ATOM_ARRAY : 'atomArray' ;
K_ATOM_ID : 'atomID' ;
K_ATOM_REFS : 'atomRefs' ;
K_ATOM_REFS2 : 'atomRefs2' ;
K_ATOM_SET_FONT : 'atomSetFont' ;
K_ATOM_SET_RGB : 'atomSetRGB' ;
K_ATTACHMENT_ORDER : 'attachmentOrder' ;
K_ATTACHMENT_POINT : 'attachmentPoint' ;
K_ATTACHMENT_POINT_ARRAY : 'AttachmentPointArray' ;
K_AUTO_SIZE : 'autoSize' ;
K_BACKGROUND : 'background' ;
K_BOND : 'bond' ;
K_BOND_ARRAY : 'bondArray' ;
K_BOND_LIST : 'bondList' ;
K_BOND_SET_LINE_THICKNESS : 'bondSetLineThickness' ;
K_BOND_SET_RGB : 'bondSetRGB' ;
K_BOND_STEREO : 'bondStereo' ;
K_CENTER : 'center' ;
K_CHARGE : 'charge' ;
K_CHARGE_ANGLE : 'chargeAngle' ;
K_CML : 'cml' ;
K_COLOR : 'color' ;
K_CONNECT : 'connect' ;
K_CONTEXT : 'context' ;
K_CONVENTION : 'convention' ;
K_CONVENTION_VALUE : 'conventionValue' ;
K_CORRESPONDENCE : 'correspondence' ;
K_DATA_TYPE : 'dataType' ;
K_DICT_REF : 'dictRef' ;
K_ELEMENT_TYPE : 'elementType' ;
K_FIELD : 'Field' ;
K_FIELD_DATA : 'fieldData' ;
K_FIELD_NAME : 'fieldName' ;
K_FONT_SCALE : 'fontScale' ;
K_FORMAL_CHARGE : 'formalCharge' ;
K_HALIGN : 'halign' ;
K_HEAD_FLAGS : 'headFlags' ;
K_HEAD_LENGTH : 'headLength' ;
K_HEAD_WIDTH : 'headWidth' ;
K_HYDROGEN_COUNT : 'hydrogenCount' ;
K_ID : 'id' ;
K_ISOTOPE : 'isotope' ;
K_LEFT_NAME : 'leftName' ;
K_LIGAND_ORDER : 'ligandOrder' ;
K_LINE_COLOR : 'lineColor' ;
K_MARVIN_GUI : 'MarvinGUI' ;
K_MBRACKET : 'MBracket' ;
K_MCHEMICAL_STRUCT : 'MChemicalStruct' ;
K_MDOCUMENT : 'MDocument' ;
K_MELLIPSE : 'MEllipse' ;
K_MHEAD : 'MHead' ;
K_MOLECULE : 'molecule' ;
K_MOL_ID : 'molID' ;
K_MOL_REF : 'molRef' ;
K_MPOINT : 'MPoint' ;
K_MPOLYLINE : 'MPolyline' ;
K_MPROP : 'mprop' ;
K_MREACTION_SIGN : 'MReactionSign' ;
K_MRECTANGLE : 'MRectangle' ;
K_MROUNDED_RECTANGLE : 'MRoundedRectangle' ;
K_MRV_ALIAS : 'mrvAlias' ;
K_MRV_BOLD : 'mrvBold' ;
K_MRV_EXTRA_LABEL : 'mrvExtraLabel' ;
K_MRV_HASHED : 'mrvHashed' ;
K_MRV_MAP : 'mrvMap' ;
K_MRV_PSEUDO : 'mrvPseudo' ;
K_MRV_QUERY_PROPS : 'mrvQueryProps' ;
K_MRV_REACTING_CENTER : 'mrvReactingCenter' ;
K_MRV_SET_SEQ : 'mrvSetSeq' ;
K_MRV_SPEC_ISOTOPE_SYMBOL_PREFERRED : 'mrvSpecIsotopeSymbolPreferred' ;
K_MRV_STEREO_GROUP : 'mrvStereoGroup' ;
K_MRV_VALENCE : 'mrvValence' ;
K_MTEXT_BOX : 'MTextBox' ;
K_NAME : 'name' ;
K_NO_STRUCTURE : 'NoStructure' ;
K_ORDER : 'order' ;
K_ORIENTATION : 'orientation' ;
K_PRODUCT_LIST : 'productList' ;
K_PROPERTY : 'property' ;
K_PROPERTY_LIST : 'propertyList' ;
K_QUERY_OP : 'queryOp' ;
K_QUERY_TYPE : 'queryType' ;
K_RADICAL : 'radical' ;
K_REACTANT_LIST : 'reactantList' ;
K_REACTION : 'reaction' ;
K_REACTION_STEREO : 'reactionStereo' ;
K_REST_H : 'restH' ;
K_RGROUP : 'Rgroup' ;
K_RGROUP_ID : 'rgroupID' ;
K_RGROUP_REF : 'rgroupRef' ;
K_RIGHT_NAME : 'rightName' ;
K_RLOGIC_RANGE : 'rlogicRange' ;
K_ROLE : 'role' ;
K_SCALAR : 'scalar' ;
K_SGROUP_ATOM : 'SgroupAtom' ;
K_SGROUP_REF : 'sgroupRef' ;
K_TAIL_FLAGS : 'tailFlags' ;
K_TAIL_LENGTH : 'tailLength' ;
K_TAIL_WIDTH : 'tailWidth' ;
K_THEN_R : 'thenR' ;
K_THICKNESS : 'thickness' ;
K_TITLE : 'title' ;
K_TOPOLOGY : 'topology' ;
K_TYPE : 'type' ;
K_UNITS : 'units' ;
K_VALIGN : 'valign' ;
K_VALUE : 'value' ;
K_X : 'x' ;
K_X1 : 'x1' ;
K_X2 : 'x2' ;
K_X3 : 'x3' ;
K_Y : 'y' ;
K_Y1 : 'y1' ;
K_Y2 : 'y2' ;
K_Y3 : 'y3' ;
K_Z : 'z' ;
K_Z3 : 'z3' ;

NAME : [A-Za-z_:] [A-Za-z0-9_:.\-]* ;

mode DOUBLE_QUOTED;

DOUBLE_QUOTED_END : '"' -> type(QUOTE), popMode ;
DOUBLE_QUOTED_TEXT : ~'"'+ -> type(VALUE_TEXT) ;

mode SINGLE_QUOTED;

SINGLE_QUOTED_END : '\'' -> type(QUOTE), popMode ;
SINGLE_QUOTED_TEXT : ~'\''+ -> type(VALUE_TEXT) ;
