/* Stand-in for the ad SDK (not available here): the ad server's settings, none used here. */
package com.ralrorix.banner;

public class AdConfig {
}
