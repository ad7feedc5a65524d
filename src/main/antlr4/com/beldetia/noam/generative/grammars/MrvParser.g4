/*
 * Parser of MRV documents, as the MRV exporter writes them. Each element the importer reads has
 * its own rule, and each attribute it reads has a rule of its own with a value (the text between
 * the quotes); other elements and attributes go to unknownBlock and unknownAttribute.
 */
parser grammar MrvParser;

options { tokenVocab = MrvLexer; }

s : (cml | mDocument) EOF ;

cml : OPEN K_CML attribute* (SLASH_CLOSE | CLOSE (mHead | mDocument | unknownBlock)* END_OPEN K_CML CLOSE) ;

mHead : OPEN K_MHEAD attribute* (SLASH_CLOSE | CLOSE (marvinGui | unknownBlock)* END_OPEN K_MHEAD CLOSE) ;

marvinGui : OPEN K_MARVIN_GUI attribute* (SLASH_CLOSE | CLOSE (mProp | unknownBlock)* END_OPEN K_MARVIN_GUI CLOSE) ;

mProp : OPEN K_MPROP (name | valueAttribute | ignoredAttribute | unknownAttribute)* (SLASH_CLOSE | CLOSE END_OPEN K_MPROP CLOSE) ;

mDocument : OPEN K_MDOCUMENT mDocumentAttribute* (SLASH_CLOSE | CLOSE mDocumentContent* END_OPEN K_MDOCUMENT CLOSE) ;

mDocumentAttribute : atomSetRGB | bondSetRGB | atomSetFont | bondSetLineThickness | unknownAttribute ;

mDocumentContent
    : mChemicalStruct
    | noStructure
    | mArrow
    | mPolyLine
    | mRectangle
    | mRoundedRectangle
    | mEllipse
    | mBracket
    | mTextBox
    | mReactionSign
    | propertyList
    | unknownBlock
    ;

mChemicalStruct : OPEN K_MCHEMICAL_STRUCT unknownAttribute* (SLASH_CLOSE | CLOSE (molecule | reaction | rgroup | unknownBlock)* END_OPEN K_MCHEMICAL_STRUCT CLOSE) ;

noStructure : OPEN K_NO_STRUCTURE (molRef | x | y | z | unknownAttribute)* (SLASH_CLOSE | CLOSE unknownBlock* END_OPEN K_NO_STRUCTURE CLOSE) ;

molecule : moleculeOpen (SLASH_CLOSE | CLOSE moleculeContent* END_OPEN K_MOLECULE CLOSE) ;

moleculeOpen : OPEN K_MOLECULE moleculeAttribute* ;

moleculeAttribute
    : molId | role | title | absStereo | id | fieldName | fieldData | context | queryOp | queryType | units
    | atomRefs | connect | charge | correspondence | bondList | center | leftName | rightName | x | y
    | unknownAttribute
    ;

moleculeContent
    : propertyList
    | atomArray
    | bondArray
    | molecule
    | sgroupAtom
    | attachmentPointArray
    | mBracket
    | unknownBlock
    ;

atomArray : OPEN K_ATOM_ARRAY atomArrayAttribute* (SLASH_CLOSE | CLOSE (atom | unknownBlock)* END_OPEN K_ATOM_ARRAY CLOSE) ;

atomArrayAttribute : atomAttribute ;

atom : OPEN K_ATOM atomAttribute* (SLASH_CLOSE | CLOSE (scalar | unknownBlock)* END_OPEN K_ATOM CLOSE) ;

atomAttribute
    : atomId | elementType | x2 | y2 | x3 | y3 | z3 | formalCharge | hydrogenCount | isotope
    | isSpecIsotopeSymbol | mrvAlias | mrvExtraLabel | mrvMap | mrvAtomSetSeq | chargeAngle | reactionStereo
    | radical | sgroupRef | ligandOrder | rgroupRef | rAttachmentOrder | mrvStereoGroup | mrvPseudo
    | mrvQueryProps | mrvValence | rAttachmentPoint | unknownAttribute
    ;

bondArray : OPEN K_BOND_ARRAY unknownAttribute* (SLASH_CLOSE | CLOSE (bond | unknownBlock)* END_OPEN K_BOND_ARRAY CLOSE) ;

bond : OPEN K_BOND bondAttribute* (SLASH_CLOSE | CLOSE (bondStereo | scalar | unknownBlock)* END_OPEN K_BOND CLOSE) ;

bondAttribute
    : id | bondAtomRefs2 | bondOrder | queryType | convention | mrvBondSetSeq | bondBold | topology
    | reactingCenter | bondHashed | unknownAttribute
    ;

bondStereo : OPEN K_BOND_STEREO (convention | conventionValue | unknownAttribute)* (SLASH_CLOSE | CLOSE TEXT? END_OPEN K_BOND_STEREO CLOSE) ;

sgroupAtom : OPEN K_SGROUP_ATOM unknownAttribute* (SLASH_CLOSE | CLOSE (scalar | unknownBlock)* END_OPEN K_SGROUP_ATOM CLOSE) ;

attachmentPointArray : OPEN K_ATTACHMENT_POINT_ARRAY unknownAttribute* (SLASH_CLOSE | CLOSE (attachmentpointTag | unknownBlock)* END_OPEN K_ATTACHMENT_POINT_ARRAY CLOSE) ;

attachmentpointTag : OPEN K_ATTACHMENT_POINT (attachmentAtom | attachmentOrder | attachmentBond | unknownAttribute)* (SLASH_CLOSE | CLOSE END_OPEN K_ATTACHMENT_POINT CLOSE) ;

propertyList : OPEN K_PROPERTY_LIST unknownAttribute* (SLASH_CLOSE | CLOSE (property | unknownBlock)* END_OPEN K_PROPERTY_LIST CLOSE) ;

property : OPEN K_PROPERTY (title | ignoredAttribute | unknownAttribute)* (SLASH_CLOSE | CLOSE (scalar | unknownBlock)* END_OPEN K_PROPERTY CLOSE) ;

scalar : OPEN K_SCALAR (id | title | convention | ignoredAttribute | unknownAttribute)* (SLASH_CLOSE | CLOSE TEXT? END_OPEN K_SCALAR CLOSE) ;

reaction : OPEN K_REACTION unknownAttribute* (SLASH_CLOSE | CLOSE reactionContent* END_OPEN K_REACTION CLOSE) ;

reactionContent : reactionArrow | reactants | agents | products | propertyList | unknownBlock ;

reactionArrow : OPEN K_ARROW (reactionArrowType | reactionArrowX1 | reactionArrowY1 | reactionArrowX2 | reactionArrowY2 | unknownAttribute)* (SLASH_CLOSE | CLOSE unknownBlock* END_OPEN K_ARROW CLOSE) ;

reactants : OPEN K_REACTANT_LIST unknownAttribute* (SLASH_CLOSE | CLOSE (molecule | unknownBlock)* END_OPEN K_REACTANT_LIST CLOSE) ;

agents : OPEN K_AGENT_LIST unknownAttribute* (SLASH_CLOSE | CLOSE (molecule | unknownBlock)* END_OPEN K_AGENT_LIST CLOSE) ;

products : OPEN K_PRODUCT_LIST unknownAttribute* (SLASH_CLOSE | CLOSE (molecule | unknownBlock)* END_OPEN K_PRODUCT_LIST CLOSE) ;

rgroup : rgroupOpen (SLASH_CLOSE | CLOSE (molecule | unknownBlock)* END_OPEN K_RGROUP CLOSE) ;

rgroupOpen : OPEN K_RGROUP (rgroupId | thenR | rlogicRange | restH | unknownAttribute)* ;

mArrow : OPEN K_MPOLYLINE (headFlags | mArrowAttribute)* (headFlags | headLength) (headFlags | mArrowAttribute)* (SLASH_CLOSE | CLOSE (mPoint | unknownBlock)* END_OPEN K_MPOLYLINE CLOSE) ;

mArrowAttribute
    : graphicalId | arcAngle | headLength | headWidth | tailFlags | tailLength | tailWidth | background
    | lineColor | thickness | unknownAttribute
    ;

mPolyLine : OPEN K_MPOLYLINE mPolyLineAttribute* (SLASH_CLOSE | CLOSE (mPoint | unknownBlock)* END_OPEN K_MPOLYLINE CLOSE) ;

mPolyLineAttribute
    : graphicalId | arcAngle | headFlags | headLength | headWidth | tailFlags | tailLength | tailWidth
    | background | lineColor | thickness | unknownAttribute
    ;

mPoint : OPEN K_MPOINT (x | y | z | unknownAttribute)* (SLASH_CLOSE | CLOSE END_OPEN K_MPOINT CLOSE) ;

graphicalAttribute : graphicalId | background | lineColor | thickness | unknownAttribute ;

mRectangle : OPEN K_MRECTANGLE graphicalAttribute* (SLASH_CLOSE | CLOSE (mPoint | unknownBlock)* END_OPEN K_MRECTANGLE CLOSE) ;

mRoundedRectangle : OPEN K_MROUNDED_RECTANGLE (arcWidth | arcHeight | graphicalAttribute)* (SLASH_CLOSE | CLOSE (mPoint | unknownBlock)* END_OPEN K_MROUNDED_RECTANGLE CLOSE) ;

mEllipse : OPEN K_MELLIPSE graphicalAttribute* (SLASH_CLOSE | CLOSE (mPoint | unknownBlock)* END_OPEN K_MELLIPSE CLOSE) ;

mBracket : OPEN K_MBRACKET (mBracketType | mBracketOrientation | graphicalAttribute)* (SLASH_CLOSE | CLOSE (mPoint | unknownBlock)* END_OPEN K_MBRACKET CLOSE) ;

mBracketType : type ;

mTextBox : OPEN K_MTEXT_BOX (defaultFontColor | halign | valign | autoSize | ignoredAttribute | graphicalAttribute)* (SLASH_CLOSE | CLOSE (field | mPoint | unknownBlock)* END_OPEN K_MTEXT_BOX CLOSE) ;

mReactionSign : OPEN K_MREACTION_SIGN graphicalAttribute* (SLASH_CLOSE | CLOSE (field | mPoint | unknownBlock)* END_OPEN K_MREACTION_SIGN CLOSE) ;

field : OPEN K_FIELD (name | unknownAttribute)* (SLASH_CLOSE | CLOSE fieldContent END_OPEN K_FIELD CLOSE) ;

fieldContent : TEXT? ;

unknownBlock : OPEN unknownElementName attribute* (SLASH_CLOSE | CLOSE (anyElement | TEXT)* END_OPEN anyName CLOSE) ;

anyElement : OPEN anyName attribute* (SLASH_CLOSE | CLOSE (anyElement | TEXT)* END_OPEN anyName CLOSE) ;

unknownAttribute : anyName EQUALS QUOTE value QUOTE ;

attribute : anyName EQUALS QUOTE value QUOTE ;

value : valueBody ;

valueBody : VALUE_TEXT? ;

atomSetRGB : K_ATOM_SET_RGB EQUALS QUOTE value QUOTE ;

bondSetRGB : K_BOND_SET_RGB EQUALS QUOTE value QUOTE ;

atomSetFont : K_ATOM_SET_FONT EQUALS QUOTE value QUOTE ;

bondSetLineThickness : K_BOND_SET_LINE_THICKNESS EQUALS QUOTE value QUOTE ;

molId : K_MOL_ID EQUALS QUOTE value QUOTE ;

role : K_ROLE EQUALS QUOTE value QUOTE ;

title : K_TITLE EQUALS QUOTE value QUOTE ;

absStereo : K_ABS_STEREO EQUALS QUOTE value QUOTE ;

id : K_ID EQUALS QUOTE value QUOTE ;

fieldName : K_FIELD_NAME EQUALS QUOTE value QUOTE ;

fieldData : K_FIELD_DATA EQUALS QUOTE value QUOTE ;

context : K_CONTEXT EQUALS QUOTE value QUOTE ;

queryOp : K_QUERY_OP EQUALS QUOTE value QUOTE ;

queryType : K_QUERY_TYPE EQUALS QUOTE value QUOTE ;

units : K_UNITS EQUALS QUOTE value QUOTE ;

atomRefs : K_ATOM_REFS EQUALS QUOTE value QUOTE ;

connect : K_CONNECT EQUALS QUOTE value QUOTE ;

charge : K_CHARGE EQUALS QUOTE value QUOTE ;

correspondence : K_CORRESPONDENCE EQUALS QUOTE value QUOTE ;

bondList : K_BOND_LIST EQUALS QUOTE value QUOTE ;

center : K_CENTER EQUALS QUOTE value QUOTE ;

leftName : K_LEFT_NAME EQUALS QUOTE value QUOTE ;

rightName : K_RIGHT_NAME EQUALS QUOTE value QUOTE ;

atomId : (K_ID | K_ATOM_ID) EQUALS QUOTE value QUOTE ;

elementType : K_ELEMENT_TYPE EQUALS QUOTE value QUOTE ;

x2 : K_X2 EQUALS QUOTE value QUOTE ;

y2 : K_Y2 EQUALS QUOTE value QUOTE ;

x3 : K_X3 EQUALS QUOTE value QUOTE ;

y3 : K_Y3 EQUALS QUOTE value QUOTE ;

z3 : K_Z3 EQUALS QUOTE value QUOTE ;

formalCharge : K_FORMAL_CHARGE EQUALS QUOTE value QUOTE ;

hydrogenCount : K_HYDROGEN_COUNT EQUALS QUOTE value QUOTE ;

isotope : K_ISOTOPE EQUALS QUOTE value QUOTE ;

isSpecIsotopeSymbol : K_MRV_SPEC_ISOTOPE_SYMBOL_PREFERRED EQUALS QUOTE value QUOTE ;

mrvAlias : K_MRV_ALIAS EQUALS QUOTE value QUOTE ;

mrvExtraLabel : K_MRV_EXTRA_LABEL EQUALS QUOTE value QUOTE ;

mrvMap : K_MRV_MAP EQUALS QUOTE value QUOTE ;

mrvAtomSetSeq : K_MRV_SET_SEQ EQUALS QUOTE value QUOTE ;

chargeAngle : K_CHARGE_ANGLE EQUALS QUOTE value QUOTE ;

reactionStereo : K_REACTION_STEREO EQUALS QUOTE value QUOTE ;

radical : K_RADICAL EQUALS QUOTE value QUOTE ;

sgroupRef : K_SGROUP_REF EQUALS QUOTE value QUOTE ;

ligandOrder : K_LIGAND_ORDER EQUALS QUOTE value QUOTE ;

rgroupRef : K_RGROUP_REF EQUALS QUOTE value QUOTE ;

rAttachmentOrder : K_ATTACHMENT_ORDER EQUALS QUOTE value QUOTE ;

rAttachmentPoint : K_ATTACHMENT_POINT EQUALS QUOTE value QUOTE ;

mrvStereoGroup : K_MRV_STEREO_GROUP EQUALS QUOTE value QUOTE ;

mrvPseudo : K_MRV_PSEUDO EQUALS QUOTE value QUOTE ;

mrvQueryProps : K_MRV_QUERY_PROPS EQUALS QUOTE value QUOTE ;

mrvValence : K_MRV_VALENCE EQUALS QUOTE value QUOTE ;

bondAtomRefs2 : K_ATOM_REFS2 EQUALS QUOTE value QUOTE ;

bondOrder : K_ORDER EQUALS QUOTE value QUOTE ;

convention : K_CONVENTION EQUALS QUOTE value QUOTE ;

mrvBondSetSeq : K_MRV_SET_SEQ EQUALS QUOTE value QUOTE ;

bondBold : K_MRV_BOLD EQUALS QUOTE value QUOTE ;

topology : K_TOPOLOGY EQUALS QUOTE value QUOTE ;

reactingCenter : K_MRV_REACTING_CENTER EQUALS QUOTE value QUOTE ;

bondHashed : K_MRV_HASHED EQUALS QUOTE value QUOTE ;

conventionValue : K_CONVENTION_VALUE EQUALS QUOTE value QUOTE ;

reactionArrowType : K_TYPE EQUALS QUOTE value QUOTE ;

reactionArrowX1 : K_X1 EQUALS QUOTE value QUOTE ;

reactionArrowY1 : K_Y1 EQUALS QUOTE value QUOTE ;

reactionArrowX2 : K_X2 EQUALS QUOTE value QUOTE ;

reactionArrowY2 : K_Y2 EQUALS QUOTE value QUOTE ;

rgroupId : K_RGROUP_ID EQUALS QUOTE value QUOTE ;

thenR : K_THEN_R EQUALS QUOTE value QUOTE ;

rlogicRange : K_RLOGIC_RANGE EQUALS QUOTE value QUOTE ;

restH : K_REST_H EQUALS QUOTE value QUOTE ;

molRef : K_MOL_REF EQUALS QUOTE value QUOTE ;

x : K_X EQUALS QUOTE value QUOTE ;

y : K_Y EQUALS QUOTE value QUOTE ;

z : K_Z EQUALS QUOTE value QUOTE ;

graphicalId : K_ID EQUALS QUOTE value QUOTE ;

arcAngle : K_ARC_ANGLE EQUALS QUOTE value QUOTE ;

headFlags : K_HEAD_FLAGS EQUALS QUOTE value QUOTE ;

headLength : K_HEAD_LENGTH EQUALS QUOTE value QUOTE ;

headWidth : K_HEAD_WIDTH EQUALS QUOTE value QUOTE ;

tailFlags : K_TAIL_FLAGS EQUALS QUOTE value QUOTE ;

tailLength : K_TAIL_LENGTH EQUALS QUOTE value QUOTE ;

tailWidth : K_TAIL_WIDTH EQUALS QUOTE value QUOTE ;

background : K_BACKGROUND EQUALS QUOTE value QUOTE ;

lineColor : K_LINE_COLOR EQUALS QUOTE value QUOTE ;

thickness : K_THICKNESS EQUALS QUOTE value QUOTE ;

arcWidth : K_ARC_WIDTH EQUALS QUOTE value QUOTE ;

arcHeight : K_ARC_HEIGHT EQUALS QUOTE value QUOTE ;

type : K_TYPE EQUALS QUOTE value QUOTE ;

mBracketOrientation : K_ORIENTATION EQUALS QUOTE value QUOTE ;

defaultFontColor : K_COLOR EQUALS QUOTE value QUOTE ;

halign : K_HALIGN EQUALS QUOTE value QUOTE ;

valign : K_VALIGN EQUALS QUOTE value QUOTE ;

autoSize : K_AUTO_SIZE EQUALS QUOTE value QUOTE ;

name : K_NAME EQUALS QUOTE value QUOTE ;

valueAttribute : K_VALUE EQUALS QUOTE value QUOTE ;

attachmentAtom : K_ATOM EQUALS QUOTE value QUOTE ;

attachmentOrder : K_ORDER EQUALS QUOTE value QUOTE ;

attachmentBond : K_BOND EQUALS QUOTE value QUOTE ;

ignoredAttribute : (K_DATA_TYPE | K_DICT_REF | K_FONT_SCALE) EQUALS QUOTE value QUOTE ;

anyName
    : NAME
    | K_ABS_STEREO
    | K_AGENT_LIST
    | K_ARC_ANGLE
    | K_ARC_HEIGHT
    | K_ARC_WIDTH
    | K_ARROW
    | K_ATOM
    | K_ATOM_ARRAY
    | K_ATOM_ID
    | K_ATOM_REFS
    | K_ATOM_REFS2
    | K_ATOM_SET_FONT
    | K_ATOM_SET_RGB
    | K_ATTACHMENT_ORDER
    | K_ATTACHMENT_POINT
    | K_ATTACHMENT_POINT_ARRAY
    | K_AUTO_SIZE
    | K_BACKGROUND
    | K_BOND
    | K_BOND_ARRAY
    | K_BOND_LIST
    | K_BOND_SET_LINE_THICKNESS
    | K_BOND_SET_RGB
    | K_BOND_STEREO
    | K_CENTER
    | K_CHARGE
    | K_CHARGE_ANGLE
    | K_CML
    | K_COLOR
    | K_CONNECT
    | K_CONTEXT
    | K_CONVENTION
    | K_CONVENTION_VALUE
    | K_CORRESPONDENCE
    | K_DATA_TYPE
    | K_DICT_REF
    | K_ELEMENT_TYPE
    | K_FIELD
    | K_FIELD_DATA
    | K_FIELD_NAME
    | K_FONT_SCALE
    | K_FORMAL_CHARGE
    | K_HALIGN
    | K_HEAD_FLAGS
    | K_HEAD_LENGTH
    | K_HEAD_WIDTH
    | K_HYDROGEN_COUNT
    | K_ID
    | K_ISOTOPE
    | K_LEFT_NAME
    | K_LIGAND_ORDER
    | K_LINE_COLOR
    | K_MARVIN_GUI
    | K_MBRACKET
    | K_MCHEMICAL_STRUCT
    | K_MDOCUMENT
    | K_MELLIPSE
    | K_MHEAD
    | K_MOLECULE
    | K_MOL_ID
    | K_MOL_REF
    | K_MPOINT
    | K_MPOLYLINE
    | K_MPROP
    | K_MREACTION_SIGN
    | K_MRECTANGLE
    | K_MROUNDED_RECTANGLE
    | K_MRV_ALIAS
    | K_MRV_BOLD
    | K_MRV_EXTRA_LABEL
    | K_MRV_HASHED
    | K_MRV_MAP
    | K_MRV_PSEUDO
    | K_MRV_QUERY_PROPS
    | K_MRV_REACTING_CENTER
    | K_MRV_SET_SEQ
    | K_MRV_SPEC_ISOTOPE_SYMBOL_PREFERRED
    | K_MRV_STEREO_GROUP
    | K_MRV_VALENCE
    | K_MTEXT_BOX
    | K_NAME
    | K_NO_STRUCTURE
    | K_ORDER
    | K_ORIENTATION
    | K_PRODUCT_LIST
    | K_PROPERTY
    | K_PROPERTY_LIST
    | K_QUERY_OP
    | K_QUERY_TYPE
    | K_RADICAL
    | K_REACTANT_LIST
    | K_REACTION
    | K_REACTION_STEREO
    | K_REST_H
    | K_RGROUP
    | K_RGROUP_ID
    | K_RGROUP_REF
    | K_RIGHT_NAME
    | K_RLOGIC_RANGE
    | K_ROLE
    | K_SCALAR
    | K_SGROUP_ATOM
    | K_SGROUP_REF
    | K_TAIL_FLAGS
    | K_TAIL_LENGTH
    | K_TAIL_WIDTH
    | K_THEN_R
    | K_THICKNESS
    | K_TITLE
    | K_TOPOLOGY
    | K_TYPE
    | K_UNITS
    | K_VALIGN
    | K_VALUE
    | K_X
    | K_X1
    | K_X2
    | K_X3
    | K_Y
    | K_Y1
    | K_Y2
    | K_Y3
    | K_Z
    | K_Z3
    ;

unknownElementName
    : NAME
    | K_ABS_STEREO
    | K_ARC_ANGLE
    | K_ARC_HEIGHT
    | K_ARC_WIDTH
    | K_ATOM_ID
    | K_ATOM_REFS
    | K_ATOM_REFS2
    | K_ATOM_SET_FONT
    | K_ATOM_SET_RGB
    | K_ATTACHMENT_ORDER
    | K_AUTO_SIZE
    | K_BACKGROUND
    | K_BOND_LIST
    | K_BOND_SET_LINE_THICKNESS
    | K_BOND_SET_RGB
    | K_CENTER
    | K_CHARGE
    | K_CHARGE_ANGLE
    | K_COLOR
    | K_CONNECT
    | K_CONTEXT
    | K_CONVENTION
    | K_CONVENTION_VALUE
    | K_CORRESPONDENCE
    | K_DATA_TYPE
    | K_DICT_REF
    | K_ELEMENT_TYPE
    | K_FIELD_DATA
    | K_FIELD_NAME
    | K_FONT_SCALE
    | K_FORMAL_CHARGE
    | K_HALIGN
    | K_HEAD_FLAGS
    | K_HEAD_LENGTH
    | K_HEAD_WIDTH
    | K_HYDROGEN_COUNT
    | K_ID
    | K_ISOTOPE
    | K_LEFT_NAME
    | K_LIGAND_ORDER
    | K_LINE_COLOR
    | K_MOL_ID
    | K_MOL_REF
    | K_MRV_ALIAS
    | K_MRV_BOLD
    | K_MRV_EXTRA_LABEL
    | K_MRV_HASHED
    | K_MRV_MAP
    | K_MRV_PSEUDO
    | K_MRV_QUERY_PROPS
    | K_MRV_REACTING_CENTER
    | K_MRV_SET_SEQ
    | K_MRV_SPEC_ISOTOPE_SYMBOL_PREFERRED
    | K_MRV_STEREO_GROUP
    | K_MRV_VALENCE
    | K_NAME
    | K_ORDER
    | K_ORIENTATION
    | K_QUERY_OP
    | K_QUERY_TYPE
    | K_RADICAL
    | K_REACTION_STEREO
    | K_REST_H
    | K_RGROUP_ID
    | K_RGROUP_REF
    | K_RIGHT_NAME
    | K_RLOGIC_RANGE
    | K_ROLE
    | K_SGROUP_REF
    | K_TAIL_FLAGS
    | K_TAIL_LENGTH
    | K_TAIL_WIDTH
    | K_THEN_R
    | K_THICKNESS
    | K_TITLE
    | K_TOPOLOGY
    | K_TYPE
    | K_UNITS
    | K_VALIGN
    | K_VALUE
    | K_X
    | K_X1
    | K_X2
    | K_X3
    | K_Y
    | K_Y1
    | K_Y2
    | K_Y3
    | K_Z
    | K_Z3
    ;
