/*
 * The ad kinds a backend reports through getBackendAbility; AdTest compares them as an EnumSet.
 */
package com.valvivio.gsdk.ad;

public enum AdType {
    BANNER,
    FEED,
    FULLSCREEN_VIDEO,
    INTERACTION,
    REWARD_VIDEO,
    SPLASH,
}
