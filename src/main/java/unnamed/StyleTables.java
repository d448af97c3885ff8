package unnamed;

/**
 * Two preset tables that share slot 1 and differ only in slot 2.
 */
public final class StyleTables
{
   public static final CodeTable tableA = new CodeTable();
   
   static
   {
      tableA.put(277, 1, new Long((long) 0)).put(283, 2, StyleDefaults.DEFAULT_STYLE);
   }
   
   public static final CodeTable tableB = new CodeTable();
   
   static
   {
      tableB.put(277, 1, new Long((long) 0)).put(539, 2, StyleDefaults.ALT_STYLE);
   }
}
