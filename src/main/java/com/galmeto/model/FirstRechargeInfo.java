package com.galmeto.model;

/**
 * The user's first-recharge offer: which package it is and its status.
 */
public class FirstRechargeInfo {

    public int packageId;
    public int status;

    public FirstRechargeInfo(int packageId, int status) {
        this.packageId = packageId;
        this.status = status;
    }
}
