/*
 * Field-only record for an ad-playback limit event, with no constructor or checks.
 */
package com.valvivio.gsdk.api;

// 广告播放限制事件信息
public class AdLimitEventParam {
    public String adPlatform;
    public String adType;
    public int limitTimes;
    public long timestamp;
}
