/*
 * Checks how AsyncExecutor orders queued tasks and how it shuts down. In the first test, tasks
 * queued before start() run on the worker thread, ordered by priority and then by how they were
 * queued. In the second, stop() must still end the worker even when it arrives just as the worker
 * reaches the queue. Each test builds its own executor, so they share no state.
 */
package com.ixdarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class AsyncExecutorTest {

    @Test
    public void runsQueuedTasksByPriorityThenOrder() throws Exception {
        List<String> ran = new ArrayList<>();
        // Five tasks are expected to run, and "dropped" is not among them; await returns false
        // after five seconds if fewer than five count down.
        CountDownLatch done = new CountDownLatch(5);
        AsyncExecutor executor = new AsyncExecutor();
        class Task implements Runnable {
            final String name;
            Task(String name) { this.name = name; }
            /**
             * The task runs on the worker thread and the test reads the list afterwards, so adds
             * are synchronized on the list; countDown comes after the add so that await sees the
             * name recorded.
             */
            public void run() { synchronized (ran) { ran.add(name); } done.countDown(); }
        }
        executor.execute(new Task("default-1"));
        executor.execute(new Task("default-2"), PriorityQueue.DEFAULT_PRIORITY);
        executor.executeFront(new Task("default-front"));
        executor.execute(new Task("dropped"), 7);
        // The expected list leaves out "dropped", so executeOnly at priority 7 is expected to
        // displace the task already queued at 7.
        executor.executeOnly(new Task("only-7"), 7);
        // Priority 0 runs before DEFAULT_PRIORITY, so lower numbers run earlier; among default
        // tasks, executeFront jumps ahead of the two queued before it.
        executor.execute(new Task("urgent"), 0);

        executor.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        executor.stop();

        // Trace: urgent (priority 0), then the default tasks with default-front first, then
        // default-1 and default-2 in queue order, then only-7 at priority 7.
        assertEquals(List.of("urgent", "default-front", "default-1", "default-2", "only-7"), ran);
    }

    @Test
    public void stopJustBeforeTheWorkerWaitsStillEndsIt() throws Exception {
        AsyncExecutor executor = new AsyncExecutor() {
            @Override
            public void init() {
                super.init();
                // The queue is swapped in init() so that removeWithPriority fires stop() from a
                // second thread after the worker has checked its running flag but before it blocks
                // on the queue.
                _queue = new PriorityQueue(20) {
                    @Override
                    public Object removeWithPriority(boolean includePriority) {
                        // stop runs on another thread after the worker has read the running flag
                        Thread stopper = new Thread(() -> stop());
                        stopper.start();
                        // The join is bounded at 300 ms so a stop() that blocks cannot hang the
                        // worker; an interruption here is ignored.
                        try { stopper.join(300); } catch (InterruptedException e) { }
                        return super.removeWithPriority(includePriority);
                    }
                };
            }
        };
        // The worker thread is taken before start() so the test can join it afterwards.
        Thread worker = executor._executor;
        executor.start();
        // If the stop were lost, the worker would wait on the empty queue forever; the
        // three-second join then returns with the thread still alive and the assertion fails.
        worker.join(3000);
        assertFalse(worker.isAlive());
    }
}
