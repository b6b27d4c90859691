/* Stand-in for the Mimo ad service (not served here): only the members this library calls. */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER, AD_INTERSTITIAL, AD_REWARDED_VIDEO
}
