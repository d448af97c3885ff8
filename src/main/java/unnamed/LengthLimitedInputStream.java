/*
 * Wraps a stream so that at most a fixed number of bytes can be read from it, reading through an
 * internal buffer of at most 4096 bytes. Both read methods go through fillBuffer, which refills
 * only once the buffer is used up and stops when the limit is spent or the source ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LengthLimitedInputStream extends InputStream
{
   private byte[] buffer;
   private int position;
   private int filled;
   private int remaining;
   private InputStream source;

   public final int read(byte[] dest, int offset, int length) throws IOException
   {
      if (!fillBuffer())
      {
         return -1;
      }
      else
      {
         int i = Math.min(length, filled - position);
         System.arraycopy(buffer, position, dest, offset, i);
         position += i;
         remaining -= i;
         return i;
      }
   }

   public final int read() throws IOException
   {
      if (!fillBuffer())
      {
         return -1;
      }
      else
      {
         remaining--;
         return buffer[position++] & 0xff;
      }
   }

   public final int available()
   {
      return filled - position;
   }

   private boolean fillBuffer() throws IOException
   {
      if (remaining > 0)
      {
         if (position >= filled)
         {
            // Never asks for more than the remaining allowance: a limit of 10000 reads 4096, 4096,
            // then 1808.
            filled = source.read(buffer, 0, Math.min(remaining, buffer.length));
            if (filled <= 0)
            {
               // On end of source, setting filled to position makes available report 0, and
               // zeroing remaining makes every later read return -1 without touching the source.
               filled = position;
               remaining = 0;
               return false;
            }
            position = 0;
         }
         return true;
      }
      else
      {
         return false;
      }
   }

   public LengthLimitedInputStream(InputStream in, int limit)
   {
      source = in;
      remaining = limit;
      buffer = new byte[Math.min(limit, 4096)];
   }
}
