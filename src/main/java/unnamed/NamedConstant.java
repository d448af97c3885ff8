/*
 * Pairs a display name with an MIDP command type and a priority. Instances come only from create,
 * and toString returns the name.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class NamedConstant
{
   public final String name;
   public final int commandType;
   public final int priority;
   /**
    * These command types are static but not final, so any code can reassign them.
    */
   public static int TYPE_BACK = Command.BACK;
   /**
    * Each of these starts as the matching MIDP Command constant.
    */
   public static int TYPE_CANCEL = Command.CANCEL;
   public static int TYPE_OK = Command.OK;
   public static int TYPE_HELP = Command.HELP;
   public static int TYPE_EXIT = Command.EXIT;
   public static int TYPE_ITEM = Command.ITEM;

   public final String toString()
   {
      return name;
   }

   public static NamedConstant create(String name, int commandType, int priority)
   {
      return new NamedConstant(name, commandType, priority);
   }

   private NamedConstant(String name, int commandType, int priority)
   {
      this.name = name;
      this.commandType = commandType;
      this.priority = priority;
   }
}
