/*
 * Runs BaseTask instances on one shared executor and logs each task's start, end, thrown error and
 * measured run time. executeTask is the entry point, and its parameter type ensures the shared
 * pool only receives BaseTask objects, which the hooks below cast every Runnable to. Start and end
 * logging depends on the per-instance isDebug flag, while the termination message is always
 * logged.
 */
package com.almetor.androidclient.util.task;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
* @ClassName: androidclient.util ThreadPool
* @Description: 线程池类
*
 */
public class ThreadPool extends ThreadPoolExecutor {

    private static final String TAG=ThreadPool.class.getSimpleName(); 
    /**
     * With 5 core threads, a queue of 20 and at most 10 threads, if none finish, tasks 1 to 5
     * start core threads, 6 to 25 wait in the queue, 26 to 30 start extra threads, and the 31st is
     * rejected by the executor's default policy.
     */
    private static final ThreadPool wordTimeTheadPool = new ThreadPool(5, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20));
    private boolean isDebug=true;

    /**
    * @param keepAliveTime 多余的线程最长等待时间，当池中线程数目超过corePoolSize时，多余的线程将看最长等待keepAliveTime时间不被调用，
    *                      将会被结束。                              
    * @param unit 最长等待时间的时间单位                       
    */
    public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {

        if(isDebug)
        Log.d(TAG, "TheadPool:Star===thead： "+t+"=======Task:"+((BaseTask)r).taskName);
        
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {

        super.afterExecute(r, t);
        
        
        
        if(isDebug)
        Log.d(TAG, "TheadPool:End===Throwable： "+t+"=======Task:"+((BaseTask)r).taskName+"======RunTime:"+((BaseTask)r).getRunTime()+" Milliseconds");
        
    }

    @Override
    protected void terminated() {
        Log.d(TAG, "TheadPool:The TheadPool is closed！！！");
        super.terminated();
    }

    public static void executeTask(BaseTask task) {
        wordTimeTheadPool.execute(task);
    }

    public boolean isDebug() {
        return isDebug;
    }


    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }
}
