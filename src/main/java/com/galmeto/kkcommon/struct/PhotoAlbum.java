/*
 * Extends UserInfo2 with album-style data: timing and media properties, paging and sort fields, a
 * title and description, a photo list, a selected seat and a guard state. Several long fields are
 * read back a second time as experience values, so one setter feeds two getters; for example,
 * setStartTime changes both getStartTime and getActorStartExp. clone, copy and copy3 all end in
 * UserInfo2.copy and cast the result. reset adds clearing of the photo list to the inherited
 * reset.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class PhotoAlbum extends UserInfo2 implements Cloneable {
	private long startTime = 0;
	private long endTime = 0;
	private long createTime = 0;
	private long updateTime2 = 0;

	private long duration = 0;
	private long fileSize = 0;
	private long bitrate = 0;
	private long sampleRate = 0;
	private long channelCount = 0;

	private int quality2;

	private int pageNo;
	private int pageNumber;
	private long sequenceId;
	private String title2;

    private String description;
	private int photoCount;
	private int sortOrder2;

	/**
	 * This list object is never replaced here; setPhotos and reset change its contents in place,
	 * so a list obtained from getPhotos sees those changes.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();

	/** The date-room seat linked to this profile's user; may be null. */
	private TimelineItem selectedSeat;

	/** Account guard (device binding) of the signed-in user: 0 on, 1 off. */
	private int guardState = 1;

	public Object clone() throws CloneNotSupportedException {
		return copy3();
	}

	/**
	 * Overrides the superclass copy, so code holding a UserInfo2 reference gets a PhotoAlbum copy.
	 */
	@Override
	public UserInfo2 copy() {
		return copy3();
	}

	/**
	 * Depends on UserInfo2.copy returning an object of this runtime class; otherwise the cast
	 * throws ClassCastException.
	 */
	public PhotoAlbum copy3() {
		return (PhotoAlbum) super.copy();
	}

	public int getGuardState() {
		return guardState;
	}

	/**
	 * Stores any int without checking it; only 0 and 1 carry the meaning given at the field.
	 */
	public void setGuardState(int guardState) {
		this.guardState = guardState;
	}

	/**
	 * null unlinks the seat. No getter for it is declared in this class.
	 */
	public void setSelectedSeat(TimelineItem seat) {
		this.selectedSeat = seat;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime2() {
		return updateTime2;
	}

	public void setUpdateTime2(long updateTime2) {
		this.updateTime2 = updateTime2;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Writes the same field that getDuration and getRichNextExp read.
	 */
	public void setDuration2(long duration) {
		this.duration = duration;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	// the level experience as CommonSettings stores it: start, current and next of the actor
	// level (startTime, createTime, endTime) and of the rich level (updateTime2, fileSize, duration)
	public Long getActorStartExp() { return startTime; }
	/**
	 * Each of these getters boxes a primitive long, so callers never get null; a field that was
	 * never set reads as 0.
	 */
	public Long getActorCurrExp() { return createTime; }
	public Long getActorNextExp() { return endTime; }
	public Long getRichStartExp() { return updateTime2; }
	public Long getRichCurrExp() { return fileSize; }
	public Long getRichNextExp() { return duration; }

	/**
	 * bitrate has only a setter; no getter is declared here.
	 */
	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}

	public long getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(long sampleRate) {
		this.sampleRate = sampleRate;
	}

	public long getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(long channelCount) {
		this.channelCount = channelCount;
	}

	/**
	 * Returns quality2, the field that setQuality2 writes.
	 */
	public int getQuality() {
		return quality2;
	}

	public void setQuality2(int quality2) {
		this.quality2 = quality2;
	}

	/**
	 * Uses this class's own pageNo in place of the paging value held by UserInfo2.
	 */
	@Override
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	/**
	 * Removes the first element that is equal under Photo.equals (same photoId and equal non-null
	 * photoUrl), which need not be the same instance. Nothing happens if no element matches.
	 */
	public void removePhoto(Photo photo) {
		photos.remove(photo);
	}

	/**
	 * Clears the list, then copies the argument's elements into it, so later changes to the passed
	 * list do not show here. null just empties the list. Passing the list returned by getPhotos
	 * also empties it, because it is cleared before the copy.
	 */
	public void setPhotos(ArrayList<Photo> photos) {
		if (this.photos != null)
			this.photos.clear();
		if (photos != null)
			this.photos.addAll(photos);
	}

	/**
	 * Runs the inherited reset first, then clears the photos; the other fields declared in this
	 * class keep their values.
	 */
	@Override
	public void reset() {
		super.reset();

		if (photos != null)
			photos.clear();
	}

	/**
	 * Does not call super, so the value is stored only in title2, which has no getter here.
	 */
	@Override
	public void setSubtitle(String subtitle) {
		this.title2 = subtitle;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public long getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(long sequenceId) {
		this.sequenceId = sequenceId;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription2(String description) {
        this.description = description;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getSortOrder2() {
        return sortOrder2;
    }

    public void setSortOrder2(int sortOrder2) {
        this.sortOrder2 = sortOrder2;
    }
}
