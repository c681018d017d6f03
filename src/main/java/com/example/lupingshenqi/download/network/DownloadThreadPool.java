/*
 * A fixed set of worker threads takes PriorityTask items from a shared PriorityBlockingQueue and
 * runs startDownload on each. The worker count comes from the allowDownloadNum preference, default
 * 3. addTask and removeTask lock the queue and call notifyAll so idle workers wake.
 */
package com.example.lupingshenqi.download.network;

import com.example.lupingshenqi.config.Config;
import com.example.lupingshenqi.utils.PreferenceHelper;

import java.util.concurrent.PriorityBlockingQueue;

public final class DownloadThreadPool {
	private static DownloadThreadPool instance = null;
	private static int poolSize = 3;
	
	public Worker[] mWorkers;
	private PriorityBlockingQueue<PriorityTask> taskQueue;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private DownloadThreadPool() {
		taskQueue = new PriorityBlockingQueue();
		// Read only here, so a changed preference applies only after destroy clears the instance
		// and getInstance builds a new pool.
		poolSize = new PreferenceHelper().getInt(Config.ALLOW_DOWNLOAD_NUM, 3);
		mWorkers = new Worker[poolSize];
        for (int i = 0; i < mWorkers.length; i++) {
        	mWorkers[i] = new Worker();
        }
	}
	
	public static DownloadThreadPool getInstance() {
		if(instance == null) {
			synchronized (DownloadThreadPool.class) {
				if(instance == null) {
					instance = new DownloadThreadPool();
				}
			}
		}
		return instance;
	}
	
	public void addTask(PriorityTask task) {
		synchronized (taskQueue) {
			taskQueue.add(task);
			taskQueue.notifyAll();
		}
	}
	
	public void removeTask(PriorityTask task) {
		synchronized (taskQueue) {
			taskQueue.remove(task);
			taskQueue.notifyAll();
		}
	}

	public synchronized void destroy() {
		for (int i = 0; i < poolSize; i++) {
			mWorkers[i].stopRunning();
			mWorkers[i] = null;
		}
		taskQueue.clear();
		instance = null;
	}
	
	private class Worker extends Thread {
		private volatile boolean running = true;
		
        public Worker() {
        	start();
		}

        public void stopRunning() {
        	running = false;
        }
        
		@Override
		public void run() {
			while(running) {
				try {
					PriorityTask task = null;
					synchronized (taskQueue) {
						// The 30 ms wait plus the running check lets stopRunning end an idle
						// worker within about 30 ms.
						while(running && taskQueue.isEmpty()) {
							try {
								taskQueue.wait(30);
							} catch (Exception e) {
								
							}
						}
						// poll runs inside the lock, so no two workers take the same task; the
						// download itself runs outside the lock.
						task = taskQueue.poll();
					}
					if (task != null) {
						task.startDownload();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
