/*
 * An empty interface with no methods, usable only as a type marker.
 */
package com.velmerix.adview;

public interface IAdView {
}
