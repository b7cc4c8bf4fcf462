/*
 * A public EventContext, optionally created with one listener that receives every event.
 */
package com.ixdarel.util.event;

public class GuiPublicContext extends EventContext
{
  public GuiPublicContext() {
    super(null, false, true);
  }
  public GuiPublicContext(EventListener listener) {
    super(listener, false, true);
  }
}
