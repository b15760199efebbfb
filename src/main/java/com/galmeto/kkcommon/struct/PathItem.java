/*
 * Abstract item addressed by a slash-separated path. Subclasses supply a prefix, and keys are that
 * prefix joined to the last path segment, either with its extension (getKey) or without it
 * (getDirKey). Equality compares only kind and subKind and ignores path and flags.
 */
package com.galmeto.kkcommon.struct;

import android.text.TextUtils;

public abstract class PathItem
{

	public int kind;
	public int subKind;
	public String path;
	public int flags = 0;

	abstract public String getPrefix();

	public String getKey()
	{
		return getPrefix() + getFileName();
	}

	public String getDirKey()
	{
		return getPrefix() + getBaseName();
	}

	/**
	 * Returns the text after the last '/', so "a/b/c.png" gives "c.png". split drops trailing
	 * empty parts, so "a/b/" gives "b", while "/" yields an empty array and returns "".
	 */
	public String getFileName()
	{
		String sName = TextUtils.isEmpty(path) ? "" : "";

		if (!TextUtils.isEmpty(path))
		{
			String[] names = path.split("/");
			if (names != null && names.length > 0)
				sName = names[names.length-1];
		}
		return sName;
	}

	/**
	 * Cuts the name at its last dot: "c.png" gives "c", and a name without a dot gives "".
	 */
	public String getBaseName()
	{
		String fileName = getFileName();
		String baseName = "";

		if (!TextUtils.isEmpty(fileName))
		{
			int i = fileName.lastIndexOf(".");
			if (i >= 0)
				baseName = fileName.substring(0, i);
		}
		return baseName;
	}

	@Override
	public boolean equals(Object o) {
		boolean bRet = false;

		if (o != null && o instanceof PathItem) {
			PathItem that = (PathItem) o;

			if (this.kind == that.kind && this.subKind == that.subKind) bRet = true;
		}

		return bRet;
	}

}
