/*
 * Splits a CXON stream into records by counting braces line by line. A record ends at the first
 * line where the running counts of opening and closing braces are equal. In skip mode no text is
 * buffered and the record carries no string or property container.
 */
package beldetia.marvin.io.formats.cxon;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;

public class CxonRecordReader extends AbstractMRecordReader {

   public CxonRecordReader(InputStream istr, String opts) throws IOException {
      super(istr, opts);
   }

   public MRecord nextRecord() throws MRecordParseException, IOException {
      return nextRecord(false);
   }
   
   public MRecord skipRecord() throws MRecordParseException, IOException {
      return nextRecord(true);
   }
   
   /**
    * Every brace character on a line counts. For the lines "{", "\"a\":1" and "}", the counts go
    * 1/0, 1/0, then 1/1, so the record ends after the third line. A first line with no braces
    * balances at 0/0 and forms a record on its own.
    */
   private MRecord nextRecord(boolean skip) throws MRecordParseException, IOException {
      long startpos = getFilePointer();
      int lineno = getLineCount();
      String line;
      StringBuffer sb = skip ? null : new StringBuffer();
      long openBraces = 0;
      long closeBraces = 0;
      
      while ((line = readLine()) != null) {
         openBraces += line.chars().filter(x -> x == '{').count();  
         closeBraces += line.chars().filter(x -> x == '}').count();
         
         appendLine(sb, line);
         if (openBraces == closeBraces) {
            return endMolecule(skip ? null : sb.toString(), startpos, lineno);
         }
      }
      // At end of input this returns null when skipping or when nothing was read; otherwise the
      // unbalanced remainder is returned as a last record.
      return (skip || sb.length() <= 0) ? null : 
         endMolecule(skip ? null : sb.toString(), startpos, lineno);
   }

   private MRecord endMolecule(String str, long startpos, int lineno) {
      boolean skip = (str == null);
      int[] map = endRecord(skip);
      // Non-skipped records get an empty property container.
      MPropertyContainer pc = skip ? null : new MPropertyContainer();
      long endpos = getFilePointer();
      return new MRecord(startpos,endpos,lineno,str,pc,map);
  }

}
