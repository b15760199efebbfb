/*
 * Sends a Weibo nickname to the server along with the stored user credentials, and rebroadcasts
 * the server's reply as an app-wide message. requestWeiboName builds an HttpTask that takes its
 * URL from buildRequestUrl and reads the reply with a SimpleParser. Its result callback dispatches
 * an AppMessage through MessageCenter, and TaskRegistry runs the task.
 */
package com.galmeto.kkcommon.net;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameRequest {
    public static void requestWeiboName(final String weiboName) {
        HttpTask httpTask = new HttpTask(new ResultCallback<SimpleParser>() {

            @Override
            public void onResult(SimpleParser result) {
                // The status and code from the parsed reply go out with the nickname that was
                // requested, so listeners can match each answer to its input.
                MessageCenter.getInstance().dispatch(new AppMessage(result.getStatus(),
                        result.getCode(), -1, weiboName, null, null));
            }
        }) {

            @Override
            public BaseParser createResult() {
                return createParser();
            }

            @Override
            public String getUrl() {
                return buildRequestUrl(weiboName);
            }

            public SimpleParser createParser() {
                return new SimpleParser();
            }

            @Override
            public int getId() {
                // This is the same number that buildRequestUrl writes as FuncTag.
                return 10001015;
            }
        };
        TaskRegistry.getInstance().submit(httpTask);
    }

    private static String buildRequestUrl(String nickname) {
        JSONObject url = new JSONObject();
        try {

            url.put("a", GlobalConfig.versionCode);

            try {
                // A channel string that is not a number throws here; the "c" key is then left out
                // and the rest of the URL is still built.
                url.put("c", Integer.valueOf(CommonSettings.getInstance().getAppChannel()));
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }

            url.put("FuncTag", 10001015);
            url.put("platform", 2);
            url.put("userId", CommonSettings.getInstance().getUserId());
            url.put("token", CommonSettings.getInstance().getToken());
            url.put("uuid", CommonSettings.getInstance().getWeiboUid());

            // A null or empty nickname is not sent at all; only an error is logged.
            if (!TextUtils.isEmpty(nickname)) {

                try {
                    url.put("nickname", URLEncoder.encode(nickname, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                }

            } else {
                DebugLog.error("TAG", "get weibo name is null or empty....");
            }

        } catch (JSONException e) {
            // A JSON failure skips the remaining puts, but the URL below is still returned with
            // whatever keys were already added.
            ThrowableExtension.printStackTrace(e);
        }

        // The serialized JSON object is appended directly to the server base, with no separator
        // added here.
        String strRet = ServerUrlEnv.HTTP_SERVER + url.toString();

        return strRet;
    }
}
