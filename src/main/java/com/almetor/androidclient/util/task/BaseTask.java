/*
 * Times a unit of work: run calls the subclass's onStart and stores the elapsed wall-clock
 * milliseconds, which ThreadPool reads after execution.
 */
package com.almetor.androidclient.util.task;

/**
 * 
* @ClassName: androidclient.util BaseTask
* @Description: Runable实现类
*
 */
public abstract class BaseTask implements Runnable {

    protected String taskName;//Runable名称;
    
    private long runTime;//执行时间
    
    public BaseTask(String taskName){
        this.taskName=taskName;
    }
    
    public String getTaskName() {
        return taskName;
    }

    public long getRunTime() {
        return runTime;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public void run() {
        long tStart = System.currentTimeMillis();
        onStart();
        long tEnd = System.currentTimeMillis();
        // If onStart throws, this line is skipped and runTime keeps its previous value, 0 before
        // any completed run.
        runTime = tEnd - tStart;
    }


    public abstract void onStart();
}
