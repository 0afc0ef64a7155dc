/*
 * Carries the submitted credentials and the parsed JSON reply, or null, from LoginTask's
 * background work to its UI-thread handler.
 */
package com.fenteria.chesspub;

public class LoginResult {

    public String username;
    public String password;
    public Object result;
    
    public LoginResult(String username, String password, Object result) {
        this.username = username;
        this.password = password;
        this.result = result;
    }
}
