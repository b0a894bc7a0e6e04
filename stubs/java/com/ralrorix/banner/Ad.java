/* Stand-in for the ad SDK (not available here): one ad of the pool. */
package com.ralrorix.banner;

import java.io.Serializable;

public class Ad implements Serializable {
	public int advertId;
	/** 0 an app ad, 1 a web ad */
	public int type;
	public String title;
	public String summary;
	public String url;
	public int showCount;
	public int remainingShows;
}
