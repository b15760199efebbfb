/*
 * Holds process-wide display values and every storage path as mutable statics. initStoragePaths
 * rebuilds all paths under a per-user folder on external storage and creates the directories, so
 * the path fields should be read only after it has run; the initializers only give them their
 * shape. Screen size is read on demand from the application's DisplayMetrics, which also refreshes
 * the density that ChannelType's decorators read. At class load the MIUI version property is
 * fetched by running getprop.
 */
package com.galmeto.kkcommon;

import android.os.Environment;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * App 级别数据
 */
public class AppConfig {

	public static int screenWidth;
	/** The longer screen side and the status bar height, set with fallbackWidth and gridWidth. */
	public static int screenHeight;
	public static int statusBarHeight;
	public static long currentRoomId;
	public static String servicePhone = "4000000000";
	public static String backClassName;
	public static int messageType;
	public static boolean pushUnsupported;
	public static int fallbackWidth;
	public static int gridWidth;
	public static int widthOffset;
	public static int extraOffset;
	public static boolean isCompressed;

	public static long lastUpdateTime;

	/*目录*/
	public static String storageRoot;

	public static final int[] scaleLevels = new int[]{1, 2, 5};
	// 聊天室名字
	public static String chatRoomName = "game.chatroom";

	// 客服电话
	public static String serviceHotline = "4000000000";

	/**
	 * Updated as a side effect of each getWindowWidth call and 0 until the first one, so the
	 * density >= 2 checks in ChannelType take their smaller margin before then.
	 */
	public static float density = 0;

	public static String carrierName = "";

	public static int loginCount = 0;

	public static int maxRetry = 9;

	// 直播开启入口
	public static String liveUrlFormat = "http://fms.live.example/livekktv/%s?get_url=3";

	// 日志目录
	public static String logDir = storageRoot + "log/";
	// release log目录
	public static String releaseLogDir = logDir + "release/";
	// debug log 目录
	public static String debugLogDir = logDir + "debug/";
	public static String malaVideoDir = storageRoot + "mala_video/";

	/**
	 * Each engine subfolder is built from this string at class load, so changing engineDir alone
	 * does not move them; initStoragePaths therefore reassigns the whole chain parent first.
	 */
	public static String engineDir = storageRoot + "engine/";
	public static String dataDir = engineDir + "data/";
	public static String animationsDir = engineDir + "animations/";
	public static String stickerDir = engineDir + "sticker/";
	public static String emoticonDir = engineDir + "emoticon/";
	public static String newFollowDir = engineDir + "newfollow/";
	public static String followDir = engineDir + "follow/";
	//舞种目录
	public static String danceDir = engineDir + "dance/";
	//游戏目录
	public static String gameDir = danceDir + "game/";
	//舞曲目录
	public static String musicDir = danceDir + "music/";

	public static String faceBundleName = "v3.bundle";
	public static String faceBeautyBundleName = "face_beautification.bundle";

	// 缓存文件目录
	public static String cacheDir = storageRoot + "cache/";
	// 头像缓存
	public static String avatarCacheDir = storageRoot + "cache/avatar/";
	// 附加文件目录
	public static String pluginsCacheDir = storageRoot + "cache/plugins/";
	public static String pictureCacheDir = storageRoot + "cache/picture/";
	public static String mallaVideoCacheDir = storageRoot + "cache/apply/";
	/**
	 * Strings are values, so this alias copies mallaVideoCacheDir once and must be reassigned
	 * after its source whenever that changes, as initStoragePaths does here and for the other
	 * aliases.
	 */
	public static String applyCacheDir = mallaVideoCacheDir;
	public static String imageCachePath = storageRoot + "cache/image/";
	public static String CACHE_IMAGE_PATH = imageCachePath;
	public static String SCREEN_RECORD_DIR = storageRoot + "cache/screenrecord/";
	public static String SHARE_IMAGE_DIR = storageRoot + "cache/share/";
	// 音效
	public static String soundCacheDir = storageRoot + "cache/sound/";
	public static String videoCacheDir = storageRoot + "cache/video/";
	public static String apngCacheDir = storageRoot + "cache/apng/";
	// Audio Cache
	public static String audioCacheDir = storageRoot + "cache/audio/";
	// Gift resource cache
	public static String giftCacheDir = storageRoot + "cache/gift/";
	// 缩略图
	public static String thumbnailCacheDir = storageRoot + "cache/.thumbnails/";

	public static String hatCacheDir = cacheDir + "hat/";
	public static String makeFriendDir = cacheDir + "makefriend/";
	public static String emojiDir = cacheDir + "emoji/";

	public static String boxCacheDir = storageRoot + "cache/box/";

	// 序列帧下载目录
	public static String sequenceCacheDir = storageRoot + "cache/sequence/";
	public static String pkDir = sequenceCacheDir + "pk/";

	public static String videoEditDir = storageRoot + "cache/videoedit/";

	/**
	 * Unlike the other directory fields this has no trailing slash, so add a separator before
	 * appending a file name.
	 */
	public static String bgmDir = soundCacheDir + "bgm";

	public static String originalFaceDir = storageRoot + "cache/originalface/";

	// 直播购物
	public static String liveBuyCaptureDir = storageRoot + "cache/livebuy/capture/";

	//动态表情
	public static String emoCacheDir = storageRoot + "cache/emo/";
	//房间内动态表情
	public static String roomEmoCacheDir = storageRoot + "cache/room/emo/";

	//个人相册目录
	public static String myPhotoDir = storageRoot + "myphoto/";

	public static String malaFolderName = "MALA/";

	public static String bangFolderName = "BANG/";

	public static String tempApkPath = cacheDir + "temp.apk";
	//分享图片名称
	public static String sharePicPath = pictureCacheDir + "new_share_pic.jpg";
	public static String sharePicPathAlias = sharePicPath;

	/**
	 * Empty marker file placed in cacheDir and engineDir by initStoragePaths; the Android media
	 * scanner skips folders that contain a .nomedia file.
	 */
	private static String noMediaFileName = ".nomedia";

	public static String expressTrackUrl = "https://m.kuaidi100.com/index_all.html";

	/**
	 * Evaluated during class initialization, so the first use of AppConfig spawns a getprop
	 * process and waits for its first output line; the value is null if that fails.
	 */
	public static String miuiVersion = getSystemProperty("ro.miui.ui.version.code");

	static {
		DebugLog.debug("hsw", "miui code = " + miuiVersion);
	}

	/**
	 * Without a navigation bar the configured fallbackWidth is returned as is. Otherwise the
	 * longer display side is taken, and widthOffset is added when the sum lands on a multiple of
	 * ten and the raw side is not 1920: 1794 with an offset of 126 gives 1920, while 1794 with an
	 * offset of 7 stays 1794.
	 */
	public static int getScreenWidth() {
		if (!CommonUtil.hasNavigationBar(KKCommonApplication.getInstance())) {
			return fallbackWidth;
		}
		int width = getWindowWidth();
		if (width != 1920 && widthOffset > 0 && (width + widthOffset) % 10 == 0) {
			width += widthOffset;
		}
		return width;
	}

	// 获取真实屏幕宽度（不包括虚拟按键）
	public static int getWindowWidth() {
		// Every call rereads DisplayMetrics and overwrites density.
		DisplayMetrics dm = KKCommonApplication.getInstance().getResources().getDisplayMetrics();
		density = dm.density;
		// Picking the larger side makes the result independent of orientation: 1080x1920 and
		// 1920x1080 both give 1920.
		if (dm.widthPixels > dm.heightPixels) {
			DebugLog.debug("hsw","real window height ="+dm.widthPixels);
			return dm.widthPixels;
		} else {
			DebugLog.debug("hsw","real window height ="+dm.heightPixels);
			return dm.heightPixels;
		}
	}

	/**
	 * Returns exactly what getScreenWidth returns, the longer side after its adjustments.
	 */
	public static int getScreenHeight() {
		return getScreenWidth();
	}

	/**
	 * With no navigation bar getScreenWidth returns fallbackWidth itself, so this is false; it can
	 * be true only for the measured, offset-adjusted side.
	 */
	public static boolean isLargeScreen() {
		return getScreenWidth() > fallbackWidth;
	}

	/**
	 * 根据用户的UserId初始化存储路径
	 */
	public static void initStoragePaths(int userId) {
		// All paths hang off <external storage>/meShow/<userId>/, so each user id gets its own
		// tree; user 42 gets .../meShow/42/cache/avatar/ and so on.
		storageRoot = Environment.getExternalStorageDirectory().toString()
				+ "/meShow/" + userId + "/";
		// Each derived path is rebuilt after its parent, because every concatenation copies the
		// parent's current string.
		logDir = storageRoot + "log/";
		releaseLogDir = logDir + "release/";
		debugLogDir = logDir + "debug/";
		cacheDir = storageRoot + "cache/";
		avatarCacheDir = storageRoot + "cache/avatar/";
		pluginsCacheDir = storageRoot + "cache/plugins/";
		pictureCacheDir = storageRoot + "cache/picture/";
		mallaVideoCacheDir = storageRoot + "cache/apply/";
		applyCacheDir = mallaVideoCacheDir;
		imageCachePath = storageRoot + "cache/image/";
		CACHE_IMAGE_PATH = imageCachePath;
		SCREEN_RECORD_DIR = storageRoot + "cache/screenrecord/";
		SHARE_IMAGE_DIR = storageRoot + "cache/share/";
		videoCacheDir = storageRoot + "cache/video/";
		apngCacheDir = storageRoot + "cache/apng/";
		soundCacheDir = storageRoot + "cache/sound/";
		audioCacheDir = storageRoot + "cache/audio/";
		giftCacheDir = storageRoot + "cache/gift/";
		thumbnailCacheDir = storageRoot + "cache/.thumbnails/";

		boxCacheDir = storageRoot + "cache/box/";

		sequenceCacheDir = storageRoot + "cache/sequence/";
		pkDir = sequenceCacheDir + "pk/";

		bgmDir = soundCacheDir + "bgm";

		malaVideoDir = storageRoot + "mala_video/";
		engineDir = storageRoot + "engine/";
		dataDir = engineDir + "data/";
		animationsDir = engineDir + "animations/";
		stickerDir = engineDir + "sticker/";
		emoticonDir = engineDir + "emoticon/";
		newFollowDir = engineDir + "newfollow/";
		followDir = engineDir + "follow/";

		danceDir = engineDir + "dance/";
		gameDir = danceDir + "game/";
		musicDir = danceDir + "music/";

		hatCacheDir = cacheDir + "hat/";
		makeFriendDir = cacheDir + "makefriend/";
		emojiDir =cacheDir + "emoji/";

		// Built under malaVideoDir, hence the mkdirs further down that also creates its cache and
		// videoedit levels.
		videoEditDir = malaVideoDir + "cache/videoedit/";

		originalFaceDir = storageRoot + "cache/originalface/";

		liveBuyCaptureDir = storageRoot + "cache/livebuy/capture/";

		//个人相册目录
		myPhotoDir = storageRoot + "myphoto/";

		tempApkPath = cacheDir + "temp.apk";

		//分享图片名称
		sharePicPath = pictureCacheDir + "new_share_pic.jpg";

		sharePicPathAlias = sharePicPath;

		emoCacheDir = storageRoot + "cache/emo/";

		roomEmoCacheDir = storageRoot + "cache/room/emo/";

		// 创建目录
		new File(storageRoot).mkdirs();
		// mkdirs creates missing parents, while the plain mkdir calls below succeed only when the
		// parent already exists, so folders are made parent first: storageRoot, cacheDir and
		// engineDir before their children. Results are not checked; an existing folder just
		// returns false.
		new File(debugLogDir).mkdirs();
		new File(releaseLogDir).mkdirs();
		new File(malaVideoDir).mkdir();
		new File(cacheDir).mkdirs();
		new File(avatarCacheDir).mkdirs();
		new File(pluginsCacheDir).mkdirs();
		new File(pictureCacheDir).mkdirs();
		new File(mallaVideoCacheDir).mkdirs();
		new File(giftCacheDir).mkdirs();
		new File(thumbnailCacheDir).mkdirs();
		new File(emoCacheDir).mkdirs();
		new File(roomEmoCacheDir).mkdirs();

		new File(engineDir).mkdirs();
		// dataDir through newFollowDir rely on engineDir having been created just above.
		new File(dataDir).mkdir();
		new File(animationsDir).mkdir();
		new File(stickerDir).mkdir();
		new File(emoticonDir).mkdir();
		new File(newFollowDir).mkdir();

		// danceDir has to exist before gameDir and musicDir, which use plain mkdir.
		new File(danceDir).mkdir();
		new File(gameDir).mkdir();
		new File(musicDir).mkdir();

		new File(hatCacheDir).mkdir();
		new File(makeFriendDir).mkdir();
		new File(emojiDir).mkdir();
		new File(boxCacheDir).mkdir();
		// sequenceCacheDir and then pkDir, each one level below a folder that already exists.
		new File(sequenceCacheDir).mkdir();
		new File(pkDir).mkdir();
		new File(videoEditDir).mkdirs();
		// Also creates soundCacheDir, the parent of bgmDir.
		new File(bgmDir).mkdirs();
		new File(originalFaceDir).mkdir();

		new File(liveBuyCaptureDir).mkdirs();
		try {
			// createNewFile returns false without throwing when the marker already exists, so
			// repeated calls change nothing; an IOException on the first marker skips the second
			// and is only logged.
			new File(cacheDir + noMediaFileName).createNewFile(); // 控制是否在MediaStore中显示
			new File(engineDir + noMediaFileName).createNewFile();
		} catch (IOException e) {
			DebugLog.error("TAG", "create dir failed , no sdcard?");
			e.printStackTrace();
		}
	}

	/**
	 * 获取系统属性
	 *
	 * @param propName 属性名称(string)
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		java.lang.Process p = null;
		try {
			// Runs the getprop shell command and keeps only its first output line; readLine gives
			// null if the command prints nothing.
			p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			// A failure to start or read the process yields null instead of an exception.
			return null;
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			// The finally block closes the reader and destroys the process on every path,
			// including the early return.
			if (p != null) {
				p.destroy();
			}
		}
		return line;
	}
}
