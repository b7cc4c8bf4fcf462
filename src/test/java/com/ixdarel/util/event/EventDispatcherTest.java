/*
 * Checks EventDispatcher.inform together with contexts built by EventUtil.buildEventContext. A
 * context holds its own listeners, given as name/listener pairs in an array or as a Hashtable. The
 * dispatcher's listeners are expected to hear an event only when the context is public. The last
 * test covers a listener that removes itself while an event is being delivered.
 */
package com.ixdarel.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventDispatcherTest {

    @Test
    public void privateContextHidesEventFromDispatcherListeners() {
        List<String> heard = new ArrayList<>();
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.addListener("save", (context, param) -> heard.add("dispatcher:" + param));
        EventListener own = (context, param) -> heard.add("context:" + param);

        // A public context: the dispatcher's listener hears the event first, then the context's
        // own listener.
        dispatcher.inform("save", EventUtil.buildEventContext(new Object[] {"save", own}), "public");
        // The two true flags make the context private, so only the context's listener hears
        // "private".
        dispatcher.inform("save", EventUtil.buildEventContext(new Object[] {"save", own}, true, true), "private");
        // Neither listener is registered for "load", so nothing is recorded and "other type" is
        // missing from the expected list.
        dispatcher.inform("load", EventUtil.buildEventContext(new Object[] {"save", own}), "other type");
        java.util.Hashtable<Object, Object> table = new java.util.Hashtable<>();
        table.put("save", own);
        // A Hashtable of name to listener is expected to act like the pair array.
        dispatcher.inform("save", EventUtil.buildEventContext(table, true, true), "private table");

        assertEquals(List.of("dispatcher:public", "context:public", "context:private", "context:private table"), heard);
    }

    @Test
    public void oddLengthListenerArrayIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> EventUtil.buildEventContext(new Object[] {"save", null, "load"}));
    }

    @Test
    public void listenerRemovingItselfLetsTheOthersHear() {
        List<String> heard = new ArrayList<>();
        EventDispatcher dispatcher = new EventDispatcher();
        EventListener once = new EventListener() {
            public void eventFired(SimpleEventContext context, Object param) {
                heard.add("once:" + param);
                // Removing itself while inform is running must not stop the other listener from
                // hearing the same event.
                dispatcher.removeListener("save", this);
            }
        };
        dispatcher.addListener("save", once);
        dispatcher.addListener("save", (context, param) -> heard.add("always:" + param));

        // A null context is accepted; "once" hears only event 1, and "always" hears both.
        dispatcher.inform("save", null, 1);
        dispatcher.inform("save", null, 2);

        assertEquals(List.of("once:1", "always:1", "always:2"), heard);
    }
}
