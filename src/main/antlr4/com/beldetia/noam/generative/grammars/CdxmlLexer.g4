/*
 * Lexer of CDXML documents. Element names are read in a mode of their own, the attributes of a
 * start tag in another one; attribute values keep their text without the quotes. A graphic
 * element gets the token of its GraphicType (a symbol only when it is a plus sign), found by
 * looking ahead in its start tag.
 */
lexer grammar CdxmlLexer;

tokens { EL_LINE, EL_ARC, EL_RECTANGLE, EL_ELLIPSE, EL_BRACKET, EL_SYMBOL, EL_GRAPHIC_OTHER }

@members {
    private static final java.util.regex.Pattern GRAPHIC_TYPE =
            java.util.regex.Pattern.compile("GraphicType\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final java.util.regex.Pattern SYMBOL_TYPE =
            java.util.regex.Pattern.compile("SymbolType\\s*=\\s*[\"']([^\"']*)[\"']");

    private int graphicType() {
        final StringBuilder tag = new StringBuilder();
        for (int i = 1; _input.LA(i) != CharStream.EOF && _input.LA(i) != '>'; i++) {
            tag.append((char) _input.LA(i));
        }
        final java.util.regex.Matcher graphicType = GRAPHIC_TYPE.matcher(tag);
        switch (graphicType.find() ? graphicType.group(1) : "") {
            case "Line": return EL_LINE;
            case "Arc": return EL_ARC;
            case "Rectangle": return EL_RECTANGLE;
            case "Oval": return EL_ELLIPSE;
            case "Bracket": return EL_BRACKET;
            case "Symbol":
                final java.util.regex.Matcher symbolType = SYMBOL_TYPE.matcher(tag);
                return symbolType.find() && "Plus".equals(symbolType.group(1)) ? EL_SYMBOL : EL_GRAPHIC_OTHER;
            default: return EL_GRAPHIC_OTHER;
        }
    }
}

COMMENT : '<!--' .*? '-->' -> skip ;
PROCESSING_INSTRUCTION : '<?' .*? '?>' -> skip ;
DOCTYPE : '<!DOCTYPE' ~'>'* '>' -> skip ;
CDATA : '<![CDATA[' .*? ']]>' ;
LT_SLASH : '</' -> pushMode(CLOSE_TAG) ;
LT : '<' -> pushMode(ELEMENT_NAME) ;
TEXT : ~[<]+ ;

mode ELEMENT_NAME;

EL_CDXML : 'CDXML' -> mode(TAG) ;
EL_FRAGMENT : 'fragment' -> mode(TAG) ;
EL_N : 'n' -> mode(TAG) ;
EL_B : 'b' -> mode(TAG) ;
EL_T : 't' -> mode(TAG) ;
EL_OBJECTTAG : 'objecttag' -> mode(TAG) ;
EL_STEP : 'step' -> mode(TAG) ;
EL_CURVE : 'curve' -> mode(TAG) ;
EL_ARROW : 'arrow' -> mode(TAG) ;
EL_EMBEDDEDOBJECT : 'embeddedobject' -> mode(TAG) ;
EL_BRACKETEDGROUP : 'bracketedgroup' -> mode(TAG) ;
EL_BRACKETATTACHMENT : 'bracketattachment' -> mode(TAG) ;
EL_CROSSINGBOND : 'crossingbond' -> mode(TAG) ;
EL_CHEMICALPROPERTY : 'chemicalproperty' -> mode(TAG) ;
EL_COLOR : 'color' -> mode(TAG) ;
EL_FONT : 'font' -> mode(TAG) ;
EL_GRAPHIC : 'graphic' {setType(graphicType());} -> mode(TAG) ;
EL_S : 's' -> mode(TAG) ;
EL_OTHER : NAME_START NAME_CHAR* -> mode(TAG) ;

mode TAG;

GT : '>' -> popMode ;
SLASH_GT : '/>' -> popMode ;
EQ : '=' ;
QUOTED : ('"' ~["]* '"' | '\'' ~[']* '\'') {setText(getText().substring(1, getText().length() - 1));} ;
TAG_WS : [ \t\r\n]+ -> skip ;
A_ANGULAR_SIZE : 'AngularSize' ;
A_ARROWHEAD_HEAD : 'ArrowheadHead' ;
A_ARROWHEAD_TAIL : 'ArrowheadTail' ;
A_ARROWHEAD_TYPE : 'ArrowheadType' ;
A_ARROWHEAD_WIDTH : 'ArrowheadWidth' ;
A_ARROW_EQUILIBRIUM_RATIO : 'ArrowEquilibriumRatio' ;
A_ARROW_SHAFT_SPACING : 'ArrowShaftSpacing' ;
A_ATOM_NUMBER : 'AtomNumber' ;
A_ATTACHMENTS : 'Attachments' ;
A_B : 'B' ;
A_BASIS_OBJECTS : 'BasisObjects' ;
A_BGCOLOR : 'bgcolor' ;
A_BMP : 'BMP' ;
A_BOLD_WIDTH : 'BoldWidth' ;
A_BOND_ID : 'BondID' ;
A_BOND_LENGTH : 'BondLength' ;
A_BOND_ORDERING : 'BondOrdering' ;
A_BOND_SPACING_ABS : 'BondSpacingAbs' ;
A_BOUNDING_BOX : 'BoundingBox' ;
A_BRACKETED_OBJECT_IDS : 'BracketedObjectIDs' ;
A_BRACKET_TYPE : 'BracketType' ;
A_BRACKET_USAGE : 'BracketUsage' ;
A_B_LC : 'b' ;
A_CENTER3_D : 'Center3D' ;
A_CHARGE : 'Charge' ;
A_CHEMICAL_PROPERTY_DISPLAY_ID : 'ChemicalPropertyDisplayID' ;
A_CHEMICAL_PROPERTY_TYPE : 'ChemicalPropertyType' ;
A_CLOSED : 'Closed' ;
A_COLOR : 'color' ;
A_CONNECTION_ORDER : 'ConnectionOrder' ;
A_CORNER_RADIUS : 'CornerRadius' ;
A_CURVE_POINTS : 'CurvePoints' ;
A_DISPLAY : 'Display' ;
A_DOUBLE_POSITION : 'DoublePosition' ;
A_E : 'E' ;
A_ELEMENT : 'Element' ;
A_ENHANCED_STEREO_GROUP_NUM : 'EnhancedStereoGroupNum' ;
A_ENHANCED_STEREO_TYPE : 'EnhancedStereoType' ;
A_FACE : 'face' ;
A_FILL_TYPE : 'FillType' ;
A_FONT : 'font' ;
A_G : 'g' ;
A_GIF : 'GIF' ;
A_GRAPHIC_ID : 'GraphicID' ;
A_HASH_SPACING : 'HashSpacing' ;
A_HEAD3_D : 'Head3D' ;
A_HEAD_SIZE : 'HeadSize' ;
A_HEAD_WIDTH : 'HeadWidth' ;
A_ID : 'id' ;
A_ISOTOPE : 'Isotope' ;
A_JPEG : 'JPEG' ;
A_JUSTIFICATION : 'Justification' ;
A_LABEL_FACE : 'LabelFace' ;
A_LABEL_FONT : 'LabelFont' ;
A_LABEL_SIZE : 'LabelSize' ;
A_LINE_TYPE : 'LineType' ;
A_LINE_WIDTH : 'LineWidth' ;
A_MAJOR_AXIS_END3_D : 'MajorAxisEnd3D' ;
A_MARGIN_WIDTH : 'MarginWidth' ;
A_MINOR_AXIS_END3_D : 'MinorAxisEnd3D' ;
A_NAME : 'name' ;
A_NAME_UC : 'Name' ;
A_NODE_TYPE : 'NodeType' ;
A_NO_GO : 'NoGo' ;
A_NUM_HYDROGENS : 'NumHydrogens' ;
A_ORDER : 'Order' ;
A_OVAL_TYPE : 'OvalType' ;
A_P : 'p' ;
A_PNG : 'PNG' ;
A_POLYMER_FLIP_TYPE : 'PolymerFlipType' ;
A_POLYMER_REPEAT_PATTERN : 'PolymerRepeatPattern' ;
A_POSITIONING_OFFSET : 'PositioningOffset' ;
A_R : 'r' ;
A_RADICAL : 'Radical' ;
A_REACTION_STEP_ARROWS : 'ReactionStepArrows' ;
A_REACTION_STEP_ATOM_MAP : 'ReactionStepAtomMap' ;
A_REACTION_STEP_OBJECTS_ABOVE_ARROW : 'ReactionStepObjectsAboveArrow' ;
A_REACTION_STEP_OBJECTS_BELOW_ARROW : 'ReactionStepObjectsBelowArrow' ;
A_REACTION_STEP_PRODUCTS : 'ReactionStepProducts' ;
A_REACTION_STEP_REACTANTS : 'ReactionStepReactants' ;
A_RECTANGLE_TYPE : 'RectangleType' ;
A_RXN_STEREO : 'RxnStereo' ;
A_SHOW_ATOM_STEREO : 'ShowAtomStereo' ;
A_SHOW_BOND_STEREO : 'ShowBondStereo' ;
A_SIZE : 'size' ;
A_SYMBOL_TYPE : 'SymbolType' ;
A_TAIL3_D : 'Tail3D' ;
A_TIFF : 'TIFF' ;
A_VALUE : 'Value' ;
A_Z : 'Z' ;
ATTR_NAME : NAME_START NAME_CHAR* ;

mode CLOSE_TAG;

CLOSE_NAME : NAME_START NAME_CHAR* ;
CLOSE_WS : [ \t\r\n]+ -> skip ;
CLOSE_GT : '>' -> popMode ;

fragment NAME_START : [A-Za-z_:] ;
fragment NAME_CHAR : [A-Za-z0-9_:.\-] ;
