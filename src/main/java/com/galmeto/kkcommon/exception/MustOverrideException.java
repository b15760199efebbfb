/*
 * Unchecked exception for a method a subclass was required to override; the message reads "Must
 * override <func> in <class>".
 */
package com.galmeto.kkcommon.exception;

public class MustOverrideException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public MustOverrideException()
    {
        super();
    }

    public MustOverrideException(String funcName, String className)
    {
        super("Must override " + funcName + " in " + className);
    }


    /**
     * Uses only the simple name, so for com.x.Foo the message ends "in Foo".
     */
    public MustOverrideException(String funcName, Class<?> clazz)
    {
        this(funcName, clazz.getSimpleName());
    }
}
