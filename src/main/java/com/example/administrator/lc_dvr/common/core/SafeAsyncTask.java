/*
 * Runs work off the main thread. execute posts to the main thread and runs onPreExecute there,
 * then hands call() to a shared cached thread pool and posts the outcome back through the same
 * main-looper Handler. The worker posts its messages in order through one Handler, so they run in
 * that order: onSuccess or onException always runs before onFinally.
 */
package com.example.administrator.lc_dvr.common.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs call() on a worker thread; onPreExecute, then onSuccess or onException, then onFinally
 * run on the main thread, in that order.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent tasks never
     * queue behind each other; it is static, so every task shares it.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created with the task and bound to the main looper, so callbacks reach the main thread
     * whichever thread built the task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Even when called on the main thread, onPreExecute is deferred to a later message instead of
     * running inline.
     */
    public void execute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onPreExecute();
                } catch (Exception e) {
                    onException(e);
                    onFinally();
                    return;
                }
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The result is held in a final local so the posted Runnable can
                            // capture it.
                            final ResultT result = call();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onSuccess(result);
                                    } catch (Exception e) {
                                        // An exception from onSuccess goes to onException, so both
                                        // can run for one task.
                                        onException(e);
                                    }
                                }
                            });
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onException(e);
                                }
                            });
                        } finally {
                            // The finally block posts onFinally after whichever outcome was posted
                            // above, including when call() threw.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onFinally();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(ResultT t) throws Exception {
    }

    /**
     * Anything thrown here or in onFinally is not caught by this class and propagates out of the
     * Handler's message dispatch on the main thread.
     */
    protected void onException(Exception e) throws RuntimeException {
    }

    protected void onFinally() throws RuntimeException {
    }
}
