package it.wind.windtalk.Foundations.Utils.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The XMPP session waits getDelay() ms between reconnection attempts (Connecting and
 * SchedulingReconnection): the wait grows by half after each failure, is capped, and a successful
 * connection resets it to the minimum.
 */
public class TimeDelayTest {

    @Test
    public void reconnectionDelayGrowsIsCappedAndFallsBack() {
        TimeDelay delay = new TimeDelay(500, 10000, new DefaultLERPPolicy());
        delay.reset();
        assertEquals(500, delay.getDelay(), 0);
        delay.increase();
        assertEquals(750, delay.getDelay(), 0);
        delay.increase();
        assertEquals(1125, delay.getDelay(), 0);
        for (int i = 0; i < 10; i++) {
            delay.increase();
        }
        assertEquals(10000, delay.getDelay(), 0);
        delay.reset();
        assertEquals(500, delay.getDelay(), 0);
    }
}
