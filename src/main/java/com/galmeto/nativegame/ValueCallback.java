package com.galmeto.nativegame;

/**
 * A base callback that holds one typed value and the key it was delivered under.
 * GameHelper.callByCWithStringParam calls onResult, then setValue, then run.
 */
public abstract class ValueCallback<T> implements JsCallback {
    T value;
    String key;

    @Override
    public void onResult(String key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
