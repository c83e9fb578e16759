/*
 * A marker interface with no members, implemented by ad views such as SplashAd.
 */
package com.drararia.ad.view;

public interface IAdView {
}
