package com.galmeto.kkcommon;

import android.util.SparseArray;

import com.galmeto.kkcommon.cfg.ConfigHolder;

/**
 * Provides definitions for room types, categories and flags.
 * 
 */
public class RoomConstants {

	public static class RoomType {
		public static int TYPE_1 = 1;
		public static int TYPE_2 = 2;
		public static int TYPE_3 = 3;
		public static int TYPE_4 = 4;
		public static int TYPE_5 = 5;
		public static int TYPE_6 = 6;
		public static int TYPE_7 = 7;
		public static int TYPE_8 = 8;
	}

    public static class RoomModes {
		/**
		 * A type is hidden if it is one of the fixed excluded values, if its low six bits equal 8,
		 * or if it appears in the configured customRoomTypes. For example, 72 is hidden because 72
		 * & 0x3F is 8.
		 */
		public static boolean canShowInRoom(int nType) {
			boolean result =  (nType != 1
					&& nType != 2
					&& !isKindEight(nType)
					&& nType != 9);

			result = result && nType != 12
					&& nType != 13
					&& nType != 7
					&& nType != 11
					&& nType != 14
					&& nType != 17
					&& nType != 16
					&& nType != 19
					&& nType != 20;

			// types listed in the configuration are never shown
			int[] types = ConfigHolder.getInstance().getConfig().customRoomTypes;
			if (types != null && types.length > 0){
				for (int i = 0; i < types.length; i++){
					if (nType == types[i]){
						result = false;
						break;
					}
				}
			}

			return result;
		}

		/**
		 * Known types pass through unchanged. Unknown types become 1 unless customRoomTypes is
		 * non-empty, in which case every type is kept as it is.
		 */
		public static int normalizeType(int nType) {
			switch (nType) {
			case 1:
			case 2:
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
			case 20:
			case 6856:
				return nType;
			}
			// unknown types are kept only while the configuration lists any types
			int[] types = ConfigHolder.getInstance().getConfig().customRoomTypes;
			if (types != null && types.length > 0) {
				return nType;
			}
			return 1;
		}

		public static boolean isKindEight(int nType) {
			return extractKind(nType) == 8;
		}

		/**
		 * This keeps the low six bits. For example, 0x48 (72) gives 8.
		 */
		public static int extractKind(int nType) {
			return nType & 0x3F;
		}
	}

	public static class VideoQuality {
		/** The default push resolution. */
		public static final int NORMAL = 1;
	}

	public static class TypeMapper {
		/** The stream type of a screen type: 2 stays 2, anything else is 1. */
		public static int mapScreenType(int screenType) {
			return mapTypeTwo(screenType);
		}

		public static int mapTypeTwo(int nType) {
			switch (nType) {
			case 2:
				return 2;
			default:
				return 1;
			}
		}
	}

	public static class IdChecks {
		public static boolean isNativeGame(long gameId) {
			return gameId == 3;
		}
	}

	public static class RoomCategories {

		static SparseArray<Integer> categoryMap;
		static {
			categoryMap = new SparseArray<>();
			categoryMap.put(1, 1);
			categoryMap.put(2, 1);
			categoryMap.put(11, 1);
			categoryMap.put(9, 1);
			categoryMap.put(19, 1);

			categoryMap.put(7, 2);
			categoryMap.put(12, 3);
			categoryMap.put(13, 4);
			categoryMap.put(8, 5);
			categoryMap.put(6856, 5);

			categoryMap.put(14, 6);
			categoryMap.put(17, 7);
			categoryMap.put(16, 8);

			categoryMap.put(20, 9);

		}

		public static boolean isSameCategory(int type1, int type2) {
			// This compares Integer objects by reference. Boxed values from -128 to 127 are
			// cached, so small category numbers compare equal, and unmapped types give null, so
			// two unmapped types are treated as the same category.
			return categoryMap.get(type1) == categoryMap.get(type2);
		}

		public static boolean hasFlagTwo(int nType) {
			return (nType & 2) == 2;
		}

		/**
		 * For a type with category c, this gives (c << 2) | 1. For example, type 7 with category 2
		 * gives 9. An unmapped type unboxes null and throws NullPointerException.
		 */
		public static int toCategoryCode(int type) {
			  return categoryMap.get(type) << 2 | 0 | 1;
		 }

		public static int toAltCategoryCode(int type) {
			// For a type with category c, this gives (c << 2) | 2. For example, type 12 with
			// category 3 gives 14.
			return categoryMap.get(type) << 2 | 2 | 0;
		}

		public static int defaultCategoryCode() {
			return toCategoryCode(1);
		}
	}

	public static class RoomFlags {
		/**
		 * The low two bits hold a kind: 2, 1 or 0. The bits above them carry the category. FLAG_A
		 * is 6, FLAG_B is 10, FLAG_C is 14, FLAG_D is 5 and FLAG_E is 4.
		 */
		private static int flagsBase = 2;
		public final static int FLAG_A = flagsBase | 4;
		public final static int FLAG_B = flagsBase | 8;
		public final static int FLAG_C = flagsBase | 0xC;
		private static int flagsOne = 1;
		public final static int FLAG_D = flagsOne | 4;
		private static int flagsZero = 0;
		public final static int FLAG_E = flagsZero | 4;
		private static int flagsMask = 3;

		public static boolean hasFlagBase(int flags) {
			// Only the low two bits are compared. For example, 14 & 3 is 2, so 14 matches.
			return (flagsMask & flags) == flagsBase;
		}

		public static boolean hasFlagOne(int flags) {
			return (flagsMask & flags) == flagsOne;
		}

		public static boolean hasFlagZero(int flags) {
			return (flagsMask & flags) == flagsZero;
		}

		public static int maskFlags(int flags) {
			return flagsMask & flags;
		}

		public static boolean isFlagB(int flag) {
			return (FLAG_B == flag);
		}

		/**
		 * Pages of the push room. The kind bits tell the orientation: 2 portrait (portrait, PK
		 * and full screen pages), 1 landscape, 0 the start page that pushes nothing yet.
		 */
		public final static int PAGE_PORTRAIT = FLAG_A;
		public final static int PAGE_PK = FLAG_B;
		public final static int PAGE_FULL_SCREEN = FLAG_C;
		public final static int PAGE_LANDSCAPE = FLAG_D;
		public final static int PAGE_START = FLAG_E;
		/** Default profile of a push engine and default display mode of a push view: portrait. */
		public final static int DEFAULT_FLAG = PAGE_PORTRAIT;
		public final static int DEFAULT_MODE = PAGE_PORTRAIT;
		public final static int PUSH_ENGINE_FLAG = PAGE_PORTRAIT;

		/**
		 * Room modes of the push pages, each the page type its fragment is kept under: the
		 * vertical page is the portrait page, the horizontal page the landscape page, the program
		 * page the PK page (the socket moves to the other room), the buy (auction) page the full
		 * screen page, and the preview the start page.
		 */
		public final static int MODE_VERT = PAGE_PORTRAIT;
		public final static int MODE_HORI = PAGE_LANDSCAPE;
		public final static int MODE_PROGRAM = PAGE_PK;
		public final static int MODE_BUY_VERT = PAGE_FULL_SCREEN;
		public final static int MODE_PREVIEW = PAGE_START;
		public final static int HORI_PUSH = MODE_HORI;
		public final static int FLAG_PROGRAM = MODE_PROGRAM;
		public final static int FLAG_AUCTION = MODE_BUY_VERT;
		/** Live modes chosen on the preview page (the room's screen type). */
		public final static int MODE_PORTRAIT = PAGE_PORTRAIT;
		public final static int MODE_LANDSCAPE = PAGE_LANDSCAPE;
		public final static int MODE_LIVE_BUY = PAGE_FULL_SCREEN;

		/** The orientation code of a page (its kind bits), as sent when the live starts. */
		public static int getOrientation(int page) {
			return maskFlags(page);
		}

		public static boolean isLandscape(int page) {
			return hasFlagOne(page);
		}

		/** The start page, shown before the live begins. */
		public static boolean isPreparePage(int page) {
			return hasFlagZero(page);
		}

		/** Pages on which nothing is pushed: the start page. */
		public static boolean isNoPushPage(int page) {
			return hasFlagZero(page);
		}
	}

	public static class ExtraKeys {
		public static String VS_FROM = "vs_from";
		public static String VS_TO = "vs_to";
		public static String DANCE_SAVE_VIDEO = "dance_save_video";
		public static String AUTO_IN_ROOM = "auto_in_room";
	}
}
