/*
 * An empty bean class with no fields or methods of its own.
 */
package com.velmerix.bean;

public class AdItem {
}
