/*
 * Describes one emoticon pack whose fields are filled through setters, and orders packs through
 * compareTo, which hands off to compareWith. A higher type sorts first, so paid packs (1) come
 * before free ones (0). Among paid packs, one whose emo.cfg exists in its cache folder comes
 * before one without it; when both or neither exist, the later modifyTime or the later addTime
 * wins. Free packs are ordered by later addTime. Because compareWith checks files on disk, results
 * can change between sorts as packs are downloaded.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.AppConfig;

import java.io.File;

/*
 * 表情包的信息描述类
 */
public class FacePack implements Comparable {

    private int packageId;

    private int type;// 0:免费, 1:付费

    private String title; // 标题信息

    private String remark; // 表情包的标题

    private String iconUrl; // 表情包的预览图

    private String thumbUrl; // 表情包选择预览的gif

    @SuppressWarnings("unused")
    private String previewUrl; // 表情面板的表情包缩略图

    private long size; // 表情包的大小

    private String summary; // 表情包的简短描述

    private String description; // 表情包的详细描述

    private long addTime; // 添加时间

    @SuppressWarnings("unused")
    private int status; // 表情包的状态

    private long updateTime; // 表情包更新的时间
    
    private long modifyTime; // 表情包更新修改的时间

    private String picFileDir; // 表情图片所在的目录

    private String md5; // 表情包压缩文件的md5

    private String filePath; // 表情包压缩文件的地址

    private long price; // 表情包的价格

    /**
     * Casts the argument without a check, so comparing with anything but a FacePack throws
     * ClassCastException.
     */
    public int compareTo(Object arg) {
    	return compareWith((FacePack)arg);
    }
    
	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	/**
	 * The cache folder of the pack under AppConfig.emoCacheDir, named by its id.
	 */
	public String getFolderName() {
		return String.valueOf(packageId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPicFileDir(String picFileDir) {
		this.picFileDir = picFileDir;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
	
	public int compareWith(FacePack item){
		
		// Cache paths are built by direct concatenation, so AppConfig.emoCacheDir must end with a
		// path separator; for example, id 12 gives emoCacheDir + "12/emo.cfg".
		String newPackagePath = AppConfig.emoCacheDir + item.getPackageId() + "/emo.cfg";
		String oldPackagePath = AppConfig.emoCacheDir + packageId + "/emo.cfg";
		
		// A positive result sorts this pack after item; for example, this type 0 and item type 1
		// returns 1, so the paid pack comes first in an ascending sort.
		if (item.type > type) {
    		return 1;
    	}
		
    	if (item.type == type) {
    		// For paid packs, the existence of the emo.cfg files is read again in each branch
    		// condition, and each read is a disk access.
    		if (item.type == 1) {
    			// 付费 比更新时间
    			if (new File(newPackagePath).exists() && new File(oldPackagePath).exists()) {
    				// When both are downloaded, the more recently modified pack comes first. Equal
    				// times return 0.
    				if (item.modifyTime > modifyTime) {
    					return 1;
    				} else if (item.modifyTime == modifyTime) {
    					return 0;
    				} else {
    					return -1;
    				}
    			} else if (!new File(newPackagePath).exists() && new File(oldPackagePath).exists()) {
    				// 只有当前表情包已下载
    				return -1;
    			} else if (!new File(newPackagePath).exists() && !new File(oldPackagePath).exists()){
    				// 都没有下载过 比添加时间
    				if (item.addTime > addTime) {
    					return 1;
    				} else if (item.addTime == addTime) {
    					return 0;
    				} else {
    					return -1;
    				}
    			} else {
    				// 只有对方表情包已下载
    				return 1;
    			}
    			
    		} else if (item.type == 0) {
    			// 免费 比添加时间
    			if (item.addTime > addTime) {
					return 1;
				} else if (item.addTime == addTime) {
					return 0;
				} else {
					return -1;
				}
    		} else {
    			// Matching types other than 0 and 1 compare as equal.
    			return 0;
    		}
    	} else {
    		// Here item has the lower type, so this pack sorts first.
    		return -1;
    	}
	}

}
