/*
 * Holds one constant for the report buffer size and contains no logic.
 */
package com.drararia.analytics;

public class ReportPolicy {
    /**
     * 累积到一定量发送
     */
    public static final int MAX_BUFF = 20;

}
