/*
 * Reports whether a carType is one of two special values, 100001 or 100004.
 */
package com.galmeto.kkcommon.shop;

/**
 * 判断是否特殊坐骑
 */
public class CarTypeChecker {
    public static boolean isSpecialCar(int carType){
        return carType == 100001 || carType == 100004;
    }
}
