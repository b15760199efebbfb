/*
 * Declares private byte-in/out and hit/miss tallies, all starting at zero.
 */
package com.galmeto.config;

public class Counters
{
    private long bytesIn = 0;
    private long bytesOut = 0;

    private long hits=0;
    private long misses=0;
}
