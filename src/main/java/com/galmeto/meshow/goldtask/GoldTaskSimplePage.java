/*
 * Concrete GoldTaskBase that adds nothing to registration, messages or release.
 */
package com.galmeto.meshow.goldtask;

public class GoldTaskSimplePage extends GoldTaskBase {
}
