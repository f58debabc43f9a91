/*
 * Runs submitted Runnables on one shared pool of 10 threads created when the class loads, and
 * skips null runnables.
 */
package net.taldalor.xfinityshare.utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutor {

    private static ExecutorService workerThread = null;
    private final static int THREADPOOLSIZE = 10;

    static {
        workerThread = Executors.newFixedThreadPool(THREADPOOLSIZE);
    }

    public static void executeRunnable(Runnable runnable) {        
        try{
        	  if(runnable!=null){
        		  workerThread.execute(runnable);
        	  }
        	}catch(NullPointerException npe){
        	 Log.i("TAG", npe.getMessage());
        	}
    }  
}
