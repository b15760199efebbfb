package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * An apng resource zip to download.
 */
public class ApngItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String folderName;
	public String url;
	public String zipFileName;

	public String getZipFileName() {
		if (zipFileName == null && url != null) {
			zipFileName = url.substring(url.lastIndexOf('/') + 1);
		}
		return zipFileName;
	}
}
