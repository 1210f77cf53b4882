package com.briretec.boottask;

import com.briretec.boottask.utils.BooterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * parse the task adjacence DAG and decide which task can run;
 */

public class DAGResolver {
    private static String TAG = "DAGResolver";

    /**
     * One node per created task; edges and in-degree live on the nodes, not on the tasks.
     */
    private Map<Task, DAGNode> mDAG = null;
    /**
     * Tasks not yet handed out by getExecutableTask, in creation order; empty means every task has
     * been dispatched, not that every task has finished.
     */
    private ArrayList<Task> mTodoTasks = null;
    public DAGResolver() {
        mDAG = new HashMap<Task, DAGNode>();
        mTodoTasks = new ArrayList<Task>();
    }

    private List<Task> mTopologyTasks;

    /**
     * Edge source -> dest, so dest waits for source. Both must already have nodes from createNode,
     * or the call silently does nothing. Adding the same edge twice raises dest's in-degree by 2,
     * and then source's finish lowers it by 2.
     */
    public void addAdjecentTask(Task source, Task dest) {
        DAGNode node1 = mDAG.get(source);
        DAGNode node2 = mDAG.get(dest);
        if (node1 == null || node2 == null) {
            return;
        }
        if (node1.mAdjacence == null) {
            node1.mAdjacence = new ArrayList<DAGNode>();
        }
        node1.mAdjacence.add(node2);
        node2.increaseIndegree();
    }

    public boolean canStart(Task task) {
        DAGNode node = mDAG.get(task);
        return node != null && node.canStart();
    }

    /**
     * The list is created empty and nothing here fills it, so showTopology takes its
     * "TopologyTasks is null" branch; the result is always true.
     */
    public boolean checkTopology() {
        if (mTopologyTasks == null) {
            mTopologyTasks= new ArrayList<Task>();
        }
        showTopology();
        return true;
    }

    public void clear() {
        mDAG.clear();
        mTodoTasks.clear();
    }

    public void createNode(Task createTask) {
        if (createTask == null || mTodoTasks.contains(createTask)) {
            return;
        }
        mTodoTasks.add(createTask);
        mDAG.put(createTask, new DAGNode(createTask.getId()));
    }

    /**
     * The task must have a node from createNode; the lookup result is used without a null check.
     */
    public void finish(Task finishTask) {
        DAGNode node = mDAG.get(finishTask);
        node.finish();
    }

    public List<Task> getExecutableTask() {
        BootLogger.i(TAG, "getExecutableTask begin prject:" + this);
        List<Task> tasks = new ArrayList<Task>();
        //If there is a task.
        if (mTodoTasks.size() > 0) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0, n = mTodoTasks.size(); i < n; i++) {
                Task task = mTodoTasks.get(i);
                if (canStart(task)) {
                    tasks.add(task);
                    list.add(i);
                    BootLogger.i(TAG, "can start [" + task.getName() + "]");
                }
            }
            // Remove the executable tasks from the todo list.
            for (int i = list.size() - 1; i >= 0; i--) {
                // Unboxing to int makes remove take an index, not remove(Object).
                int j = list.get(i);
                mTodoTasks.remove(j);
            }
        }
        if (tasks.size() > 0) {
            BooterUtils.sort(tasks);
        }
        return tasks;
    }

    public boolean isLeaf(Task task) {
        DAGNode node = mDAG.get(task);
        // Unknown tasks count as non-leaf.
        return node != null ? node.isLeaf() : false;
    }

    public boolean missionComplete() {
        return mTodoTasks.size() <= 0;
    }

    public void registerTaskListener(Task.TaskFinishedListener listener) {
        Iterator iterator = mDAG.keySet().iterator();
        while (iterator.hasNext()) {
            Task task = (Task)iterator.next();
            task.registerFinishListener(listener);
        }
    }

    public void showTopology() {
        if (mTopologyTasks == null || mTopologyTasks.size() <= 0) {
            BootLogger.i(TAG, "TopologyTasks is null, ensure debug flag open");
            return;
        }
        StringBuffer sb = new StringBuffer();
        int n = mTopologyTasks.size();
        for (int i = 0; i < n; i++) {
            Task task = mTopologyTasks.get(i);
            sb.append("[").append(task.getName()).append(i == n - 1 ? "]" : "],");
        }
        BootLogger.i(TAG, "TopologyInfo:" + sb.toString());
    }

    public void unRegisterTaskListener(Task.TaskFinishedListener listener) {
        Iterator iterator = mDAG.keySet().iterator();
        while (iterator.hasNext()) {
            Task task = (Task)iterator.next();
            task.unRegisterFinishListener(listener);
        }
    }

    // check is ring task and sort the task with order(check Topology in data structure theory
    private boolean topology(List<Task> sequence) {
        // Kahn-style cycle check: it repeatedly finishes every startable task and fails when a
        // pass with tasks left finds none startable. For example, B -> C and C -> B each have
        // in-degree 1, so no pass removes anything and false is returned.
        boolean ret = true;
        ArrayList<Integer> removeTasks = new ArrayList<Integer>();
        boolean recordTopology = sequence == null ? false : true;
        if (recordTopology) {
            sequence.clear();
        }
        List<Task> tasks = (List)mTodoTasks.clone();
        int n = mTodoTasks.size();
        int tmpIndegree[] = new int[n];
        // Backup initial in-degree.
        for (int i = 0; i < n; i++) {
            tmpIndegree[i] = mDAG.get(mTodoTasks.get(i)).getIndegree();
        }
        while(tasks.size() > 0) {
            removeTasks.clear();
            for (int i = 0, j = tasks.size(); i < j; i++) {
                Task task = tasks.get(i);
                // if task could run .
                DAGNode node = mDAG.get(task);
                // A task later in the same pass can become startable because an earlier one in
                // that pass was just finished.
                if (node.canStart()) {
                    if (recordTopology) {
                        sequence.add(task);
                    }
                    // This really lowers successors' in-degree; the saved values undo it after the
                    // loop.
                    node.finish();
                    removeTasks.add(i);
                }
            }
            if (removeTasks.size() > 0) {
                for (int i  = removeTasks.size() - 1; i >= 0; i--) {
                    int index = removeTasks.get(i);
                    tasks.remove(index);
                }
            } else {
                ret = false;
                break;
            }
        }
        // Recovery initial in-degree
        for (int i = 0; i < n; i++) {
            // Restores the counts changed by the simulated finish calls, so the real run sees the
            // original graph.
            mDAG.get(mTodoTasks.get(i)).setIndegree(tmpIndegree[i]);
        }
        return ret;
    }

    /**
     * Node for one task: outgoing edges plus the number of predecessors that have not finished.
     */
    public class DAGNode {
        int id;
        /**
         * Stays null until the first outgoing edge, which is what isLeaf tests.
         */
        List<DAGNode> mAdjacence = null;
        /**
         * Atomic because finish is called from the threads on which tasks complete, while canStart
         * is read from the scheduling thread.
         */
        AtomicInteger mIndegree;

        public DAGNode(int id) {
            this.id = id;
            mIndegree = new AtomicInteger(0);
        }

        private void decreaseIndegree() {
            synchronized (this) {
                synchronized (this) {
                    mIndegree.decrementAndGet();
                }
            }
        }

        private void increaseIndegree() {
            synchronized (this) {
                mIndegree.incrementAndGet();
            }
        }

        public boolean canStart() {
            synchronized (this) {
                return mIndegree.intValue() == 0;
            }
        }

        /**
         * Lowers each successor once per edge; a successor reaches 0 only after all its
         * predecessors have finished.
         */
        public void finish() {
            if (mAdjacence == null) {
                return;
            }
            Iterator iterator = mAdjacence.iterator();
            while (iterator.hasNext()) {
                DAGNode node = (DAGNode)iterator.next();
                node.decreaseIndegree();
            }
        }

        public int getIndegree() {
            return mIndegree.intValue();
        }

        public boolean isLeaf() {
            return mAdjacence == null;
        }

        public void setIndegree(int indegree) {
            mIndegree.set(indegree);
        }
    }

}
