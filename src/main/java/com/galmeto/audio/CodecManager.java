/*
 * Lists the device's encoders for a MIME type, keeping for each only the reported color formats
 * that appear in acceptedColorFormats. It returns them ordered so that names in softwareEncoders
 * come after the rest. CodecInfo derives its priority from that name list, and CodecComparator
 * sorts by priority, lowest first. For videoMime, software encoders are left out entirely rather
 * than ranked last.
 */
package com.galmeto.audio;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class CodecManager {

	public static String videoMime = MediaFormat.MIMETYPE_VIDEO_AVC;
	public static String audioMime = MediaFormat.MIMETYPE_AUDIO_AAC;

	/**
	 * Priority is 1 unless the name matches a softwareEncoders entry ignoring case, in which case
	 * it is 2; for example "omx.google.aac.encoder" gets 2.
	 */
	static public class CodecInfo {
		public int priority;
		public String name;
		public Integer[] colorFormats;

		public CodecInfo(String name, Integer[] colorFormats) {
			super();
			this.name = name;
			this.colorFormats = colorFormats;
			this.priority = 1;

			int i= 0;
			while (true)
			{
				if (i >= softwareEncoders.length)
					break;
				if (name.equalsIgnoreCase(softwareEncoders[i]))
				{
					this.priority = 2;
					break;
				}
				++i;
			}
		}
	}


	static private boolean isSoftwareEncoder(String name) {
		int i= 0;
		while (true)
		{
			if (i >= softwareEncoders.length)
				return false;
			if (name.equalsIgnoreCase(softwareEncoders[i]))
				break;
			++i;
		}
		return true;
	}

	/**
	 * Raw comparator that casts both arguments to CodecInfo; priority 1 sorts before 2. Because
	 * Arrays.sort on objects is stable, codecs with equal priority keep the order they were
	 * collected in.
	 */
	static protected class CodecComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2) {
			return (((CodecInfo) o1).priority > ((CodecInfo) o2).priority) ? 1 : (((CodecInfo) o1).priority == ((CodecInfo) o2).priority) ? 0 : -1;
		}
	}


	public static synchronized CodecInfo[] findEncoders(String mimeType) {
		ArrayList<CodecInfo> myCodecs = new ArrayList<CodecInfo>();

		// Walks the codec list from the last index down to 0, so within one priority the result
		// runs in reverse of MediaCodecList order.
		for (int i = MediaCodecList.getCodecCount() - 1; i >=0; i--) {

			MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
			if (mediaCodecInfo.isEncoder()) {
				
				String[] types =  mediaCodecInfo.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					if (types[j].equalsIgnoreCase(mimeType)) {
						try {
							MediaCodecInfo.CodecCapabilities cap = mediaCodecInfo.getCapabilitiesForType(mimeType);
							// The set removes formats reported more than once, and its iteration
							// order, not the capability order, decides the order of colorFormats.
							Set<Integer> cformats = new HashSet<Integer>();		
							for (int ci = 0; ci < cap.colorFormats.length; ci++) {
								int c = cap.colorFormats[ci];
								for (int k = 0; k < acceptedColorFormats.length; k++){
									if (c == acceptedColorFormats[k]) {
										cformats.add(c);
									}
								}
							}
							Log.e("CodecManager", "FIND code name = " + mediaCodecInfo.getName());
							// Keep the codec unless this is the video MIME type and the codec is a
							// software encoder.
							if (!videoMime.equals(mimeType) || !isSoftwareEncoder(mediaCodecInfo.getName())) {
								myCodecs.add(new CodecInfo(mediaCodecInfo.getName(), cformats.toArray(new Integer[cformats.size()])));
							}
						} catch (Exception e) {
						    // A failure while reading one codec's capabilities is logged and that
						    // codec is skipped; the search goes on.
						    Log.wtf("CodecManager", e);
						}
					}
				}
			}
		}
		CodecInfo[] s = myCodecs.toArray(new CodecInfo[myCodecs.size()]);
		Arrays.sort(s, new CodecComparator());
		return s;
	}

	// software encoder names; they are ranked after the others
	public static final String[] softwareEncoders = {
			"OMX.google.h264.encoder",
			"OMX.google.aac.encoder",
			"AACEncoder"
	};

	// color formats taken over from an encoder's capabilities
	public static final int[] acceptedColorFormats = {
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
			19,
			MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
			MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
	};

}
