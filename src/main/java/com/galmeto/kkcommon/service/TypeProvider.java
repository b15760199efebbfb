/*
 * Single-method contract for objects that report an int type.
 */
package com.galmeto.kkcommon.service;

public interface TypeProvider {

	int getType();

}
