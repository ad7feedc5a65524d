/*
 * Lexer of the binary CDX format, read one char per byte (ISO-8859-1). After the 28-byte header
 * come objects and properties, each starting with a little-endian 2-byte tag: an object tag (high
 * bit set) is followed by a 4-byte id, its content and a zero tag; a property tag by a 2-byte
 * length (0xFFFF announcing a 4-byte one) and that many bytes of data. The tokens are cut by the
 * code below, since the lengths come from the input.
 */
lexer grammar CdxLexer;

tokens {
    HEADER, OBJECT_TAG_IDENTIFIER, OBJECT_IDENTIFIER, END_OF_OBJECT, PROPERTY_TAG_IDENTIFIER, EMPTY_PROPERTY,
    PROPERTY_LENGTH, PROPERTY_DATA
}

@members {
    private static final String CDX_SIGNATURE = "VjCD0100";
    private static final int CDX_HEADER_LENGTH = 28;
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
            if (size < CDX_HEADER_LENGTH
                    || !CDX_SIGNATURE.equals(_input.getText(org.antlr.v4.runtime.misc.Interval.of(0, CDX_SIGNATURE.length() - 1)))) {
                throw new IndexOutOfBoundsException("No CDX header.");
            }
            field(HEADER, CDX_HEADER_LENGTH);
            while (position < size) {
                final int tag = value(2);
                if (tag == 0) {
                    field(END_OF_OBJECT, 2);
                } else if ((tag & 0x8000) != 0) {
                    field(OBJECT_TAG_IDENTIFIER, 2);
                    field(OBJECT_IDENTIFIER, 4);
                } else {
                    field(PROPERTY_TAG_IDENTIFIER, 2);
                    int length = value(2);
                    if (length == 0) {
                        field(EMPTY_PROPERTY, 2);
                    } else {
                        if (length == 0xFFFF) {
                            position += 2;
                            length = value(4);
                            position -= 2;
                            field(PROPERTY_LENGTH, 6);
                        } else {
                            field(PROPERTY_LENGTH, 2);
                        }
                        field(PROPERTY_DATA, length);
                    }
                }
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
            throw new IndexOutOfBoundsException("CDX input ends inside a field.");
        }
        int result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | (_input.getText(org.antlr.v4.runtime.misc.Interval.of(position + i, position + i)).charAt(0) & 0xFF);
        }
        return result;
    }

    private void field(final int type, final int length) {
        if (length < 0 || position + length > _input.size()) {
            throw new IndexOutOfBoundsException("CDX input ends inside a field.");
        }
        fields.add(_factory.create(_tokenFactorySourcePair, type, null, DEFAULT_TOKEN_CHANNEL, position,
                position + length - 1, 1, position));
        position += length;
    }
}

ANY_BYTE : [\u0000-\u00FF] ;
