/*
 * Prints the tag/type/value tree of a binary stream to standard output for inspection and builds
 * no structure. After a 6-byte header is skipped, each record is a tag byte followed by a type
 * byte, whose low 6 bits are a type code and high 2 bits a count of length bytes. Type code 1 is a
 * nested segment that is read whole and dumped recursively one tab deeper; any other code is a
 * value whose size is the element size times the length. Each level ends when its stream throws
 * EOFException.
 */
package beldetia.marvin.io.formats.accord;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AccordDumper {

  public static void dump(InputStream is) throws IOException {
    DataInputStream dis = new DataInputStream(is);
    dis.skipBytes(6);
    readSegment(dis, 0);
    dis.close();
  }

  private static void readSegment(
      DataInputStream dis, int level
  ) throws IOException {
    try {
      while (true) {
        // Masking with 0xff turns the signed byte into 0..255.
        int tag = dis.readByte() & 0xff;
        int dataType = (dis.readByte() & 0xff);
        int typeCode = dataType & 0b00111111;
        // The two high bits give the number of little-endian length bytes that follow
        int lengthCode = (dataType & 0b11000000) >> 6;
        int length = 0;

        // Example: lengthCode 2 with bytes 0x10 then 0x01 gives 0x10 + 0x100 = 272.
        for (int i = 0; i < lengthCode; i++) {
          int byteValue = (dis.readByte() & 0xff);
          byteValue <<= (8 * i);
          length += byteValue;
        }

        // Builds level NUL characters and replaces each with a tab to indent by nesting depth.
        System.out.print(new String(new char[level]).replaceAll("\0", "\t"));
        // Type code 1 marks a nested segment
        if (typeCode == 1) {
          System.out.println(
              String.format(
                  "%x %x %x",
                  tag,
                  dataType,
                  length
              )
          );
          byte[] segment = new byte[length];
          dis.read(segment);
          readSegment(new DataInputStream(new ByteArrayInputStream(segment)), level + 1);
        } else {
          // Codes not listed, such as 7, default to one byte per element.
          int elementSize;
          switch (typeCode) {
            case 0 -> elementSize = 0;
            case 2 -> elementSize = 1;
            case 3 -> elementSize = 1;
            case 4 -> elementSize = 1;
            case 5 -> elementSize = 1;
            case 6 -> elementSize = 2;
            case 10 -> elementSize = 4;
            default -> elementSize = 1;
          }
          int valueSize = elementSize;
          // A length of 0 means a single element: code 10 with length 0 reads 4 bytes, while code
          // 6 with length 3 reads 6.
          if (length != 0) {
            valueSize = valueSize * length;
          }
          byte[] value = new byte[valueSize];
          dis.read(value);
          System.out.println(
              String.format(
                  "%x %x %s",
                  tag,
                  dataType,
                  Arrays.toString(value)
              )
          );
        }

      }

    } catch (EOFException e) {
      // End of segment reached
    }
  }


}
