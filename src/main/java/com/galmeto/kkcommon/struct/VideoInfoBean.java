package com.galmeto.kkcommon.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of videos.
 */
public class VideoInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int count;
	public ArrayList<VideoInfoListBean> videoInfoList;

	public int getCount() { return count; }
	public ArrayList<VideoInfoListBean> getVideoInfoList() { return videoInfoList; }

	/** One video of the list; passed between screens as a Parcelable. */
	public static class VideoInfoListBean implements Parcelable, Serializable {

		private String title;
		private String poster;
		private String videoUrl;
		private String fileUrl;
		private String fileName;
		private int duration;
		private long startTime;

		public VideoInfoListBean() {
		}

		protected VideoInfoListBean(Parcel in) {
			title = in.readString();
			poster = in.readString();
			videoUrl = in.readString();
			fileUrl = in.readString();
			fileName = in.readString();
			duration = in.readInt();
			startTime = in.readLong();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(poster);
			dest.writeString(videoUrl);
			dest.writeString(fileUrl);
			dest.writeString(fileName);
			dest.writeInt(duration);
			dest.writeLong(startTime);
		}

		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getPoster() { return poster; }
		public void setPoster(String poster) { this.poster = poster; }
		public String getVideoUrl() { return videoUrl; }
		public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
		public String getFileUrl() { return fileUrl; }
		public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
		public String getFileName() { return fileName; }
		public void setFileName(String fileName) { this.fileName = fileName; }
		public int getDuration() { return duration; }
		public void setDuration(int duration) { this.duration = duration; }
		public long getStartTime() { return startTime; }
		public void setStartTime(long startTime) { this.startTime = startTime; }

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<VideoInfoListBean> CREATOR = new Creator<VideoInfoListBean>() {
			@Override
			public VideoInfoListBean createFromParcel(Parcel in) {
				return new VideoInfoListBean(in);
			}

			@Override
			public VideoInfoListBean[] newArray(int size) {
				return new VideoInfoListBean[size];
			}
		};
	}
}
