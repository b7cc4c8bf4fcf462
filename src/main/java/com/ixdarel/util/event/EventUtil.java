/*
 * Builds KeyEventContext objects with listeners grouped by type, taking type-listener pairs from a
 * Hashtable or from a flat array of alternating entries; the private flag is set before any
 * listener is added.
 */
package com.ixdarel.util.event;

import java.util.Enumeration;
import java.util.Hashtable;

/** A couple of utility methods to establish EventContexts.
*/
public class EventUtil {

  public static KeyEventContext buildEventContext() {
    // Casting null selects the Hashtable overload, giving a public context with no listeners.
    return buildEventContext((Hashtable) null);
  }

  public static KeyEventContext buildEventContext(Hashtable otherListeners) {
    return buildEventContext(otherListeners, false, true);
  }
  public static KeyEventContext buildEventContext(Hashtable otherListeners, boolean isPrivate, boolean useGui) {
    KeyEventContext ctx = new KeyEventContext();
    ctx.setPrivate(isPrivate);

    if (otherListeners != null) {
      // Each key becomes a type and its value is cast to EventListener, so a value of another type
      // throws ClassCastException.
      Enumeration e = otherListeners.keys();
      Object cur;
      while (e.hasMoreElements()) {
        cur = e.nextElement();
        ctx.addOtherListener(cur, (EventListener) otherListeners.get(cur));
      }
    }
    return ctx;
  }

  /**
    @param otherListeners consists of pairs [type, EventListener]
  */
  public static KeyEventContext buildEventContext(Object[] otherListeners) {
    return buildEventContext(otherListeners, false, true);
  }
  public static KeyEventContext buildEventContext(Object[] otherListeners, boolean isPrivate, boolean useGui) {
    KeyEventContext ctx = new KeyEventContext();
    ctx.setPrivate(isPrivate);
    if (otherListeners != null) {
      int size = otherListeners.length;
      // For example, [typeA, l1, typeB, l2] registers two pairs, while an array of length 3 is
      // rejected.
      if (size % 2 != 0)
        throw new IllegalArgumentException("Argument 'otherListeners' length ("+size+") is not divisible by 2.");
      for (int i=0; i<size; i+=2)
        ctx.addOtherListener(otherListeners[i], (EventListener) otherListeners[i+1]);
    }
    return ctx;
  }
}
