/*
 * Holds one shared five-thread pool, used by TaskRegistry for tasks whose shouldRetry() is false.
 */
package com.galmeto.kkcommon.net.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {


    private ExecutorService executor;

    private TaskExecutor(){
        executor = Executors.newFixedThreadPool(5);
    }

    private static TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = Holder.INSTANCE;
        }
        return instance;
    }

    public void execute(HttpTask<?> task){
        executor.execute(task);
    }


    /**
     * The pool is created when Holder is first touched, on the first getInstance() call.
     */
    static class Holder {
        static TaskExecutor INSTANCE = new TaskExecutor();
    }
}
