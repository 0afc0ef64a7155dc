/*
 * Callback contract for action start and end and permission results.
 */
package com.fenteria.ui;

public interface ActionCallback {

    void onActionStart(int actionId);

    void onActionEnd(int actionId);

    void onPermissionsResult(int receiverCode, String [] permissionNeeded);
}
