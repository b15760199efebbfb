/*
 * Unchecked exception for a call made before a required step; the two-argument forms build "Must
 * first call <msg> in <class>", while the single-string form uses the message as given.
 */
package com.galmeto.kkcommon.exception;

public class PrerequisiteException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public PrerequisiteException()
    {
        super();
    }

    public PrerequisiteException(String msg, String className)
    {
        super("Must first call " + msg + " in " + className);
    }

    public PrerequisiteException(String msg)
    {
        super(msg);
    }

    /**
     * Passes the class's simple name, not its qualified name.
     */
    public PrerequisiteException(String msg, Class<?> clazz)
    {
        this(msg, clazz.getSimpleName());
    }
}
