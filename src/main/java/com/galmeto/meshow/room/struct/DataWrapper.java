package com.galmeto.meshow.room.struct;

/**
 * A list row: its view code and the data it shows.
 */
public class DataWrapper<T> {
    public int code;
    public T data;
}
