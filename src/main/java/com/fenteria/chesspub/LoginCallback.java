/*
 * Lets LoginTask report a status code such as STATUS_OK.
 */
package com.fenteria.chesspub;

public interface LoginCallback {

    public void onLoginStatus(int loginStatus);
}
