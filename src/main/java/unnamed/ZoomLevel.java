/*
 * Holds a table of 22 shared zoom levels. Level n has a world width of 256·2^(n−1) pixels, so
 * level 1 is 256 and level 22 is 536870912. forLevel looks them up, and zoomIn and zoomOut step
 * between them.
 */
package unnamed;

public final class ZoomLevel
{
   private static final ZoomLevel[] LEVELS;
   public final int worldSize;
   public final int level;

   static
   {
      int i = 1;
      int size = 256;
      LEVELS = new ZoomLevel[22];
      for (; i <= 22; i++)
      {
         LEVELS[i - 1] = new ZoomLevel(i, size);
         size <<= 1;
      }
   }

   public final String toString()
   {
      return super.toString();
   }

   public final ZoomLevel zoomIn()
   {
      // Below level 7 zooming in skips a level (5 → 7); from 7 up it steps by one. At 22 the step
      // gives null.
      if (level < 7)
      {
         return forLevel(level + 2);
      }
      else
      {
         return forLevel(level + 1);
      }
   }

   public final ZoomLevel zoomOut()
   {
      // Above 7 zooming out steps by one; at 7 or below it skips a level (7 → 5). Levels 1 and 2
      // give null.
      if (level > 7)
      {
         return forLevel(level - 1);
      }
      else
      {
         return forLevel(level - 2);
      }
   }

   public static ZoomLevel forLevel(int level)
   {
      if (level < 1 || level > 22)
      {
         return null;
      }
      else
      {
         return LEVELS[level - 1];
      }
   }

   public final boolean isFinerThan(ZoomLevel zoom)
   {
      if (level <= zoom.level)
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   public final int scaleBy(int value, int level)
   {
      if (this.level < level)
      {
         // For example, value 100 at level 10 scaled to level 12 becomes 400.
         return value << (level - this.level);
      }
      else
      {
         return value >> (this.level - level);
      }
   }

   private ZoomLevel(int lvl, int pixels)
   {
      level = lvl;
      worldSize = pixels;
   }

   public final int ratioTo(ZoomLevel zoom)
   {
      // Integer division: level 3 to level 5 gives 4096/1024 = 4, while a finer-to-coarser ratio
      // gives 0.
      return zoom.worldSize / worldSize;
   }
   
   public final int toPixels(int value)
   {
      // 40076000 metres is the equatorial circumference of the earth
      return Math.max((int) ((long) value * worldSize / 40076000L), 1);
   }  
}
