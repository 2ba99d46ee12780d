/*
 * Supplies one lazily created, shared holder of a fixed pool of five threads. submitTask recreates
 * the pool if it was shut down and ignores null tasks.
 */
package cn.teldevio.chesudi.datacenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ThreadUtils {

	private static ThreadUtils utils;
	private ExecutorService executorService;

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	static synchronized ThreadUtils getInstance() {
		if (utils == null) {
			utils = new ThreadUtils();
		}
		return utils;
	}

	ThreadUtils() {
		initService();
	}

	private void initService() {
		if (executorService == null) {
			this.executorService = Executors.newFixedThreadPool(5);
		} else if (executorService.isShutdown()) {
			this.executorService = Executors.newFixedThreadPool(5);
		}
	}

	void submitTask(Runnable r) {
		initService();
		if(r!=null){
			executorService.submit(r);
		}
	}

}
