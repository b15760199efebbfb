package com.galmeto.kkcommon.net.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A 2-thread pool used for tasks that return true from shouldRetry.
 */
public class LightTaskExecutor {


    private ExecutorService executor;

    private LightTaskExecutor(){
        executor = Executors.newFixedThreadPool(2);
    }

    private static volatile LightTaskExecutor instance;

    /**
     * The lock is taken with a second null check, so concurrent first calls share a single pool.
     */
    public static LightTaskExecutor getInstance() {
        if (instance == null) {
            synchronized (LightTaskExecutor.class) {
                if (instance == null) {
                    instance =new LightTaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(HttpTask<?> task){
        executor.execute(task);
    }


}
