/*
 * Sorts a task list in place by ascending execute priority; lists of zero or one element are
 * returned untouched.
 */
package com.briretec.boottask.utils;

import com.briretec.boottask.Task;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BooterUtils {

    public static void sort(List<Task> list) {
        if (list.size() <= 1) {
            return;
        }
        Collections.sort(list, sTaskComparator);
    }

    private static Comparator<Task> sTaskComparator = new Comparator<Task>() {

        @Override
        public int compare(Task lhs, Task rhs) {
            // Lower values sort first, so a task at Process.THREAD_PRIORITY_URGENT_DISPLAY (-8)
            // precedes one at THREAD_PRIORITY_DEFAULT (0); Collections.sort is stable, so equal
            // priorities keep their order.
            return lhs.getExecutePriority() - rhs.getExecutePriority();
        }
    };

}
