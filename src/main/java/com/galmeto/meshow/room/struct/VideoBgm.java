package com.galmeto.meshow.room.struct;

/**
 * A background music track for short videos, and its download state.
 */
public class VideoBgm {
    private int bgmId;
    private String bgmAuthor;
    private String bgmName;
    private String bgmTag;
    private String bgmUrl;
    private boolean downloaded;
    private boolean favorite;
    private int progress;

    public void setBgmId(int bgmId) {
        this.bgmId = bgmId;
    }

    public void setBgmAuthor(String bgmAuthor) {
        this.bgmAuthor = bgmAuthor;
    }

    public void setBgmName(String bgmName) {
        this.bgmName = bgmName;
    }

    public void setBgmTag(String bgmTag) {
        this.bgmTag = bgmTag;
    }

    public void setBgmUrl(String bgmUrl) {
        this.bgmUrl = bgmUrl;
    }

    public String getBgmAuthor() {
        return bgmAuthor;
    }

    public String getBgmName() {
        return bgmName;
    }

    public String getBgmTag() {
        return bgmTag;
    }

    public String getBgmUrl() {
        return bgmUrl;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
