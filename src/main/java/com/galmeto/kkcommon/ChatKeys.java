/*
 * String constants used as keys and tags: a shared prefix, a comment tag, and nested groups of
 * visitor and download keys.
 */
package com.galmeto.kkcommon;

public class ChatKeys {
	public static String PREFIX = "kktv.";
	public static String HOT_COMMENT_TAG = "DongTai.Hot.Comment";
	//Visitor
	public static class VisitorKeys {
		public static String VISITOR_ID = "visitorId";
		public static String VISITOR_NAME = "visitorName";
		public static String CAN_SHOW_VISITOR = "canShowVisitor";
	}
	public static class DownloadKeys {
		public static String DOWNLOAD_DELIVERY = "downloadDelivery";
	}
}
