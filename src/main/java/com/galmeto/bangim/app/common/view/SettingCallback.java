/*
 * Adds an action callback to the cancel callback inherited from BaseCallback.
 */
package com.galmeto.bangim.app.common.view;

public interface SettingCallback extends BaseCallback
{
    void onAction();
}
