/*
 * Creates task objects by reflection from a registry that maps a url key to a fully qualified
 * class name, shared through the single instance returned by getInstance. A key must be registered
 * with registerTask before createInstance can build its class through the declared no-argument
 * constructor; the map itself is created on the first registration.
 */
package com.briretec.client.base.task;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class AHTaskManager {

    public static AHTaskManager getInstance(){
        return sHolder.sInstance;
    }

    /**
     * Returns null when nothing was ever registered, the url has no mapping, or any reflective
     * step fails. Failures are only printed. A constructor this class cannot access also ends here
     * as an IllegalAccessException.
     */
    public IAHTask createInstance(String url){
        try {
            if (ahTasks != null) {
                String className = ahTasks.get(url);
                if (className != null) {
                    Class<IAHTask> taskClass = (Class<IAHTask>) Class.forName(className);
                    Constructor<IAHTask> taskconstructor = taskClass.getDeclaredConstructor();
                    return taskconstructor.newInstance();
                }
            }

        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void unRegisterTask(String url){
        if (ahTasks != null) {
            ahTasks.remove(url);
        }

    }

    /**
     * Registering a key that already exists replaces its class name.
     */
    public void registerTask(String ahTask,String taskClass){
        if(ahTasks == null){
            ahTasks = new HashMap<>();
        }

        ahTasks.put(ahTask,taskClass);
    }

    private Map<String, String> ahTasks;

    public static class sHolder{
        static AHTaskManager sInstance = new AHTaskManager();

        private sHolder(){}
    }

}
