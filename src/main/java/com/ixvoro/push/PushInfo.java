/*
 * Plain holder for one push parsed by PushManager from the server's JSON; its fields become the
 * extras of the alarm or pop-up intent.
 */
package com.ixvoro.push;

/**
 * 消息推送信息类 <br>
 */
public final class PushInfo {
	
	//推送id
	public long pushId;
	/**
	 * Milliseconds from scheduling until the alarm fires. PushManager narrows it to an int before
	 * adding it to the current time.
	 */
	public long delay;
	public String notifyTitle;
	public String notifyContent;
	// 弹窗的标题和内容
	public String popTitle;
	public String popContent;
	// 下载按钮
	public String popButton;
	// 下载的链接
	public String popButtonLink;
	
	/**
	 * Shown after a localized label in the pop-up; an empty value hides the info line.
	 */
	public String popAppSize;
	
	// 应用版本
	public String popAppVersionName;
	// 应用包名
	public String popAppPkgName;
	// 图标地址
	public String pushIconUrl;
	// 图片地址
	public String popAppShotUrls;
	//推送类别
	public int pushType;
	//铃声类别
	public int ringType;
	
	@Override
	public String toString() {
		// Prints pushIconUrl under the label popAppIconUrl.
		return "PushInfo [pushId=" + pushId + ", delay=" + delay + ", notifyTitle=" + notifyTitle + ", notifyContent=" + notifyContent + ", popTitle=" + popTitle + ", popContent=" + popContent
				+ ", popButton=" + popButton + ", popButtonLink=" + popButtonLink + ", popAppSize=" + popAppSize + ", popAppVersionName=" + popAppVersionName
				+ ", popAppPkgName=" + popAppPkgName + ", popAppIconUrl=" + pushIconUrl + ", popAppShotUrls=" + popAppShotUrls + ", pushType=" + pushType + ", ringType=" + ringType + "]";
	}
	
	
}
