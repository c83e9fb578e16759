/*
 * Receives either a status with data, or an error code and message.
 */
package com.drararia.push.datamanager;

public interface ResultCallback {
    public void onSuccess(int statu,Object data);
    public void onError(int code,String error);
}
