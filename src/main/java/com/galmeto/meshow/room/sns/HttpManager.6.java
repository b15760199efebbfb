package com.galmeto.meshow.room.sns;
import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.MoneyParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.net.sns.parser.RoomListParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.im.ImManager;
import com.galmeto.meshow.room.sns.httpparser.GuardInfoParser;
import com.galmeto.meshow.room.sns.httpparser.LiveRoomListParser;
import com.galmeto.meshow.room.sns.httpparser.RecommendLoginParser;
import com.galmeto.meshow.room.sns.httpparser.LoginParser2;
import com.galmeto.meshow.room.sns.httpparser.NewsDetailParser;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;
import com.galmeto.meshow.room.sns.httpparser.RawJsonParser;
import com.galmeto.meshow.room.sns.httpparser.UserInfoParser2;
import com.galmeto.meshow.room.sns.httpparser.WeChatLoginParser;
import com.galmeto.meshow.room.sns.httpparser.WeChatUserInfoParser;
import com.galmeto.meshow.struct.LiveRoomInfo;
import com.galmeto.meshow.userreport.ReportRequest;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each handler runs only while the task is in OPERATION_SEND. It opens the request, parses the
 * response, dispatches one AppMessage keyed by the task's operation and the result code, clears
 * the parser, then disconnects and closes the stream. If the task leaves the send state or no
 * connection is returned, nothing is dispatched.
 */
public class HttpManager implements ResultCallback {
	private static HttpManager instance = null;

	private final String baseUrl;

	private final int flags;

	private String sessionKey;

	final Object lock;


	private void getMobileGuestUser(ServerTask serverTask) {
		// This first state check skips building the URL and the network round trip for a task that
		// is no longer being sent.
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = SnsUrlBuilder2.mobileGuestUserUrl();

		DebugLog.info("HttpManager", "getMobileGuestUser url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		// The state is checked again because the task can change state while openStreamDefault
		// blocks. A task that is no longer sending gets no message, and a null connection is
		// dropped silently.
		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			UserInfoParser2 p = new UserInfoParser2();

			long code = ResponseParser.parseStream(conn.getStream(), p);
			// The page statistic is recorded only when the guest user call succeeds with code 0.
			if (code == 0)
				StatRemark.insertPage((Context) null, "1", "01");

			// The user id and canInvite are sent as strings, so a failed parse still dispatches
			// whatever defaults the parser holds.
			MessageCenter.getInstance().dispatch(new AppMessage(serverTask.getOperation(), code, 0,
					p.userId + "", p.canInvite + "", p.identityList));

			// Message 2011 is sent separately, and only when the parser reports an area change.
			// Its code is always 0 and it carries no payload.
			if (p.areaChanged) {
				MessageCenter.getInstance().dispatch(new AppMessage(2011, 0L, 0, null, null, null));
			}

			// The parser is cleared only after the dispatch, because the message already holds the
			// values it needs.
			p.clear();

			// The connection is disconnected before the stream is closed. A failed close is only
			// printed and does not propagate.
			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void getGuardInfos(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = SnsUrlBuilder2.guardInfosUrl();

		DebugLog.info("HttpManager", "getGuardInfos url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			GuardInfoParser p = new GuardInfoParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			// The guards list is copied before p.reset(), so receivers keep their data after the
			// parser is reset.
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, null, null,
							new ArrayList(p.guards)));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void purchaseGuard(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		// The int code is widened to long for the URL builder. Start id, code and status must
		// already be set on the task.
		String url = SnsUrlBuilder2.purchaseGuardUrl(serverTask.getStartId(),
				(long) serverTask.getCode(), serverTask.getStatus());

		DebugLog.info("HttpManager", "purchaseGuard url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			MoneyParser p = new MoneyParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, null, null, Long.valueOf(p.showMoney)));

			p.clear();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void weChatLogin(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
				+ "&secret=YOUR_WECHAT_APP_SECRET"
				+ "&code=" + serverTask.getTag()
				+ "&grant_type=authorization_code";

		// the url carries the app secret and the auth code, so it is not logged
		DebugLog.info("HttpManager", "===051818 weChatLogin");

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			WeChatLoginParser p = new WeChatLoginParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0,
							null, null, p.loginEntity));

			p.release();
			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void weChatUserinfo(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ serverTask.getTag() + "&openid=" + serverTask.getExtra();

		// the url carries the access token, so only the openid is logged
		DebugLog.info("HttpManager", "weChatUserinfo openid==" + serverTask.getExtra());

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			WeChatUserInfoParser p = new WeChatUserInfoParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, null, null, p.userInfo));

			p.release();
			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void getUserDynamic(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND) {
			return;
		}

		// The task fields are reused here: status is the type, endId is the count, tag is the
		// numeric id and startId is the first argument to the URL builder.
		int type = serverTask.getStatus();
		int count = (int) serverTask.getEndId();
		// The tag must hold a decimal long. A null or non-numeric tag throws NumberFormatException
		// before any request is made.
		long id = Long.parseLong(serverTask.getTag());
		// The payload must be a non-null Boolean. Null fails on unboxing, and any other type fails
		// the cast.
		int flag = (Boolean) serverTask.getPayload() ? 1 : 0;
		String url = SnsUrlBuilder2.userDynamicUrl((int) serverTask.getStartId(), id, type, count, flag);

		DebugLog.info("HttpManager", "getUserDynamic url==" + url);
		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			// When the flag is 0, the response is parsed into a news list and the page total is
			// reported as the message's int argument.
			if (flag == 0) {
				NewsListParser p = new NewsListParser();

				long code = ResponseParser.parseStream(conn.getStream(), p);
				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), code, p.pageTotal,
								flag + "", null, new ArrayList(p.newsList)));

				p.clear();
			} else {
				RawJsonParser rParser = new RawJsonParser();
				ResponseParser.parseStream(conn.getStream(), rParser);
				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), 0L, 0,
								flag + "", null, rParser.getJson()));
				rParser.clear();
			}


			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void getUserDynamicById(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND) {
			return;
		}

		String url = SnsUrlBuilder2.userDynamicByIdUrl(serverTask.getStartId(),
				serverTask.getStatus(), serverTask.getTag(), serverTask.getExtra());

		DebugLog.info("HttpManager", "getUserDynamicById url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			NewsDetailParser p = new NewsDetailParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);

			LiveRoomInfo room = p.news;
			MessageCenter.getInstance().dispatch(new AppMessage(
					serverTask.getOperation(), code, 0, null, null, room));

			p.clear();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void deletePhoto(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		// The payload must be a Photo. Its id and URL both go into the request.
		Photo photo = (Photo) serverTask.getPayload();
		String url = SnsUrlBuilder2.deletePhotoUrl(photo.photoId, photo.photoUrl);

		DebugLog.info("HttpManager", "delete photo url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);

			// The message is dispatched before the local photo list is updated, so receivers see
			// the photo still present at that moment.
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, null, null, photo));

			// The photo is removed from local settings only on success. On failure the local state
			// stays unchanged.
			if (code == 0) {
				AppSettings.getInstance().removePhoto(photo);
			}

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void resetPassword(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String cur = serverTask.getTag();
		String newPsw = serverTask.getExtra();
		String url = SnsUrlBuilder2.resetPasswordUrl(newPsw, cur);

		// the url carries the current and the new password, so it is not logged
		DebugLog.info("HttpManager", "reset psw");

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, cur, newPsw,
							Long.valueOf(AppSettings.getInstance().getUserId())));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void setPassword(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String newPsw = serverTask.getTag();
		String url = SnsUrlBuilder2.setPasswordUrl(newPsw);

		// the url carries the new password, so it is not logged
		DebugLog.info("HttpManager", "set psw");

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, newPsw, null, null));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void feedback(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String question = serverTask.getTag();
		String contactWay = serverTask.getExtra();
		DeviceInfo info = (DeviceInfo) serverTask.getPayload();

		String url = SnsUrlBuilder2.feedbackUrl(question, contactWay, serverTask.getCode(), info);

		DebugLog.info("HttpManager", "feedback url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, null, null, null));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void reportEx(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		ReportRequest request = (ReportRequest) serverTask.getPayload();
		String url = SnsUrlBuilder2.reportUrl(request);

		DebugLog.info("HttpManager", "reportEx url==" + url);

		int param = serverTask.getOperation();

		// This request gets its own timeouts of 30000 and 60000 ms instead of the defaults used by
		// the other calls.
		StreamConnection conn = openStream(url, param, null, 30 * 1000, 60 * 1000);

		if (serverTask.getState() == ServerTask.OPERATION_SEND &&
				conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);

			// The parser is reset before dispatch. This is fine here because the message uses only
			// the code.
			p.reset();
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, null, null, null));

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void getRankList(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		int rankType = serverTask.getCode();
		int type = serverTask.getStatus();

		String url = null;
		// Rank types 4 and 5 use the ex URL, and every other type uses the plain rank URL.
		if (rankType == 5 || rankType == 4)
			url = SnsUrlBuilder2.rankListExUrl(rankType, type);
		else
			url = SnsUrlBuilder2.rankListUrl(rankType, type);

		DebugLog.info("HttpManager", "getRankListEx url=" + url);

		int param = serverTask.getOperation();

		// The rank type is passed as the connection tag and echoed as the message string, so
		// receivers can match responses to the rank that was requested.
		StreamConnection conn = openStreamTagged(url, param, "" + rankType);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			RoomListParser p = new RoomListParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);
			// The room list is copied before p.release() so it stays valid after the parser is
			// released.
			ArrayList list = new ArrayList<>();
			list.addAll(p.getRoomList());

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, type,
							"" + rankType, null, list));

			p.release();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void getLiveRoom(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND) {
			return;
		}

		String key = serverTask.getTag();
		String url = SnsUrlBuilder2.liveRoomUrl(serverTask.getTag(), serverTask.getCode(), serverTask.getStatus());

		DebugLog.info("HttpManager", "get liveroom url=" + url);
		int param = serverTask.getOperation();

		// The tag is used as the connection key and echoed back. The status is echoed as a string,
		// and roomTotal is the int argument.
		StreamConnection conn = openStreamTagged(url, param, key);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			LiveRoomListParser p = new LiveRoomListParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);
			ArrayList list = new ArrayList<>(p.roomList);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, p.roomTotal,
							key, String.valueOf(serverTask.getStatus()), list));

			p.release();
			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void sendSms(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String phone = serverTask.getTag();
		// The trailing 0 is fixed for every SMS request made through this path.
		String url = SnsUrlBuilder2.sendSmsUrl(phone, serverTask.getCode(), 0);

		DebugLog.info("HttpManager", "sendSMSEx url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			p.reset();
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, phone, null, null));

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void bindPhone(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String phone = serverTask.getTag();
		String code = serverTask.getExtra();
		String url = SnsUrlBuilder2.bindPhoneUrl(phone, code);

		DebugLog.info("HttpManager", "bindPhoneEx url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code2 = ResponseParser.parseStream(conn.getStream(), p);
			p.reset();

			// The bound phone number is stored only on success. The phone is echoed in the message
			// either way.
			if (code2 == 0) {
				AppSettings.getInstance().setPhoneNumber(phone);
				CommonUtil.maskPhone2(phone);
			}

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code2, 0, phone, null, null));

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void verifyCode(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String phone = serverTask.getTag();
		String code = serverTask.getExtra();

		String url = SnsUrlBuilder2.verifyCodeUrl(phone, code);

		DebugLog.info("HttpManager", "verifyCodeEx url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			LoginParser2 p = new LoginParser2();

			long code2 = ResponseParser.parseStream(conn.getStream(), p);

			// On success the login token and state are stored before the check request, the unread
			// notify, the account and the heartbeat, so each of those runs as the logged-in user.
			if (code2 == 0) {
				AppSettings.getInstance().setLoginToken(p.getLoginToken());
				AppSettings.getInstance().setLoginState(-3);

				getInstance().buildCheckRequest();

				requestUnreadNotify(false);

				AppSettings.getInstance().setAccount(String.valueOf(AppSettings.getInstance().getUserId()));

				sendHeartbeat();
			}

			// This event is dispatched whether verification succeeded or failed.
			TaskManager.getInstance().dispatchEvent(new BaseRequest() {
				@Override
				public int getRequestType() {
					return -65495;
				}
			});

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code2, 0, p.userId + "", p.message, null));
			// Message 2011 follows the verify result and is sent only when the area changed.
			if (p.areaChanged)
				MessageCenter.getInstance().dispatch(
						new AppMessage(2011, 0L, 0, null, null, null));
			p.clear();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void verifyRegisterCode(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;
		String account = serverTask.getTag();
		String phone = serverTask.getExtra();
		String url = SnsUrlBuilder2.verifyRegisterCodeUrl(account, phone);
		DebugLog.info("HttpManager", "verifyRegisterCode url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			RecommendLoginParser p = new RecommendLoginParser();

			// Only the tag code is read first. The remaining JSON is parsed into the parser only
			// when the code is 0.
			long code = ResponseParser.parseTagCode(conn.getStream());
			if (code == 0) {
				// An existing session is logged out first when login is not required.
				if (!CommonSettings.getInstance().isLoginRequired()) {
					CommonSettings.getInstance().logout();
				}
				ResponseParser.parseLastJson(p);
				PhotoAlbum user = p.userInfo;
				// Any failure while decoding the token or saving the account is swallowed, so the
				// login still proceeds. psw stays null when the token has no password.
				try {
					String udpdInfo = p.udpdInfo;
					JSONObject tokenJson = CommonUtil.decodeLoginToken(udpdInfo);
					String psw = null;
					if (null != tokenJson && tokenJson.has("password")) {
						psw = tokenJson.getString("password");
						psw = CommonUtil.encodeCredentials(account, psw);
					}
					// User fields are read from p.userInfo. A null userInfo throws inside this try
					// and only skips the account save.
					ServiceRegistry.getInstance().getDataService()
							.saveAccount(-5, user.getUserId(), user.getNickName(), CommonSettings.getInstance().getPhoneNum(),
									user.getAvatarUrl(), psw, null, null, user.getGender());
				} catch (Exception e) {
				}
				AppSettings.getInstance().setAccount(account);
				AppSettings.getInstance().setNewRewardTaskFirstHint(true);
				AppSettings.getInstance().setUserInfo(p.userInfo);
				// Recommended rooms are copied before p.release() and sent as the payload.
				// canInvite is the int argument.
				ArrayList list = new ArrayList<>(p.recommendedRooms);
				AppSettings.getInstance().setSessionToken(p.sessionToken);

				CommonUtil.maskPhone2(account);
				// The login state is set before the heartbeat and the events that follow it.
				AppSettings.getInstance().setLoginState(-4);

				sendHeartbeat();

				TaskManager.getInstance().dispatchEvent(new BaseRequest() {
					@Override
					public int getRequestType() {
						return -65495;
					}
				});

				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), code, p.canInvite, p.udpdInfo, account, list));
				StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), true);

				// The visitor page statistic is recorded only when the stored visitor id equals
				// the current user id.
				if (TextUtils.equals(ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.VISITOR_ID), String.valueOf(CommonSettings.getInstance().getCurrentUserId())))
					StatRemark.insertPage((Context) null, "25", "2410");

				// When the IM login action handles the result, the method returns here. The
				// success event, the parser release and the connection close below are then
				// skipped.
				if (ImManager.getInstance().getLoginAction().onLoginResult(code == 0))
					return;

			} else {
				// On failure the message has -1 as its int argument and carries no payload.
				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), code, -1, null, null, null));
			}

			// Exactly one follow-up event is dispatched: one type on success and another on
			// failure.
			if (code == 0) {
				TaskManager.getInstance().dispatchEvent(new BaseRequest() {
					@Override
					public int getRequestType() {
						return -65501;
					}
				});
			} else {
				BaseRequest request = new BaseRequest() {
					@Override
					public int getRequestType() {
						return -65420;
					}
				};
				TaskManager.getInstance().dispatchEvent(request);
			}

			p.release();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else
			DebugLog.error("HttpManager", "getRoomCategory stream null");
	}


	/**
	 * Either the stream or the connection may be null. Every caller checks each one before using
	 * it.
	 */
	private class StreamConnection {

		InputStream stream = null;
		HttpURLConnection connection = null;

		public StreamConnection(InputStream stream,
								HttpURLConnection connection) {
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
}
