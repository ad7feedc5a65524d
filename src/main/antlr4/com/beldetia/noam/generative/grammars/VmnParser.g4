/*
 * Parser of the binary VMN format over the field tokens of VmnLexer: the structure identification
 * header, the groups with their atoms and connections, the father-son connections, the undefined
 * attachments, the coefficients of the moieties, the attributes and whatever follows them.
 */
parser grammar VmnParser;

options { tokenVocab = VmnLexer; }

s
    : numberOfElements userIdentification moleculeIdentification molecularFormula fileSegment typeOfFormula
      numberOfAssociatedStructures replacementFlag numberOfGroupsInMolecule groupInformation*
      numberOfFatherSonConnections fatherSonConnectionInfo*
      undefinedAttachmentInformation
      numberOfMoietiesInGo moiety*
      numberOfAttributes attribute*
      restOfInput EOF
    ;

numberOfElements : NUMBER_OF_ELEMENTS ;
userIdentification : USER_IDENTIFICATION ;
moleculeIdentification : MOLECULE_IDENTIFICATION ;
molecularFormula : MOLECULAR_FORMULA ;
fileSegment : FILE_SEGMENT ;
typeOfFormula : TYPE_OF_FORMULA ;
numberOfAssociatedStructures : NUMBER_OF_ASSOCIATED_STRUCTURES ;
replacementFlag : REPLACEMENT_FLAG ;
numberOfGroupsInMolecule : NUMBER_OF_GROUPS_IN_MOLECULE ;

groupInformation : numberOfGroup zeroBytes numberOfAtomsInGroup atomInformation* ;
numberOfGroup : NUMBER_OF_GROUP ;
zeroBytes : ZERO_BYTES ;
numberOfAtomsInGroup : NUMBER_OF_ATOMS_IN_GROUP ;

atomInformation
    : atomType charge implicitHydrogenCount xCoordinate yCoordinate numberOfConnectionsToThisAtom connection*
    ;
atomType : ATOM_TYPE ;
charge : CHARGE ;
implicitHydrogenCount : IMPLICIT_HYDROGEN_COUNT ;
xCoordinate : X_COORDINATE ;
yCoordinate : Y_COORDINATE ;
numberOfConnectionsToThisAtom : NUMBER_OF_CONNECTIONS_TO_THIS_ATOM ;

connection : bondedAtomNumber bondType stereochemistry ;
bondedAtomNumber : BONDED_ATOM_NUMBER ;
bondType : BOND_TYPE ;
stereochemistry : STEREOCHEMISTRY ;

numberOfFatherSonConnections : NUMBER_OF_FATHER_SON_CONNECTIONS ;
fatherSonConnectionInfo : numberOfSon numberOfConnectedAtomInSon numberOfFather numberOfConnectedAtomInFather ;
numberOfSon : NUMBER_OF_SON ;
numberOfConnectedAtomInSon : NUMBER_OF_CONNECTED_ATOM_IN_SON ;
numberOfFather : NUMBER_OF_FATHER ;
numberOfConnectedAtomInFather : NUMBER_OF_CONNECTED_ATOM_IN_FATHER ;

undefinedAttachmentInformation : NO_UNDEFINED_ATTACHMENTS | someUndefinedAttachmentInformation ;
someUndefinedAttachmentInformation : NUMBER_OF_UNDEFINED_ATTACHMENTS UNDEFINED_ATTACHMENT_DATA ;

numberOfMoietiesInGo : NUMBER_OF_MOIETIES_IN_GO ;
moiety : firstAtomNumberOfMoiety minimumCoefficientOfMoiety maximumCoefficientOfMoiety ;
firstAtomNumberOfMoiety : FIRST_ATOM_NUMBER_OF_MOIETY ;
minimumCoefficientOfMoiety : MINIMUM_COEFFICIENT_OF_MOIETY ;
maximumCoefficientOfMoiety : MAXIMUM_COEFFICIENT_OF_MOIETY ;

numberOfAttributes : NUMBER_OF_ATTRIBUTES ;
attribute : attributeType groupNumber atomNumber attributeValue ;
attributeType : ATTRIBUTE_TYPE ;
groupNumber : GROUP_NUMBER ;
atomNumber : ATOM_NUMBER ;
attributeValue : ATTRIBUTE_VALUE ;

restOfInput : REST_OF_INPUT? ;
