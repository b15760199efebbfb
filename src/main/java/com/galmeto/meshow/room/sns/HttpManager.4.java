package com.galmeto.meshow.room.sns;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.http.parser.TaskListParser;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.task.TaskProcessor;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.struct.OpenPlatformUser;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.ProfileUpdate;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.FamilyListParser;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.OpenPlatformRegisterParser;
import com.galmeto.meshow.room.sns.httpparser.PosterParser;
import com.galmeto.meshow.room.sns.httpparser.PropsParser;
import com.galmeto.meshow.room.sns.httpparser.UnionPayOrderParser;
import com.galmeto.meshow.room.sns.httpparser.UserFamilyParser;
import com.galmeto.meshow.room.sns.httpparser.UserInfoParser;
import com.galmeto.meshow.room.sns.httpparser.VersionParser;
import com.galmeto.meshow.room.sns.im.ImManager;
import com.galmeto.meshow.room.struct.RoomStreamInfo;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the HTTP requests of server tasks: opens the connection, parses the
 * response and posts the result as a message.
 */
public class HttpManager implements TaskProcessor {

	private static HttpManager instance = null;
	private final String userAgent;
	private final int timeoutMs;
	final Object lock;
	private String token;

	/** An opened response stream together with the connection it came from. */
	private class StreamConnection {
		InputStream stream;
		HttpURLConnection connection;

		public StreamConnection(InputStream stream, HttpURLConnection connection) {
			this.stream = stream;
			this.connection = connection;
		}

		public InputStream getStream() {
			return stream;
		}

		public HttpURLConnection getConnection() {
			return connection;
		}
	}

	public void requestRoomGameVersion(ServerTask task) {
		// Only a task in the send state is served; any other state returns without opening a
		// connection or posting a message.
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getServiceUrl();
			DebugLog.info("HttpManager", "getRoomGameVersion url=" + url);
			StreamConnection streamConn = openStreamDefault(url, task.getOperation());
			// The task state is checked again because it can change while the connection is
			// opening; a task that is no longer in the send state gets no message and no cleanup
			// here.
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				VersionParser parser = new VersionParser();
				long rc = ResponseParser.parseStream(streamConn.getStream(),
						parser);
				AppMessage msg = new AppMessage(task.getOperation(), rc, 0,
						parser.version, null, null);
				MessageCenter.getInstance().dispatch(msg);
				// The connection is disconnected before its stream is closed; a close failure is
				// only printed, so it never stops the message that was already dispatched.
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				// A null stream or a state change during opening posts no message, so listeners
				// waiting on this operation get no reply.
				DebugLog.error("HttpManager", "getRoomGameVersion stream null");
			}
		}
	}

	private void requestQuestLogin(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getChannelUrl();
			DebugLog.info("HttpManager", "get QuestLogin url=" + url);
			StreamConnection streamConn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				SimpleParser parser = new SimpleParser();
				long rc = ResponseParser.parseStream(streamConn.getStream(),
						parser);
				AppMessage msg = new AppMessage(task.getOperation(), rc, 0, null, null, null);
				MessageCenter.getInstance().dispatch(msg);
				// A login is reported only when the response code is zero; the message is
				// dispatched either way.
				if (rc == 0L) {
					StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), true);
				}
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				DebugLog.error("HttpManager", "getGuestLogin stream null");
			}
		}
	}

	private void requestUnionPayOrder(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			// The tag must hold a decimal integer; a null or non-numeric tag throws
			// NumberFormatException before any request is made.
			int type = Integer.parseInt(task.getTag());
			String randomStr = (String) task.getPayload();
			String url = SnsUrlBuilder2.getUnionPayOrderUrl(task.getCode(), task.getStartId(), type, randomStr);
			DebugLog.info("HttpManager", "getUnionPayOrder url=" + url);
			StreamConnection streamConn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				UnionPayOrderParser parser = new UnionPayOrderParser();
				long rc = ResponseParser.parseStream(streamConn.getStream(),
						parser);
				AppMessage msg = new AppMessage(task.getOperation(), rc, parser.resultType, parser.orderId, parser.orderInfo, null);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestFollowRecommendedList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getFollowCountUrl(task.getStatus());
			DebugLog.info("HttpManager", "getFollowRecommendedListEx url===" + url);
			StreamConnection conn = openStreamTagged(url, task.getOperation(),
					task.getTag());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				RoomListParser parser = new RoomListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				// The rooms are copied before release() so the dispatched list stays filled after
				// the parser drops its own.
				ArrayList userList = new ArrayList<>();
				userList.addAll(parser.getList());
				parser.release();
				AppMessage msg = new AppMessage(task.getOperation(), rc, 0, null, null,userList);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	private void requestKkHotRoomList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getHotRoomListUrl(task.getCode(), task.getStatus(), (int) task.getStartId(), RoomStreamInfo.StreamSource.CDN_HAVE);
			DebugLog.info("HttpManager", "getKKHotRoomListEx url===" + url);

			StreamConnection conn = openStreamTagged(url, task.getOperation(),
					task.getTag());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				RoomListParser parser = new RoomListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				ArrayList roomList = new ArrayList<>();
				roomList.addAll(parser.getList());
				parser.release();

				AppMessage msg = new AppMessage(task.getOperation(), rc, 0,null,null,roomList);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	private void requestTaskList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getTaskListUrl();

			DebugLog.info("HttpManager", "get task list url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				// The stored task count is updated before the message is dispatched, so listeners
				// read the new count when they handle it.
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				AppMessage msg = new AppMessage(task.getOperation(), rs, task.getCode(),null,null,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	private void requestTaskMoney(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getTaskMoneyUrl(task.getCode());

			DebugLog.info("HttpManager", "get task money url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				// The task status and the parsed reward go out as strings, the status first; a
				// reward of 5 is sent as "5".
				AppMessage msg = new AppMessage(task.getOperation(), rs, task.getCode(),""+task.getStatus(),""+parser.reward,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestTaskComplete(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getTaskCompleteUrl(task.getCode());

			DebugLog.info("HttpManager", "get task complete url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				AppMessage msg = new AppMessage(task.getOperation(), rs, task.getCode(),null,null,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	private void requestTaskCompleteList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getCompletedTasksUrl();

			DebugLog.info("HttpManager", "get task complete url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				AppMessage msg = new AppMessage(task.getOperation(), rs, 0,null,null,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestRecommendedList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getRecommendedListUrl();

			DebugLog.info("HttpManager", "get tuijian list url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				RoomListParser parser = new RoomListParser();
				long rs = ResponseParser
						.parseStream(streamConn.getStream(), parser);
				List roomList = new ArrayList<>();
				roomList.addAll(parser.getList());
				// The total is read before release(), since release() may clear the parser's
				// state.
				int totalPages = parser.getTotal();
				parser.release();
				AppMessage msg = new AppMessage(task.getOperation(), rs,
						totalPages, task.getTag(), null, roomList);
				MessageCenter.getInstance().dispatch(msg);
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	private void requestMyProps(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getMyPropsUrl(task.getStartId());
			DebugLog.info("HttpManager", "get my props url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				PropsParser parser = new PropsParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				// The props are copied into a new list so the dispatched list is independent of
				// the parser's list, which clear() then empties.
				AppMessage msg = new AppMessage(task.getOperation(), rc,-1,null,null,new ArrayList(parser.props));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestMyPosters(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getMyPostersUrl();
			DebugLog.info("HttpManager", "get my posters url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				final PosterParser parser = new PosterParser();
				// These values are captured as finals so the anonymous request can return them
				// after the parser has been cleared.
				final long rc = ResponseParser.parseStream(conn.getStream(), parser);
				final int posterCount = parser.getPosterCount();

				// The poster result is sent as an event through the task manager instead of the
				// message center.
				BaseRequest request = new BaseRequest() {

					@Override
					public BaseParser getParser() {
						return createResult();
					}

					@Override
					public int getTaskType() {
						return -65456;
					}

					@Override
					public ParseResult createResult() {
						// The result holds the response code under "rc" and the poster count under
						// "total".
						ParseResult result = new ParseResult();
						result.put("rc", rc);
						result.put("total", posterCount);
						return result;
					}
				};
				TaskManager.getInstance().dispatchEvent(request);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestViewLuckId(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getLuckIdUrl(task.getStartId());
			DebugLog.info("HttpManager", "viewLuckId url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				LuckIdParser parser = new LuckIdParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,-1,null,null,new ArrayList(parser.luckIds));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestViewIdTicket(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getIdTicketUrl(task.getStartId());
			DebugLog.info("HttpManager", "viewIdTicket url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				IdTicketParser parser = new IdTicketParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,parser.total,null,null,new ArrayList(parser.tickets));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestUserInfoForNode(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getUserInfoForNodeUrl();
			DebugLog.info("HttpManager", "getUserInfoForNode url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				UserInfoParser parser = new UserInfoParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,-1,null,null,null);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestFamilyList(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getFamilyListUrl(task.getCode(),task.getStatus());
			DebugLog.info("HttpManager", "getFamilyList url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				FamilyListParser parser = new FamilyListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,parser.total,null,null,new ArrayList(parser.families));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestUserFamily(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getUserFamilyUrl();
			DebugLog.info("HttpManager", "getUserFamily url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				UserFamilyParser parser = new UserFamilyParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,parser.familyId,parser.familyName,""+parser.medal,parser.memberRole);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}



	private void requestOpenPlatformRegister(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			// The payload must be an OpenPlatformUser; any other type throws ClassCastException
			// here.
			final OpenPlatformUser uinfo = (OpenPlatformUser) task
					.getPayload();
			String openPlatformUrl = SnsUrlBuilder2.getOpenPlatformRegisterUrl(uinfo);
			DebugLog.info("HttpManager", "openPlatformRegisteEx url="
							+ openPlatformUrl);
			StreamConnection conn = openStreamDefault(
					openPlatformUrl, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				OpenPlatformRegisterParser parser = new OpenPlatformRegisterParser();
				long rc = ResponseParser.parseStream(conn.getStream(),
						parser);
				AppMessage msg;
				if (rc == 0L) {
					PhotoAlbum userInfo = parser.userInfo;
					// A failure while saving the account is swallowed, so login state is still set
					// and the message still goes out.
					try{
						ServiceRegistry.getInstance().getDataService().saveAccount(uinfo.getPlatform(),
								userInfo.getUserId(),
								userInfo.getNickname(), CommonSettings
										.getInstance().getPhoneNum(),
								userInfo.getPortraitUrl(), null,
								uinfo.uid, uinfo.description,userInfo.getToken());
					}catch(Exception ex){
						;
					}
					AppSettings.getInstance().setLoggedIn(true);
					AppSettings.getInstance().setUserInfo(parser.userInfo);
					ArrayList roomList = new ArrayList<>(
							parser.recommendedRooms);
					AppSettings.getInstance().bindAccount(
							uinfo.uid,
							uinfo.getPlatform());
					// The description is stored only for platform 20.
					if(uinfo.getPlatform()==20){
						AppSettings.getInstance().setDescription(
								uinfo.description);
					}
					AppSettings.getInstance().setSessionToken(
							parser.sessionToken);
					// The session token is stored first so the heartbeat runs with the new token.
					sendHeartbeat();
					msg = new AppMessage(
							task.getOperation(), rc,
							parser.canInvite, null, null,
							roomList);
					MessageCenter.getInstance()
							.dispatch(msg);
					// If the login action reports that it handled the result, the method returns
					// at once: the statistics, the follow-up event, the login-flag message,
					// parser.clear() and the connection and stream closing are all skipped.
					if (ImManager.getInstance()
                            .getLoginAction().onLoginResult(rc == 0L)) {
						return;
					}
					StatRemark.reportUserLogin(userInfo.getUserId(), true);
					StatRemark.insertPlatformRemark(null, "25", "2411", uinfo.getPlatform());
				} else {
					msg = new AppMessage(
							task.getOperation(), rc, -1,
							null, null, null);
					MessageCenter.getInstance()
							.dispatch(msg);
				}
				// Success and failure each raise a different follow-up event after the message has
				// been dispatched.
				if(rc ==0L){
					TaskManager.getInstance().dispatchEvent(new BaseRequest() {
						@Override
						public int getTaskType() {
							return -65501;
						}
					});
				}else{
					TaskManager.getInstance().dispatchEvent(new BaseRequest() {

						@Override
						public int getTaskType() {
							return -65420;
						}

					});
				}
				// Message 2011 is posted whenever the parser sets its login flag, whatever the
				// response code was.
				if (parser.loginFlag) {
					AppMessage cmsg = new AppMessage(
							2011, 0L, 0, null, null, null);
					MessageCenter.getInstance().dispatch(cmsg);
				}
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestUpdateInfo(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String rid = task.getTag();
			int gender = task.getCode();
			String nickname = task.getExtra();
			DebugLog.info("HttpManager", "roomid=>" + rid);
			String url = SnsUrlBuilder2.getUpdateInfoUrl(rid, gender, nickname);
			DebugLog.info("HttpManager", "updateInfoEx url=" + url);
			// The connection is opened and the result posted under the fixed operation 10001008,
			// not under the task's own operation.
			StreamConnection conn = openStreamDefault(url, 10001008);
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				SimpleParser parser = new SimpleParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);
				// The parser is cleared straight away because only the response code is used from
				// it.
				parser.clear();
				// A ProfileUpdate is always dispatched; it is filled with the new gender, nickname
				// and room id, and the stored account is updated, only when the response code is
				// zero.
				ProfileUpdate userInfo = new ProfileUpdate();
				if (rc == 0L) {
					userInfo.setGender(gender);
					userInfo.setNickname(nickname);
					userInfo.setRoomId(rid);
					ServiceRegistry.getInstance().getDataService().updateAccountInfo(nickname, gender);
				}

				AppMessage msg = new AppMessage(10001008, rc,-1,null,null,userInfo);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void requestMyFans(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getMyFansUrl(task.getOperation(), task.getStartId(), task.getStatus());
			DebugLog.info("HttpManager", "getMyFansEx url=" + url);

			StreamConnection conn = openStreamTagged(url, task.getOperation(),
					task.getTag());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				RoomListParser parser = new RoomListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				ArrayList userList = new ArrayList<>();
				userList.addAll(parser.getList());
				// The total page count is read before release() and is sent with the task tag so
				// listeners can tell which request the reply answers.
				int totalPage = parser.getTotal();
				parser.release();

				AppMessage msg = new AppMessage(task.getOperation(), rc, totalPage, task.getTag(), null,userList);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
