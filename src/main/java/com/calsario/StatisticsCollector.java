/*
 * Checks over HTTP whether statistics reporting is allowed and returns the answer as a status
 * string. A collector looks up its request in StatRequestCache when it is built, and callers may
 * then add parameters. report runs checkStatus on a shared pool, and checkStatus calls doRequest,
 * which sends a POST when parameters exist and a GET otherwise. The handler and the executor are
 * static, so every instance shares them. Results are posted to the thread the handler was bound
 * to, or delivered on the pool thread when no handler exists.
 */
package com.calsario;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import com.galmeto.statistics.StatLog;

public class StatisticsCollector {

    /**
     * Receives "1" when reporting is allowed, "0" when it is forbidden and "-1" for any failure,
     * as produced by checkStatus.
     */
    public interface ResultCallback {
        public void onResult(String status);
    }

    /**
     * Extra headers copied onto POST requests only, and only when the list is non-null.
     */
    private ArrayList<Header> headers;

    private StatRequest request;
    private ResultCallback callback;

    /**
     * Created by initHandler and shared by all collectors. It stays null until some caller on a
     * thread with a Looper invokes initHandler.
     */
    private static Handler handler = null;
    /**
     * Ten worker threads shared by every collector, so at most ten checks run at once and later
     * ones wait in the queue.
     */
    private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
    private boolean useModifiedSince = true;
    private boolean useEtag = true;
    private Context context;

    // init

    public static StatisticsCollector create(Context context, String requestId) {

        StatisticsCollector collector = new StatisticsCollector(context, requestId);
        return collector;
    }


    public StatisticsCollector(Context context, String requestId) {
        this.context = context;
        // Runs after context is assigned because the cache lookup needs it.
        loadRequest(requestId);
    }

    // add param
    public void addParam(String name, String value) {
        if (request != null) {
            request.getParams().put(name, value);
        }
    }

    /**
     * 执行异步请求
     * 会回调传入的 ResultCallback
     *
     */
    public void report(ResultCallback cb) {
        // Binds the shared handler to the calling thread only if no handler exists yet, so later
        // callers on other threads still get results on the first bound thread.
        initHandler();
        this.setCallback(cb);
        final ResultCallback receiver = callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; the receiver is taken when report is called, so a later
                // setCallback call does not replace it.
                final String result = checkStatus();

                if (receiver != null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onResult(result);
                            }
                        });
                    } else {
                        receiver.onResult(result);
                    }
                }
            }
        });
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    // 进行指定的网络请求
    public String checkStatus() {
        // Both conditional headers are allowed, so a stored ETag or date can bring a 304 reply,
        // which falls through to "-1" below.
        HttpResponse response = doRequest(true, true);
        if (response == null) {

            // -1表示网络出错
            return "-1";
        } else {
            int statusCode = 0;
            try {
                statusCode = response.getStatusLine().getStatusCode();
                StatLog.logDebug("statistics statusCode", "==============================>>" + statusCode);
                if (statusCode == HttpStatus.SC_OK) {
                    // 200 表示允许进行统计上报
                    return "1";
                } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
                    // 403表示不允许统计
                    return "0";
                }
                // Any other status, such as 304 or 500, is reported as a failure.
                return "-1";
            } catch (Exception e) {
                StatLog.logError("statistics startSynchronousIsCollect", "Exception=" + e);
                return "-1";
            }
        }
    }

    static void initHandler() {
        try {
            if (handler == null) {
                // new Handler() throws on a thread without a Looper. The catch keeps handler null,
                // so report then calls the receiver directly on the pool thread.
                handler = new android.os.Handler();
            }
        } catch (Exception e) {
            // 出错
            handler = null;
        }
    }

    private HttpResponse doRequest(boolean canUseModifiedSince, boolean canUseEtag) {

        HttpResponse httpResp = null;

        // 空处理
        if (request == null || StringUtils.isEmpty(request.getUrl()) || "null".equals(request.getUrl())) {
            // A missing, empty or literal "null" URL yields no response, and checkStatus turns
            // that into "-1".
            return httpResp;
        }

        try {
            // Any parameter switches the request to a form-encoded POST. HashMap iteration gives
            // the fields no fixed order.
            if(request.getParams().size()>0){
                HttpPost httppost = new HttpPost(request.getUrl());

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                HashMap<String, String> params = request.getParams();
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    nvps.add(new BasicNameValuePair(key, value));
                }

                // In this branch the canUse flags decide whether the conditional headers are
                // added.
                if (!StringUtils.isEmpty(request.getModifiedSince()) && canUseModifiedSince) {
                    httppost.addHeader("If-Modified-Since", request.getModifiedSince());
                }
                if (!StringUtils.isEmpty(request.getEtag()) && canUseEtag) {
                    httppost.addHeader("If-None-Match", request.getEtag());
                }
                if (headers != null) {
                    for (Header header : headers) {
                        httppost.addHeader(header);
                    }
                }
                // Values are form-encoded as UTF-8; for example a=1 and b="x y" give a body of
                // a=1&b=x+y, in either order.
                httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

                httpResp = HttpExecutor.execute(context, httppost);
                return httpResp;
            }else{
                HttpGet httpGet = new HttpGet(request.getUrl());

                // Here the conditional headers are added whenever values exist, without consulting
                // the canUse flags.
                if (!StringUtils.isEmpty(request.getModifiedSince())) {
                    httpGet.addHeader("If-Modified-Since", request.getModifiedSince());
                }
                if (!StringUtils.isEmpty(request.getEtag())) {
                    httpGet.addHeader("If-None-Match", request.getEtag());
                }

                httpResp = HttpExecutor.execute(context, httpGet);
            }

        } catch (Exception ex) {
            // 出错
            StatLog.logError("statistics requestHttp", "Exception=" + ex);
            httpResp = null;
        }

        return httpResp;
    }

    /**
     * When the cache has no entry, requestId itself becomes the URL, so a URL can be passed
     * directly as the id.
     */
    private void loadRequest(String requestId) {
        request = StatRequestCache.getInstance(context).getRequest(requestId);
        if (request == null) {
            request = new StatRequest();
            request.setUrl(requestId);
        }
    }
}
