/*
 * Runs submitted projects one at a time through a single shared instance. submit adds a project
 * once and calls checkStart, which walks mProjects in submission order and starts the first idle
 * project unless a running one is found first. Before starting a project, the scheduler registers
 * itself as that project's listener. When that project finishes, onProjectFinish calls checkStart
 * again, so the next idle project starts and the chain continues.
 */
package com.briretec.boottask.boot;

import com.briretec.boottask.BootLogger;
import com.briretec.boottask.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectScheduler implements Project.ProjectListener{
    private static String TAG = "ProjectScheduler";
    private List<Project> mProjects = new ArrayList<>();
    /**
     * Returns true only when every project reports state 2; an empty list also gives true.
     */
    private boolean checkAllFinish() {
        for(Project item : mProjects) {
            // 2: finished
            if(item.getRunState() != 2) {
                return false;
            }
        }
        return true;
    }
    private void checkStart() {
        BootLogger.i(TAG, "checkStart");
        // Finished projects are passed over, so states [2, 0, 0] start the second project, while
        // [2, 1, 0] start nothing until the running one finishes.
        for(Project item : mProjects) {
            int state = item.getRunState();
            // 1: running, 0: idle
            if(state == 1) {
                BootLogger.i(TAG, "has running project");
                break;
            } else if(state == 0) {
                BootLogger.i(TAG, "find idle project");
                item.registerProjectListener(this);
                item.realStart();
                break;
            }
        }
    }
    private boolean checkHasRunning() {
        for(Project item : mProjects) {
            if(item.getRunState() == 1) {
                return true;
            }
        }
        return false;
    }
    /**
     * The Holder class is initialized on the first getInstance call, which creates the single
     * instance then.
     */
    public static ProjectScheduler getInstance() {
        return Holder.sInstance;
    }
    @Override
    public void onProjectFinish(Project project) {
        BootLogger.i(TAG, "Project onFinish:" + project.getProjectTagName() + ", state:" + project.getRunState());
        checkStart();
    }

    @Override
    public void onProjectStart(Project project) {
        BootLogger.i(TAG, "Project onStart:" + project.getProjectTagName());
    }
    /**
     * Null is always refused; with toReplace set, the submission is also refused while any project
     * is running. A project already in the list is not added again but still triggers checkStart.
     */
    public synchronized boolean submit(Project project, boolean toReplace) {
        if(project == null) {
            return false;
        }
        if(toReplace && checkHasRunning()) {
            return false;
        }
        if(!mProjects.contains(project)) {
            mProjects.add(project);
        }
        checkStart();
        return true;
    }
    public boolean submit(Project project) {
        return submit(project, false);
    }

    public static final class Holder {
        private static final ProjectScheduler sInstance = new ProjectScheduler();

        private Holder() {}
    }
}
