package com.briveren.server.jobmanager;

import java.util.Vector;

/*
 * A FIFO queue implementation which has capability to notify threads
 * when a object has been put in to the queue. Behaves as a Consumer-Producer
 * queue.
 */
public class DPQueue 
{
    /**
     * Shared list guarded by this object's monitor; every access is inside a synchronized method.
     */
    private Vector queue;
    private int    queueLen;
    private boolean eof;
    private boolean stop;
    private int prCnt=0;
    private int cnCnt=0;
    
    public DPQueue(int queueLength)
    {
        queueLen=queueLength;
        queue = new Vector(queueLength);
        eof=false;
        stop=false;
    }
    
    public synchronized void add(Object obj)
    {
        // Producers block while the queue is full; once stop is set they add past capacity instead
        // of waiting.
        while(queue.size()>=queueLen&& (!stop))
          {
              try
              {
                  System.out.println("Producer thread waiting as  "+queueLen+" objects in Queue to be consumed" );
                  System.gc();
                  wait();
              }catch(InterruptedException e)
              {
                  System.err.println("InterruptedException:DPQueue:add "+e.getMessage());
                  e.printStackTrace();
                  // On interrupt the object is dropped and never enqueued.
                  return;
              }
          }
        queue.add(obj);
       
        prCnt++;
        System.out.println(Thread.currentThread().getName()+" produced Object# "+prCnt);
        // notifyAll rather than notify, since producers and consumers wait on the same monitor.
        this.notifyAll();
    }
    
    
    public synchronized Object  consume()
    {
        // Consumers block while the queue is empty, unless eof or stop is set, in which case they
        // fall through and may return null.
        while(queue.size()<=0&&(!eof)&&(!stop))
        {
           try 
            {
                wait();	
            }catch(InterruptedException ie)
            {
                System.err.println("InterruptedException:DPQueue:consume "+ie.getMessage());
                return null;
            }
        }
        Object obj=null;
        // a null entry at the head marks the end of the data and is left in place
        if((queue.size()>0)&&(queue.get(0)!=null))
        {
            obj=queue.remove(0);
            cnCnt++;
            System.out.println(Thread.currentThread().getName()+" consumed Object# "+cnCnt);
        }
        // wake producers once the queue has drained to 30% of its capacity
        if(queue.size()<=(queueLen-(queueLen*0.7)))
            this.notifyAll();
        return obj;
    }
}
