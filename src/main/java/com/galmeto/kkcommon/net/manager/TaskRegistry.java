/*
 * Keeps the tasks submitted under each tag and hands each new one to an executor. submit() uses
 * the "all" tag; a task's run() removes it from every list when done. Lists hold tasks by
 * equals(), so a second task with the same class and id is refused while the first is listed,
 * unless the task is repeatable or userCancelled.
 */
package com.galmeto.kkcommon.net.manager;

import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskRegistry {

    private static final String TAG = TaskRegistry.class.getSimpleName();

    static volatile TaskRegistry instance;

    HashMap<String, ArrayList<HttpTask<?>>> tasksByTag = new HashMap<String, ArrayList<HttpTask<?>>>();

    private TaskRegistry() {

    }

    /**
     * The "all" list is added before instance is published, so other threads never see a registry
     * without it.
     */
    public static TaskRegistry getInstance() {
        if ( instance == null ) {
            synchronized ( TaskRegistry.class ) {
                if ( instance == null ) {
                    TaskRegistry registry = new TaskRegistry();
                    registry.tasksByTag.put( "all", new ArrayList<HttpTask<?>>() );
                    instance = registry;
                }
            }
        }
        return instance;
    }

    private synchronized void addToAll( HttpTask<?> task ) {
        addTask(task,"all");
    }

    private synchronized void addTask( HttpTask<?> task, String tag ) {
        if(task==null){
            return;
        }
        ArrayList<HttpTask<?>> tasks = instance.tasksByTag.get( tag );
        if(tasks==null){
            tasks = new ArrayList<HttpTask<?>>();
            tasksByTag.put(tag,tasks);
        }
        // A userCancelled task, a resubmission from the retry dialog, skips this check and is run
        // again without being listed a second time.
        if (tasks.contains(task) && !task.userCancelled && !task.isRepeatable()) {
            DebugLog.info("hsw", "the same task");
            return;
        }
        if (!task.userCancelled) {
            tasks.add(task);
        }
        // Tasks wanting retries go to the two-thread LightTaskExecutor, others to the five-thread
        // TaskExecutor.
        if (task.shouldRetry()) {
            if(LightTaskExecutor.getInstance()!=null) {
                LightTaskExecutor.getInstance().execute(task);
            }

        } else {
            if(TaskExecutor.getInstance()!=null) {
                TaskExecutor.getInstance().execute(task);
            }
        }
    }

    /**
     * Cancels each listed task and empties every list; running tasks notice through isCanceled()
     * and skip dispatch.
     */
    public synchronized void cancelAll() {
        for ( ArrayList<HttpTask<?>> tasks : tasksByTag.values() ) {
            for ( HttpTask task : tasks ) {
                task.cancel();
            }
            tasks.clear();
        }
    }

    public synchronized void removeTask( HttpTask<?> task ) {
        for ( ArrayList<HttpTask<?>> tasks : tasksByTag.values() ) {
            int i = tasks.size();
            // Walks backward so removals do not shift entries still to be checked.
            while ( --i >= 0 ) {
                if ( tasks.get( i ).equals( task ) ) {
                    tasks.remove( tasks.get( i ) );
                }
            }
        }
    }

    public synchronized boolean cancelTag( String tag ) {
        ArrayList<HttpTask<?>> tasks = tasksByTag.get( tag );
        if ( tasks != null ) {
            // Every task is cancelled and the list is cleared. An empty list returns false.
            boolean cancelled = false;
            for ( HttpTask task : tasks ) {
                cancelled |= task.cancel();
            }
            tasks.clear();
            return cancelled;
        }
        return false;
    }

    public void submit( HttpTask<?> task ) {
        addToAll( task );
    }

    public void submitToTag( HttpTask<?> task, String tag ) {
        addTask(task,tag);
    }
}
