/*
 * Parses an Accord binary stream into a tree of AccordTreeNode objects. read checks the four-byte
 * "aXlW" signature, then stores a 27-byte prefix and an 11-byte length field as root properties,
 * all taken from the raw stream. The rest is read through an InflatableInputStream, whose first
 * six bytes are skipped. readSegment then turns the records into properties and nested child nodes
 * until the byte budget derived from the length field is used up.
 */
package beldetia.marvin.io.formats.accord;

import beldetia.formats.MolFormatException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Accord parser.
 *
 */
public class AccordParser {

    private static class AccordBaseTypes {
        private static final int IMPLIED_BOOL = 0;
        private static final int TLV = 1;
        private static final int BOOL = 2;
        private static final int ENUM = 3;
        private static final int UNSIGNED_INTEGER = 4;
        private static final int SIGNED_INTEGER = 5;
        private static final int INTEGER = 6;
        private static final int FLOAT = 10;
        private static final int STRING = 11;

    }

    public static AccordTreeNode read(InputStream input) throws IOException {
        AccordTreeNode root = new AccordTreeNode();
        readSignature(input, root);
        readPrefix(input, root);
        int length = readLength(input, root);

        InflatableInputStream decoder = new InflatableInputStream(new BufferedInputStream(input));

        // The first six decoded bytes are read and discarded; fewer than six fails the parse.
        byte[] accObj = new byte[6];
        int readBytes = decoder.read(accObj);
        if (readBytes < accObj.length) {
            throw new MolFormatException("Unexpected end of file.");
        }

        // Converts the declared length to three quarters, truncated, as the decoded byte budget:
        // 400 gives 300, and 401 also gives 300.
        length = (int) (length / 4.0 * 3);

        readSegment(decoder, 0, root, length);
        input.close();
        return root;
    }

    private static int readLength(InputStream input, AccordTreeNode root) throws IOException {
        byte[] length = new byte[11];
        int readBytes = input.read(length);
        if (readBytes < length.length) {
            throw new MolFormatException("Unexpected end of file.");
        }
        root.addProperty(1000004, length);
        String lengthString = new String(length, StandardCharsets.US_ASCII);
        // Only the first ten ASCII characters are parsed as a decimal number; the eleventh byte is
        // kept but ignored, and a non-numeric field throws NumberFormatException.
        return Integer.parseInt(lengthString.substring(0, 10));
    }

    private static void readPrefix(InputStream input, AccordTreeNode root) throws IOException {
        byte[] prefix = new byte[27];
        int readBytes = input.read(prefix);
        if (readBytes < prefix.length) {
            throw new MolFormatException("Unexpected end of file.");
        }
        byte[] column = new byte[4];
        byte[] row = new byte[6];
        byte[] sheet = new byte[11];
        byte[] picture = new byte[6];
        // Splits the prefix into fields of 4, 6, 11 and 6 bytes at offsets 0, 4, 10 and 21, which
        // together cover all 27 bytes.
        System.arraycopy(prefix, 0, column, 0, 4);
        System.arraycopy(prefix, 4, row, 0, 6);
        System.arraycopy(prefix, 10, sheet, 0, 11);
        System.arraycopy(prefix, 21, picture, 0, 6);

        root.addProperty(1000000, column);
        root.addProperty(1000001, row);
        root.addProperty(1000002, sheet);
        root.addProperty(1000003, picture);
    }

    private static void readSignature(InputStream input, AccordTreeNode root) throws IOException {
        byte[] signature = new byte[4];
        int readBytes = input.read(signature);
        if (readBytes < signature.length) {
            throw new MolFormatException("Unexpected end of file.");
        }
        root.addProperty(1000004, signature);

        if (!new String(signature, StandardCharsets.US_ASCII).equals("aXlW")) {
            throw new MolFormatException("Not an accord file.");
        }
    }

    private static void readSegment(InflatableInputStream input, int level,
                                    AccordTreeNode node, int inputLength) throws IOException {

        // Parallel stacks pair each open node with the decoder position where its content ends; a
        // pair is popped once that position is reached, so nested records close innermost first.
        Deque<AccordTreeNode> nodes = new ArrayDeque<>();
        Deque<Integer> ends = new ArrayDeque<>();
        nodes.push(node);
        ends.push(inputLength);

        while (!nodes.isEmpty()) {
            if (input.getPosition() >= ends.peek()) {
                nodes.pop();
                ends.pop();
                continue;
            }
            AccordTreeNode current = nodes.peek();
            // Each record starts with a tag byte, then a data-type byte whose top two bits say how
            // many length bytes follow, from 0 to 3.
            int type = input.readByte() & 0xff;

            //read the data type
            int dataType = input.readByte() & 0xff;
            int typeCode = dataType & 0x3f;
            int arrayLengthBytes = (dataType & 0xc0) >> 6;

            int arrayLength = 0;
            if (arrayLengthBytes == 0) {
                arrayLength = 1;
            } else {

                // Length bytes are little-endian: with two bytes 0x10 then 0x01, arrayLength is
                // 0x10 + 0x0100 = 272; with none it is one element.
                for (int i = 0; i < arrayLengthBytes; i++) {
                    int b = input.readByte() & 0xff;
                    b <<= 8 * i;
                    arrayLength += b;
                }
            }


            if (typeCode == AccordBaseTypes.TLV) {
                AccordTreeNode childNode = new AccordTreeNode();
                // addChild must come before setType, because setType folds in the parent's type
                // only once the parent link exists.
                current.addChild(childNode);
                childNode.setType(type);
                nodes.push(childNode);
                // For a nested record the length counts bytes, not elements, and the child's end
                // is measured from just after its header.
                ends.push(input.getPosition() + arrayLength);
            } else {

                int typeSize = getSizeOfType(typeCode);
                int valueSize = typeSize * arrayLength;
                // An implied boolean carries no bytes, except with tag 0, where one byte is still
                // read.
                if (valueSize == 0 && type == 0) {
                    valueSize = 1;
                }

                byte[] value = new byte[valueSize];

                int readBytes = input.read(value);
                if (readBytes < valueSize) {
                    throw new MolFormatException("Unexpected end of file.");
                }
                // Values are stored under the raw tag byte, so a repeated tag in the same node
                // replaces the earlier value.
                current.addProperty(type, value);
            }

        }
    }

    private static int getSizeOfType(int typeCode) {
        int i;
        switch (typeCode) {
            case AccordBaseTypes.IMPLIED_BOOL:
                i = 0;
                break;
            case AccordBaseTypes.BOOL:
            case AccordBaseTypes.ENUM:
            case AccordBaseTypes.UNSIGNED_INTEGER:
            case AccordBaseTypes.SIGNED_INTEGER:
            case AccordBaseTypes.STRING:
                i = 1;
                break;
            case AccordBaseTypes.INTEGER:
                i = 2;
                break;
            case AccordBaseTypes.FLOAT:
                i = 4;
                break;
            // Unlisted codes, such as 7 to 9 or above 11, are read as one byte per element.
            default:
                i = 1;
                break;
        }
        return i;
    }

}
