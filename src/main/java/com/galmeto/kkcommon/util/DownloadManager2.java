/*
 * Keeps several kinds of downloadable resource in step with lists fetched from the server:
 * bundles, stickers, emoticons, follow-gift animations, packages, dance items, box animations,
 * gifts and a dance-ready set. Each fetch method sends its parsed list to a main-looper Handler as
 * a numbered message. The handler marks each entry downloaded or unpacked from what is on disk,
 * deletes any other entry in that directory, and starts download threads. Download callbacks then
 * run the matching unzip worker, which writes status back through updateAnimationStatus or
 * updateDanceStatus and tells the registered callbacks. The singleton holds the current lists, the
 * workers and the listeners, so every caller shares one set of state.
 */
package com.galmeto.kkcommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BoxTask;
import com.galmeto.kkcommon.net.manager.callback.ConfigRequest;
import com.galmeto.kkcommon.net.manager.callback.ConfigTask;
import com.galmeto.kkcommon.net.manager.callback.LevelTask;
import com.galmeto.kkcommon.net.manager.callback.StatusUrlRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.BoxApngInfoParser;
import com.galmeto.kkcommon.parser.ConfigInfoParser;
import com.galmeto.kkcommon.parser.DanceReadyDataParser;
import com.galmeto.kkcommon.parser.FriendEmoticonConfigParser;
import com.galmeto.kkcommon.room.parser.StickerListParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.AnimationItem;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.struct.BadgeGroup;
import com.galmeto.kkcommon.struct.BaseBadge;
import com.galmeto.kkcommon.struct.NoticeMessage;
import com.galmeto.kkcommon.struct.NoticeList;
import com.galmeto.kkcommon.struct.PathItem;
import com.galmeto.kkcommon.struct.RoomBadge;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 更新素材下载管理
 */
public class DownloadManager2 {
    private static final String TAG = "DownloadManager";

    /**
     * Set lazily by getInstance. All the lists, workers and listeners below live on this one
     * object.
     */
    private static DownloadManager2 instance;

    /**
     * Unzip worker for dance-ready items. It is created and started on first use, either in
     * startDownloadAndUnzip or in the batch onFinish callback, and is then kept for later rounds.
     */
    private DownloadedItemUnzipTask unzipTask;

    /**
     * Built once by getDownloadCallback and reused. DownloadedItemUnzipTask reports success,
     * failure and the end of a round only while this is non-null.
     */
    private BatchDownloader.BatchDownloadListener downloadCallback;
    /**
     * Set and cleared by callers. The download listener also sets it to null after onZipFailed or
     * onAllZipFinished, so a caller that wants to follow a new round must register again.
     */
    private ProgressListener progressListener;
    /**
     * Made under the class lock in loadAnimationTo. CleanupTask sets it back to null when its
     * queue is empty, so the next load makes a new one.
     */
    private CleanupTask cleanupTask;
    
    /**
     * giftUnzipTask, danceUnzipTask, danceIdUnzipTask and resourceCheckTask follow the same rule.
     * The field is set back to null when its worker quits, and the next user creates and starts a
     * fresh worker.
     */
    GiftUnzipTask giftUnzipTask;
    DanceUnzipTask danceUnzipTask;
    DanceUnzipTask danceIdUnzipTask;
    ResourceCheckTask resourceCheckTask;
    
    /**
     * Attached to each unzip unit built in zipDownloadCallback. Its value is read when the unit is
     * created, so a change later does not reach units already built.
     */
    AnimationCallback animationCallback;
    /**
     * Attached to the unzip units built by preZipDownloadCallback for the follow-gift animation
     * list. clearCallbacks resets it.
     */
    AnimationCallback preAnimationCallback;

    /**
     * danceIdCallback is the listener attached to dance-item unzip units in
     * danceIdDownloadCallback. The DanceUnzipTask for packages gets no listener.
     */
    DanceCallback danceCallback;
    DanceCallback danceCallbackPre;
    DanceCallback danceIdCallback;
    GiftCallback giftCallback;
    /**
     * List from message 6. It is searched by findPackageNameAt, and updateDanceStatus type 6
     * updates it.
     */
    private List<RoomBadge> timeRangeList;
    /**
     * List from message 7. It is searched by findDanceById, and updateDanceStatus type 7 updates
     * it.
     */
    private List<AnimationItem> danceList;
    /**
     * List from message 8. startPos and endPos on its entries are used as downloaded and unpacked
     * flags.
     */
    private List<com.galmeto.kkcommon.struct.DownloadTask> animationList;
    /**
     * List from message 16. getDanceDirectory reads it, and updateDanceStatus type 8 updates it.
     */
    private List<RoomBadge> packageList;
    
    /**
     * Both lists are rebuilt by refreshDanceData. DownloadedItemUnzipTask removes an item from
     * unzipList once it has tried to unpack it.
     */
    private List<PathItem> downloadList;
    private List<PathItem> unzipList;
    /**
     * The dance-ready set last accepted by refreshDanceData. The batch listener saves it to
     * settings after each download finishes and after each successful unzip.
     */
    private NoticeList danceReadyInfo;

    /**
     * getDownloadAction returns the ordinals of these constants as plain ints, and
     * refreshDanceData compares against ordinal(). Reordering the constants changes those values.
     */
    public enum ConfigAction {
        ACTION_DO_NOTHING,
        ACTION_NEED_DOWNLOAD,
        ACTION_NEED_UNZIP;
    }

    /**
     * onDanceReady comes through message 9 on the main looper. onProgress, onDanceError and
     * onAllZipFinished are called from whichever thread runs the request, batch download or unzip
     * that reports them.
     */
    public interface ProgressListener {
        void onProgress(int progress, int current, int total, boolean hasZipFailedInfo);
        void onDanceReady(boolean isNeedDownloadReady);
        void onDanceError();
        void onAllZipFinished();
    }

    /**
     * These getters return the live field and not a copy, so a caller's changes are seen by the
     * handler and by the status updates.
     */
    public List<AnimationsListDownloadInfo> getZipInfos() {
        return zipInfos;
    }

    public List<AnimationsListDownloadInfo> getPreZipInfos() {
        return preZipInfos;
    }

    public List<AnimationsListDownloadInfo> getAnimationInfos() {
        return animationInfos;
    }

    /**
     * If no package list has arrived, the method returns the first entry in the dance root
     * directory whose name does not contain ".zip", followed by "/". File.listFiles gives no fixed
     * order, so with several such folders the choice is not stable. Otherwise it uses the first
     * package's hashString as the folder name. It returns "" when nothing matches or the hash is
     * empty.
     */
    public String getDanceDirectory() {
        String dir = "";
        if(null == packageList || packageList.size()==0) {
            File danceDir = new File(getDanceRootDir());
            if(null != danceDir && danceDir.exists()) {
                File[] files = danceDir.listFiles();
                if(null != files && files.length > 0) {
                    for(File f1 : files) {
                        if(null != f1 && f1.exists()) {
                            String name = f1.getName();
                            if(!TextUtils.isEmpty(name) && !name.contains(".zip")) {
                                return getDanceRootDir() + name+"/";
                            }
                        }
                    }
                }
            }
        } else {
            RoomBadge danceInfo = packageList.get(0);
            if(null != danceInfo) {
                if(!TextUtils.isEmpty(danceInfo.hashString())) {
                    dir = getDanceRootDir()+danceInfo.hashString()+"/";
                }
            }
        }
        return dir;
    }

    /**
     * Replaces the contents of the existing list instead of swapping the reference, so holders of
     * getAnimationInfos see the update. The argument must not be null, because addAll throws on
     * null.
     */
    public void setAnimationInfos(List<AnimationsListDownloadInfo> animationInfos) {
        if(null == this.animationInfos) {
            this.animationInfos = new ArrayList<AnimationsListDownloadInfo>();
        }
        this.animationInfos.clear();
        this.animationInfos.addAll(animationInfos);
    }

    /**
     * All four lists start from the copies saved in CommonSettings, loaded in the constructor.
     * Handler messages 1 to 4 replace them and save them again.
     */
    private List<AnimationsListDownloadInfo> bundleInfos;
    private List<AnimationsListDownloadInfo> zipInfos;
    private List<AnimationsListDownloadInfo> preZipInfos;
    private List<AnimationsListDownloadInfo> animationInfos;
    
    public List<AnimationItem> getDanceList() {
		return danceList;
	}
    
    /**
     * Uses a half-open range. For an entry with startTime 100 and endTime 200, a time of 100 or
     * 199 matches and 200 does not. The first match in list order wins. It returns null when the
     * list is empty or nothing covers the time.
     */
    public String findPackageNameAt(long startTime) {
        String pPath = null;
        if(null != timeRangeList && timeRangeList.size() > 0) {
            Iterator<RoomBadge> iterator = timeRangeList.iterator();
            while (iterator.hasNext()) {
                RoomBadge packageInfo = iterator.next();
                if(packageInfo.startTime <= startTime && startTime < packageInfo.endTime) {
                    return packageInfo.getImagePath();
                }
            }
        }
        return pPath;
    }
    
    /**
     * Linear search by fileId that skips null entries. It returns the first match, or null when
     * the list has not arrived or holds no such id.
     */
    public AnimationItem findDanceById(long nAnimId) {
        AnimationItem aItem = null;
        if(null != danceList && danceList.size() > 0) {
            Iterator<AnimationItem> iterator = danceList.iterator();
            while (iterator.hasNext()) {
                AnimationItem item = iterator.next();
                if(null != item && item.fileId == nAnimId) {
                    return item;
                }
            }
        }
        return aItem;
    }

    public List<com.galmeto.kkcommon.struct.DownloadTask> getAnimationList() {
        return animationList;
    }

    /**
     * Private, so the only instance comes from getInstance. The null checks always pass here,
     * because the fields are still unset when the constructor runs.
     */
    private DownloadManager2() {
        if(null == bundleInfos) {
            bundleInfos = CommonSettings.getInstance().getAnimationsInfo();
        }
        if(null == zipInfos) {
            zipInfos = CommonSettings.getInstance().getStickerListInfo();
        }
        if(null == preZipInfos) {
            preZipInfos = CommonSettings.getInstance().getEmoticonListInfo();
        }
        if(null == animationInfos) {
            animationInfos = CommonSettings.getInstance().getFollowGiftAnimations();
        }
    }

    /**
     * Bound to the main looper, so every list change and directory cleanup triggered by a message
     * runs on the main thread, whichever thread the request callbacks use. Each case follows the
     * same pattern. It sets statuses from the files on disk, collects the names to keep, deletes
     * every other entry in the directory, saves the list and starts downloads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This label lets a null list entry leave the whole switch. Statuses already set stay
            // in place, and the cleanup, save and download steps for that message are skipped.
            handle:
            switch (msg.what) {
                // Bundle list. Each entry keeps one name, its bundle file, and downLoadStatus is 1
                // only when that file exists.
                case 1: {
                    bundleInfos = (List<AnimationsListDownloadInfo>)msg.obj;
                    final List<String> imagePaths = new ArrayList<>();
                    for(AnimationsListDownloadInfo info : bundleInfos) {
                        if(null == info) {
                            break handle;
                        }
                        imagePaths.add(info.getAnimationBundleName());
                        final File fileBundle = new File(getBundleDir()+info.getAnimationBundleName());
                        if(!fileBundle.exists()) {
                            info.downLoadStatus = 0;
                            continue;
                        }
                        info.downLoadStatus = 1;
                    }
                    // Cleanup by name. If the list names bundles A and B, any other file or folder
                    // in the bundle directory, say C, is deleted recursively before A and B are
                    // saved and downloaded.
                    if (bundleInfos != null && !bundleInfos.isEmpty()) {
                        File dir = new File(getBundleDir());
                        File[] files = dir.listFiles();
                        if (dir.isDirectory() && files != null && files.length > 0) {
                            for(File f : files) {
                                final File f1 = f;
                                if(!imagePaths.contains(f1.getName())) {
                                    CommonUtil.deleteRecursively(f1);
                                }
                            }
                        }
                        CommonSettings.getInstance().saveAnimationsInfo(bundleInfos);
                        downloadBundles(bundleInfos, getBundleDir());
                    }
                    break;
                }
                // Sticker list. Each entry keeps two names, the zip file and the unpacked folder.
                // downLoadStatus follows the zip, and zipStatus is 1 only when the folder exists
                // and is not empty.
                case 2: {
                    zipInfos = (List<AnimationsListDownloadInfo>)msg.obj;
                    final List<String> imagePaths = new ArrayList<>();
                    for(AnimationsListDownloadInfo info : zipInfos) {
                        if(null == info) {
                            break handle;
                        }
                        imagePaths.add(info.getAnimationZipName());
                        imagePaths.add(info.getAnimationPreZipName());
                        File fileZip = new File(getZipDir()+info.getAnimationZipName());
                        File filePre = new File(getZipDir()+info.getAnimationPreZipName());
                        boolean isFileAvailable = fileZip.exists() ? true : false;
                        boolean isPreFileExists = filePre.exists();
                        // File.listFiles returns null for a path that is missing or is not a
                        // directory, so the folder counts as unpacked only when it has at least
                        // one child.
                        File[] files = filePre.listFiles();
                        boolean isFilePreAvailable = isPreFileExists && files != null && files.length > 0;
                        if(!isFileAvailable) {
                            info.downLoadStatus = 0;
                        } else {
                            info.downLoadStatus = 1;
                        }
                        if(!isFilePreAvailable) {
                            info.zipStatus = 0;
                        } else {
                            info.zipStatus = 1;
                        }
                    }
                    if (zipInfos != null && !zipInfos.isEmpty()) {
                        File dir = new File(getZipDir());
                        File[] files = dir.listFiles();
                        if (dir.isDirectory() && files != null && files.length > 0) {
                            for(File f : files) {
                                final File f1 = f;
                                if(!imagePaths.contains(f1.getName())) {
                                    CommonUtil.deleteRecursively(f1);
                                }
                            }
                        }
                        CommonSettings.getInstance().saveStickerListInfo(zipInfos);
                        // Only entries whose zip is missing are downloaded. Entries with a zip but
                        // no unpacked folder go straight to unzip through the sticker callback.
                        downloadAnimationZip(zipInfos);
                    }
                    break;
                }
                // Emoticon list. This case reads the preZipInfos field that setPreZipInfos filled,
                // not msg.obj. It only sets statuses, cleans up and saves; nothing is downloaded
                // here.
                case 3: {
                    final List<String> imagePaths = new ArrayList<>();
                    for(AnimationsListDownloadInfo info : preZipInfos) {
                        if(null == info) {
                            break handle;
                        }
                        imagePaths.add(info.getAnimationZipName());
                        imagePaths.add(info.getAnimationPreZipName());
                        File fileZip = new File(getPreZipDir()+info.getAnimationZipName());
                        File filePre = new File(getPreZipDir()+info.getAnimationPreZipName());
                        boolean isFileAvailable = fileZip.exists() ? true : false;
                        boolean isPreFileExists = filePre.exists();
                        File[] files = filePre.listFiles();
                        boolean isFilePreAvailable = isPreFileExists && files != null && files.length > 0;
                        if(!isFileAvailable) {
                            info.downLoadStatus = 0;
                        } else {
                            info.downLoadStatus = 1;
                        }
                        if(!isFilePreAvailable) {
                            info.zipStatus = 0;
                        } else {
                            info.zipStatus = 1;
                        }
                    }
                    if (preZipInfos != null && !preZipInfos.isEmpty()) {
                        File dir = new File(getPreZipDir());
                        File[] files = dir.listFiles();
                        if (dir.isDirectory() && files != null && files.length > 0) {
                            for(File f : files) {
                                final File f1 = f;
                                if(!imagePaths.contains(f1.getName())) {
                                    CommonUtil.deleteRecursively(f1);
                                }
                            }
                        }
                        // Records the newest dtime in the list. needsPreUpdate then returns false
                        // for this same list until an entry with a larger dtime arrives.
                        CommonSettings.getInstance().setAnimationsMaxDtime(getMaxDtime(preZipInfos));
                        CommonSettings.getInstance().saveEmoticonListInfo(preZipInfos );
                    }
                    break;
                }
                // Follow-gift animation list, kept under the dance zip directory. The same
                // two-name check as the sticker case decides each entry's two statuses.
                case 4: {
                    animationInfos = (List<AnimationsListDownloadInfo>)msg.obj;
                    final List<String> imagePaths = new ArrayList<>();
                    for(AnimationsListDownloadInfo info : animationInfos) {
                        if(null == info) {
                            break handle;
                        }
                        imagePaths.add(info.getAnimationZipName());
                        imagePaths.add(""+info.getAnimationPreZipName());
                        File fileZip = new File(getDanceZipDir()+info.getAnimationZipName());
                        File filePre = new File(getDanceZipDir()+info.getAnimationPreZipName());
                        boolean isFileAvailable = fileZip.exists() ? true : false;
                        boolean isPreFileExists = filePre.exists();
                        File[] files = filePre.listFiles();
                        boolean isFilePreAvailable = isPreFileExists && files != null && files.length > 0;
                        if(!isFileAvailable) {
                            info.downLoadStatus = 0;
                        } else {
                            info.downLoadStatus = 1;
                        }
                        if(!isFilePreAvailable) {
                            info.zipStatus = 0;
                        } else {
                            info.zipStatus = 1;
                        }
                    }
                    if (animationInfos != null && !animationInfos.isEmpty()) {
                        File dir = new File(getDanceZipDir());
                        File[] files = dir.listFiles();
                        if (dir.isDirectory() && files != null && files.length > 0) {
                            for(File f : files) {
                                final File f1 = f;
                                if(!imagePaths.contains(f1.getName())) {
                                    CommonUtil.deleteRecursively(f1);
                                }
                            }
                        }
                        CommonSettings.getInstance().saveFollowGiftAnimations(animationInfos);
                        // downloadAnimationPreZip also deletes the temp directory before starting
                        // the downloads.
                        downloadAnimationPreZip(animationInfos);
                    }
                    break;
                }
                // Package list. Each entry keeps only its file name, because packages are not
                // unpacked, and downloadStatus follows that file.
                case 6: {
                    timeRangeList = (List<RoomBadge>) msg.obj;
                    final List<String> filePaths = new ArrayList<>();
                    for (RoomBadge packageInfo : timeRangeList) {
                        if (null == packageInfo) {
                            break handle;
                        }
                        filePaths.add(packageInfo.getFileName());
                        if(new File(getPackageDir() + packageInfo.getFileName()).exists()) {
                            packageInfo.downloadStatus = 1;
                        } else {
                            packageInfo.downloadStatus = 0;
                        }
                    }
                    if (timeRangeList != null && !timeRangeList.isEmpty()) {
                        File parentFile = new File(getPackageDir());
                        File[] files = parentFile.listFiles();
                        if (parentFile.isDirectory() && files != null && files.length > 0) {
                            for (File f : files) {
                                final File file = f;
                                if (!filePaths.contains(file.getName())) {
                                    CommonUtil.deleteRecursively(file);
                                }
                            }
                        }
                        downloadPackageFiles(timeRangeList);
                    }
                    break;
                }
                // Dance item list. The folder name is the numeric fileId, so an entry with fileId
                // 42 keeps its zip name and "42". A null list skips the whole case.
                case 7: {
                    danceList = (List<AnimationItem>)msg.obj;
                    if(null != danceList) {
                        final List<String> imagePaths = new ArrayList<>();
                        for(AnimationItem info : danceList) {
                            if(null == info) {
                                break handle;
                            }
                            imagePaths.add(info.zipFileName());
                            imagePaths.add(""+info.fileId);
                            File fileZip = new File(getDanceDir()+info.zipFileName());
                            File filePre = new File(getDanceDir()+info.fileId);
                            boolean isFileAvailable = fileZip.exists() ? true : false;
                            boolean isPreFileExists = filePre.exists();
                            File[] files = filePre.listFiles();
                            boolean isFilePreAvailable = isPreFileExists && files != null && files.length > 0;
                            if(!isFileAvailable) {
                                info.downloadStatus = 0;
                            } else {
                                info.downloadStatus = 1;
                            }
                            if(!isFilePreAvailable) {
                                info.unzipStatus = 0;
                            } else {
                                info.unzipStatus = 1;
                                // Counts the files only for unpacked entries, so fileCount keeps
                                // its old value for entries that still need unpacking.
                                info.fileCount = CommonUtil.countFiles(info.getResourceDir());
                            }
                        }
                        if (danceList != null && !danceList.isEmpty()) {
                            File dir = new File(getDanceDir());
                            File[] files = dir.listFiles();
                            if (dir.isDirectory() && files != null && files.length > 0) {
                                for(File f : files) {
                                    final File f1 = f;
                                    if(!imagePaths.contains(f1.getName())) {
                                        CommonUtil.deleteRecursively(f1);
                                    }
                                }
                            }
                            downloadDanceFiles(danceList);
                        }
                    }
                    break;
                }
				// Box animation list. startPos is set to 1 when the zip exists and endPos to 1
				// when its folder has children, otherwise 0.
				case 8: {
					animationList = (List<com.galmeto.kkcommon.struct.DownloadTask>) msg.obj;
					if (null != animationList) {
						final List<String> imagePaths = new ArrayList<>();
						for (com.galmeto.kkcommon.struct.DownloadTask info : animationList) {
							if (null == info) {
								break handle;
							}
							imagePaths.add(info.getZipFileName());
							imagePaths.add(info.folderName);
							File fileZip = new File(getAnimationDir() + info.getZipFileName());
							File filePre = new File(getAnimationDir()
									+ info.folderName);
							boolean isFileAvailable = fileZip.exists() ? true
									: false;
							boolean isPreFileExists = filePre.exists();
							File[] files = filePre.listFiles();
							boolean isFilePreAvailable = isPreFileExists
									&& files != null && files.length > 0;
							if (!isFileAvailable) {
								info.startPos = 0;
							} else {
								info.startPos = 1;
							}
							if (!isFilePreAvailable) {
								info.endPos = 0;
							} else {
								info.endPos = 1;
							}
						}
						if (animationList != null && !animationList.isEmpty()) {
							File dir = new File(getAnimationDir());
							File[] files = dir.listFiles();
							if (dir.isDirectory() && files != null
									&& files.length > 0) {
								for (File f : files) {
									final File f1 = f;
									if (!imagePaths.contains(f1.getName())) {
										CommonUtil.deleteRecursively(f1);
									}
								}
							}
							downloadBoxAnimations(animationList, getAnimationDir());
						}
					}
					break;
				}

                // Dance-ready set. refreshDanceData decides whether anything must be fetched or
                // unpacked, and the listener learns the answer even when it is false.
                case 9: {
                    NoticeList danceInfo = (NoticeList) msg.obj;
                    boolean isNeedDownloadReady = refreshDanceData(danceInfo);
                    if (progressListener != null) {
                        progressListener.onDanceReady(isNeedDownloadReady);
                    }
                    break;
                }
                // Dance package list. The folder name is fileId when it is positive, else
                // hashString, so an entry with fileId 0 is matched by its hash. The cleanup runs
                // on the dance root directory, and downloads go through downloadDanceResources.
                case 16: {
                    packageList = (List<RoomBadge>) msg.obj;
                    if (null != packageList) {
                        final List<String> imagePaths = new ArrayList<>();
                        for (RoomBadge info : packageList) {
                            if (null == info) {
                                break handle;
                            }
                            imagePaths.add(info.zipFileName());
                            imagePaths.add((info.fileId > 0 ? info.fileId : info.hashString()) + "");
                            File fileZip = new File(getDanceDir() + info.zipFileName());
                            File filePre = new File(getDanceDir() + (info.fileId > 0 ? info.fileId : info.hashString()));
                            boolean isFileAvailable = fileZip.exists() ? true : false;
                            boolean isPreFileExists = filePre.exists();
                            File[] files = filePre.listFiles();
                            boolean isFilePreAvailable = isPreFileExists && files != null && files.length > 0;
                            if (!isFileAvailable) {
                                info.downloadStatus = 0;
                            } else {
                                info.downloadStatus = 1;
                            }
                            if (!isFilePreAvailable) {
                                info.unzipStatus = 0;
                            } else {
                                info.unzipStatus = 1;
                            }
                        }
                        if (packageList != null && !packageList.isEmpty()) {
                            File dir = new File(getDanceRootDir());
                            File[] files = dir.listFiles();
                            if (dir.isDirectory() && files != null && files.length > 0) {
                                for (File f : files) {
                                    final File f1 = f;
                                    if (!imagePaths.contains(f1.getName())) {
                                        CommonUtil.deleteRecursively(f1);
                                    }
                                }
                            }
                            downloadDanceResources(packageList);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Double-checked creation under the class lock, so concurrent first callers build only one
     * instance.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Set this before loadDanceReadyInfo, so onDanceReady and the later progress calls reach it.
     */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void clearProgressListener() {
        progressListener = null;
    }

    /**
     * Runs the request through TaskRegistry. On success it hands the set to the main-looper
     * handler as message 9. On failure onDanceError is called directly from the result callback.
     */
    public void loadDanceReadyInfo() {
        TaskRegistry.getInstance().submit(new LevelTask(new ResultCallback<DanceReadyDataParser>() {
            @Override
            public void onResult(DanceReadyDataParser parser) throws Exception {
                if (parser.isSuccess()) {
                    NoticeList danceReadyInfo = parser.getDanceData();
                    Message msg = new Message();
                    msg.what = 9;
                    msg.obj = danceReadyInfo;
                    handler.sendMessage(msg);
                } else {
                    if (progressListener != null) {
                        progressListener.onDanceError();
                    }
                }
            }
        }));
    }

    public NoticeList getDanceReadyInfo() {
        return danceReadyInfo;
    }

    /**
     * Searches the notices of the current set by musicId and returns the first match's getDirKey.
     * It returns null when no set is loaded or no notice has that id.
     */
    public String getMusicPath(long id) {
        if (danceReadyInfo != null && danceReadyInfo.notices != null) {
            int size = danceReadyInfo.notices.size();
            for (int i = 0; i < size; i++) {
                if (id == danceReadyInfo.notices.get(i).musicId) {
                    return danceReadyInfo.notices.get(i).getDirKey();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the root set's directory key, or null before refreshDanceData has accepted a set.
     */
    public String getGamePath() {
        return danceReadyInfo == null ? null : danceReadyInfo.getDirKey();
    }

    /**
     * Compares the fetched set with the copy saved in settings and fills downloadList and
     * unzipList. A changed root or notice is downloaded again. An unchanged one is checked on disk
     * with getDownloadAction, and its flags are set to 0, 1 or 2. It returns true when either list
     * is non-empty, and in that case it has already started the work. It is synchronized on this
     * object, like the counter updates in DownloadedItemUnzipTask.
     */
    public synchronized boolean refreshDanceData(NoticeList danceReadyInfo) {
        DebugLog.info(TAG, "checkIsNeedUpdateDanceData ** danceReadyInfo = " + danceReadyInfo);
        if (null == danceReadyInfo || danceReadyInfo.notices == null) {
            return false;
        }
        // Stored before any checks, so getMusicPath and getGamePath use the new set even when
        // nothing needs downloading.
        this.danceReadyInfo = danceReadyInfo;
        NoticeList danceReadyInfoLocal = CommonSettings.getInstance().getDanceReadyInfos();
        DebugLog.info(TAG, "checkIsNeedUpdateDanceData ** savedDanceReadyInfo = " + danceReadyInfoLocal);
        // The old lists are emptied and then replaced, and the counter is reset. Nothing left from
        // a previous round stays queued in them.
        if (null != downloadList) {
            downloadList.clear();
        }
        if (null != unzipList) {
            unzipList.clear();
        }
        mDanceDownloadAndUnzipSize = 0;
        downloadList = new ArrayList<>();
        unzipList = new ArrayList<>();
        // Nothing is saved locally, so the root and every notice are downloaded.
        if (null == danceReadyInfoLocal) {
            downloadList.add(danceReadyInfo);
            downloadList.addAll(danceReadyInfo.notices);
        } else {
            // 信息不一样，需要下载
            if (!danceReadyInfoLocal.equals(danceReadyInfo)) {
                downloadList.add(danceReadyInfo);
            } else {
                // The decision uses the saved copy's flags and files on disk. The result is
                // written onto the new object, which is the one saved after downloads.
                int status = getDownloadAction(danceReadyInfoLocal);
                if (status == ConfigAction.ACTION_NEED_DOWNLOAD.ordinal()) {
                    this.danceReadyInfo.flags = 0;
                    downloadList.add(danceReadyInfo);
                } else if (status == ConfigAction.ACTION_NEED_UNZIP.ordinal()) {
                    // The root item gets flag 1 here while it is queued for unzip, the same as a
                    // notice in that state.
                    this.danceReadyInfo.flags = 1;
                    unzipList.add(danceReadyInfo);
                } else if (status == ConfigAction.ACTION_DO_NOTHING.ordinal()) {
                    this.danceReadyInfo.flags = 2;
                }
            }
            // Notices are matched by musicId, comparing each new notice with every saved one. For
            // example, new ids {1,2} against saved {1} check 1 on disk or by equality, while 2 has
            // no match and is queued for download.
            if (danceReadyInfo.notices != null && danceReadyInfo.notices.size() > 0) {
                if (danceReadyInfoLocal.notices == null || danceReadyInfoLocal.notices.size() <= 0) {
                    downloadList.addAll(danceReadyInfo.notices);
                } else {
                    int size = danceReadyInfo.notices.size();
                    for (int i = 0; i < size; i++) {
                        boolean isMatch = false;
                        NoticeMessage newInfo = danceReadyInfo.notices.get(i);
                        int localSize = danceReadyInfoLocal.notices.size();
                        for (int j = 0; j < localSize; j++) {
                            NoticeMessage localInfo = danceReadyInfoLocal.notices.get(j);
                            if (newInfo.musicId == localInfo.musicId) {
                                // get match info
                                isMatch = true;
                                // 资源信息被改变了
                                if (!newInfo.equals(localInfo)) {
                                    downloadList.add(newInfo);
                                } else {
                                    int status = getDownloadAction(localInfo);
                                    if (status == ConfigAction.ACTION_NEED_DOWNLOAD.ordinal()) {
                                        newInfo.flags = 0;
                                        downloadList.add(newInfo);
                                    } else if (status == ConfigAction.ACTION_NEED_UNZIP.ordinal()) {
                                        newInfo.flags = 1;
                                        unzipList.add(newInfo);
                                    } else if (status == ConfigAction.ACTION_DO_NOTHING.ordinal()) {
                                        newInfo.flags = 2;
                                    }
                                }
                            }
                        }
                        // A new musicId with no saved counterpart always means a download.
                        if (!isMatch) {
                            downloadList.add(newInfo);
                        }
                    }
                }
            }
        }
        // If both lists are empty, nothing starts and the caller is told no resource work is
        // needed.
        boolean isNeedResource = false;
        if (downloadList.size() != 0 || unzipList.size() != 0) {
            isNeedResource = true;
            // 需要开始下载或解压
            startDownloadAndUnzip();
        }
        return isNeedResource;
    }

    /**
     * Counts the items still to finish in this round, downloads plus unzips. It is decremented
     * once per unzip attempt, and onZipAllFinish fires when it reaches zero.
     */
    private int mDanceDownloadAndUnzipSize = 0;

    /**
     * With 3 downloads and 1 unzip the counter starts at 4, and the fourth unzip attempt brings it
     * to zero. When nothing needs downloading, the unzip list goes to the shared unzip worker.
     * Otherwise a BatchDownloader receives both lists and runs on a new thread.
     */
    private void startDownloadAndUnzip() {
        mDanceDownloadAndUnzipSize = 0;
        if (null != downloadList) {
            mDanceDownloadAndUnzipSize += downloadList.size();
        }
        if (null != unzipList) {
            mDanceDownloadAndUnzipSize += unzipList.size();
        }
        DebugLog.info(TAG,"startDownloadAndReleaseZip *** mDanceDownloadAndUnzipSize = " + mDanceDownloadAndUnzipSize);
        if (null == downloadList || downloadList.size() <= 0) {
            // 有需要解压的资源列表
            if (null != unzipList || unzipList.size() > 0) {
                if (unzipTask == null) {
                    unzipTask = new DownloadedItemUnzipTask();
                    unzipTask.start();
                }
                unzipTask.post(unzipList);
            }
        } else {
            BatchDownloader task = new BatchDownloader(downloadList, unzipList, getDownloadCallback());
            new DanceDownloadAndUnzipThread().setTask(task).start();
        }
    }

    /**
     * Lazily built and reused, so all rounds share one listener. Every method reads
     * progressListener at call time, so the listener that is registered at that moment receives
     * the event.
     */
    private BatchDownloader.BatchDownloadListener getDownloadCallback() {
        if (null != downloadCallback) {
            return downloadCallback;
        }
        downloadCallback = new BatchDownloader.BatchDownloadListener() {
            @Override
            public void onProgress(PathItem info, int progress, int current, int total) {
                DebugLog.info(TAG, "mDownloadCallback ** onProgress info = " + info + " ** progress = " + progress
                        + " ** currnt = " + current + " ** total = " + total);
                if (progressListener != null) {
                    // The last argument is true when the item's kind is 1.
                    progressListener.onProgress(progress, current, total, info.kind == 1);
                }
            }

            @Override
            public void onFinish(PathItem info, boolean allFinish) {
                // Saves the whole set first so the flags written so far are kept. Then it unpacks
                // the finished item by calling the worker's unzip directly, which runs on the
                // thread delivering this callback.
                DebugLog.info(TAG, "mDownloadCallback ** onFinish info.downloadStatus = " + info.flags + " ** isAllFinish = " + allFinish);
                // 更新本地配置信息
                if (null != danceReadyInfo) {
                    CommonSettings.getInstance().saveDanceReadyInfos(danceReadyInfo);
                }
                // 开始解压资源
                if (unzipTask == null) {
                    unzipTask = new DownloadedItemUnzipTask();
                    unzipTask.start();
                }
                unzipTask.unzip(info);
            }

            @Override
            public void onFailed(PathItem info) {
                DebugLog.info(TAG, "mDownloadCallback ** onFailed info.downloadStatus = " + info.flags);
            }

            @Override
            public void onZipSuccess(PathItem info) {
                DebugLog.info(TAG, "mDownloadCallback ** onZipSuccess info.downloadStatus = " + info.flags);
                // 更新本地配置信息
                if (null != danceReadyInfo) {
                    CommonSettings.getInstance().saveDanceReadyInfos(danceReadyInfo);
                }
            }

            @Override
            public void onZipFailed(PathItem info) {
                DebugLog.info(TAG, "mDownloadCallback ** onZipFailed info.downloadStatus = " + info.flags);
                // Dropping the listener here means onAllZipFinished is not delivered for this
                // round after a failed unzip.
                progressListener = null;
            }

            @Override
            public void onZipAllFinish() {
                DebugLog.info(TAG, "mDownloadCallback ** onZipAllFinish ");
                // The listener is notified once and then cleared, so later rounds report to nobody
                // until a listener is set again.
                if (progressListener != null) {
                    progressListener.onAllZipFinished();
                    progressListener = null;
                }
            }
        };
        return downloadCallback;
    }

    /**
     * A truth table over files and flags. Folder missing and zip missing gives download. Zip
     * present with flags 1 gives unzip, and any other flag with the zip present gives download.
     * Folder present with flags 2 gives nothing to do. A null item also gives nothing to do. For
     * example, a folder present, zip present and flags 0 is treated as a broken state and
     * downloaded again.
     */
    private int getDownloadAction(PathItem info) {
        int status = ConfigAction.ACTION_DO_NOTHING.ordinal();
        if (null == info) {
            return status;
        }
        if (!isFileExists(info.getDirKey())) {
            if (!isFileExists(info.getKey())) {
                status = ConfigAction.ACTION_NEED_DOWNLOAD.ordinal();
            } else {
                if (info.flags == 1) {
                    status = ConfigAction.ACTION_NEED_UNZIP.ordinal();
                } else {
                    // 压缩包状态不正确，需要重新下载
                    status = ConfigAction.ACTION_NEED_DOWNLOAD.ordinal();
                }
            }
        } else {
            if (info.flags == 2) {
                status = ConfigAction.ACTION_DO_NOTHING.ordinal();
            } else if (!isFileExists(info.getKey())) {
                status = ConfigAction.ACTION_NEED_DOWNLOAD.ordinal();
            } else {
                if (info.flags == 1) {
                    status = ConfigAction.ACTION_NEED_UNZIP.ordinal();
                } else {
                    // 压缩包状态不正确，需要重新下载
                    status = ConfigAction.ACTION_NEED_DOWNLOAD.ordinal();
                }
            }
        }
        return status;
    }

    /**
     * Empty or null paths count as missing, so an item with no key always falls to the download
     * branch of getDownloadAction.
     */
    private boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File f = new File(path);
            return f.exists();
        }
    }

    /**
     * Worked example: with a saved max of 100 and entries with dtime 90 and 150, the list max is
     * 150, so an update is needed. An empty or unset list never needs one.
     */
    public boolean needsPreUpdate() {
        return null != preZipInfos && preZipInfos.size() != 0 &&
                CommonSettings.getInstance().getAnimationsMaxDtime() < getMaxDtime(preZipInfos);
    }

    /**
     * Null entries are skipped and an empty list gives 0. The result is the largest dtime seen.
     */
    private long getMaxDtime(List<AnimationsListDownloadInfo> infos) {
        long maxDtime = 0;
        for (AnimationsListDownloadInfo info : infos) {
            if (null == info) {
                continue;
            }
            maxDtime = info.dtime > maxDtime ? info.dtime : maxDtime;
        }
        return maxDtime;
    }

    /**
     * The type picks the list: 6 is the time-range packages, 7 the dance items, 8 the dance
     * packages. A status of -1 leaves that field unchanged. Every entry equal to the item is
     * updated, so duplicates in a list all change.
     */
    public void updateDanceStatus(BaseBadge item, int downLoadStatus, int zipStatus, int type) {
        if (null == item) {
            return;
        }
        if (type == 6) {
            if (null != timeRangeList) {
                for (RoomBadge info : timeRangeList) {
                    if (null != info && info.equals(item)) {
                        if (downLoadStatus != -1) {
                            info.downloadStatus = downLoadStatus;
                        }
                        if (zipStatus != -1) {
                            info.unzipStatus = zipStatus;
                        }
                    }
                }
            }
        } else if (type == 7) {
            if (null != danceList) {
                for (AnimationItem info : danceList) {
                    if (null != info && info.equals(item)) {
                        if (downLoadStatus != -1) {
                            info.downloadStatus = downLoadStatus;
                        }
                        if (zipStatus != -1) {
                            info.unzipStatus = zipStatus;
                            // Unpacking a dance item also refreshes its file count from the
                            // resource folder.
                            if(zipStatus == 1) {
                                info.fileCount = CommonUtil.countFiles(info.getResourceDir());
                            }
                        }
                    }
                }
            }
        } else if (type == 8) {
            if (null != packageList) {
                for (RoomBadge info : packageList) {
                    if (null != info && info.equals(item)) {
                        if (downLoadStatus != -1) {
                            info.downloadStatus = downLoadStatus;
                        }
                        if (zipStatus != -1) {
                            info.unzipStatus = zipStatus;
                        }
                    }
                }
            }
        } 
    }

    /**
     * The type picks the list: 1 is bundles, 2 stickers, 3 emoticons, 4 follow-gift animations. -1
     * means leave that field unchanged. Bundles have no unpack step, so type 1 ignores zipStatus.
     */
    public void updateAnimationStatus(AnimationsListDownloadInfo info, int downLoadStatus, int zipStatus, int type) {
        if (null == info) {
            return;
        }
        if (type == 1) {
            if (null != bundleInfos) {
                for (AnimationsListDownloadInfo item : bundleInfos) {
                    if (null != item && item.equals(info)) {
                        if (downLoadStatus != -1) {
                            item.downLoadStatus = downLoadStatus;
                        }
                    }
                }
            }
        } else if (type == 3) {
            if (null != preZipInfos) {
                for (AnimationsListDownloadInfo item : preZipInfos) {
                    if (null != item && item.equals(info)) {
                        if (downLoadStatus != -1) {
                            item.downLoadStatus = downLoadStatus;
                        }
                        if (zipStatus != -1) {
                            item.zipStatus = zipStatus;
                        }
                    }
                }
            }
        } else if (type == 2) {
            if (null != zipInfos) {
                for (AnimationsListDownloadInfo item : zipInfos) {
                    if (null != item && item.equals(info)) {
                        if (downLoadStatus != -1) {
                            item.downLoadStatus = downLoadStatus;
                        }
                        if (zipStatus != -1) {
                            item.zipStatus = zipStatus;
                        }
                    }
                }
            }
        } else if (type == 4) {
            if (null != animationInfos) {
                for (AnimationsListDownloadInfo item : animationInfos) {
                    if (null != item && item.equals(info)) {
                        if (downLoadStatus != -1) {
                            item.downLoadStatus = downLoadStatus;
                        }
                        if (zipStatus != -1) {
                            item.zipStatus = zipStatus;
                        }
                    }
                }
            }
        }
    }

    /**
     * Any previous sticker unzip worker is stopped first. The first download success then starts a
     * new one. The statuses set during the scan are saved straight away.
     */
    AnimationUnzipTask animationUnzipTask = null;
    private void downloadAnimationZip(List<AnimationsListDownloadInfo> stickerInfos) {
        if (null != animationUnzipTask) {
        	animationUnzipTask.quit();
        	animationUnzipTask = null;
        }
        List<AnimationsListDownloadInfo> notifyInfos = downloadAnimations(stickerInfos, getZipDir(), zipDownloadCallback);
        CommonSettings.getInstance().saveStickerListInfo(notifyInfos);
    }
    AnimationUnzipTask preAnimationUnzipTask = null;
    /**
     * Same as the sticker path for the follow-gift list, but it also removes the temp directory
     * before scanning.
     */
    private void downloadAnimationPreZip(List<AnimationsListDownloadInfo> stickerInfos) {
        if (null != preAnimationUnzipTask) {
        	preAnimationUnzipTask.quit();
        	preAnimationUnzipTask = null;
        }
        File fTemp = new File(getTempDir());
        if(null != fTemp && fTemp.exists()) {
            CommonUtil.deleteRecursively(fTemp);
        }
        List<AnimationsListDownloadInfo> notifyInfos = downloadAnimations(stickerInfos, getDanceZipDir(), preZipDownloadCallback);
        CommonSettings.getInstance().saveFollowGiftAnimations(notifyInfos);
    }
    
    /**
     * Packages are only downloaded, with no unpack stage, and an empty list does nothing.
     */
    private void downloadPackageFiles(List<RoomBadge> packageFilePaths) {
        if(packageFilePaths == null || packageFilePaths.size() == 0)
            return;
        downloadPackages(packageFilePaths, getPackageDir());
    }
    
    /**
     * The package worker is stopped even when the new list is empty. Entries are copied into a
     * BaseBadge list so that downloadDanceFileList can serve packages and dance items alike.
     * Status type 8 routes updates to packageList.
     */
    private void downloadDanceResources(List<RoomBadge> danceInfos) {
        if (null != danceUnzipTask) {
            danceUnzipTask.quit();
            danceUnzipTask = null;
        }
        if(null == danceInfos || danceInfos.size() == 0) {
            return;
        }
        List<BaseBadge> danceList = new ArrayList<>();
        for(RoomBadge info : danceInfos) {
            danceList.add(info);
        }
        downloadDanceFileList(danceList, getDanceRootDir(), danceDownloadCallback, 8);
    }
    
    /**
     * Same flow for dance items. It uses status type 7 and the id-based callback, which attaches
     * danceIdCallback.
     */
    private void downloadDanceFiles(List<AnimationItem> danceInfos) {
        if (null != danceIdUnzipTask) {
            danceIdUnzipTask.quit();
            danceIdUnzipTask = null;
        }
        if(null == danceInfos || danceInfos.size() == 0) {
            return;
        }
        List<BaseBadge> danceList = new ArrayList<>();
        for(AnimationItem info : danceInfos) {
            danceList.add(info);
        }
        downloadDanceFileList(danceList, getDanceDir(), danceIdDownloadCallback, 7);
    }
    
    /**
     * Bundles are never unpacked, so success only marks the entry downloaded. The list is saved
     * once the reported downloaded count equals the total.
     */
    private AnimationDownloader.DownloadListener2 bundleDownloadCallback = new AnimationDownloader.DownloadListener2() {
        @Override
        public void onSuccess(AnimationsListDownloadInfo item, String path, boolean isLast) {
            updateAnimationStatus(item, 1, -1, 1);
        }

        @Override
        public void onProgress(int total, int downLoaded) {
            if (total == downLoaded) {
                // 保存配置
                CommonSettings.getInstance().saveAnimationsInfo(bundleInfos);
            }
        }

        @Override
        public void onFailed(AnimationsListDownloadInfo item) {
            DebugLog.debug(TAG, "download fail..........");
            updateAnimationStatus(item, 0, -1, 1);
        }
    };

    /**
     * Unzip worker for animation lists. The download callbacks call its unzip method directly, so
     * extraction runs on the thread that delivered the callback. doAction is the path for units
     * passed through the queue.
     */
    class AnimationUnzipTask extends QueueThread {
        @Override
        public void doAction(Object callback) {
            unzip((com.galmeto.kkcommon.util.AnimationUnzipTask) callback);
        }

        /**
         * Holds every item this worker has handled. The list is never cleared, so the batch
         * callback receives all items since the worker was created.
         */
        private List<AnimationsListDownloadInfo> animationFiles = null;

        /**
         * The unit's base directory is the folder that holds the zip. The target path is where it
         * is extracted, and the position is reused as the updateAnimationStatus type.
         */
        public void unzip(com.galmeto.kkcommon.util.AnimationUnzipTask unzipItem) {
            AnimationsListDownloadInfo info = unzipItem.getInfo();
            String sourcePath = unzipItem.getBaseDir();
            String targetPath = unzipItem.getZipName();
            AnimationCallback callback = unzipItem.getCallback();
            int savePos = unzipItem.getPosition();
            if (null != info) {
                // 首先删除目标文件
                File dest = new File(sourcePath + info.getAnimationPreZipName());
                File[] children = dest.listFiles();
                if (dest.exists() && children != null && children.length > 0) {
                    CommonUtil.deleteRecursively(dest);
                }

                boolean isSuccess = ZipUtils.extractZip(sourcePath,
                        targetPath, info.getAnimationZipName());
                if (animationFiles == null) {
                    animationFiles = new ArrayList<>();
                }
                if (isSuccess) {
                    DebugLog.debug(TAG, "unzip success");
                    info.zipStatus = 1;
                    updateAnimationStatus(info, -1, 1, savePos);
                    if (null != callback) {
                        callback.onAnimationUnzipped(info);
                    }
                } else {
                    // 解压失败了，需要删除掉
                    if(dest.exists()) {
                        CommonUtil.deleteRecursively(dest);
                    }
                    DebugLog.debug(TAG, "unzip failed");
                    info.zipStatus = 0;
                    updateAnimationStatus(info, -1, 0, savePos);
                    if (null != callback) {
                        callback.onAnimationUnzipFailed(info);
                    }
                }
                animationFiles.add(info);
                // isLastInfo is set by the download callback from its isLast flag. Only that item
                // ends the batch.
                if (info.isLastInfo) {
                    if (null != callback) {
                        callback.onAnimationBatchUnzipped(animationFiles);
                    }
                    // Position 2 is the sticker worker and 4 the follow-gift worker. Each stops
                    // itself, clears its field and saves its list, so the next round starts a
                    // fresh worker.
                    if (savePos == 2) {
                    	quit();
                    	animationUnzipTask = null;
                    	CommonSettings.getInstance().saveStickerListInfo(zipInfos);
                    } else if (savePos == 4) {
                        quit();
                        preAnimationUnzipTask = null;
                        CommonSettings.getInstance().saveFollowGiftAnimations(animationInfos);
                    }
                }
            }
        }
    }
    
    /**
     * Unzip worker for dance items and dance packages. The folder name is fileId when positive,
     * else hashString, the same rule the download callbacks use to build the target path.
     */
    class DanceUnzipTask extends QueueThread {
        private List<BaseBadge> danceFiles = null;
        @Override
        public void doAction(Object callback) {
            unzip((DownloadTask) callback);
        }

        public void unzip(DownloadTask unzipItem) {
            BaseBadge info = unzipItem.getItem();
            String sourcePath = unzipItem.getName();
            String targetPath = unzipItem.getPath();
            int savePos = unzipItem.getIndex();
            DanceCallback callback = unzipItem.getListener();
            if (null != info) {
                // 首先删除目标文件
                File dest = new File(sourcePath + (info.fileId > 0 ? info.fileId : info.hashString()));
                File[] children = dest.listFiles();
                if (dest.exists() && children != null && children.length > 0) {
                    CommonUtil.deleteRecursively(dest);
                }

                boolean isSuccess = ZipUtils.extractZip(sourcePath,
                        targetPath, info.zipFileName());
                if (danceFiles == null) {
                    danceFiles = new ArrayList<>();
                }
                if (isSuccess) {
                    DebugLog.debug(TAG, "unzip success");
                    updateDanceStatus(info, -1, 1, savePos);
                    if (null != callback) {
                        callback.onDanceUnzipped(info);
                    }
                } else {
                    // 解压失败了，需要删除掉
                    if(dest.exists()) {
                        CommonUtil.deleteRecursively(dest);
                    }
                    DebugLog.debug(TAG, "unzip failed");
                    updateDanceStatus(info, -1, 0, savePos);
                    if (null != callback) {
                        callback.onDanceUnzipFailed(info);
                    }
                }
                danceFiles.add(info);
                // The download callbacks set deleted to true on the last item. Here it is read as
                // the end-of-batch marker.
                if (info.deleted) {
                    if (null != callback) {
                        callback.onDanceBatchUnzipped(danceFiles);
                    }
                    // Only the worker for the dance-item directory stops itself at the end of a
                    // batch. The package worker is stopped in downloadDanceResources.
                    if (getDanceDir().equals(sourcePath)) {
                        quit();
                        danceIdUnzipTask = null;
                    }
                }
            }
        }
    }
    
    /**
     * Runs an animation unit's own unzip. If nothing else is queued, it stops and clears its field
     * under the class lock, the same lock loadAnimationTo holds while creating and calling it.
     */
    class CleanupTask extends QueueThread {
        @Override
        public void doAction(Object callback) {
            execute((com.galmeto.kkcommon.util.AnimationUnzipTask) callback);
        }

        public void execute(com.galmeto.kkcommon.util.AnimationUnzipTask callback) {
            if (null != callback) {
                callback.unzip();
            }
            synchronized (DownloadManager2.class) {
	            if (null == getQueue() || getQueue().size() == 0) {
	            	quit();
	            	cleanupTask = null;
	            }
            }
        }
    }

    /**
     * Runs a downloader's downloadFirst. Like CleanupTask, it stops and clears its field once its
     * queue is empty, under the class lock.
     */
    class ResourceCheckTask extends QueueThread {
        
        @Override
        public void doAction(Object callback) {
            execute((AnimationDownloader) callback);
        }

        public void execute(AnimationDownloader callback) {
            if (null != callback) {
                callback.downloadFirst();
            }
            synchronized (DownloadManager2.class) {
            	if (null == getQueue() || getQueue().size() == 0) {
            		quit();
            		resourceCheckTask = null;
            	}
            }
        }
    }

    /**
     * Unpacks one box animation zip into its folder and sets endPos to 1 on success or 0 on
     * failure.
     */
    class GiftUnzipTask extends QueueThread {
        @Override
        public void doAction(Object callback) {
            unzip((ApngTask) callback);
        }

        public void unzip(ApngTask unzipItem) {
        	com.galmeto.kkcommon.struct.DownloadTask apngItem = unzipItem.getItem();
            String sourcePath = unzipItem.getUrl();
            String targetPath = unzipItem.getPath();
            GiftCallback callback = unzipItem.getListener();
            if (null != apngItem) {
                // 首先删除目标文件
            	File destPath = new File(sourcePath + apngItem.folderName);
            	File[] children = destPath.listFiles();
            	if (destPath.exists() && children != null && children.length > 0) {
            		CommonUtil.deleteRecursively(destPath);
            	}
                // 开始解压文件
                boolean isSuccess = ZipUtils.extractZip(sourcePath,
                        targetPath, apngItem.getZipFileName());
                if (isSuccess) {
                    DebugLog.debug(TAG, "unzip success");
                    apngItem.endPos = 1;
                    if (null != callback) {
                        callback.onGiftUnzipped(apngItem);
                    }
                }
                else
                {
                	DebugLog.debug(TAG, "unzip fail");
                	apngItem.endPos = 0;
                	 if (null != callback) {
                         callback.onGiftUnzipFailed(apngItem);
                     }
                }
                // The worker stops after every item and clears its field, so each download success
                // in animationDownloadCallback starts a new one.
                quit();
                giftUnzipTask = null;
            }
        }
    }

    /**
     * Unpacks dance-ready items with CommonUtil.unzipFileTo, using the item's prefix, file name
     * and base name. It then updates the round counter and reports through the batch listener.
     */
    class DownloadedItemUnzipTask extends QueueThread {
        @Override
        public void doAction(Object callback) {
            unzip((PathItem) callback);
        }

        public void unzip(PathItem info) {
            DebugLog.info(TAG, "UnZipThreadNew *** doAction ** info = " + info);
            if (null != info) {
                String dir = info.getPrefix();
                String name = info.getFileName();
                final boolean isSuccess = CommonUtil.unzipFileTo(dir, name, info.getBaseName());
                DebugLog.info(TAG, "UnZipThreadNew *** doAction 2 ** isSuccess = " + isSuccess + "** dir = " + dir + "** name = " + name + " ** mDownloadCallback = " + String.valueOf(downloadCallback));
                int remaining;
                // Locked on the manager, the same monitor as refreshDanceData, so the list removal
                // and the decrement cannot interleave with a new round being built.
                synchronized (DownloadManager2.this) {
                    if (null != unzipList && unzipList.contains(info)) {
                        unzipList.remove(info);
                    }
                    remaining = --mDanceDownloadAndUnzipSize;
                }
                // Flags 2 means unpacked. On the next refresh getDownloadAction returns nothing to
                // do as long as the folder still exists.
                if (isSuccess) {
                    info.flags = 2;
                }
                if (null != downloadCallback) {
                    if (isSuccess) {
                        downloadCallback.onZipSuccess(info);
                    } else {
                        downloadCallback.onZipFailed(info);
                    }
                    DebugLog.info(TAG, "UnZipThreadNew *** mDanceDownloadAndUnzipSize = " + remaining);
                    // The remaining count is taken inside the lock, so only the call that brings
                    // it to zero or below fires onZipAllFinish.
                    if (remaining <= 0) {
                        downloadCallback.onZipAllFinish();
                    }
                }
            }
        }
    }

    /**
     * Runs one BatchDownloader off the main thread.
     */
    class DanceDownloadAndUnzipThread extends Thread {
        private BatchDownloader task;

        public DanceDownloadAndUnzipThread setTask(BatchDownloader task) {
            this.task = task;
            return this;
        }

        @Override
        public void run() {
            super.run();
            if(null != task) {
                task.download();
            }
        }
    }
    
    /**
     * A downloaded sticker is marked downloaded, then sent to the sticker unzip worker, which is
     * started on first use. The target folder is the zip's directory plus the unpacked name and
     * "/". Position 2 routes statuses to zipInfos.
     */
    private AnimationDownloader.DownloadListener2 zipDownloadCallback = new AnimationDownloader.DownloadListener2() {
        @Override
        public void onSuccess(AnimationsListDownloadInfo item, String path, boolean isLast) {
            updateAnimationStatus(item, 1, -1, 2);
            // 执行解压任务
            if(animationUnzipTask == null) {
            	animationUnzipTask = new AnimationUnzipTask();
            	animationUnzipTask.start();
            }
            if(isLast) {
                item.isLastInfo = true;
            } else {
                item.isLastInfo = false;
            }
            com.galmeto.kkcommon.util.AnimationUnzipTask temp = new com.galmeto.kkcommon.util.AnimationUnzipTask(path,
                    path+item.getAnimationPreZipName()+"/", item);
            temp.setCallback(animationCallback);
            temp.setPosition(2);
            // Direct call, so the extraction happens on this callback's thread, one item at a
            // time.
            animationUnzipTask.unzip(temp);
        }

        @Override
        public void onProgress(int total, int downLoaded) {
            if (total == downLoaded) {
                // 保存配置
                CommonSettings.getInstance().saveStickerListInfo(zipInfos);
            }
        }

        @Override
        public void onFailed(AnimationsListDownloadInfo item) {
            DebugLog.debug(TAG, "download fail..........");
            updateAnimationStatus(item, 0, -1, 2);
        }
    };

    /**
     * Same as the sticker callback for follow-gift animations. The target folder is always under
     * the dance zip directory, and position 4 routes statuses to animationInfos.
     */
    private AnimationDownloader.DownloadListener2 preZipDownloadCallback = new AnimationDownloader.DownloadListener2() {
        @Override
        public void onSuccess(AnimationsListDownloadInfo item, String path, boolean isLast) {
            updateAnimationStatus(item, 1, -1, 4);
            // 执行解压任务
            if(preAnimationUnzipTask == null) {
            	preAnimationUnzipTask = new AnimationUnzipTask();
            	preAnimationUnzipTask.start();
            }
            if(isLast) {
                item.isLastInfo = true;
            } else {
                item.isLastInfo = false;
            }
            com.galmeto.kkcommon.util.AnimationUnzipTask temp = new com.galmeto.kkcommon.util.AnimationUnzipTask(path,
                    getDanceZipDir()+item.getAnimationPreZipName()+"/", item);
            temp.setCallback(preAnimationCallback);
            temp.setPosition(4);
            preAnimationUnzipTask.unzip(temp);
        }

        @Override
        public void onProgress(int total, int downLoaded) {
            if (total == downLoaded) {
                // 保存配置
                CommonSettings.getInstance().saveFollowGiftAnimations(animationInfos);
            }
        }

        @Override
        public void onFailed(AnimationsListDownloadInfo item) {
            DebugLog.debug(TAG, "download fail..........");
            updateAnimationStatus(item, 0, -1, 4);
        }
    };

	/**
	 * Keeps the list and downloads every gift whose cache file is missing from the gift directory.
	 */
	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
		downloadGifts(giftList, getGiftDir());
	}


    private List<Gift> giftList;

    /**
     * Each finished box zip gets a new unzip worker if none exists, with the last flag stored in
     * finished. The extraction runs directly on this thread through giftUnzipTask.unzip.
     */
    private BoxApngDownloader.DownloadCallback animationDownloadCallback = new BoxApngDownloader.DownloadCallback() {
        @Override
		public void onFinish(com.galmeto.kkcommon.struct.DownloadTask item, String savePath,
				boolean isLast) {
        	if (null == giftUnzipTask) {
        		giftUnzipTask = new GiftUnzipTask();
        		giftUnzipTask.start();
        	}
        	
        	if (isLast) {
        		item.finished = true;
        	} else {
        		item.finished = false;
        	}
        	ApngTask task = new ApngTask(savePath,
        			savePath + item.folderName+"/", item);
        	task.setListener(giftCallback);
        	if(null != giftUnzipTask ) {
        		giftUnzipTask.unzip(task);
        	}
		}

		@Override
		public void onFailed(com.galmeto.kkcommon.struct.DownloadTask item) {
			
		}

		@Override
		public void onProgress(int total, int downloaded) {
			
		}
    };
    
    /**
     * Marks the package downloaded and builds a unit with status type 8. The unit is only unpacked
     * when the save path is the dance root directory; otherwise the worker is not created and the
     * unit is dropped.
     */
    private ListDownloader.ItemDownloadCallback danceDownloadCallback = new ListDownloader.ItemDownloadCallback() {
        @Override
		public void onFinish(BaseBadge item, String savePath,
				boolean isLast) {
        	updateDanceStatus(item, 1, -1, 8);
        	if (getDanceRootDir().equals(savePath) && null == danceUnzipTask) {
        		danceUnzipTask = new DanceUnzipTask();
        		danceUnzipTask.start();
        	}
        	
        	if (isLast) {
        		item.deleted = true;
        	} else {
        		item.deleted = false;
        	}
        	DownloadTask task = new DownloadTask(savePath,
                    savePath + (item.fileId > 0 ? item.fileId : item.hashString()) + "/", item, 8);
        	if(getDanceRootDir().equals(savePath)) {
                danceUnzipTask.unzip(task);
            } 
		}

		@Override
		public void onProgress(int total, int downloaded) {
		}

		@Override
		public void onFailed(BaseBadge item, String savePath) {
		    updateDanceStatus(item, 0, -1, 8);
		}
    };

    /**
     * The dance-item version. The folder is always named by fileId, the unit carries
     * danceIdCallback, and status type 7 routes updates to danceList.
     */
    private ListDownloader.ItemDownloadCallback danceIdDownloadCallback = new ListDownloader.ItemDownloadCallback() {
        @Override
		public void onFinish(BaseBadge item, String savePath,
		        boolean isLast) {
            updateDanceStatus(item, 1, -1, 7);
			if (getDanceDir().equals(savePath) && null == danceIdUnzipTask) {
			    danceIdUnzipTask = new DanceUnzipTask();
			    danceIdUnzipTask.start();
			}
        	
        	if (isLast) {
        		item.deleted = true;
        	} else {
        		item.deleted = false;
        	}
        	DownloadTask task = new DownloadTask(savePath,
                    savePath + item.fileId + "/", item, 7);
        	if(getDanceDir().equals(savePath)) {
                task.setListener(danceIdCallback);
                danceIdUnzipTask.unzip(task);
            } 
		}

		@Override
		public void onProgress(int total, int downloaded) {
		}

		@Override
		public void onFailed(BaseBadge item, String savePath) {
		    updateDanceStatus(item, 0, -1, 7);
		}
    };
    
    /**
     * Packages are only marked downloaded. The last flag is stored in deleted, but nothing is
     * unpacked.
     */
    private ListDownloader.ItemDownloadCallback packageDownloadCallback = new ListDownloader.ItemDownloadCallback() {
        @Override
		public void onFinish(BaseBadge item, String savePath,
		        boolean isLast) {
            updateDanceStatus(item, 1, -1, 6);
        	if (isLast) {
        		item.deleted = true;
        	} else {
        		item.deleted = false;
        	}
		}

		@Override
		public void onProgress(int total, int downloaded) {
		}

		@Override
		public void onFailed(BaseBadge item, String savePath) {
		    updateDanceStatus(item, 0, -1, 6);
		}
    };
    
    /**
     * After each gift download the version for its cache key is updated. Failures and progress are
     * ignored.
     */
    private ListDownloader.GiftDownloadCallback giftDownloadCallback = new ListDownloader.GiftDownloadCallback() {
        @Override
        public void onFinish(Gift gift, String path, boolean isLast) {
            CommonUtil.updateGiftVersion(gift.getCacheKey());
        }

        @Override
        public void onProgress(int total, int downLoaded) {
        }

        @Override
        public void onFailed(Gift gift, String path) {
        }
    };
    
    /**
     * Marks each bundle by whether its file exists, downloads only the missing ones on a new
     * thread, and saves the statuses at once.
     */
    private void downloadBundles(List<AnimationsListDownloadInfo> infos, String savePath) {
        if(infos == null || infos.size() == 0)
            return;
        List<AnimationsListDownloadInfo> downloads = new ArrayList<>();
        for(AnimationsListDownloadInfo info : infos) {
            final File f = new File(savePath+info.getAnimationBundleName());
            if(!f.exists()) {
                downloads.add(info);
                info.downLoadStatus = 0;
            } else {
                info.downLoadStatus = 1;
            }
        }
        DebugLog.debug(TAG, "downloads size:"+downloads.size());
        if(!downloads.isEmpty()) {
            AnimationDownloader task = new AnimationDownloader(
                    CommonSettings.getInstance().getContext());
            task.setDownloadListener(bundleDownloadCallback);
            task.init(downloads, savePath, 2);
            new AnimationDownloadThread().setTask(task).start();
        }
        CommonSettings.getInstance().saveAnimationsInfo(infos);
    }

    /**
     * Each thread class wraps one downloader and starts it with index 0 from run. setTask returns
     * the thread, so it can be chained with start.
     */
    class PackageDownloadThread extends Thread {
        private ListDownloader task;
        public PackageDownloadThread setTask(ListDownloader task) {
            this.task = task;
            return this;
        }
        @Override
        public void run() {
            super.run();
            if(null != task) {
                task.downloadConfig(0);
            }
        }
    }

    class DanceDownloadThread extends Thread {
        private ListDownloader task;
        public DanceDownloadThread setTask(ListDownloader task) {
            this.task = task;
            return this;
        }
        @Override
        public void run() {
            super.run();
            if(null != task) {
                task.downloadItem(0);
            }
        }
    }

    class ZipDownloadThread extends Thread {
        private BoxApngDownloader task;
        public ZipDownloadThread setTask(BoxApngDownloader task) {
            this.task = task;
            return this;
        }
        @Override
        public void run() {
            super.run();
            if(null != task) {
                task.downloadApng();
            }
        }
    }

    class GiftDownloadThread extends Thread {
        private ListDownloader task;
        public GiftDownloadThread setTask(ListDownloader task) {
            this.task = task;
            return this;
        }
        @Override
        public void run() {
            super.run();
            if(null != task) {
                task.downloadGift(0);
            }
        }
    }
    
    class AnimationDownloadThread extends Thread {
        private AnimationDownloader task;
        public AnimationDownloadThread setTask(AnimationDownloader task) {
            this.task = task;
            return this;
        }
        @Override
        public void run() {
            super.run();
            if(null != task) {
                task.downloadItem(0);
            }
        }
    }
    
    /**
     * Marks each package downloaded or not by its file, using status type 6, and downloads only
     * the missing ones on a PackageDownloadThread.
     */
    private void downloadPackages(List<RoomBadge> infos, String savePath) {
        if(infos == null || infos.size() == 0)
            return;
        List<RoomBadge> downloads = new ArrayList<>();
        for(RoomBadge info : infos) {
            final File f = new File(savePath+info.getFileName());
            if(!f.exists()) {
                downloads.add(info);
                updateDanceStatus(info, 0, -1, 6);
            } else {
                updateDanceStatus(info, 1, -1, 6);
            }
        }
        DebugLog.debug(TAG, "downloads size:"+downloads.size());
        if(!downloads.isEmpty()) {
            ListDownloader task = new ListDownloader();
            task.setItemCallback(packageDownloadCallback);
            task.loadConfigs(downloads, savePath);
            new PackageDownloadThread().setTask(task).start();
        }
    }
    
    /**
     * Splits the entries three ways: zip missing goes to download, zip present with an empty or
     * missing folder goes to unzip, anything else is marked done. It returns the input list
     * unchanged.
     */
    private List<BaseBadge> downloadDanceFileList(List<BaseBadge> infos, String savePath, ListDownloader.ItemDownloadCallback cb, int status) {
        if(infos == null || infos.size() == 0)
            return infos;
        List<BaseBadge> downloads = new ArrayList<>();
        List<BaseBadge> unzips = new ArrayList<>();
        for(BaseBadge info : infos) {
            final File f1 = new File(savePath+(info.fileId > 0 ? info.fileId : info.hashString()));
            final File f2 = new File(savePath+info.zipFileName());
            if(!f2.exists()) {
                downloads.add(info);
                updateDanceStatus(info, 0, -1, status);
            } else {
                updateDanceStatus(info, 1, -1, status);
                File[] children = f1.listFiles();
                if(!f1.exists() || children == null || children.length == 0) {
                    unzips.add(info);
                    updateDanceStatus(info, -1, 0, status);
                } else {
                    updateDanceStatus(info, -1, 1, status);
                }
                
            }
        }
        DebugLog.debug(TAG, "downloads size:"+downloads.size());
        if(!downloads.isEmpty()) {
            // Existing zips are sent to unzip first, all with isLast false. The last-item flag is
            // then left to the downloader, so the batch ends with a download.
            if(!unzips.isEmpty()) {
                for(BaseBadge info : unzips) {
                    if(null != cb) {
                        cb.onFinish(info, savePath, false);
                    }
                }
            }
            ListDownloader task = new ListDownloader();
            task.setItemCallback(cb);
            task.loadItems(downloads, savePath);
            new DanceDownloadThread().setTask(task).start();
        } else {
            // With nothing to download, only the final unzip carries isLast true. For example, two
            // pending unzips give onFinish(false) and then onFinish(true).
            if(!unzips.isEmpty()) {
                for(int i = 0; i < unzips.size(); i ++) {
                    BaseBadge info = unzips.get(i);
                    if(null != cb) {
                        if(i == unzips.size() - 1) {
                            cb.onFinish(info, savePath, true);
                        } else {
                            cb.onFinish(info, savePath, false);
                        }
                    }
                }
            }
        }
        return infos;
    }
    
    /**
     * The same three-way split for box animations, using folderName for the unpacked folder. It
     * does not write any status fields.
     */
    private void downloadBoxAnimations(List<com.galmeto.kkcommon.struct.DownloadTask> giftEffectInfoItems, String savePath) {
        if (giftEffectInfoItems == null || giftEffectInfoItems.size() == 0)
            return;
        List<com.galmeto.kkcommon.struct.DownloadTask> downloads = new ArrayList<>();
        final List<com.galmeto.kkcommon.struct.DownloadTask> unzips = new ArrayList<>();
        for (com.galmeto.kkcommon.struct.DownloadTask info : giftEffectInfoItems) {
            final File rootDir = new File(savePath+info.getZipFileName());
            final File subFile = new File(savePath+info.folderName);
            if (!rootDir.exists()) {
                downloads.add(info);
            } else {
                File[] children = subFile.listFiles();
                if (!subFile.exists() || children == null || children.length == 0) {
                    unzips.add(info);
                }
            }
        }

        DebugLog.debug("jdoe", "downloads size:"+downloads.size());
        if (!downloads.isEmpty()) {
            if (!unzips.isEmpty()) {
                for (com.galmeto.kkcommon.struct.DownloadTask info : unzips) {
                    animationDownloadCallback.onFinish(info, savePath, false);
                }
            }

            final BoxApngDownloader animationDownloader = new BoxApngDownloader();
            animationDownloader.setCallback(animationDownloadCallback);
            animationDownloader.setItems(downloads, savePath);
            new ZipDownloadThread().setTask(animationDownloader).start();
        } else {
            if (!unzips.isEmpty()) {
                for (int i = 0; i < unzips.size(); i++) {
                    com.galmeto.kkcommon.struct.DownloadTask info = unzips.get(i);
                    if (i == unzips.size() - 1) {
                    	animationDownloadCallback.onFinish(info, savePath, true);
                    } else {
                    	animationDownloadCallback.onFinish(info, savePath, false);
                    }
                }
            }
        }
    }
    
    /**
     * Gifts have no unpack stage. Any gift whose cache-key file is missing is downloaded, and
     * existing files are left alone.
     */
    private void downloadGifts(List<Gift> giftEffectInfoItems, String savePath) {
        if (giftEffectInfoItems == null || giftEffectInfoItems.size() == 0)
            return;
        List<Gift> downloads = new ArrayList<>();
        for (Gift info : giftEffectInfoItems) {
            final File f = new File(savePath+info.getCacheKey());
            if (!f.exists()) {
                downloads.add(info);
            }
        }
        DebugLog.debug(TAG, "downloads size:"+downloads.size());
        if (!downloads.isEmpty()) {
            ListDownloader task = new ListDownloader();
            task.loadGifts(downloads, savePath);
            task.setGiftCallback(giftDownloadCallback);
            new GiftDownloadThread().setTask(task).start();
        }
    }
    
    /**
     * The animation version of the three-way split, setting downLoadStatus and zipStatus directly.
     * The same list is returned so callers can save it with the fresh statuses.
     */
    private List<AnimationsListDownloadInfo> downloadAnimations(List<AnimationsListDownloadInfo> infos, String savePath, AnimationDownloader.DownloadListener2 cb) {
        if(infos == null || infos.size() == 0)
            return infos;
        List<AnimationsListDownloadInfo> downloads = new ArrayList<>();
        List<AnimationsListDownloadInfo> unzips = new ArrayList<>();
        for(AnimationsListDownloadInfo info : infos) {
            final File f1 = new File(savePath+info.getAnimationPreZipName());
            final File f2 = new File(savePath+info.getAnimationZipName());
            if(!f2.exists()) {
                downloads.add(info);
                info.downLoadStatus = 0;
            } else {
                info.downLoadStatus = 1;
                File[] children = f1.listFiles();
                if(!f1.exists() || children == null || children.length == 0) {
                    unzips.add(info);
                    info.zipStatus = 0;
                } else {
                    info.zipStatus = 1;
                }
            }
        }
        DebugLog.debug(TAG, "downloads size:"+downloads.size());
        if(!downloads.isEmpty()) {
            if(!unzips.isEmpty()) {
                for(AnimationsListDownloadInfo info : unzips) {
                    cb.onSuccess(info, savePath, false);
                }
            }
            AnimationDownloader task = new AnimationDownloader(
                    CommonSettings.getInstance().getContext());
            task.setDownloadListener(cb);
            task.init(downloads, savePath, 1);
            new AnimationDownloadThread().setTask(task).start();
        } else {
            if(!unzips.isEmpty()) {
                for(int i = 0; i < unzips.size(); i ++) {
                    AnimationsListDownloadInfo info = unzips.get(i);
                    if(i == unzips.size() - 1) {
                        cb.onSuccess(info, savePath, true);
                    } else {
                        cb.onSuccess(info, savePath, false);
                    }
                }
            }
        }
        return infos;
    }

    /**
     * onReady means the animation is already unpacked. onNothingToDo comes when no download was
     * needed, and also right after a download succeeds. onError reports a failed download.
     */
    public interface AnimationLoadCallback {
        void onReady();
        void onNothingToDo();
        void onError();
    }
    
    /**
     * Loads one sticker, downloading or unpacking it as needed, and reports through the callback.
     */
    public void loadAnimation(final AnimationsListDownloadInfo info, AnimationLoadCallback loadCallback) {
        loadAnimationTo(info, loadCallback, getZipDir());
    }

    public void loadPreAnimation(final AnimationsListDownloadInfo info, AnimationLoadCallback loadCallback) {
        loadAnimationTo(info, loadCallback, getPreZipDir());
    }

    /**
     * Only the sticker and emoticon directories are handled; any other path still reaches
     * onNothingToDo. The status type is 2 for the sticker directory and 3 for the emoticon
     * directory. If the zip exists and its folder has files, onReady fires. If the zip exists
     * without an unpacked folder, it is unpacked on this thread under the class lock. Otherwise
     * the item is downloaded through the ResourceCheckTask.
     */
    private void loadAnimationTo(final AnimationsListDownloadInfo info, AnimationLoadCallback loadCallback, String path) {
        if (info == null) {
            return;
        }
        List<AnimationsListDownloadInfo> downloads = new ArrayList<>();
        File f1 = null;
        final File f2 = new File(path + info.getAnimationZipName());
        // For stickers the unpacked folder is named by animationId.
        if(getZipDir().equals(path)) {
            f1 = new File(getZipDir()+info.animationId);
        } else if(getPreZipDir().equals(path)) {
            f1 = new File(getZipDir() + info.getAnimationPreZipName()); 
        }
        if (!f2.exists()) {
            downloads.add(info);
            if(getZipDir().equals(path)) {
                updateAnimationStatus(info, 0, -1, 2);
            } else if(getPreZipDir().equals(path)) {
                updateAnimationStatus(info, 0, -1, 3);
            }
        } else {
            if(getZipDir().equals(path)) {
                updateAnimationStatus(info, 1, -1, 2);
            } else if(getPreZipDir().equals(path)) {
                updateAnimationStatus(info, 1, -1, 3);
            }
            if (f1 != null && f1.exists() && f1.listFiles() != null && f1.listFiles().length != 0) {
                loadCallback.onReady();
                if(getZipDir().equals(path)) {
                    updateAnimationStatus(info, -1, 1, 2);
                } else if(getPreZipDir().equals(path)) {
                    updateAnimationStatus(info, -1, 1, 3);
                }
            } else {
                if(getZipDir().equals(path)) {
                    updateAnimationStatus(info, -1, 0, 2);
                } else if(getPreZipDir().equals(path)) {
                    updateAnimationStatus(info, -1, 0, 3);
                }
                if (info == null) {
                    return;
                }
                com.galmeto.kkcommon.util.AnimationUnzipTask unzipItem = null;
                if(getZipDir().equals(path)) {
                    unzipItem = new com.galmeto.kkcommon.util.AnimationUnzipTask(getZipDir(),
                            getZipDir() + info.animationId+"/", info);
                } else if(getPreZipDir().equals(path)) {
                    unzipItem = new com.galmeto.kkcommon.util.AnimationUnzipTask(getZipDir(),
                            null, info);
                }
                if(unzipItem == null) {
                    return;
                }
                unzipItem.setListener(loadCallback);
                // execute is called directly, so the unpacking runs on the caller's thread while
                // it holds the class lock.
                synchronized (DownloadManager2.class) {
                	if (null == cleanupTask) {
                		cleanupTask = new CleanupTask();
                		cleanupTask.start();
                	}
                	cleanupTask.execute(unzipItem);
                }
            }
        }
        DebugLog.debug(TAG, "downloads size:" + downloads.size());
        if (!downloads.isEmpty()) {
            final AnimationDownloader task = new AnimationDownloader(
                    CommonSettings.getInstance().getContext());
            // The status type comes from the directory the downloader reports. onNothingToDo is
            // sent before the unzip starts, and the unzip runs with the load callback as its
            // listener.
            final AnimationDownloader.DownloadListener2 cb = new AnimationDownloader.DownloadListener2() {
                @Override
                public void onSuccess(AnimationsListDownloadInfo item, String dir, boolean isLast) {
                    if(getZipDir().equals(dir)) {
                        updateAnimationStatus(item, 1, -1, 2);
                    } else if(getPreZipDir().equals(dir)) {
                        updateAnimationStatus(item, 1, -1, 3);
                    }
                    if (null != task.getStatusListener()) {
                        task.getStatusListener().onNothingToDo();
                    }
                    if (item != null) {
                        com.galmeto.kkcommon.util.AnimationUnzipTask unzipItem = null;
                        if(getZipDir().equals(dir)) {
                            unzipItem = new com.galmeto.kkcommon.util.AnimationUnzipTask(dir,
                                    dir + item.animationId+"/", item);
                        } else if(getPreZipDir().equals(dir)) {
                            unzipItem = new com.galmeto.kkcommon.util.AnimationUnzipTask(dir,
                                    null, item);
                        }
                        if(unzipItem != null) {
                            unzipItem.setListener(task.getStatusListener());
                            synchronized (DownloadManager2.class) {
                            	if (null == cleanupTask) {
                            		cleanupTask = new CleanupTask();
                            		cleanupTask.start();
                            	}
                            	cleanupTask.execute(unzipItem);
                            }
                        }
                    }
                }

                @Override
                public void onProgress(int total, int downLoaded) {
                    if(getZipDir().equals(task.savePath)) {
                        // 保存配置
                        CommonSettings.getInstance().saveStickerListInfo(zipInfos);
                    } else if(getPreZipDir().equals(task.savePath)) {
                        // 保存配置
                        CommonSettings.getInstance().saveEmoticonListInfo(preZipInfos);
                    }
                }

                @Override
                public void onFailed(AnimationsListDownloadInfo item) {
                    if (null != task.getStatusListener()) {
                        task.getStatusListener().onError();
                    }
                    if(getZipDir().equals(task.savePath)) {
                        updateAnimationStatus(item, 0, -1, 2);
                    } else if(getPreZipDir().equals(task.savePath)) {
                        updateAnimationStatus(item, 0, -1, 3);
                    }
                }
            };
            task.setDownloadListener(cb);
            if(getZipDir().equals(path)) {
                task.init(downloads, getZipDir(), 1);
            } else if(getPreZipDir().equals(path)) {
                task.init(downloads, getPreZipDir(), 1);
            }
            task.setStatusListener(loadCallback);
            // resourceCheckTask.execute runs downloadFirst on this thread while it holds the class
            // lock.
            synchronized (DownloadManager2.class) {
            	if (null == resourceCheckTask) {
            		resourceCheckTask = new ResourceCheckTask();
            		resourceCheckTask.start();
            	}
            	resourceCheckTask.execute(task);
            }
        } else {
            // With nothing to download, onNothingToDo is sent even after an onReady or an unzip in
            // the branch above.
            if (loadCallback != null) {
                loadCallback.onNothingToDo();
            }
        }
    }

    /**
     * Sends the current follow-gift list through message 4, which rechecks the disk, deletes extra
     * entries and downloads what is missing.
     */
    public void refreshAnimationInfos() {
        if(null != animationInfos) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = animationInfos;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Null or empty input is ignored. Otherwise the list contents are replaced and message 3
     * rechecks and saves them on the main thread.
     */
    public void setPreZipInfos(List<AnimationsListDownloadInfo> emoticonList) {
        if(emoticonList != null && emoticonList.size() > 0) {
            if(null == preZipInfos) {
                preZipInfos = new ArrayList<AnimationsListDownloadInfo>();
            }
            preZipInfos.clear();
            preZipInfos.addAll(emoticonList);
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Only a successful parse posts message 2. Failures leave the current sticker list as it is.
     */
    public void fetchZipInfos() {
        TaskRegistry.getInstance().submit(new StatusUrlRequest(new ResultCallback<StickerListParser>() {
            @Override
            public void onResult(StickerListParser parser) throws Exception {
                if(parser.isSuccess()) {
                    List<AnimationsListDownloadInfo> stickerInfos = parser.getStickers();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = stickerInfos;
                    handler.sendMessage(msg);
                }
            }
        }));
    }
    
    /**
     * Requests the config for this key and posts its badges as message 6. A failed parse, another
     * parser type or a missing group does nothing.
     */
    public void fetchPackages() {
        TaskRegistry.getInstance().submit(new ConfigTask("newFriendRoomMakeFriend", new ResultCallback<BaseParser>() {
            @Override
            public void onResult(BaseParser result) throws Exception {
                if(result instanceof ConfigInfoParser && result.isSuccess()) {
                    BadgeGroup group = ((ConfigInfoParser)result).config;
                    if(null != group) {
                        ArrayList<RoomBadge> danceInfos = group.badges;
                        Message msg = new Message();
                        msg.what = 6;
                        msg.obj = danceInfos;
                        handler.sendMessage(msg);
                    }
                }
            }
        }));
    }
    
    /**
     * A successful response posts the emoticon list from the parser as message 7, the dance item
     * list.
     */
    public void fetchDanceList() {
        TaskRegistry.getInstance().submit(new ConfigRequest(CommonSettings.getInstance().getContext(), new ResultCallback<FriendEmoticonConfigParser>() {
            @Override
            public void onResult(FriendEmoticonConfigParser result) throws Exception {
                if(result.isSuccess()) {
                    ArrayList<AnimationItem> animationInfos = result.emoticonList;
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = animationInfos;
                    handler.sendMessage(msg);
                }
            }
        }));
    }
    
    /**
     * A successful response posts the resource list as message 8 for the box animations.
     */
    public void fetchAnimationList() {
        TaskRegistry.getInstance().submit(new BoxTask(CommonSettings.getInstance().getContext(), new ResultCallback<BoxApngInfoParser>() {
            @Override
            public void onResult(BoxApngInfoParser result) throws Exception {
                if(result.isSuccess()) {
                    List<com.galmeto.kkcommon.struct.DownloadTask> boxList = result.getResourceList();
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = boxList;
                    handler.sendMessage(msg);
                }
            }
        }));
    }

    /**
     * Requests this config key and posts its badges as message 16 for the dance packages.
     */
    public void fetchPackageList() {
        TaskRegistry.getInstance().submit(new ConfigTask("happyPKVideo", new ResultCallback<BaseParser>() {
            @Override
            public void onResult(BaseParser result) throws Exception {
                if(result instanceof ConfigInfoParser && result.isSuccess()) {
                    BadgeGroup group = ((ConfigInfoParser)result).config;
                    if(null != group) {
                        ArrayList<RoomBadge> danceInfos = group.badges;
                        Message msg = new Message();
                        msg.what = 16;
                        msg.obj = danceInfos;
                        handler.sendMessage(msg);
                    }
                }
            }
        }));
    }

    /**
     * Names are appended to these strings directly, so each one works as a directory only when it
     * ends with a separator.
     */
    public String getBundleDir() {
        return AppConfig.animationsDir;
    }

    public String getZipDir() {
        return AppConfig.stickerDir;
    }

    public String getPreZipDir() {
        return AppConfig.emoticonDir;
    }

    public String getDanceZipDir() {
        return AppConfig.newFollowDir;
    }
    
    private String getTempDir() {
        return AppConfig.followDir;
    }
    
    public String getPackageDir() {
        return AppConfig.makeFriendDir;
    }
    
    public String getDanceDir() {
        return AppConfig.emojiDir;
    }
    
    public String getGiftDir() {
        return AppConfig.giftCacheDir;
    }
    
    public String getAnimationDir() {
		return AppConfig.boxCacheDir;
	}
    public String getDanceRootDir() {
        return AppConfig.pkDir;
    }

    /**
     * Attached only to sticker unzip units created after this call.
     */
    public void setAnimationCallback(AnimationCallback callback) {
        this.animationCallback = callback;
    }
    
    /**
     * Delivered from the thread doing the unzip. The batch call receives every item that worker
     * has handled.
     */
    public static interface AnimationCallback {
        void onAnimationUnzipped(AnimationsListDownloadInfo item);
        void onAnimationBatchUnzipped(List<AnimationsListDownloadInfo> items);
        void onAnimationUnzipFailed(AnimationsListDownloadInfo item);
    }
    
    /**
     * The batch call is made when the item marked last by the download callback has been unpacked.
     */
    public static interface DanceCallback {
        void onDanceUnzipped(BaseBadge item);
        void onDanceBatchUnzipped(List<BaseBadge> items);
        void onDanceUnzipFailed(BaseBadge item);
    }
    
    public static interface GiftCallback {
    	void onGiftUnzipped(com.galmeto.kkcommon.struct.DownloadTask item);
        void onGiftUnzipFailed(com.galmeto.kkcommon.struct.DownloadTask item);
    }

    /**
     * Drops the animation and dance listeners so units created later get none. Units already built
     * keep the listener they were given.
     */
    public void clearCallbacks() {
        if (animationCallback != null) {
            animationCallback = null;
        }
        if (preAnimationCallback != null) {
            preAnimationCallback = null;
        }
        if(null != danceCallback) {
            danceCallback = null;
        }
        if(null != danceCallbackPre) {
            danceCallbackPre = null;
        }
        if(null != danceIdCallback) {
            danceIdCallback = null;
        }
    }
}
