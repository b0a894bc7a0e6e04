/*
 * Timer task that posts a TickRunnable to the banner's handler, then blocks the timer thread.
 */
package com.ralrorix.banner.view;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	final BannerAdView bannerView;

	CountdownTask(BannerAdView bannerView) {
		this.bannerView = bannerView;
	}

	@Override
	public final void run() {
		// 向HANDLER中添加一个分发对象，MSG，分发对象;根据背景线程和HANDLER所在的线程是否相同来确定是直接分发还是加到消息队列中排队分发
		bannerView.handler.post(new TickRunnable(this));

		try {
			// The default of 10 gives a 9-second sleep, so ticks are spaced by this sleep rather
			// than the one-second period.
			Thread.sleep((bannerView.intervalSeconds - 1) * 1000); // 线程休眠一段时间（time minus 1 seconds）
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
