/*
 * Exercises the boot task graph built with Project.createBuilder, using factory tasks that record
 * their name and whether they ran on the main looper. Each project is started, and the main looper
 * is pumped until the project leaves the running state. The test then checks the recorded order,
 * the thread each task used and the final state. The cases covered are dependencies, a barrier, a
 * failing task, and the name passed to the stat callback.
 */
package com.briretec.boottask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ProjectBootTest {

    /**
     * Tasks may run on worker threads, so the order list is synchronized and the thread map is
     * concurrent.
     */
    private final List<String> order = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Boolean> onMain = new ConcurrentHashMap<>();

    /**
     * Builds each task by id and names it "t" plus the id. Passing -1 as failingId lets every task
     * succeed, since all ids used here are positive.
     */
    private ITaskFactory factory(int failingId) {
        return id -> new Task(id, "t" + id) {
            @Override
            public void run() {
                order.add(getName());
                onMain.put(getName(), Looper.myLooper() == Looper.getMainLooper());
                if (id == failingId) {
                    // The failing task switches to asynchronous completion and reports failure
                    // with code 7, which leaves the project in its error state.
                    setAsyn();
                    notifyFailed(7);
                }
            }
        };
    }

    /** Idles the main looper until the project leaves RUN_RUNNING or 5 s pass. */
    private void runToEnd(Project project) throws InterruptedException {
        // start must report success, otherwise the loop below would only wait out its timeout.
        assertTrue(project.start());
        long end = System.currentTimeMillis() + 5000;
        // Main-thread tasks run only while the looper is idled, so the loop pumps it. The sleep
        // gives worker threads time, and the 5 s bound stops a stuck project from hanging the
        // test.
        while (project.getRunState() == Project.RUN_RUNNING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last idle delivers any callbacks posted while the state changed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tasksRunAfterTheirDependenciesOnTheirThreadAndBehindTheBarrier() throws Exception {
        // Task 2 waits for task 1. Task 3, added with true, runs on the main thread and is a
        // barrier that task 4 must wait behind.
        Project project = Project.createBuilder(factory(-1), (name, infos, total) -> { })
                .add(1)
                .add(2).dependOn(1)
                .add(3, true).barrier()
                .add(4)
                .finish();
        runToEnd(project);

        assertEquals(Project.RUN_FINISHED, project.getRunState());
        assertEquals(4, order.size());
        assertTrue(order.indexOf("t1") < order.indexOf("t2"));
        assertTrue(order.indexOf("t3") < order.indexOf("t4"));
        assertTrue(onMain.get("t3"));
        assertFalse(onMain.get("t1"));
    }

    @Test
    public void aFailedTaskStopsTheTasksThatWaitForIt() throws Exception {
        Project project = Project.createBuilder(factory(1), (name, infos, total) -> { })
                .add(1)
                .add(2).dependOn(1)
                .finish();
        runToEnd(project);

        assertEquals(Project.RUN_ERROR, project.getRunState());
        // Only t1 ran: t2 depends on it and never starts after the failure.
        assertEquals(Collections.singletonList("t1"), order);
    }

    @Test
    public void theStatCallbackGetsTheNameSetAfterBuilding() throws Exception {
        List<String> names = new ArrayList<>();
        Project project = Project.createBuilder(factory(-1), (name, infos, total) -> names.add(name))
                .add(1)
                .finish();
        // The name is set after finish but before start, and the callback still receives it, so
        // the name is read when the stat report is made.
        project.setProjectTagName("COLD_NORMAL");
        runToEnd(project);

        assertEquals(Collections.singletonList("COLD_NORMAL"), names);
    }
}
