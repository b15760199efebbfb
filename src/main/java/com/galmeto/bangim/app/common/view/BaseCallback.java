/*
 * Declares the cancel callback that SettingCallback extends.
 */
package com.galmeto.bangim.app.common.view;

public interface BaseCallback
{
    void onCancel();
}
