/*
 * GoldTaskBase with a package-visible page size of 20.
 */
package com.galmeto.meshow.goldtask;

public class GoldTaskModel extends GoldTaskBase{
    int pageSize = 20;
}
