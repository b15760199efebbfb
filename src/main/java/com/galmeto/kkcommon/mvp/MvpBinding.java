/*
 * Marker annotation for types that is kept at runtime, so it can be read through reflection.
 */
package com.galmeto.kkcommon.mvp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MvpBinding {
}
