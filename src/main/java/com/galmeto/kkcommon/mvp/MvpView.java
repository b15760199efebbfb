package com.galmeto.kkcommon.mvp;

/**
 * Marker interface for a View in the model view presenter (MVP) pattern.
 */
public interface MvpView {
}
