/*
 * Chooses once, when the class loads, how work is run. On Android each task is posted to the main
 * thread's Handler. Otherwise each task goes to a newly created cached thread pool. Callers get
 * the shared choice through getInstance and submit work with execute.
 */
package com.sydedex.dongying.infrastructuredevops.net.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    public static ExecutorProvider getInstance() {
        Debugging.init();

        return INSTANCE;
    }

    private static final ExecutorProvider INSTANCE;

    static {
        // Stays null, so the thread-pool provider is used, when android.os.Build cannot be loaded
        // or SDK_INT reads as 0.
        ExecutorProvider executorProvider = null;
        try {
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                executorProvider = new MainLooperProvider();
            }
        } catch (ClassNotFoundException ignored) {
        }

        if (executorProvider == null) {
            executorProvider = new ExecutorProvider();
        }

        INSTANCE = executorProvider;
    }

    /**
     * Builds a new executor on every call, so execute starts a fresh cached pool for each task.
     */
    public Executor createExecutor() {
        return Executors.newCachedThreadPool();
    }

    public final void execute(Runnable runnable) {
        // A new executor is made for each task, so on Android every call builds a fresh Handler
        // bound to the main looper.
        createExecutor().execute(runnable);
    }

    static final class MainLooperProvider extends ExecutorProvider {

        @Override
        public final Executor createExecutor() {
            return new MainThreadExecutor();
        }

        static final class MainThreadExecutor implements Executor {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public final void execute(Runnable r) {
                handler.post(r);
            }
        }
    }
}
