/*
 * Uploads queued files to a server one at a time on a single background thread and reports each
 * task's start and outcome as UploadResultMsg messages through MessageCenter. Callers get the
 * singleton from getInstance and queue work with addTask, which wakes the worker through its lock.
 * The worker peeks the head task and gets a target URL, which is fixed for type 4 and otherwise
 * fetched and parsed from JSON. It then streams the file as a multipart POST while posting
 * percentages to the handler, and parses the reply into a Photo attachment. Final status codes are
 * 0 for success, 80 for canceled, 90 to 93 for connection errors, 3 or 4010008 for setup failures,
 * or the response parser's own code.
 */
package com.galmeto.kkcommon.download;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.message.UploadResultMsg;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.UploadResultParser;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Queue;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager2 {
    /**
     * cancelUploadTask sets CANCELED and returns true only for a task still in STAND_BY; the
     * worker sets GETTING_URL when it starts a task.
     */
    public enum UploadStatus {STAND_BY,
        GETTING_URL, UPLOADING, CANCELED,
        FAILED, SUCCESS};
    /**
     * Created by the first getInstance call, which also starts the worker thread.
     */
    private static UploadManager2 instance = null;
	private UploadThread mUploadThread;
	/**
	 * Shared by caller threads and the worker; only peek and remove are used, so the worker's
	 * waiting relies on lock rather than a blocking take.
	 */
	private Queue<DownloadRequest> mTaskQueue;
	/**
	 * Bound to the looper of the thread that constructs the manager; progress runnables are posted
	 * here.
	 */
	private Handler mHandler;

	/**
	 * Handles one head task per loop pass and waits on lock whenever the queue is empty.
	 */
	class UploadThread extends Thread{
		private boolean mIsStop = false;
		public Object lock = new Object();
		
		public void run(){
			while(!mIsStop){
				DebugLog.info("Uploadmanager", "mTaskQueue.size===>"+mTaskQueue.size());
				if(!mTaskQueue.isEmpty()){
					// peek keeps the task queued while it runs, so addTask still rejects it as a
					// duplicate and cancelUploadTask can still find it.
					final DownloadRequest task = mTaskQueue.peek();
					task.setState(UploadStatus.GETTING_URL);
					String uploadUrl = null;
					// upload type 4 uses a fixed url and sends no size parameter
					if(task.getId() == 4){
						uploadUrl = ApiUrls.getUploadCrashUrl();
					}else{
						uploadUrl = getUploadUrl(task);
					}
					DebugLog.verbose("Uploadmanager","getUploadUrl=>"+uploadUrl);
					// With no URL, a 204 with code 4010008 ends the task and the loop moves to the
					// next one.
					if(uploadUrl == null){
						UploadResultMsg resultMsg = new UploadResultMsg(204,4010008L,0,null,null,task);
						MessageCenter.getInstance().dispatch(resultMsg);
						mTaskQueue.remove(task);
						continue;
					}
					String filePath = task.getUrl();
					// A null path and a missing file are both reported with code 3.
					if(filePath == null){
						UploadResultMsg resultMsg = new UploadResultMsg(204,3L,0,null,null,task);
						MessageCenter.getInstance().dispatch(resultMsg);
						mTaskQueue.remove(task);
						continue;
					}
					File file = new File(filePath);
					if(!file.exists()){
						UploadResultMsg resultMsg = new UploadResultMsg(204,3L,0,null,null,task);
						MessageCenter.getInstance().dispatch(resultMsg);
						mTaskQueue.remove(task);
						continue;
					}
					// Cancellation is checked here once before connecting; the 203 message signals
					// that the upload has started.
					if(!task.isCanceled()){
						UploadResultMsg resultMsg0 = new UploadResultMsg(203,0L,0,null,null,task);
						MessageCenter.getInstance().dispatch(resultMsg0);
						long status = 0;
						// The random boundary goes into the Content-Type header and into both part
						// delimiters written below.
						String boundary = UUID.randomUUID().toString(); 
						HttpURLConnection mHttpConn = null;
						DataOutputStream writer = null;
						InputStream inputStream = null;
						InputStream inputResult = null;
						UploadResultParser uploadParser;
						try {
							StringBuffer sb = null;
							byte[] buffer;
							if(task.getId() == 4){
								mHttpConn = (HttpURLConnection)new URL(uploadUrl).openConnection();
							}else{
								// The size is appended with "&", so the fetched URL must already
								// carry a query string.
								uploadUrl = uploadUrl + "&size=" + file.length();
								mHttpConn = (HttpURLConnection)new URL(uploadUrl).openConnection();
							}
							
							mHttpConn.setReadTimeout(1000 * 30);
							mHttpConn.setConnectTimeout(1000 * 30);
							mHttpConn.setDoInput(true);
							mHttpConn.setDoOutput(true);
							mHttpConn.setUseCaches(false);
							mHttpConn.setRequestMethod("POST");
							mHttpConn.setRequestProperty("Charset", "utf-8");
							// This sets a process-wide property, so it also affects later
							// HttpURLConnections elsewhere in the app.
							System.setProperty("http.keepAlive", "false");
							mHttpConn.setRequestProperty("connection","close");
							mHttpConn.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);
							
							sb = new StringBuffer();
							sb.append("--");
							sb.append(boundary);
							sb.append("\r\n");
							sb.append("Content-Disposition: form-data; name=\"inputFile\"; filename=\""
									+ file.getName() + "\"\r\n");
							sb.append("Content-Type: application/octet-stream; charset= utf-8");
							sb.append("\r\n");
							sb.append("\r\n");
							
							// multipart header, file content and closing boundary
							mHttpConn.setChunkedStreamingMode((int)(sb.length() + file.length() + 44));
							
							writer = new DataOutputStream(mHttpConn.getOutputStream());
							writer.write(sb.toString().getBytes());
							
							inputStream = new FileInputStream(file);
							
							buffer = new byte[4096];
							int length = -1;
							// For an empty file, read returns -1 at once, so the loop body and its
							// division by totalSize never run.
							int totalSize = (int)file.length();
							int hasUpload =0;
							// Cancellation is rechecked before each 4096-byte chunk, so a canceled
							// upload stops between chunks.
							while (((length = inputStream.read(buffer)) != -1)&&!task.isCanceled()) {
								// A missing SD card is raised as IOException, which maps to status
								// 92.
								if(!CommonUtil.isSdCardMounted()){
									DebugLog.error("Uploadmanager", "no_sdcard");
									throw new IOException("no_sdcard");
								} 
								writer.write(buffer, 0, length);
								writer.flush();
								hasUpload += length;
								// The long cast avoids int overflow. For example, 1,000,000 of
								// 4,000,000 bytes gives 100,000,000 / 4,000,000 = 25.
								int percent = (int)((long)hasUpload * 100 / totalSize);
								DebugLog.info("Uploadmanager", "upload-"+hasUpload+"/"+totalSize);
								if((mHandler != null)&&(task.getPercentView() != null)){
									PercentRunnable pu = new PercentRunnable(task.getContext(),percent,task.getPercentView());
									mHandler.post(pu);
								}
							}
							// A canceled upload gets status 80 and skips the closing boundary, but
							// the server response is still read below.
							if(task.isCanceled()){
								status = 80;
							}else{
								writer.write("\r\n".getBytes());
	
								byte[] data = ("--" + boundary + "--" + "\r\n").getBytes();
								writer.write(data);
								writer.flush();
								status = 0;
							}
							DebugLog.verbose("Uploadmanager","end upload file:" + task.getUrl());
							DebugLog.verbose("Uploadmanager","upload status ->"	+ status);
							DebugLog.verbose("Uploadmanager",">>>>>>get server info");
							long startTime = System.currentTimeMillis();
							inputResult = mHttpConn.getInputStream();
							uploadParser = new UploadResultParser(task.getId());
							// A parser result of 0 attaches a Photo whose caption is the local
							// path; any other result replaces status, including a cancel's 80.
							long parseStatus = ResponseParser.parseStream(inputResult, uploadParser);
							if(parseStatus == 0){
							    Photo photo = new Photo(uploadParser.getUploadResult());
							    photo.caption = task.getUrl();
								DebugLog.info("Uploadmanager","getPhoto="+photo);
								task.setAttachment(photo);
							}else{
								status = parseStatus;
							}
							uploadParser.reset();
							DebugLog.info("Uploadmanager",">>get server info complete,time="+(System.currentTimeMillis()-startTime));
						} catch (MalformedURLException e) {
							ThrowableExtension.printStackTrace(e);
							status = 93;
						} catch (SocketException e) {
						    
						    ThrowableExtension.printStackTrace(e);
							status = 90;
						} catch (SocketTimeoutException e) {
						    
						    ThrowableExtension.printStackTrace(e);
							status = 91;
						} catch (IOException e) {
						    
						    ThrowableExtension.printStackTrace(e);
							status = 92;
						}finally{
							// Both streams are closed only when writer was created; before that
							// point neither stream can be open.
							if(mHttpConn != null){
								mHttpConn.disconnect();
							}
							if(writer != null){
								try {
									if(inputStream != null) inputStream.close();
									if(inputResult != null) inputResult.close();
									writer.close();
								} catch (IOException e) {
								    
								    ThrowableExtension.printStackTrace(e);
								}
							}
						}
						// Both branches send the final 204 carrying status and drop the task; a
						// status of 0 means success.
						if(status != 0){
							UploadResultMsg resultMsg = new UploadResultMsg(204,status,0,null,null,task);
							MessageCenter.getInstance().dispatch(resultMsg);
							mTaskQueue.remove(task);
						}else{
							UploadResultMsg resultMsg = new UploadResultMsg(204,status,0,null,null,task);
							MessageCenter.getInstance().dispatch(resultMsg);
							mTaskQueue.remove(task);
						}
					}else{
						// A task canceled before connecting is reported with 80 and never contacts
						// the server.
						DebugLog.error("Uploadmanager", "upload task canceled-"+task.getUrl());
						UploadResultMsg resultMsg = new UploadResultMsg(204,80L,0,null,null,task);
						MessageCenter.getInstance().dispatch(resultMsg);
						mTaskQueue.remove(task);
					}
					
					
				}else{
					DebugLog.verbose("Uploadmanager", "===>TaskThread Wait");
					synchronized (lock) {
						try {
							// Checking emptiness again under the lock means a task added just
							// before this block is not missed, because addTask notifies only under
							// the same lock.
							if(mTaskQueue.isEmpty()) lock.wait();
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
						DebugLog.verbose("Uploadmanager", "===>TaskThread Wake up");
					}
				}
			}
		}
	}
	
	/**
	 * Sends a GET to the type-specific endpoint with 20-second timeouts. It returns the parsed URL
	 * only for HTTP 200, and null for any other status or I/O failure.
	 */
	private String getUploadUrl(DownloadRequest task){
		String uploadUrl = null;
		try {
			String connURL = ApiUrls.getPictureUploadUrl(task.getId());
			DebugLog.info("Uploadmanager","getUploadUrl connect url = "+connURL);
			HttpURLConnection conn = (HttpURLConnection)new URL(connURL).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Charset", "utf-8");
			
			DebugLog.info("Uploadmanager","connect...");
			long stime = System.currentTimeMillis();
			int stauts = 0;
			conn.connect();
			DebugLog.info("Uploadmanager", "connect complete->"+(System.currentTimeMillis()-stime));
			if((stauts = conn.getResponseCode()) ==200){
				InputStream inputStream = conn.getInputStream();
				uploadUrl = this.parseUploadUrl(inputStream);
				inputStream.close();
				DebugLog.info("Uploadmanager", "getInputStream ->"+(System.currentTimeMillis()-stime));
				
			}else{
				DebugLog.error("Uploadmanager", "status error----->"+stauts);
				uploadUrl = null;
			}
			
		} catch (SocketException e) {
		    
		    ThrowableExtension.printStackTrace(e);
		} catch (SocketTimeoutException e) {
		    
		    ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
		    
		    ThrowableExtension.printStackTrace(e);
		}
		return uploadUrl;
	}
	
	/**
	 * Joins the response lines without separators and parses them as JSON. It returns url only
	 * when TagCode parses to 0 and a url key exists; otherwise it logs and returns null.
	 */
	private String parseUploadUrl(InputStream inputStream){
		String uploadUrl = null;
		StringBuilder builder = new StringBuilder();
		Scanner scanner = new Scanner(inputStream);
		while(scanner.hasNextLine()){
			builder.append(scanner.nextLine());
		}
		scanner.close();
		DebugLog.info("Uploadmanager","url json = "+builder.toString());
		try {
			JSONObject obj = new JSONObject(builder.toString());
			if(obj.has("TagCode")){
				try {
					int rc = Integer.parseInt(obj.getString("TagCode"));
					if(rc ==0){
						if(obj.has("url")){
							uploadUrl = obj.getString("url");
						}else{
							DebugLog.error("Uploadmanager","no key : url");
						}
					}else{
						DebugLog.error("Uploadmanager","get upload url,rc = "+rc);
					}
				} catch (NumberFormatException e) {
				    
				    ThrowableExtension.printStackTrace(e);
				}
			}
		} catch (JSONException e) {
		    
		    ThrowableExtension.printStackTrace(e);
		}
		return uploadUrl;
	}
	
	/**
	 * new Handler() needs a Looper on the calling thread, so the first getInstance call must come
	 * from such a thread.
	 */
	private UploadManager2() {
		mTaskQueue = new LinkedBlockingQueue<DownloadRequest>();
		mHandler = new Handler();
		mUploadThread = new UploadThread();
		mUploadThread.start();
	}

	public static UploadManager2 getInstance() {
		if (instance == null)
			instance = new UploadManager2();
		return instance;
	}
	
	/**
	 * Also drops the head task that may be uploading now; that upload continues, and its later
	 * remove does nothing.
	 */
	public void clearTasks(){
		if(mTaskQueue != null)
			mTaskQueue.clear();
		notifyUploadThread();
	}
	
	/**
	 * Duplicates are detected with DownloadRequest equality. The caller receives null when the task is
	 * already queued or running, and the same task otherwise.
	 */
	public DownloadRequest addTask(DownloadRequest uploadTask){
	    // A null uploadTask fails here before the duplicate check.
	    DebugLog.verbose("Uploadmanager",">>>>>>>>>>>>>>startUpload-"+uploadTask.getUrl());
		if(mTaskQueue.contains(uploadTask)){
			DebugLog.error("Uploadmanager", "has this download task->"+uploadTask.getUrl());
			uploadTask = null;
		}else{
			mTaskQueue.add(uploadTask);
			notifyUploadThread();
		}
		return uploadTask;
	}
	
	public boolean cancelTask(DownloadRequest task){
		return this.cancelUploadTask(task.getUrl(), task.getId());
	}
	
	/**
	 * Matches by path and upload type. Every match is marked CANCELED and removed, but the result
	 * is true only when a matched task was still in STAND_BY. Removing while iterating is allowed
	 * by LinkedBlockingQueue's weakly consistent iterator.
	 */
	public boolean cancelUploadTask(String url,int uploadType){
		for(DownloadRequest task : mTaskQueue){
			if((task.getUrl() != null)&&(task.getUrl().equals(url))&&(task.getId()==uploadType)){
				DebugLog.verbose("Uploadmanager","cancelUploadTask ->"+url+",uploadType="+uploadType);
				boolean wasStandBy = task.getState() == UploadStatus.STAND_BY;
				task.setState(UploadStatus.CANCELED);
				mTaskQueue.remove(task);
				if(wasStandBy){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * notify wakes the single waiting worker; holdsLock is always true inside the synchronized
	 * block.
	 */
	private void notifyUploadThread(){
		try{
			synchronized(mUploadThread.lock) {
				if ( Thread.holdsLock(mUploadThread.lock)){
					DebugLog.info("Uploadmanager", "mUploadThread notify");
					mUploadThread.lock.notify();
				}
			}
		}catch(Exception e){
			DebugLog.error("Uploadmanager", "mDownloadThread Exception");
			ThrowableExtension.printStackTrace(e);
		}
	}

	

}
