/*
 * Runs cancelable tasks one at a time on its own thread, calling step() on the current task each
 * pass until it reports isComplete(), then complete() with a result state. execute queues a task,
 * or makes it current when none is. executeNow makes a task current and moves the old one to the
 * queue front. cancelTask and cancelAll move tasks to a canceled list, whose members get
 * RESULT_CANCEL and complete() on the worker thread. Each call releases a semaphore so an idle
 * worker wakes early. start must come first; otherwise the other methods only log an error.
 */
package com.mirabex.tunekast3.utils;

import com.axhive.logging.LogFactory;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CancelableTaskExecutor 
{
  public static abstract class CancelableTask
  {
    public static final int RESULT_UNKNOWN  = 0;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_CANCEL   = 2;
    public static final int RESULT_ERROR    = 3;
    
    /**
     * Nothing in this class sets it; a subclass sets it true when its work is done, after which
     * the worker calls complete() instead of step().
     */
    protected boolean isComplete = false;
    protected int state;
    
    public boolean isComplete()
    {
      return isComplete;
    }
    
    public void setState(int state)
    {
      this.state = state;
    }
    
    /**
     * Called on the worker thread, one call per loop pass, for as long as isComplete() returns
     * false.
     */
    public abstract void step();
    
    public void complete()
    {
    }
  }
  
  public static final int DEFAULT_WAIT_TIME = 2*1000;
  
  private ArrayList<CancelableTask> tasks = new ArrayList<CancelableTask>();
  private ArrayList<CancelableTask> canceledTasks = new ArrayList<CancelableTask>();
  private CancelableTask current = null;
  /**
   * Starts with no permits; releases made while the worker is busy pile up and make later idle
   * waits return at once, costing only extra loop passes.
   */
  private Semaphore semaphore = new Semaphore(0);
  private int waitTime = DEFAULT_WAIT_TIME;
  private boolean needExecuteNow = false;
  private Thread thread = null;
  
  private Object stepLocker = new Object();
  
  public CancelableTaskExecutor()
  {
    waitTime = DEFAULT_WAIT_TIME;
  }
  
  public CancelableTaskExecutor(int waitTime)
  {
    this.waitTime = waitTime;
  }
  
  /**
   * The thread field is never reset, so a second start, even after stop, only logs the error.
   */
  public void start()
  {
    if(thread == null)
    {
      thread = new Thread(new ThreadRunnable());
      thread.start();
    }
    else
    {
      LogFactory.get().e(CancelableTaskExecutor.class, "Fial to start - thread aleady started");
    }
  }
  
  public boolean isStarted()
  {
    return (thread != null);
  }
  
  public void stop()
  {
    if(thread != null)
    {
      cancelAll();
      
      // The interrupt ends the loop at its next check, and the release wakes a worker blocked in
      // tryAcquire; cancelAll above skips the current task, which gets no complete() call.
      thread.interrupt();
      semaphore.release();
    }
    else
    {
      LogFactory.get().e(CancelableTaskExecutor.class, "Fial to stop - thread not started");
    }
  }
  
  public void execute(CancelableTask task)
  {
    if(!isStarted())
    {
      LogFactory.get().e(CancelableTaskExecutor.class, "Fial to execute - thread not started");
    }
    else
    {
      synchronized (tasks) 
      {
        // With nothing current the task runs next; otherwise it joins the end of the queue, first
        // in first out.
        if(current == null)
        {
          current = task;
        }
        else
        {
          tasks.add(task);
        }
      }
      
      semaphore.release();
    }
  }
  
  public void executeNow(CancelableTask task)
  {
    if(!isStarted())
    {
      LogFactory.get().e(CancelableTaskExecutor.class, "Fial to executeNow - thread not started");
    }
    else
    {
      synchronized (tasks) 
      {
        if(current != null)
        {
          // Example: current A and queue [B]; executeNow(C) leaves C current and the queue [A, B],
          // so A resumes its steps once C completes.
          tasks.add(0, current);
        }
        
        current = task;
        needExecuteNow = true;
      }
      
      semaphore.release();
    }
  }
  
  public CancelableTask getCurrent()
  {
    CancelableTask t = null;
    
    if(!isStarted())
    {
      LogFactory.get().e(CancelableTaskExecutor.class, "Fial to get current  - thread not started");
    }
    else
    {
      t = current;
    }
    
    return t;
  }
  
  public void cancelTask(CancelableTask task)
  {
    if(!isStarted())
    {
      LogFactory.get().e(CancelableTaskExecutor.class, "Fial to cancel task - thread not started");
    }
    else
    {
    	
      synchronized (tasks) 
      {
        // A task that is neither current nor queued is still added to the canceled list and gets
        // complete() with RESULT_CANCEL.
        if(current == task)
        {
          current = null;
        }
        else
        {
          tasks.remove(task);
        }
      }
      
      synchronized (canceledTasks) 
      {
        canceledTasks.add(task);
      }
      
      semaphore.release();
    }
  }
  
  public void cancelAll()
  {
    if(!isStarted())
    {
      LogFactory.get().e(CancelableTaskExecutor.class, "Fial to cancel all - thread not started");
    }
    else
    {
      ArrayList<CancelableTask> allTasks = null; 
      
      synchronized (tasks) 
      {
        if(tasks.size() > 0)
        {
          allTasks = new ArrayList<CancelableTask>(tasks);
          tasks.clear();
        }
      }
      
      synchronized (canceledTasks) 
      {
        if(allTasks != null)
        {
          canceledTasks.addAll(allTasks);
        }
      }
      
      semaphore.release();
    }
  }
  
  private class ThreadRunnable implements Runnable
  {
    @Override
    public void run() 
    {
      CancelableTask te = null;
      
      while(!Thread.interrupted()) 
      {
        // Первым делом завершаем таски которые нужно отменить.
        synchronized (canceledTasks) {
          // Cancellations are handled first in each pass, before the next queued task is promoted.
          if(canceledTasks.size() > 0)
          {
            for(int i = 0; i < canceledTasks.size(); i++)
            {
              try{
                te = canceledTasks.get(i);
                te.setState(CancelableTask.RESULT_CANCEL);
                te.complete();
              }catch(Exception ex){
                LogFactory.get().e(CancelableTaskExecutor.class, "Fail to cancel task", ex);
              }
            }
            
            canceledTasks.clear();
          }
        }
        
        synchronized (tasks) 
        {
          if(current == null && tasks.size() > 0)
          {
            current = tasks.remove(0);
          }
          
          // Cleared after each snapshot, so it is true at the completion check only if executeNow
          // replaced current after te was taken. In that case current holds the new task and must
          // not be cleared.
          needExecuteNow = false;
          te = current;
        }

        if(te == null)
        {
          try
          {
            // Returns on a release or after waitTime ms (2000 by default); the result is ignored
            // because the loop rechecks everything anyway.
            semaphore.tryAcquire(waitTime, TimeUnit.MILLISECONDS);
          } 
          catch(InterruptedException ex)
          {
            LogFactory.get().i(CancelableTaskExecutor.class, "Called stop, while aquire");
            // Puts back the interrupt flag the exception cleared, so the while condition ends the
            // loop.
            Thread.currentThread().interrupt();
          }
        }
        else
        {
          try
          { 
            synchronized (stepLocker) {
              // Completion is checked before stepping, so a task that finishes during a step gets
              // complete() on the next pass.
              if (te.isComplete()) 
              {
                // Если нужно было выполнить как только можно стартанет следующий.
                // Надо предотвратить называется перескок..)
                synchronized (tasks) {
                  if(!needExecuteNow)
                    current = null;

                  te.setState(CancelableTask.RESULT_COMPLETE);
                }
                te.complete();
              }
              else
                te.step();
            }
          }
          catch(Exception ex)
          {
            LogFactory.get().e(CancelableTaskExecutor.class, "Error", ex);
            synchronized (tasks) 
            {
              // Any exception from step or complete ends the task with RESULT_ERROR; current is
              // cleared only if it is still te, so a task set meanwhile keeps running.
              if(current == te)
                current = null;
              te.setState(CancelableTask.RESULT_ERROR);
              te.complete();
            }
          }
        }
      }
    }
  }
}
