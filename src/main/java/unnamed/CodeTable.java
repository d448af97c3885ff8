/*
 * Keeps two index-aligned sequences, a small integer code per slot (held as a char) and an object
 * per slot, which put grows and fills and codeAt and valueAt read back.
 */
package unnamed;

import java.util.Vector;

public final class CodeTable
{
   private final StringBuffer codes = new StringBuffer();
   private final Vector values = new Vector();
   private final String name;

   public CodeTable()
   {
      name = null;
   }

   public CodeTable(String label)
   {
      name = label;
   }

   public final String toString()
   {
      return name;
   }

   public final int codeAt(int index)
   {
      if (index < 0 || index >= codes.length())
      {
         return 16;
      }
      else
      {
         // Only the low 8 bits come back, so a code stored as 300 reads as 44.
         return codes.charAt(index) & 0xff;
      }
   }

   public final Object valueAt(int index)
   {
      if (index < 0 || index >= values.size())
      {
         return null;
      }
      else
      {
         return values.elementAt(index);
      }
   }

   public final CodeTable put(int code, int index, Object value)
   {
      // Pads both sequences together so they stay the same length; padded slots get code 16 and a
      // null value, which is what codeAt and valueAt also return for an out-of-range index.
      while (codes.length() <= index)
      {
         codes.append('\u0010');
         values.addElement(null);
      }
      codes.setCharAt(index, (char) code);
      values.setElementAt(value, index);
      return this;
   }
}
