/*
 * Parser of CXON documents (JSON), as the CXON exporter writes them. Each object kind has a rule
 * listing the members it may hold; a member the importer reads has a rule of its own named after
 * what it holds. Members of other names go to unknownMember.
 */
parser grammar CxonParser;

options { tokenVocab = CxonLexer; }

s : document EOF ;

graphicalObject
    : arrow
    | textbox
    | image
    | plus
    | svgPath
    | composite
    | arc
    | bracket
    | ellipse
    | rectangle
    | roundedRectangle
    | polygon
    | path
    | line
    ;

scaffoldValue : molecule | reaction ;

calculationResultsValue : jsonValue ;

customProperties : K_PROPERTIES LBRACE (customProperty (COMMA customProperty)*)? RBRACE ;

customProperty : EXTRAPROPERTIES_KEY COLON EXTRAPROPERTIESVALUE_VALUE ;

document : LBRACE (documentMember (COMMA documentMember)*)? RBRACE ;

molecule : LBRACE (moleculeMember (COMMA moleculeMember)*)? RBRACE ;

atom : LBRACE (atomMember (COMMA atomMember)*)? RBRACE ;

bond : LBRACE (bondMember (COMMA bondMember)*)? RBRACE ;

positionVariationBond : LBRACE (positionVariationBondMember (COMMA positionVariationBondMember)*)? RBRACE ;

complexCoordinateBond : LBRACE (complexCoordinateBondMember (COMMA complexCoordinateBondMember)*)? RBRACE ;

group : LBRACE (groupMember (COMMA groupMember)*)? RBRACE ;

attachmentPoint : LBRACE (attachmentPointMember (COMMA attachmentPointMember)*)? RBRACE ;

electron : LBRACE (electronMember (COMMA electronMember)*)? RBRACE ;

electronFlow : LBRACE (electronFlowMember (COMMA electronFlowMember)*)? RBRACE ;

reaction : LBRACE (reactionMember (COMMA reactionMember)*)? RBRACE ;

markushStructure : LBRACE (markushStructureMember (COMMA markushStructureMember)*)? RBRACE ;

rDefinition : LBRACE (rDefinitionMember (COMMA rDefinitionMember)*)? RBRACE ;

calculationBox : LBRACE (calculationBoxMember (COMMA calculationBoxMember)*)? RBRACE ;

calculation : LBRACE (calculationMember (COMMA calculationMember)*)? RBRACE ;

attachedDataElement : LBRACE (attachedDataElementMember (COMMA attachedDataElementMember)*)? RBRACE ;

customizedAtom : LBRACE (customizedAtomMember (COMMA customizedAtomMember)*)? RBRACE ;

customizedBond : LBRACE (customizedBondMember (COMMA customizedBondMember)*)? RBRACE ;

customizedMolecule : LBRACE (customizedMoleculeMember (COMMA customizedMoleculeMember)*)? RBRACE ;

customizedReaction : LBRACE (customizedReactionMember (COMMA customizedReactionMember)*)? RBRACE ;

customizedGroup : LBRACE (customizedGroupMember (COMMA customizedGroupMember)*)? RBRACE ;

colorStop : LBRACE (colorStopMember (COMMA colorStopMember)*)? RBRACE ;

arrow : LBRACE (arrowMember (COMMA arrowMember)*)? RBRACE ;

textbox : LBRACE (textboxMember (COMMA textboxMember)*)? RBRACE ;

image : LBRACE (imageMember (COMMA imageMember)*)? RBRACE ;

plus : LBRACE (plusMember (COMMA plusMember)*)? RBRACE ;

svgPath : LBRACE (svgPathMember (COMMA svgPathMember)*)? RBRACE ;

composite : LBRACE (compositeMember (COMMA compositeMember)*)? RBRACE ;

arc : LBRACE (arcMember (COMMA arcMember)*)? RBRACE ;

bracket : LBRACE (bracketMember (COMMA bracketMember)*)? RBRACE ;

ellipse : LBRACE (ellipseMember (COMMA ellipseMember)*)? RBRACE ;

rectangle : LBRACE (rectangleMember (COMMA rectangleMember)*)? RBRACE ;

roundedRectangle : LBRACE (roundedRectangleMember (COMMA roundedRectangleMember)*)? RBRACE ;

polygon : LBRACE (polygonMember (COMMA polygonMember)*)? RBRACE ;

path : LBRACE (pathMember (COMMA pathMember)*)? RBRACE ;

line : LBRACE (lineMember (COMMA lineMember)*)? RBRACE ;

paragraph : LBRACE (paragraphMember (COMMA paragraphMember)*)? RBRACE ;

section : LBRACE (sectionMember (COMMA sectionMember)*)? RBRACE ;

locationObject : LBRACE (locationObjectMember (COMMA locationObjectMember)*)? RBRACE ;

fontObject : LBRACE (fontObjectMember (COMMA fontObjectMember)*)? RBRACE ;

schema : K_DOLLAR_SCHEMA STRING_CONTENT ;

version : K_DOLLAR_VERSION STRING_CONTENT ;

comment : K_COMMENT STRING_CONTENT ;

documentMolecules : K_MOLECULES LBRACKET (molecule (COMMA molecule)*)? RBRACKET ;

graphicalElectrons : K_GRAPHICAL_ELECTRONS LBRACE (graphicalElectronsMember (COMMA graphicalElectronsMember)*)? RBRACE ;

documentReactions : K_REACTIONS LBRACKET (reaction (COMMA reaction)*)? RBRACKET ;

documentMarkushStructures : K_MARKUSH_STRUCTURES LBRACKET (markushStructure (COMMA markushStructure)*)? RBRACKET ;

documentCalculationBoxes : K_CALCULATION_BOXES LBRACKET (calculationBox (COMMA calculationBox)*)? RBRACKET ;

documentAttachedData : K_ATTACHED_DATA LBRACKET (attachedDataElement (COMMA attachedDataElement)*)? RBRACKET ;

graphicalObjects : K_GRAPHICAL_OBJECTS LBRACKET (graphicalObject (COMMA graphicalObject)*)? RBRACKET ;

displayProperties : K_DISPLAY_PROPERTIES LBRACE (displayPropertiesMember (COMMA displayPropertiesMember)*)? RBRACE ;

electrons : K_ELECTRONS LBRACKET (electron (COMMA electron)*)? RBRACKET ;

electronFlows : K_ELECTRON_FLOWS LBRACKET (electronFlow (COMMA electronFlow)*)? RBRACKET ;

id : K_ID STRING_CONTENT ;

nature : K_NATURE STRING_CONTENT ;

chirality : K_CHIRALITY_INTERPRETATION STRING_CONTENT ;

moleculeAtoms : K_ATOMS LBRACKET (atom (COMMA atom)*)? RBRACKET ;

moleculeBonds : K_BONDS LBRACKET (bond (COMMA bond)*)? RBRACKET ;

moleculePositionVariationBonds : K_POSITION_VARIATION_BONDS LBRACKET (positionVariationBond (COMMA positionVariationBond)*)? RBRACKET ;

moleculeComplexCoordinateBonds : K_COMPLEX_COORDINATE_BONDS LBRACKET (complexCoordinateBond (COMMA complexCoordinateBond)*)? RBRACKET ;

moleculeGroups : K_GROUPS LBRACKET (group (COMMA group)*)? RBRACKET ;

symbol : K_SYMBOL STRING_CONTENT ;

alias : K_ALIAS STRING_CONTENT ;

charge : K_CHARGE NUMBER_CONTENT ;

isotope : K_ISOTOPE NUMBER_CONTENT ;

mapping : K_MAPPING NUMBER_CONTENT ;

radical : K_RADICAL STRING_CONTENT ;

hydrogenCount : K_IMPLICIT_HYDROGEN_COUNT NUMBER_CONTENT ;

valence : K_VALENCE NUMBER_CONTENT ;

location : K_LOCATION locationObject ;

atomStereo : K_STEREO LBRACE (atomStereoMember (COMMA atomStereoMember)*)? RBRACE ;

atomList : K_ATOM_LIST STRING_CONTENT ;

rGroupRef : K_R_GROUP_REF STRING_CONTENT ;

rGroupAttachmentOrder : K_R_GROUP_ATTACHMENT_ORDER NUMBER_CONTENT ;

rGroupLigandOrder : K_R_GROUP_LIGAND_ORDER LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

homology : K_HOMOLOGY STRING_CONTENT ;

atomQuery : K_QUERY LBRACE (atomQueryMember (COMMA atomQueryMember)*)? RBRACE ;

enhanced : K_ENHANCED LBRACE (enhancedMember (COMMA enhancedMember)*)? RBRACE ;

groupingId : K_GROUP NUMBER_CONTENT ;

type : K_TYPE STRING_CONTENT ;

atomQueryAromacity : K_AROMATICITY STRING_CONTENT ;

atomQueryConnections : K_CONNECTIONS NUMBER_CONTENT ;

atomQueryTotalHydrogenCount : K_TOTAL_HYDROGEN_COUNT NUMBER_CONTENT ;

atomQueryImplicitHydrogenCount : K_IMPLICIT_HYDROGEN_COUNT NUMBER_CONTENT ;

atomQueryRingCount : K_RING_COUNT NUMBER_CONTENT ;

atomQueryRingBondCount : K_RING_BOND_COUNT QUERYVALUE_CONTENT ;

atomQuerySmallestRingSize : K_SMALLEST_RING_SIZE NUMBER_CONTENT ;

atomQuerySmarts : K_SMARTS STRING_CONTENT ;

atomQuerySubstitutionCount : K_SUBSTITUTION_COUNT QUERYVALUE_CONTENT ;

atomQueryUnsaturated : K_UNSATURATED BOOLEAN_CONTENT ;

startAtom : K_START_ATOM STRING_CONTENT ;

endAtom : K_END_ATOM STRING_CONTENT ;

bondQuery : K_QUERY LBRACE (bondQueryMember (COMMA bondQueryMember)*)? RBRACE ;

topology : K_TOPOLOGY STRING_CONTENT ;

reactingCenter : K_REACTING_CENTER STRING_CONTENT ;

startAtoms : K_START_ATOMS LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

endAtoms : K_END_ATOMS LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

atomIds : K_ATOMS LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

bondIds : K_BONDS LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

name : K_NAME STRING_CONTENT ;

groupAttachmentPoints : K_ATTACHMENT_POINTS LBRACKET (attachmentPoint (COMMA attachmentPoint)*)? RBRACKET ;

multiplicity : K_MULTIPLICITY NUMBER_CONTENT ;

groupGroups : K_GROUPS LBRACKET (group (COMMA group)*)? RBRACKET ;

repetition : K_REPETITION LBRACE (repetitionMember (COMMA repetitionMember)*)? RBRACE ;

convention : K_CONVENTION STRING_CONTENT ;

polymerization : K_POLYMERIZATION STRING_CONTENT ;

groupLabel : K_LABEL STRING_CONTENT ;

copolymerPattern : K_PATTERN STRING_CONTENT ;

copolymerFlip : K_FLIP BOOLEAN_CONTENT ;

copolymerHead : K_HEAD LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

copolymerTail : K_TAIL LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

value : K_VALUE STRING_CONTENT ;

repetitionPattern : K_PATTERN STRING_CONTENT ;

repetitionFlip : K_FLIP BOOLEAN_CONTENT ;

repetitionHead : K_HEAD LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

repetitionTail : K_TAIL LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

attachmentPointAtomId : K_ATOM STRING_CONTENT ;

attachmentPointOrder : K_ORDER NUMBER_CONTENT ;

hostAtom : K_HOST_ATOM STRING_CONTENT ;

source : K_SOURCE STRING_CONTENT ;

target : K_TARGET STRING_CONTENT ;

customArrow : K_CUSTOM_ARROW LBRACE (customArrowMember (COMMA customArrowMember)*)? RBRACE ;

arcParams : K_ARC LBRACE (arcParamsMember (COMMA arcParamsMember)*)? RBRACE ;

rx : K_RX NUMBER_CONTENT ;

ry : K_RY NUMBER_CONTENT ;

xAxisRotation : K_X_AXIS_ROTATION NUMBER_CONTENT ;

largeArcFlag : K_LARGE_ARC_FLAG NUMBER_CONTENT ;

sweepFlag : K_SWEEP_FLAG NUMBER_CONTENT ;

reactants : K_REACTANTS LBRACKET (molecule (COMMA molecule)*)? RBRACKET ;

agents : K_AGENTS LBRACKET (molecule (COMMA molecule)*)? RBRACKET ;

products : K_PRODUCTS LBRACKET (molecule (COMMA molecule)*)? RBRACKET ;

scaffold : K_SCAFFOLD scaffoldValue ;

definitions : K_DEFINITIONS LBRACKET (rDefinition (COMMA rDefinition)*)? RBRACKET ;

alternatives : K_ALTERNATIVES LBRACKET (molecule (COMMA molecule)*)? RBRACKET ;

points : K_POINTS LBRACKET (locationObject (COMMA locationObject)*)? RBRACKET ;

paragraphs : K_PARAGRAPHS LBRACKET (paragraph (COMMA paragraph)*)? RBRACKET ;

targetList : K_TARGET LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

calculations : K_CALCULATIONS LBRACKET (calculation (COMMA calculation)*)? RBRACKET ;

uri : K_URI STRING_CONTENT ;

calculationVersion : K_VERSION STRING_CONTENT ;

calculationResults : K_RESULTS calculationResultsValue ;

unit : K_UNIT STRING_CONTENT ;

queryOperator : K_QUERY_OPERATOR STRING_CONTENT ;

background : K_BACKGROUND STRING_CONTENT ;

saveProperties : K_SAVE_PROPERTIES BOOLEAN_CONTENT ;

scale : K_SCALE NUMBER_CONTENT ;

propertyLabelFont : K_PROPERTY_LABEL_FONT fontObject ;

journalStyle : K_JOURNAL_STYLE_NAME STRING_CONTENT ;

zIndex : K_Z_INDEX LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

atomDisplayProperties : K_ATOM_DISPLAY_PROPERTIES LBRACE (atomDisplayPropertiesMember (COMMA atomDisplayPropertiesMember)*)? RBRACE ;

bondDisplayProperties : K_BOND_DISPLAY_PROPERTIES LBRACE (bondDisplayPropertiesMember (COMMA bondDisplayPropertiesMember)*)? RBRACE ;

moleculeDisplayProperties : K_MOLECULE_DISPLAY_PROPERTIES LBRACE (moleculeDisplayPropertiesMember (COMMA moleculeDisplayPropertiesMember)*)? RBRACE ;

reactionDisplayProperties : K_REACTION_DISPLAY_PROPERTIES LBRACE (reactionDisplayPropertiesMember (COMMA reactionDisplayPropertiesMember)*)? RBRACE ;

groupDisplayProperties : K_GROUP_DISPLAY_PROPERTIES LBRACE (groupDisplayPropertiesMember (COMMA groupDisplayPropertiesMember)*)? RBRACE ;

atomPropertiesVisible : K_ATOM_PROPERTIES_VISIBLE BOOLEAN_CONTENT ;

atomMappingVisible : K_ATOM_MAPPING_VISIBLE BOOLEAN_CONTENT ;

lonePairsVisible : K_LONE_PAIRS_VISIBLE BOOLEAN_CONTENT ;

calculateLonePairs : K_CALCULATE_LONE_PAIRS BOOLEAN_CONTENT ;

lonePairsAsLine : K_LONE_PAIRS_AS_LINE BOOLEAN_CONTENT ;

chargeDisplay : K_CHARGE STRING_CONTENT ;

peptide : K_PEPTIDE STRING_CONTENT ;

atomNumbering : K_ATOM_NUMBERING LBRACE (atomNumberingMember (COMMA atomNumberingMember)*)? RBRACE ;

labelFont : K_LABEL_FONT fontObject ;

mapColor : K_MAP_COLOR STRING_CONTENT ;

chargeColor : K_CHARGE_COLOR STRING_CONTENT ;

stereoColor : K_STEREO_COLOR STRING_CONTENT ;

carbonVisibility : K_CARBON_VISIBILITY STRING_CONTENT ;

structureDisplay : K_STRUCTURE_DISPLAY STRING_CONTENT ;

customizedAtoms : K_CUSTOMIZED LBRACKET (customizedAtom (COMMA customizedAtom)*)? RBRACKET ;

atomNumberingAlgorithm : K_ALGORITHM STRING_CONTENT ;

atomNumberingVisibility : K_VISIBILITY STRING_CONTENT ;

color : K_COLOR STRING_CONTENT ;

formattedLabel : K_FORMATTED_LABEL LBRACKET (section (COMMA section)*)? RBRACKET ;

atomMappingLocation : K_ATOM_MAPPING_LOCATION locationObject ;

chargeLocation : K_CHARGE_LOCATION locationObject ;

stereoLabelLocation : K_STEREO_LABEL_LOCATION locationObject ;

customAtomNumbering : K_ATOM_NUMBERING LBRACE (customAtomNumberingMember (COMMA customAtomNumberingMember)*)? RBRACE ;

customAtomNumberingLocation : K_LOCATION locationObject ;

aminoacidBondColoringEnabled : K_AMINO_ACID_BOND_COLORING_ENABLED BOOLEAN_CONTENT ;

bondLength : K_BOND_LENGTH NUMBER_CONTENT ;

bondLengthVisible : K_BOND_LENGTH_VISIBLE BOOLEAN_CONTENT ;

coordinateBondStyle : K_COORDINATE_BOND_STYLE STRING_CONTENT ;

coordinateBondStyleAtMulticenter : K_COORDINATE_BOND_STYLE_AT_MULTICENTER STRING_CONTENT ;

boldBondWidth : K_BOLD_BOND_WIDTH NUMBER_CONTENT ;

bondSpacing : K_BOND_SPACING NUMBER_CONTENT ;

bondHashSpacing : K_BOND_HASH_SPACING NUMBER_CONTENT ;

wireThickness : K_WIRE_THICKNESS NUMBER_CONTENT ;

stickThickness : K_STICK_THICKNESS NUMBER_CONTENT ;

downWedge : K_DOWN_WEDGE STRING_CONTENT ;

anyBond : K_ANY_BOND STRING_CONTENT ;

bondMargin : K_MARGIN NUMBER_CONTENT ;

posVarHighlight : K_POSITION_VARIATION_HIGHLIGHT STRING_CONTENT ;

customizedBonds : K_CUSTOMIZED LBRACKET (customizedBond (COMMA customizedBond)*)? RBRACKET ;

doubleBondAlignment : K_DOUBLE_BOND_ALIGNMENT STRING_CONTENT ;

bondStyle : K_BOND_STYLE STRING_CONTENT ;

startLocation : K_START_LOCATION locationObject ;

endLocation : K_END_LOCATION locationObject ;

positionVariationHighlightColor : K_POSITION_VARIATION_HIGHLIGHT_COLOR STRING_CONTENT ;

rsVisible : K_RS_VISIBLE STRING_CONTENT ;

chiralLabel : K_CHIRAL_LABEL_TEXT LBRACKET (section (COMMA section)*)? RBRACKET ;

nonChiralLabel : K_NON_CHIRAL_LABEL_TEXT LBRACKET (section (COMMA section)*)? RBRACKET ;

chiralLabelVisible : K_CHIRAL_LABEL_VISIBLE BOOLEAN_CONTENT ;

nonChiralLabelVisible : K_NON_CHIRAL_LABEL_VISIBLE BOOLEAN_CONTENT ;

absoluteLabelVisible : K_ABSOLUTE_LABEL_VISIBLE BOOLEAN_CONTENT ;

enhancedStereoVisible : K_ENHANCED_STEREO_VISIBLE BOOLEAN_CONTENT ;

customizedMolecules : K_CUSTOMIZED LBRACKET (customizedMolecule (COMMA customizedMolecule)*)? RBRACKET ;

customizedReactions : K_CUSTOMIZED LBRACKET (customizedReaction (COMMA customizedReaction)*)? RBRACKET ;

customizedReactionArrow : K_ARROW arrow ;

customizedGroups : K_CUSTOMIZED LBRACKET (customizedGroup (COMMA customizedGroup)*)? RBRACKET ;

contracted : K_CONTRACTED BOOLEAN_CONTENT ;

formattedLeftLabel : K_FORMATTED_LEFT_LABEL LBRACKET (section (COMMA section)*)? RBRACKET ;

groupBrackets : K_BRACKETS LBRACKET (bracket (COMMA bracket)*)? RBRACKET ;

chargeDisplayFlavor : K_CHARGE_DISPLAY STRING_CONTENT ;

customGroupAtomNumbering : K_ATOM_NUMBERING LBRACE (customGroupAtomNumberingMember (COMMA customGroupAtomNumberingMember)*)? RBRACE ;

labelPlacements : K_LABEL_PLACEMENTS LBRACE (labelPlacementsMember (COMMA labelPlacementsMember)*)? RBRACE ;

customGroupAtomNumberingLocation : K_LOCATION locationObject ;

generalLabelPlacement : K_GENERAL_LABEL LBRACE (labelPlacementMember (COMMA labelPlacementMember)*)? RBRACE ;

repetitionValuePlacement : K_REPETITION_VALUE LBRACE (labelPlacementMember (COMMA labelPlacementMember)*)? RBRACE ;

repetitionPatternPlacement : K_REPETITION_PATTERN LBRACE (labelPlacementMember (COMMA labelPlacementMember)*)? RBRACE ;

alignment : K_ALIGNMENT STRING_CONTENT ;

position : K_POSITION NUMBER_CONTENT ;

lineColor : K_COLOR STRING_CONTENT ;

thickness : K_THICKNESS NUMBER_CONTENT ;

lineStyle : K_STYLE STRING_CONTENT ;

offsetX : K_OFFSET_X NUMBER_CONTENT ;

offsetY : K_OFFSET_Y NUMBER_CONTENT ;

centerX : K_CENTER_X NUMBER_CONTENT ;

centerY : K_CENTER_Y NUMBER_CONTENT ;

colorStops : K_COLORS LBRACKET (colorStop (COMMA colorStop)*)? RBRACKET ;

stop : K_STOP NUMBER_CONTENT ;

lineStroke : K_LINE LBRACE (strokeMember (COMMA strokeMember)*)? RBRACE ;

borderStroke : K_BORDER LBRACE (strokeMember (COMMA strokeMember)*)? RBRACE ;

dropShadow : K_DROP_SHADOW LBRACE (dropShadowMember (COMMA dropShadowMember)*)? RBRACE ;

arrowType : K_ARROW_TYPE (ARROWTYPE_DOUBLE | ARROWTYPE_ASYMMETRICDOUBLE | STRING_CONTENT) ;

arrowHead : K_HEAD LBRACE (arrowEndingMember (COMMA arrowEndingMember)*)? RBRACE ;

arrowTail : K_TAIL LBRACE (arrowEndingMember (COMMA arrowEndingMember)*)? RBRACE ;

arrowEndingStyle : K_STYLE LBRACE (arrowEndingStyleMember (COMMA arrowEndingStyleMember)*)? RBRACE ;

arrowEndingLength : K_LENGTH NUMBER_CONTENT ;

arrowEndingWidth : K_WIDTH NUMBER_CONTENT ;

arrowEndingType : K_TYPE STRING_CONTENT ;

arrowAlignment : K_ALIGNMENT STRING_CONTENT ;

radialGradientFill : K_RADIAL_GRADIENT_FILL LBRACE (radialGradientFillMember (COMMA radialGradientFillMember)*)? RBRACE ;

font : K_FONT fontObject ;

autoResize : K_AUTO_RESIZE BOOLEAN_CONTENT ;

align : K_ALIGN STRING_CONTENT ;

verticalAlign : K_VERTICAL_ALIGN STRING_CONTENT ;

crop : K_CROP LBRACKET (locationObject (COMMA locationObject)*)? RBRACKET ;

imageContent : K_IMAGE STRING_CONTENT ;

url : K_URL STRING_CONTENT ;

placeholder : K_PLACEHOLDER STRING_CONTENT ;

components : K_COMPONENTS LBRACKET (graphicalObject (COMMA graphicalObject)*)? RBRACKET ;

variableBackgrounds : K_VARIABLE_BACKGROUNDS LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

variableBorders : K_VARIABLE_BORDERS LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

single : K_SINGLE BOOLEAN_CONTENT ;

arcWidth : K_ARC_WIDTH NUMBER_CONTENT ;

arcHeight : K_ARC_HEIGHT NUMBER_CONTENT ;

smoothened : K_SMOOTHENED BOOLEAN_CONTENT ;

paragraphSections : K_SECTIONS LBRACKET (section (COMMA section)*)? RBRACKET ;

text : K_TEXT STRING_CONTENT ;

formula : K_FORMULA BOOLEAN_CONTENT ;

href : K_HREF STRING_CONTENT ;

hrefGroup : K_HREF_GROUP STRING_CONTENT ;

x : K_X NUMBER_CONTENT ;

y : K_Y NUMBER_CONTENT ;

z : K_Z NUMBER_CONTENT ;

fontFamily : K_FAMILY STRING_CONTENT ;

fontSize : K_SIZE NUMBER_CONTENT ;

fontStyles : K_STYLE LBRACKET (STRING_CONTENT (COMMA STRING_CONTENT)*)? RBRACKET ;

documentMember
    : schema
    | version
    | comment
    | documentMolecules
    | graphicalElectrons
    | documentReactions
    | documentMarkushStructures
    | documentCalculationBoxes
    | documentAttachedData
    | graphicalObjects
    | displayProperties
    | unknownMember
    ;

graphicalElectronsMember
    : electrons
    | electronFlows
    | unknownMember
    ;

moleculeMember
    : id
    | nature
    | name
    | chirality
    | customProperties
    | moleculeAtoms
    | moleculeBonds
    | moleculePositionVariationBonds
    | moleculeComplexCoordinateBonds
    | moleculeGroups
    | unknownMember
    ;

atomMember
    : id
    | symbol
    | alias
    | charge
    | isotope
    | mapping
    | radical
    | hydrogenCount
    | valence
    | location
    | customProperties
    | atomStereo
    | atomList
    | rGroupRef
    | rGroupAttachmentOrder
    | rGroupLigandOrder
    | homology
    | atomQuery
    | unknownMember
    ;

atomStereoMember
    : enhanced
    | unknownMember
    ;

enhancedMember
    : groupingId
    | type
    | unknownMember
    ;

atomQueryMember
    : atomQueryAromacity
    | atomQueryConnections
    | atomQueryTotalHydrogenCount
    | atomQueryImplicitHydrogenCount
    | atomQueryRingCount
    | atomQueryRingBondCount
    | atomQuerySmallestRingSize
    | atomQuerySmarts
    | atomQuerySubstitutionCount
    | atomQueryUnsaturated
    | unknownMember
    ;

bondMember
    : id
    | type
    | startAtom
    | endAtom
    | customProperties
    | bondQuery
    | unknownMember
    ;

bondQueryMember
    : topology
    | reactingCenter
    | unknownMember
    ;

positionVariationBondMember
    : id
    | type
    | startAtoms
    | endAtoms
    | customProperties
    | bondQuery
    | unknownMember
    ;

complexCoordinateBondMember
    : id
    | type
    | startAtoms
    | endAtom
    | customProperties
    | bondQuery
    | unknownMember
    ;

groupMember
    : id
    | type
    | atomIds
    | bondIds
    | name
    | location
    | groupAttachmentPoints
    | multiplicity
    | groupGroups
    | repetition
    | convention
    | polymerization
    | groupLabel
    | customProperties
    | copolymerPattern
    | copolymerFlip
    | copolymerHead
    | copolymerTail
    | unknownMember
    ;

repetitionMember
    : value
    | repetitionPattern
    | repetitionFlip
    | repetitionHead
    | repetitionTail
    | unknownMember
    ;

attachmentPointMember
    : attachmentPointAtomId
    | attachmentPointOrder
    | unknownMember
    ;

electronMember
    : id
    | hostAtom
    | type
    | location
    | customProperties
    | unknownMember
    ;

electronFlowMember
    : id
    | source
    | target
    | type
    | customArrow
    | customProperties
    | unknownMember
    ;

customArrowMember
    : arcParams
    | unknownMember
    ;

arcParamsMember
    : rx
    | ry
    | xAxisRotation
    | largeArcFlag
    | sweepFlag
    | unknownMember
    ;

reactionMember
    : id
    | reactants
    | agents
    | products
    | unknownMember
    ;

markushStructureMember
    : id
    | scaffold
    | definitions
    | unknownMember
    ;

rDefinitionMember
    : name
    | alternatives
    | unknownMember
    ;

calculationBoxMember
    : id
    | points
    | paragraphs
    | customProperties
    | targetList
    | calculations
    | unknownMember
    ;

calculationMember
    : name
    | uri
    | calculationVersion
    | calculationResults
    | unknownMember
    ;

attachedDataElementMember
    : id
    | name
    | value
    | targetList
    | unit
    | queryOperator
    | unknownMember
    ;

displayPropertiesMember
    : background
    | saveProperties
    | scale
    | propertyLabelFont
    | journalStyle
    | zIndex
    | atomDisplayProperties
    | bondDisplayProperties
    | moleculeDisplayProperties
    | reactionDisplayProperties
    | groupDisplayProperties
    | unknownMember
    ;

atomDisplayPropertiesMember
    : atomPropertiesVisible
    | atomMappingVisible
    | lonePairsVisible
    | calculateLonePairs
    | lonePairsAsLine
    | chargeDisplay
    | peptide
    | atomNumbering
    | labelFont
    | mapColor
    | chargeColor
    | stereoColor
    | carbonVisibility
    | structureDisplay
    | customizedAtoms
    | unknownMember
    ;

atomNumberingMember
    : atomNumberingAlgorithm
    | atomNumberingVisibility
    | unknownMember
    ;

customizedAtomMember
    : id
    | color
    | labelFont
    | formattedLabel
    | atomMappingLocation
    | chargeLocation
    | stereoLabelLocation
    | mapColor
    | chargeColor
    | stereoColor
    | customAtomNumbering
    | unknownMember
    ;

customAtomNumberingMember
    : value
    | customAtomNumberingLocation
    | unknownMember
    ;

bondDisplayPropertiesMember
    : aminoacidBondColoringEnabled
    | bondLength
    | bondLengthVisible
    | coordinateBondStyle
    | coordinateBondStyleAtMulticenter
    | boldBondWidth
    | bondSpacing
    | bondHashSpacing
    | wireThickness
    | stickThickness
    | downWedge
    | anyBond
    | bondMargin
    | posVarHighlight
    | customizedBonds
    | unknownMember
    ;

customizedBondMember
    : id
    | color
    | doubleBondAlignment
    | stereoLabelLocation
    | bondStyle
    | startLocation
    | endLocation
    | positionVariationHighlightColor
    | unknownMember
    ;

moleculeDisplayPropertiesMember
    : rsVisible
    | chiralLabel
    | nonChiralLabel
    | chiralLabelVisible
    | nonChiralLabelVisible
    | absoluteLabelVisible
    | enhancedStereoVisible
    | structureDisplay
    | customizedMolecules
    | unknownMember
    ;

customizedMoleculeMember
    : id
    | location
    | unknownMember
    ;

reactionDisplayPropertiesMember
    : customizedReactions
    | unknownMember
    ;

customizedReactionMember
    : id
    | customizedReactionArrow
    | unknownMember
    ;

groupDisplayPropertiesMember
    : customizedGroups
    | unknownMember
    ;

customizedGroupMember
    : id
    | contracted
    | formattedLabel
    | formattedLeftLabel
    | groupBrackets
    | chargeDisplayFlavor
    | customGroupAtomNumbering
    | labelPlacements
    | unknownMember
    ;

customGroupAtomNumberingMember
    : value
    | customGroupAtomNumberingLocation
    | unknownMember
    ;

labelPlacementsMember
    : generalLabelPlacement
    | repetitionValuePlacement
    | repetitionPatternPlacement
    | unknownMember
    ;

labelPlacementMember
    : alignment
    | position
    | unknownMember
    ;

strokeMember
    : lineColor
    | thickness
    | lineStyle
    | unknownMember
    ;

dropShadowMember
    : offsetX
    | offsetY
    | unknownMember
    ;

radialGradientFillMember
    : centerX
    | centerY
    | colorStops
    | unknownMember
    ;

colorStopMember
    : color
    | stop
    | unknownMember
    ;

arrowMember
    : K_SHAPE SHAPE_ARROW
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | arrowType
    | arrowHead
    | arrowTail
    | arcParams
    | unknownMember
    ;

arrowEndingMember
    : location
    | arrowEndingStyle
    | unknownMember
    ;

arrowEndingStyleMember
    : arrowEndingLength
    | arrowEndingWidth
    | arrowEndingType
    | arrowAlignment
    | unknownMember
    ;

textboxMember
    : K_SHAPE SHAPE_TEXTBOX
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | background
    | radialGradientFill
    | font
    | color
    | autoResize
    | align
    | verticalAlign
    | paragraphs
    | unknownMember
    ;

imageMember
    : K_SHAPE SHAPE_IMAGE
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | crop
    | imageContent
    | url
    | placeholder
    | unknownMember
    ;

plusMember
    : K_SHAPE SHAPE_PLUSSIGN
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | unknownMember
    ;

svgPathMember
    : K_SHAPE SHAPE_SVG_PATH
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | background
    | radialGradientFill
    | value
    | unknownMember
    ;

compositeMember
    : K_SHAPE SHAPE_COMPOSITE
    | id
    | components
    | variableBackgrounds
    | variableBorders
    | customProperties
    | unknownMember
    ;

arcMember
    : K_SHAPE SHAPE_ARC
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | arcParams
    | unknownMember
    ;

bracketMember
    : K_SHAPE SHAPE_BRACKET
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | type
    | single
    | unknownMember
    ;

ellipseMember
    : K_SHAPE SHAPE_ELLIPSE
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | background
    | radialGradientFill
    | unknownMember
    ;

rectangleMember
    : K_SHAPE SHAPE_RECTANGLE
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | background
    | radialGradientFill
    | unknownMember
    ;

roundedRectangleMember
    : K_SHAPE SHAPE_ROUNDED_RECTANGLE
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | background
    | radialGradientFill
    | arcWidth
    | arcHeight
    | unknownMember
    ;

polygonMember
    : K_SHAPE SHAPE_POLYGON
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | background
    | radialGradientFill
    | unknownMember
    ;

pathMember
    : K_SHAPE SHAPE_PATH
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | smoothened
    | unknownMember
    ;

lineMember
    : K_SHAPE SHAPE_LINE
    | id
    | lineStroke
    | borderStroke
    | dropShadow
    | points
    | customProperties
    | unknownMember
    ;

paragraphMember
    : paragraphSections
    | unknownMember
    ;

sectionMember
    : text
    | font
    | color
    | formula
    | href
    | hrefGroup
    | unknownMember
    ;

locationObjectMember
    : x
    | y
    | z
    | unknownMember
    ;

fontObjectMember
    : fontFamily
    | fontSize
    | fontStyles
    | unknownMember
    ;

unknownMember : (STRING_CONTENT COLON | memberKey) jsonValue ;

jsonValue
    : STRING_CONTENT
    | NUMBER_CONTENT
    | BOOLEAN_CONTENT
    | NULL
    | QUERYVALUE_CONTENT
    | ARROWTYPE_DOUBLE
    | ARROWTYPE_ASYMMETRICDOUBLE
    | SHAPE_ARROW | SHAPE_TEXTBOX | SHAPE_IMAGE | SHAPE_PLUSSIGN | SHAPE_SVG_PATH | SHAPE_COMPOSITE | SHAPE_ARC | SHAPE_BRACKET | SHAPE_ELLIPSE | SHAPE_POLYGON | SHAPE_PATH | SHAPE_RECTANGLE | SHAPE_ROUNDED_RECTANGLE | SHAPE_LINE
    | jsonObject
    | jsonArray
    ;

jsonObject : LBRACE (jsonPair (COMMA jsonPair)*)? RBRACE ;

jsonPair : (STRING_CONTENT COLON | anyKey) jsonValue ;

jsonArray : LBRACKET (jsonValue (COMMA jsonValue)*)? RBRACKET ;

anyKey : memberKey | K_SHAPE ;

memberKey
    : K_DOLLAR_SCHEMA
    | K_DOLLAR_VERSION
    | K_ABSOLUTE_LABEL_VISIBLE
    | K_AGENTS
    | K_ALGORITHM
    | K_ALIAS
    | K_ALIGN
    | K_ALIGNMENT
    | K_ALTERNATIVES
    | K_AMINO_ACID_BOND_COLORING_ENABLED
    | K_ANY_BOND
    | K_ARC
    | K_ARC_HEIGHT
    | K_ARC_WIDTH
    | K_AROMATICITY
    | K_ARROW
    | K_ARROW_TYPE
    | K_ATOM
    | K_ATOM_DISPLAY_PROPERTIES
    | K_ATOM_LIST
    | K_ATOM_MAPPING_LOCATION
    | K_ATOM_MAPPING_VISIBLE
    | K_ATOM_NUMBERING
    | K_ATOM_PROPERTIES_VISIBLE
    | K_ATOMS
    | K_ATTACHED_DATA
    | K_ATTACHMENT_POINTS
    | K_AUTO_RESIZE
    | K_BACKGROUND
    | K_BOLD_BOND_WIDTH
    | K_BOND_DISPLAY_PROPERTIES
    | K_BOND_HASH_SPACING
    | K_BOND_LENGTH
    | K_BOND_LENGTH_VISIBLE
    | K_BOND_SPACING
    | K_BOND_STYLE
    | K_BONDS
    | K_BORDER
    | K_BRACKETS
    | K_CALCULATE_LONE_PAIRS
    | K_CALCULATION_BOXES
    | K_CALCULATIONS
    | K_CARBON_VISIBILITY
    | K_CENTER_X
    | K_CENTER_Y
    | K_CHARGE
    | K_CHARGE_COLOR
    | K_CHARGE_DISPLAY
    | K_CHARGE_LOCATION
    | K_CHIRAL_LABEL_TEXT
    | K_CHIRAL_LABEL_VISIBLE
    | K_CHIRALITY_INTERPRETATION
    | K_COLOR
    | K_COLORS
    | K_COMMENT
    | K_COMPLEX_COORDINATE_BONDS
    | K_COMPONENTS
    | K_CONNECTIONS
    | K_CONTRACTED
    | K_CONVENTION
    | K_COORDINATE_BOND_STYLE
    | K_COORDINATE_BOND_STYLE_AT_MULTICENTER
    | K_CROP
    | K_CUSTOM_ARROW
    | K_CUSTOMIZED
    | K_DEFINITIONS
    | K_DISPLAY_PROPERTIES
    | K_DOUBLE_BOND_ALIGNMENT
    | K_DOWN_WEDGE
    | K_DROP_SHADOW
    | K_ELECTRON_FLOWS
    | K_ELECTRONS
    | K_END_ATOM
    | K_END_ATOMS
    | K_END_LOCATION
    | K_ENHANCED
    | K_ENHANCED_STEREO_VISIBLE
    | K_FAMILY
    | K_FLIP
    | K_FONT
    | K_FORMATTED_LABEL
    | K_FORMATTED_LEFT_LABEL
    | K_FORMULA
    | K_GENERAL_LABEL
    | K_GRAPHICAL_ELECTRONS
    | K_GRAPHICAL_OBJECTS
    | K_GROUP
    | K_GROUP_DISPLAY_PROPERTIES
    | K_GROUPS
    | K_HEAD
    | K_HOMOLOGY
    | K_HOST_ATOM
    | K_HREF
    | K_HREF_GROUP
    | K_ID
    | K_IMAGE
    | K_IMPLICIT_HYDROGEN_COUNT
    | K_ISOTOPE
    | K_JOURNAL_STYLE_NAME
    | K_LABEL
    | K_LABEL_FONT
    | K_LABEL_PLACEMENTS
    | K_LARGE_ARC_FLAG
    | K_LENGTH
    | K_LINE
    | K_LOCATION
    | K_LONE_PAIRS_AS_LINE
    | K_LONE_PAIRS_VISIBLE
    | K_MAP_COLOR
    | K_MAPPING
    | K_MARGIN
    | K_MARKUSH_STRUCTURES
    | K_MOLECULE_DISPLAY_PROPERTIES
    | K_MOLECULES
    | K_MULTIPLICITY
    | K_NAME
    | K_NATURE
    | K_NON_CHIRAL_LABEL_TEXT
    | K_NON_CHIRAL_LABEL_VISIBLE
    | K_OFFSET_X
    | K_OFFSET_Y
    | K_ORDER
    | K_PARAGRAPHS
    | K_PATTERN
    | K_PEPTIDE
    | K_PLACEHOLDER
    | K_POINTS
    | K_POLYMERIZATION
    | K_POSITION
    | K_POSITION_VARIATION_BONDS
    | K_POSITION_VARIATION_HIGHLIGHT
    | K_POSITION_VARIATION_HIGHLIGHT_COLOR
    | K_PRODUCTS
    | K_PROPERTY_LABEL_FONT
    | K_QUERY
    | K_QUERY_OPERATOR
    | K_R_GROUP_ATTACHMENT_ORDER
    | K_R_GROUP_LIGAND_ORDER
    | K_R_GROUP_REF
    | K_RADIAL_GRADIENT_FILL
    | K_RADICAL
    | K_REACTANTS
    | K_REACTING_CENTER
    | K_REACTION_DISPLAY_PROPERTIES
    | K_REACTIONS
    | K_REPETITION
    | K_REPETITION_PATTERN
    | K_REPETITION_VALUE
    | K_RESULTS
    | K_RING_BOND_COUNT
    | K_RING_COUNT
    | K_RS_VISIBLE
    | K_RX
    | K_RY
    | K_SAVE_PROPERTIES
    | K_SCAFFOLD
    | K_SCALE
    | K_SECTIONS
    | K_SINGLE
    | K_SIZE
    | K_SMALLEST_RING_SIZE
    | K_SMARTS
    | K_SMOOTHENED
    | K_SOURCE
    | K_START_ATOM
    | K_START_ATOMS
    | K_START_LOCATION
    | K_STEREO
    | K_STEREO_COLOR
    | K_STEREO_LABEL_LOCATION
    | K_STICK_THICKNESS
    | K_STOP
    | K_STRUCTURE_DISPLAY
    | K_STYLE
    | K_SUBSTITUTION_COUNT
    | K_SWEEP_FLAG
    | K_SYMBOL
    | K_TAIL
    | K_TARGET
    | K_TEXT
    | K_THICKNESS
    | K_TOPOLOGY
    | K_TOTAL_HYDROGEN_COUNT
    | K_TYPE
    | K_UNIT
    | K_UNSATURATED
    | K_URI
    | K_URL
    | K_VALENCE
    | K_VALUE
    | K_VARIABLE_BACKGROUNDS
    | K_VARIABLE_BORDERS
    | K_VERSION
    | K_VERTICAL_ALIGN
    | K_VISIBILITY
    | K_WIDTH
    | K_WIRE_THICKNESS
    | K_X
    | K_X_AXIS_ROTATION
    | K_Y
    | K_Z
    | K_Z_INDEX
    ;
