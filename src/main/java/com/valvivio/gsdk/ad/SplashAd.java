/*
 * Declares an abstract class with no members, so only its subclasses can be instantiated.
 */
package com.valvivio.gsdk.ad;

public abstract class SplashAd {
}
