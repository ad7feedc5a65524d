/*
 * Parser of CDXML documents: the elements the importer builds from get a rule of their own, with
 * the attributes it reads; any other element or attribute is passed over. Attribute rules are
 * entered in document order, so the builder of an element is in place when its attributes come.
 */
parser grammar CdxmlParser;

options { tokenVocab = CdxmlLexer; }

s : TEXT* cdxml TEXT* EOF ;

content : (contentElement | TEXT | CDATA)* ;

contentElement
    : cdxmlFragment | n | bond | t | section | objectTag | step | curve | arrow | embeddedObject
    | bracketedGroup | bracketAttachment | crossingBond | chemicalproperty | colortableColor | fonttableFont
    | line | arc | rectangle | ellipse | bracket | symbol | unknownElement
    ;

unknownElement : LT (EL_OTHER | EL_GRAPHIC_OTHER) (anyAttributeName EQ value)* elementEnd ;

elementEnd : SLASH_GT | GT content LT_SLASH CLOSE_NAME CLOSE_GT ;

cdxml : LT EL_CDXML attribute* elementEnd ;

cdxmlFragment : LT EL_FRAGMENT attribute* elementEnd ;

n : LT EL_N nAttribute* elementEnd ;

bond : LT EL_B attribute* elementEnd ;

t : LT EL_T attribute* elementEnd ;

objectTag : LT EL_OBJECTTAG objectTagAttribute* elementEnd ;

step : LT EL_STEP attribute* elementEnd ;

curve : LT EL_CURVE attribute* elementEnd ;

arrow : LT EL_ARROW attribute* elementEnd ;

embeddedObject : LT EL_EMBEDDEDOBJECT attribute* elementEnd ;

bracketedGroup : LT EL_BRACKETEDGROUP attribute* elementEnd ;

bracketAttachment : LT EL_BRACKETATTACHMENT attribute* elementEnd ;

crossingBond : LT EL_CROSSINGBOND attribute* elementEnd ;

chemicalproperty : LT EL_CHEMICALPROPERTY chemicalpropertyAttribute* elementEnd ;

colortableColor : LT EL_COLOR colortableColorAttribute* elementEnd ;

fonttableFont : LT EL_FONT fonttableFontAttribute* elementEnd ;

line : LT EL_LINE attribute* elementEnd ;

arc : LT EL_ARC attribute* elementEnd ;

rectangle : LT EL_RECTANGLE attribute* elementEnd ;

ellipse : LT EL_ELLIPSE attribute* elementEnd ;

bracket : LT EL_BRACKET attribute* elementEnd ;

symbol : LT EL_SYMBOL attribute* elementEnd ;

section : LT EL_S sectionAttribute* (SLASH_GT | GT TEXT? LT_SLASH CLOSE_NAME CLOSE_GT) ;

value : QUOTED ;

anyAttributeName
    : ATTR_NAME | A_ANGULAR_SIZE | A_ARROWHEAD_HEAD | A_ARROWHEAD_TAIL | A_ARROWHEAD_TYPE |
      A_ARROWHEAD_WIDTH | A_ARROW_EQUILIBRIUM_RATIO | A_ARROW_SHAFT_SPACING | A_ATOM_NUMBER |
      A_ATTACHMENTS | A_B | A_BASIS_OBJECTS | A_BGCOLOR | A_BMP | A_BOLD_WIDTH | A_BOND_ID |
      A_BOND_LENGTH | A_BOND_ORDERING | A_BOND_SPACING_ABS | A_BOUNDING_BOX | A_BRACKETED_OBJECT_IDS |
      A_BRACKET_TYPE | A_BRACKET_USAGE | A_B_LC | A_CENTER3_D | A_CHARGE |
      A_CHEMICAL_PROPERTY_DISPLAY_ID | A_CHEMICAL_PROPERTY_TYPE | A_CLOSED | A_COLOR |
      A_CONNECTION_ORDER | A_CORNER_RADIUS | A_CURVE_POINTS | A_DISPLAY | A_DOUBLE_POSITION | A_E |
      A_ELEMENT | A_ENHANCED_STEREO_GROUP_NUM | A_ENHANCED_STEREO_TYPE | A_FACE | A_FILL_TYPE |
      A_FONT | A_G | A_GIF | A_GRAPHIC_ID | A_HASH_SPACING | A_HEAD3_D | A_HEAD_SIZE | A_HEAD_WIDTH |
      A_ID | A_ISOTOPE | A_JPEG | A_JUSTIFICATION | A_LABEL_FACE | A_LABEL_FONT | A_LABEL_SIZE |
      A_LINE_TYPE | A_LINE_WIDTH | A_MAJOR_AXIS_END3_D | A_MARGIN_WIDTH | A_MINOR_AXIS_END3_D |
      A_NAME | A_NAME_UC | A_NODE_TYPE | A_NO_GO | A_NUM_HYDROGENS | A_ORDER | A_OVAL_TYPE | A_P |
      A_PNG | A_POLYMER_FLIP_TYPE | A_POLYMER_REPEAT_PATTERN | A_POSITIONING_OFFSET | A_R |
      A_RADICAL | A_REACTION_STEP_ARROWS | A_REACTION_STEP_ATOM_MAP |
      A_REACTION_STEP_OBJECTS_ABOVE_ARROW | A_REACTION_STEP_OBJECTS_BELOW_ARROW |
      A_REACTION_STEP_PRODUCTS | A_REACTION_STEP_REACTANTS | A_RECTANGLE_TYPE | A_RXN_STEREO |
      A_SHOW_ATOM_STEREO | A_SHOW_BOND_STEREO | A_SIZE | A_SYMBOL_TYPE | A_TAIL3_D | A_TIFF |
      A_VALUE | A_Z
    ;

unknownAttribute
    : (ATTR_NAME | A_BASIS_OBJECTS | A_B_LC | A_CHEMICAL_PROPERTY_DISPLAY_ID |
       A_CHEMICAL_PROPERTY_TYPE | A_FACE | A_FONT | A_G | A_NAME | A_NAME_UC | A_R | A_SIZE |
       A_VALUE) EQ value
    ;

commonAttribute
    : agents
    | angularSize
    | arrowEquilibriumRatio
    | arrowShaftSpacing
    | arrowheadHead
    | arrowheadTail
    | arrowheadType
    | atomMap
    | atomNumber
    | attachments
    | b
    | e
    | bgColor
    | bmp
    | gif
    | jpeg
    | png
    | tiff
    | boldWidth
    | bondId
    | bondLength
    | bondOrdering
    | bondSpacingAbs
    | boundingBox
    | bracketType
    | bracketUsage
    | bracketedObjectIds
    | center3D
    | charge
    | closed
    | color
    | connectionOrder
    | cornerRadius
    | curvePoints
    | display
    | doublePosition
    | element
    | enhancedStereoGroupNum
    | enhancedStereoType
    | fillType
    | graphicId
    | hashSpacing
    | head3D
    | headSize
    | headWidth
    | id
    | implicitH
    | isotope
    | justification
    | lineType
    | lineWidth
    | majorAxisEnd3D
    | minorAxisEnd3D
    | marginWidth
    | noGo
    | nodeType
    | order
    | ovalType
    | p
    | polymerFlipType
    | polymerRepeatPattern
    | positioningOffset
    | products
    | radical
    | reactants
    | reactionStepArrows
    | rectangleType
    | rxnStereo
    | showAtomStereo
    | showBondStereo
    | symbolType
    | tail3D
    | z
    ;

attribute : commonAttribute | labelFont | labelFace | labelSize | unknownAttribute ;

nAttribute
    : customLabelFont | customLabelFace | customLabelSize | commonAttribute | unknownAttribute
    ;

sectionAttribute
    : sectionFont | sectionFace | sectionSize | commonAttribute | labelFont | labelFace | labelSize |
      unknownAttribute
    ;

colortableColorAttribute
    : colorR | colorG | colorB | commonAttribute | labelFont | labelFace | labelSize |
      unknownAttribute
    ;

fonttableFontAttribute
    : fontName | commonAttribute | labelFont | labelFace | labelSize | unknownAttribute
    ;

objectTagAttribute
    : objectTagName | objectTagValue | commonAttribute | labelFont | labelFace | labelSize |
      unknownAttribute
    ;

chemicalpropertyAttribute
    : chemicalPropertyDisplayId | chemicalPropertyName | chemicalPropertyType |
      chemicalPropertyBasisObjects | commonAttribute | labelFont | labelFace | labelSize |
      unknownAttribute
    ;

agents : (A_REACTION_STEP_OBJECTS_ABOVE_ARROW | A_REACTION_STEP_OBJECTS_BELOW_ARROW) EQ value ;
angularSize : A_ANGULAR_SIZE EQ value ;
arrowEquilibriumRatio : A_ARROW_EQUILIBRIUM_RATIO EQ value ;
arrowShaftSpacing : A_ARROW_SHAFT_SPACING EQ value ;
arrowheadHead : A_ARROWHEAD_HEAD EQ value ;
arrowheadTail : A_ARROWHEAD_TAIL EQ value ;
arrowheadType : A_ARROWHEAD_TYPE EQ value ;
atomMap : A_REACTION_STEP_ATOM_MAP EQ value ;
atomNumber : A_ATOM_NUMBER EQ value ;
attachments : A_ATTACHMENTS EQ value ;
b : A_B EQ value ;
e : A_E EQ value ;
bgColor : A_BGCOLOR EQ value ;
bmp : A_BMP EQ value ;
gif : A_GIF EQ value ;
jpeg : A_JPEG EQ value ;
png : A_PNG EQ value ;
tiff : A_TIFF EQ value ;
boldWidth : A_BOLD_WIDTH EQ value ;
bondId : A_BOND_ID EQ value ;
bondLength : A_BOND_LENGTH EQ value ;
bondOrdering : A_BOND_ORDERING EQ value ;
bondSpacingAbs : A_BOND_SPACING_ABS EQ value ;
boundingBox : A_BOUNDING_BOX EQ value ;
bracketType : A_BRACKET_TYPE EQ value ;
bracketUsage : A_BRACKET_USAGE EQ value ;
bracketedObjectIds : A_BRACKETED_OBJECT_IDS EQ value ;
center3D : A_CENTER3_D EQ value ;
charge : A_CHARGE EQ value ;
closed : A_CLOSED EQ value ;
color : A_COLOR EQ value ;
connectionOrder : A_CONNECTION_ORDER EQ value ;
cornerRadius : A_CORNER_RADIUS EQ value ;
curvePoints : A_CURVE_POINTS EQ value ;
display : A_DISPLAY EQ value ;
doublePosition : A_DOUBLE_POSITION EQ value ;
element : A_ELEMENT EQ value ;
enhancedStereoGroupNum : A_ENHANCED_STEREO_GROUP_NUM EQ value ;
enhancedStereoType : A_ENHANCED_STEREO_TYPE EQ value ;
fillType : A_FILL_TYPE EQ value ;
graphicId : A_GRAPHIC_ID EQ value ;
hashSpacing : A_HASH_SPACING EQ value ;
head3D : A_HEAD3_D EQ value ;
headSize : A_HEAD_SIZE EQ value ;
headWidth : (A_HEAD_WIDTH | A_ARROWHEAD_WIDTH) EQ value ;
id : A_ID EQ value ;
implicitH : A_NUM_HYDROGENS EQ value ;
isotope : A_ISOTOPE EQ value ;
justification : A_JUSTIFICATION EQ value ;
lineType : A_LINE_TYPE EQ value ;
lineWidth : A_LINE_WIDTH EQ value ;
majorAxisEnd3D : A_MAJOR_AXIS_END3_D EQ value ;
minorAxisEnd3D : A_MINOR_AXIS_END3_D EQ value ;
marginWidth : A_MARGIN_WIDTH EQ value ;
noGo : A_NO_GO EQ value ;
nodeType : A_NODE_TYPE EQ value ;
order : A_ORDER EQ value ;
ovalType : A_OVAL_TYPE EQ value ;
p : A_P EQ value ;
polymerFlipType : A_POLYMER_FLIP_TYPE EQ value ;
polymerRepeatPattern : A_POLYMER_REPEAT_PATTERN EQ value ;
positioningOffset : A_POSITIONING_OFFSET EQ value ;
products : A_REACTION_STEP_PRODUCTS EQ value ;
radical : A_RADICAL EQ value ;
reactants : A_REACTION_STEP_REACTANTS EQ value ;
reactionStepArrows : A_REACTION_STEP_ARROWS EQ value ;
rectangleType : A_RECTANGLE_TYPE EQ value ;
rxnStereo : A_RXN_STEREO EQ value ;
showAtomStereo : A_SHOW_ATOM_STEREO EQ value ;
showBondStereo : A_SHOW_BOND_STEREO EQ value ;
symbolType : A_SYMBOL_TYPE EQ value ;
tail3D : A_TAIL3_D EQ value ;
z : A_Z EQ value ;
labelFont : A_LABEL_FONT EQ value ;
labelFace : A_LABEL_FACE EQ value ;
labelSize : A_LABEL_SIZE EQ value ;
customLabelFont : A_LABEL_FONT EQ value ;
customLabelFace : A_LABEL_FACE EQ value ;
customLabelSize : A_LABEL_SIZE EQ value ;
sectionFont : A_FONT EQ value ;
sectionFace : A_FACE EQ value ;
sectionSize : A_SIZE EQ value ;
colorR : A_R EQ value ;
colorG : A_G EQ value ;
colorB : A_B_LC EQ value ;
fontName : A_NAME EQ value ;
objectTagName : A_NAME_UC EQ value ;
objectTagValue : A_VALUE EQ value ;
chemicalPropertyDisplayId : A_CHEMICAL_PROPERTY_DISPLAY_ID EQ value ;
chemicalPropertyName : A_NAME_UC EQ value ;
chemicalPropertyType : A_CHEMICAL_PROPERTY_TYPE EQ value ;
chemicalPropertyBasisObjects : A_BASIS_OBJECTS EQ value ;
