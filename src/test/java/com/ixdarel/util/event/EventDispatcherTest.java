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

        dispatcher.inform("save", EventUtil.buildEventContext(new Object[] {"save", own}), "public");
        dispatcher.inform("save", EventUtil.buildEventContext(new Object[] {"save", own}, true, true), "private");
        dispatcher.inform("load", EventUtil.buildEventContext(new Object[] {"save", own}), "other type");

        assertEquals(List.of("dispatcher:public", "context:public", "context:private"), heard);
    }

    @Test
    public void oddLengthListenerArrayIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> EventUtil.buildEventContext(new Object[] {"save", null, "load"}));
    }
}
