/*
 * Singleton holding Task objects that notifyAndClear runs and then discards.
 */
package com.example.lupingshenqi.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * 动作队列
 */
public class ActionQueue {
    private static ActionQueue instance = null;
    private static Object lock = new Object();
    private List<Task> tasks;

    private ActionQueue() {
        tasks = new ArrayList<Task>();
    }
    
    public static ActionQueue getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActionQueue();
                }
            }
        }
        return instance;
    }

    public interface Task{
        public void run();
    }
    
    public void notifyAndClear() {
        if (tasks != null) {
            // Tasks run from last to first. Each is removed after it runs without error; one that
            // throws stays until the final clear, so every task runs at most once per call and the
            // list is empty afterwards.
            for (int i = tasks.size() - 1; i >= 0; --i) {
                try {
                    tasks.get(i).run();
                    tasks.remove(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tasks.clear();
        }
    }
}
