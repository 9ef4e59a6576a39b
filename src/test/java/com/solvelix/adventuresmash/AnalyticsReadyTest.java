package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnalyticsReadyTest {
    // Events wait until Leanplum answers the start; the answer (success or not) marks the
    // platform ready and hands over to the listener that applies the config variables.
    @Test
    public void eventsQueueUntilLeanplumStartAnswersThenListenerRuns() {
        PlatformFacade.init(false);
        final int[] applied = {0};
        PlatformFacade.listener = new IndexProvider() {
            public int getIndex() {
                applied[0]++;
                return 0;
            }
        };
        PlatformFacade.newPopup("level_start").show();
        assertEquals(1, PlatformFacade.queue.size());
        assertFalse(PlatformFacade.ready);

        PlatformFacade.queue.clear();
        new StartResponseHandler(null).onResponse(false);
        assertTrue(PlatformFacade.ready);
        assertEquals(1, applied[0]);

        new VariablesChangedHandler(null).variablesChanged();
        assertEquals(2, applied[0]);
    }
}
