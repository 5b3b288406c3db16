/*
 * Runs the PingRunner singleton against the loopback address and checks the report its callback
 * delivers. The ping helper passes its maxTtl argument to setPacketSize, asks for a count of 1,
 * and blocks the test thread on a latch until onResult fires. Each test therefore reads a finished
 * report, or fails after ten seconds.
 */
package com.tortetix.health.plugin.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PingRunnerTest {

    /**
     * The callback may run on another thread, so the report comes back through an AtomicReference
     * and the latch releases the waiting test once it is set.
     */
    private static PingReport ping(int maxTtl) throws InterruptedException {
        final AtomicReference<PingReport> report = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        PingRunner.getInstance().ping(new PingConfig.PingConfigBuilder().setHost("127.0.0.1")
                .setPacketSize(maxTtl).setCount(1).build(), new PingCallback() {
            @Override
            public void onResult(PingReport result) {
                report.set(result);
                done.countDown();
            }
        });
        // await returns false on timeout, which fails the test here instead of letting
        // report.get() return null later.
        assertTrue("the ping run ended", done.await(10, TimeUnit.SECONDS));
        return report.get();
    }

    @Test
    public void pingOfThisMachineEndsAtTheFirstHopThatIsTheTarget() throws Exception {
        PingReport report = ping(5);

        assertEquals(1, report.getPings().size());
        PingResult round = report.getPings().get(0);
        assertEquals("a round that reached its hop has status 1", 1, round.getStatus());
        assertEquals("127.0.0.1", round.getTargetIp());
        assertEquals("127.0.0.1", round.getNodeIp());
    }

    @Test
    public void noRoundRunsWhenTheHopLimitIsBelowTheFirstTtl() throws Exception {
        // A value of 0 is expected to produce an empty list of rounds, not an error or a missing
        // report.
        assertEquals(0, ping(0).getPings().size());
    }
}
