package unnamed;

public final class NamedConstant
{
   public final String name;
   public final int rank;
   public final int weight;
   /**
    * These kind values are static but not final, so any code can reassign them.
    */
   public static int KIND_A = 2;
   public static int KIND_B = 3;
   public static int KIND_C = 4;
   public static int KIND_D = 5;
   public static int KIND_E = 7;
   public static int KIND_F = 8;

   public final String toString()
   {
      return name;
   }

   public static NamedConstant create(String name, int rank, int weight)
   {
      return new NamedConstant(name, rank, weight);
   }

   /**
    * Instances come only from create, and their fields never change afterwards.
    */
   private NamedConstant(String name, int rank, int weight)
   {
      this.name = name;
      this.rank = rank;
      this.weight = weight;
   }
}
