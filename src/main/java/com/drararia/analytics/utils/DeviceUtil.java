package com.drararia.analytics.utils;

/**
 * 设备信息由 com.drararia.push.utils.DeviceUtil 提供。
 */
public class DeviceUtil extends com.drararia.push.utils.DeviceUtil {
}
