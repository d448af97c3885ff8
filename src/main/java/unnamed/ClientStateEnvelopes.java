package unnamed;

/**
 * The envelopes of the client-state reply and request: the same field 1, and the body in field 2
 * (the reply's body holds the session key in its field 3).
 */
public final class ClientStateEnvelopes
{
   public static final CodeTable REPLY = new CodeTable();
   
   static
   {
      REPLY.put(277, 1, new Long((long) 0)).put(283, 2, ProtoFields.CLIENT);
   }
   
   public static final CodeTable REQUEST = new CodeTable();
   
   static
   {
      REQUEST.put(277, 1, new Long((long) 0)).put(539, 2, ProtoFields.ROOT);
   }
}
