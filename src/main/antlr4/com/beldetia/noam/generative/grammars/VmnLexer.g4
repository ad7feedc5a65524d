/*
 * Lexer of the binary VMN format, read one char per byte (ISO-8859-1). The fields have fixed
 * lengths, numbers are little-endian 2-byte values and the counts of the repeated parts come from
 * earlier fields, so the tokens are cut by the code below instead of by lexer rules: each field
 * becomes one token of its own type.
 */
lexer grammar VmnLexer;

tokens {
    NUMBER_OF_ELEMENTS, USER_IDENTIFICATION, MOLECULE_IDENTIFICATION, MOLECULAR_FORMULA, FILE_SEGMENT,
    TYPE_OF_FORMULA, NUMBER_OF_ASSOCIATED_STRUCTURES, REPLACEMENT_FLAG, NUMBER_OF_GROUPS_IN_MOLECULE,
    NUMBER_OF_GROUP, ZERO_BYTES, NUMBER_OF_ATOMS_IN_GROUP,
    ATOM_TYPE, CHARGE, IMPLICIT_HYDROGEN_COUNT, X_COORDINATE, Y_COORDINATE, NUMBER_OF_CONNECTIONS_TO_THIS_ATOM,
    BONDED_ATOM_NUMBER, BOND_TYPE, STEREOCHEMISTRY,
    NUMBER_OF_FATHER_SON_CONNECTIONS, NUMBER_OF_SON, NUMBER_OF_CONNECTED_ATOM_IN_SON, NUMBER_OF_FATHER,
    NUMBER_OF_CONNECTED_ATOM_IN_FATHER,
    NO_UNDEFINED_ATTACHMENTS, NUMBER_OF_UNDEFINED_ATTACHMENTS, UNDEFINED_ATTACHMENT_DATA,
    NUMBER_OF_MOIETIES_IN_GO, FIRST_ATOM_NUMBER_OF_MOIETY, MINIMUM_COEFFICIENT_OF_MOIETY,
    MAXIMUM_COEFFICIENT_OF_MOIETY,
    NUMBER_OF_ATTRIBUTES, ATTRIBUTE_TYPE, GROUP_NUMBER, ATOM_NUMBER, ATTRIBUTE_VALUE,
    REST_OF_INPUT
}

@members {
    private final java.util.ArrayDeque<Token> fields = new java.util.ArrayDeque<>();
    private boolean scanned;
    private int position;

    @Override
    public Token nextToken() {
        if (!scanned) {
            scanned = true;
            scan();
        }
        final Token next = fields.poll();
        return next != null ? next : emitEOF();
    }

    private void scan() {
        final int size = _input.size();
        try {
            field(NUMBER_OF_ELEMENTS, 2);
            field(USER_IDENTIFICATION, 8);
            field(MOLECULE_IDENTIFICATION, 12);
            field(MOLECULAR_FORMULA, 64);
            field(FILE_SEGMENT, 32);
            field(TYPE_OF_FORMULA, 1);
            field(NUMBER_OF_ASSOCIATED_STRUCTURES, 1);
            field(REPLACEMENT_FLAG, 1);
            final int groups = count(NUMBER_OF_GROUPS_IN_MOLECULE);
            for (int group = 0; group < groups; group++) {
                field(NUMBER_OF_GROUP, 2);
                field(ZERO_BYTES, 2);
                final int atoms = count(NUMBER_OF_ATOMS_IN_GROUP);
                for (int atom = 0; atom < atoms; atom++) {
                    field(ATOM_TYPE, 4);
                    field(CHARGE, 2);
                    field(IMPLICIT_HYDROGEN_COUNT, 2);
                    field(X_COORDINATE, 2);
                    field(Y_COORDINATE, 2);
                    final int connections = count(NUMBER_OF_CONNECTIONS_TO_THIS_ATOM);
                    for (int connection = 0; connection < connections; connection++) {
                        field(BONDED_ATOM_NUMBER, 2);
                        field(BOND_TYPE, 2);
                        field(STEREOCHEMISTRY, 2);
                    }
                }
            }
            final int fatherSonConnections = count(NUMBER_OF_FATHER_SON_CONNECTIONS);
            for (int i = 0; i < fatherSonConnections; i++) {
                field(NUMBER_OF_SON, 2);
                field(NUMBER_OF_CONNECTED_ATOM_IN_SON, 2);
                field(NUMBER_OF_FATHER, 2);
                field(NUMBER_OF_CONNECTED_ATOM_IN_FATHER, 2);
            }
            final int undefinedAttachments = value(2);
            if (undefinedAttachments == 0) {
                field(NO_UNDEFINED_ATTACHMENTS, 2);
            } else {
                field(NUMBER_OF_UNDEFINED_ATTACHMENTS, 2);
                field(UNDEFINED_ATTACHMENT_DATA, 8 * undefinedAttachments);
            }
            final int moieties = count(NUMBER_OF_MOIETIES_IN_GO);
            for (int i = 0; i < moieties; i++) {
                field(FIRST_ATOM_NUMBER_OF_MOIETY, 2);
                field(MINIMUM_COEFFICIENT_OF_MOIETY, 2);
                field(MAXIMUM_COEFFICIENT_OF_MOIETY, 2);
            }
            final int attributes = count(NUMBER_OF_ATTRIBUTES);
            for (int i = 0; i < attributes; i++) {
                field(ATTRIBUTE_TYPE, 2);
                field(GROUP_NUMBER, 2);
                field(ATOM_NUMBER, 2);
                field(ATTRIBUTE_VALUE, 2);
            }
            if (position < size) {
                field(REST_OF_INPUT, size - position);
            }
        } catch (IndexOutOfBoundsException e) {
            _input.seek(position);
            _tokenStartCharIndex = position;
            notifyListeners(new LexerNoViableAltException(this, _input, position, null));
        }
        _input.seek(size);
    }

    private int value(final int length) {
        if (position + length > _input.size()) {
            throw new IndexOutOfBoundsException("VMN input ends inside a field.");
        }
        int result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | (_input.getText(org.antlr.v4.runtime.misc.Interval.of(position + i, position + i)).charAt(0) & 0xFF);
        }
        return result;
    }

    private int count(final int type) {
        final int result = value(2);
        field(type, 2);
        return result;
    }

    private void field(final int type, final int length) {
        if (position + length > _input.size()) {
            throw new IndexOutOfBoundsException("VMN input ends inside a field.");
        }
        fields.add(_factory.create(_tokenFactorySourcePair, type, null, DEFAULT_TOKEN_CHANNEL, position,
                position + length - 1, 1, position));
        position += length;
    }
}

ANY_BYTE : [\u0000-\u00FF] ;
