/*
 * Runs one HTTP request on an executor thread and hands its parsed result to TaskManager. run()
 * opens the connection with openConnection2, reads the body into a String, lets the subclass's
 * createResult parser turn it into a code, and may show an error on the main looper. Afterwards
 * TaskManager.dispatch delivers the result unless the task was cancelled, and
 * TaskRegistry.removeTask drops it. errorCode and state are shared between the worker thread,
 * cancel() callers and the posted UI runnables. A task built with a context whose base context is
 * a CallbackContextWrapper registers itself there, so the wrapper's destruction cancels it and
 * releases its context and callback.
 */
package com.galmeto.kkcommon.net.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.CallbackContextWrapper;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Implements Runnable for the executors, ConfirmClickListener so a retry dialog can resubmit it,
 * and CallbackContextWrapper.Callback2 for onDestroyed.
 */
public abstract class HttpTask<T extends BaseParser> implements CallbackContextWrapper.Callback2,
        CommonUtil.ConfirmClickListener, Runnable {
    /**
     * run() moves a task from STATE_IDLE to STATE_RUNNING and, after a read and parse, to
     * STATE_FINISHED; cancel(), onDestroyed() and isCanceled() set STATE_CANCELED.
     */
    public static int STATE_IDLE = 0;

    public static int STATE_RUNNING = 1;

    public static int STATE_CANCELED = 2;

    public static int STATE_FINISHED = 3;

    /**
     * Created lazily by getResult() or freshly by parse(); getResult() restamps status and code on
     * every call.
     */
    protected T result;

    /**
     * Set by onClick before a resubmit, so TaskRegistry skips its duplicate check and does not
     * list the task again; run() clears it once the task starts.
     */
    public boolean userCancelled = false;
    /**
     * Replaced by the runtime subclass name, since every constructor chains to the no-argument
     * one.
     */
    protected String tag = HttpTask.class.getSimpleName();
    /**
     * Milliseconds passed to HttpURLConnection; subclasses may change these before run().
     */
    protected int connectTimeout = 20000;
    protected int readTimeout = 20000;
    /**
     * -1 until a connection attempt or cancel; afterwards the connection, parser or cancel code,
     * which getResult() copies into the result.
     */
    private long errorCode = -1;
    /**
     * Volatile so a cancel from another thread is seen by the worker; the transitions in cancel()
     * and run() happen under stateLock.
     */
    private volatile int state = STATE_IDLE;
    private final Object stateLock = new Object();

    /**
     * "single" sends the result only to this task's callback; null, from the constructors without
     * a callback, makes TaskManager deliver to every registered callback.
     */
    private String mode;

    private Context context;

    /**
     * Package-private and nulled when the owning wrapper is destroyed, so delivery then finds no
     * callback.
     */
    ResultCallback<T> callback;



    public HttpTask() {
        super();
        this.tag = this.getClass().getSimpleName();
    }

    public HttpTask(ResultCallback<T> callback) {
        this();
        this.mode = "single";
        this.callback = callback;

    }

    public HttpTask(Context context, ResultCallback<T> callback) {
        this(callback);
        this.context = context;
        // Only a ContextWrapper whose direct base context is the CallbackContextWrapper counts; a
        // deeper nesting is not searched.
        if (this.context != null && this.context instanceof ContextWrapper) {
            if (((ContextWrapper) this.context).getBaseContext() instanceof CallbackContextWrapper) {
                ((CallbackContextWrapper) (((ContextWrapper) this.context).getBaseContext()))
                        .addCallback(this);
            }
        }
    }

    public HttpTask(Context context) {
        this();
        this.context = context;
        if (this.context != null && this.context instanceof ContextWrapper) {
            if (((ContextWrapper) this.context).getBaseContext() instanceof CallbackContextWrapper) {
                ((CallbackContextWrapper) (((ContextWrapper) this.context).getBaseContext()))
                        .addCallback(this);
            }
        }
    }
    /**
     * Matches equals(), which also requires the same concrete class; two classes sharing an id
     * hash together but are not equal.
     */
    @Override
    public int hashCode() {

        return getId();
    }



    /**
     * TaskRegistry relies on this: contains() refuses a second instance with the same class and
     * id, and removeTask() removes every such entry.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        HttpTask httpTask = ( HttpTask ) o;

        if ( getId() != httpTask.getId() ) {
            return false;
        }

        return true;
    }

    abstract public int getId();

    /**
     * If no response was parsed, for example after a timeout, createResult() supplies a fresh
     * parser so callbacks still receive one carrying errorCode, such as 91.
     */
    public T getResult() {
        if ( result == null ) {
            result = createResult();
        }
        // A subclass whose createResult() returns null makes getResult() null, which TaskManager
        // treats as nothing to deliver in single mode.
        if ( result == null ) {
            return null;
        }
        result.setStatus( getId() );
        result.setCode( errorCode );
        return result;
    }

    abstract public T createResult();

    public String getMode() {
        return this.mode;
    }

    public ResultCallback<T> getCallback() {
        return this.callback;
    }


    /**
     * Returns true only on the call that moves the task into STATE_CANCELED; a second call returns
     * false. Code 80 becomes the result code.
     */
    public boolean cancel() {
        synchronized ( stateLock ) {
            if ( state != STATE_CANCELED ) {
                state = STATE_CANCELED;
                errorCode = 80L;
                return true;
            }
            return false;
        }

    }

    /**
     * Called when the registered CallbackContextWrapper is destroyed; dropping context makes
     * showError and showNetworkError return early, and dropping callback leaves TaskManager
     * nothing to call in single mode.
     */
    @Override
    public void onDestroyed() {
        if (context != null && context instanceof ContextWrapper) {
            if (((ContextWrapper) this.context).getBaseContext() instanceof CallbackContextWrapper) {
                state = STATE_CANCELED;
                context = null;
                callback = null;
                DebugLog.debug("hsw", "task cancel by activity onDestroy " + getClass().getSimpleName());
            }
        }
    }

    /**
     * Besides reading state, this polls the wrapper: once it reports isDestroyed(), the task
     * cancels itself the same way onDestroyed() does. It is synchronized on the task, while run()
     * calls it inside stateLock.
     */
    synchronized  public boolean isCanceled() {
        if (context != null && context instanceof ContextWrapper) {
            if (((ContextWrapper) this.context).getBaseContext() instanceof CallbackContextWrapper) {
                CallbackContextWrapper cw = (CallbackContextWrapper) ((ContextWrapper) this.context).getBaseContext();
                if (cw.isDestroyed()) {
                    state = STATE_CANCELED;
                    context = null;
                    callback = null;
                    DebugLog.debug("hsw", "task cancel by activity isCanceled"+ getClass().getSimpleName());
                }
            }
        }


        return state == STATE_CANCELED;
    }


    /**
     * Overriding to true still runs the request and its error UI but never calls
     * TaskManager.dispatch.
     */
    public boolean shouldSkipCallback() {
        return false;
    }

    /**
     * Bit mask read by ErrorFlags; 0 means no error dialog or toast at all, because
     * isNoDialogFlag(0) is true and both error paths return at once.
     */
    public int getTaskType() {
        return 0;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Each call replaces result with a fresh parser, so fields parsed by an earlier run are not
     * kept; errorCode takes the parser's return value, e.g. 0 for a TagCode of 0.
     */
    private void parse( String response ) {

        result = createResult();
        errorCode = result.parse( response );
        result.setCode( errorCode );
        DebugLog.debug(tag, "response str = " + response);

        if (shouldNotify() && !isIgnoredCode()) { // a request that reports its errors still passes over the codes it ignores
            showError(result);
        }
    }

    /**
     * Overriding to false keeps parse() from calling showError() for any code.
     */
    protected boolean shouldNotify() {
        return true;
    }

    /**
     * Compares the parsed code against each entry; with the default {0}, a successful parse shows
     * nothing.
     */
    private boolean isIgnoredCode() {
        for ( long ignoredCode : getIgnoredCodes() ) {
            if ( errorCode == ignoredCode ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overriding to return {0, 5}, for example, also keeps code 5 from reaching showError().
     */
    public long[] getIgnoredCodes() {
        return new long[]{ 0L };
    }


    // shown when no response could be read from the connection
    private void showNetworkError() {
        // Only bit 0x04 allows the retry dialog here, so types 1 and 3 show nothing for a
        // connection failure; the code shown comes from openConnection2, such as 103.
        if (ErrorFlags.isNoDialogFlag(getTaskType()) || getContext() == null) {
            return;
        }
        // UI work is posted to the context's main looper because run() executes on an executor
        // thread; the runnable reads errorCode when it runs, not when posted.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ErrorFlags.isDialogFlag(getTaskType())) {
                        CommonUtil.showRetryDialog(getContext(), ErrorMessages.getErrorMessage(errorCode),
                                HttpTask.this);
                    }

                } catch (Exception e) {
                    // Any exception from showRetryDialog is only logged with the request URL.
                    DebugLog.error("hsw", "not a ui context for request=" + getUrl());
                }
            }
        });
    }

    /**
     * Subclasses may override to word the message differently; the default maps the parser's code
     * through ErrorMessages.
     */
    public String getErrorMessage(T parser) {
        return ErrorMessages.getErrorMessage(parser.getCode());
    }


    /**
     * Branches are tried in order and only the first match acts: code 20001006, the
     * ErrorMessages.isErrorCode test, codes 30001005 and 30001007, then the type flags. Type 1
     * leaves bit 0x02 clear, so isNoToastFlag is true and a short toast appears; type 3 sets it,
     * so isToastFlag is true and showMessage is used.
     */
    protected void showError(final T parser) {
        if (ErrorFlags.isNoDialogFlag(getTaskType()) || getContext() == null) {
            return;
        }
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(errorCode == 20001006L) {
                        CommonUtil.showUpdateDialog(getContext());
                    }
                    else if (ErrorMessages.isErrorCode(errorCode,getErrorMessage(parser) )) {
                        CommonUtil.showUnknownErrorDialog(getContext(),getErrorMessage(parser), getId());
                    }
                    else if(errorCode == 30001005L) {
                        CommonUtil.showReloginDialog(getContext(), ResUtil.getAppName(), getContext().getString(R.string.kk_error_http_invalid_token),
                                false);
                    }
                    else if(errorCode == 30001007L){
                        CommonUtil.launchPlatformLogin();
                    }
                    else if (ErrorFlags.isNoToastFlag(getTaskType())) {
                        CommonUtil.showShortToast(getContext(),getErrorMessage(parser));
                    } else if (ErrorFlags.isToastFlag(getTaskType())) {
                        CommonUtil.showMessage(getContext(),getErrorMessage(parser));
                    }
                    else if (ErrorFlags.isDialogFlag(getTaskType())) {
                        CommonUtil.showRetryDialog(getContext(), getErrorMessage(parser), HttpTask.this);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Whatever button index arrives, the task is marked userCancelled and submitted again to the
     * "all" list, which starts a new run().
     */
    @Override
    public void onClick( DialogInterface dialog, int which ) {
        userCancelled = true;
        TaskRegistry.getInstance().submit(this);
    }

    /**
     * The task always removes itself from the registry at the end, even when cancelled or when the
     * URL is empty. An empty URL removes the task early, returns and dispatches nothing.
     */
    @Override
    public void run() {
        boolean started;
        // The cancel check and the move to STATE_RUNNING share stateLock with cancel(), so a
        // cancel lands either before the start, and the task does nothing, or after it.
        synchronized ( stateLock ) {
            started = !isCanceled();
            if ( started ) {
                state = STATE_RUNNING;
            }
        }
        if ( started ) {
            // Reset so a later resubmission is again subject to TaskRegistry's duplicate check.
            userCancelled = false;

            String uri = getUrl();
            if ( TextUtils.isEmpty( uri ) ) {
                TaskRegistry.getInstance().removeTask(this);
                return;
            }
            try {
                DebugLog.info( tag, "=======>httptask connect url==" + uri );
                // Logs the URL decoded as UTF-8; URLDecoder declares the exception, but UTF-8 is
                // always supported.
                DebugLog.info( tag, "=======>httptask connect encode url==" + URLDecoder.decode( uri, "UTF-8" ) );
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
            }
            // Returns null on any failure, with errorCode already set to 90, 91, 92 or 103.
            InputStream input = openConnection2( uri );
            DebugLog.info( tag, "=======>connect rc = " + errorCode );

            // A cancel that arrives during the connection discards the body without parsing or
            // error UI.
            if ( input != null && !isCanceled() ) {
                try {
                    String response = readStream( input );
                    parse( response );
                } catch ( IOException e ) {
                    e.printStackTrace();
                    // A read failure after a 200 response skips parse() and reports 92.
                    errorCode = 92L;
                }
                // Set even when reading failed, so STATE_FINISHED means a stream was obtained, not
                // that parsing succeeded.
                state = STATE_FINISHED;

            } else if ( !isCanceled() ) {
                showNetworkError();
            }
            // The stream is closed here, even for a cancelled task, because openConnection2 leaves
            // the connection open whenever it returns a stream.
            if ( input != null ) {
                try {
                    input.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
            // Cancelled tasks, including those whose wrapper was destroyed, are not dispatched, so
            // their callbacks are not called.
            if (shouldSkipCallback() || isCanceled()) {
                //do nothing
            } else {
                TaskManager.getInstance().dispatch(this);
            }

        }
        TaskRegistry.getInstance().removeTask(this);
    }

    /**
     * Null means no Content-Type header is sent.
     */
    public String getContentType() {
        return null;
    }

    /**
     * Used as the HTTP request method; a subclass returning "POST" also sends isSuccess() as the
     * body.
     */
    public String getStatus() {
        return "GET";
    }

    /**
     * The POST body; not sent for other methods.
     */
    public String isSuccess() {
        return null;
    }

    /**
     * Lines are joined without separators, so a two-line body "a" and "b" becomes "ab"; bytes are
     * decoded with the platform default charset.
     */
    private String readStream(InputStream input) throws IOException {

        BufferedReader bufReader = new BufferedReader(new InputStreamReader(input));
        String line = null;
        StringBuffer buffer = new StringBuffer();
        while((line = bufReader.readLine())!=null){
            buffer.append(line);
        }
        return buffer.toString();
    }

    public abstract String getUrl();

    /**
     * Synchronized on the task, so two runs of the same instance connect one at a time. A 200
     * response returns the open stream with errorCode 0; anything else returns null with the code
     * set.
     */
    private synchronized InputStream openConnection2( String uri ) {
        HttpURLConnection urlConn = null;
        DataOutputStream dos = null;
        InputStream rc = null;
        try {
            URL url = new URL( uri );
            urlConn = ( HttpURLConnection ) url.openConnection();
            urlConn.setRequestMethod( getStatus() );
            urlConn.setConnectTimeout( connectTimeout );
            urlConn.setReadTimeout( readTimeout );
            urlConn.setRequestProperty( "Charset", "utf-8" );
            if ( getContentType() != null )
                urlConn.setRequestProperty( "Content-Type", getContentType() );

            // POST disables caching and keep-alive; setting http.keepAlive changes that property
            // for the whole process, not only this connection.
            if ( getStatus() == "POST" ) {
                urlConn.setDoInput( true );
                urlConn.setDoOutput( true );
                urlConn.setUseCaches( false );
                System.setProperty( "http.keepAlive", "false" );
                urlConn.setRequestProperty( "connection", "close" );

            }
            DebugLog.info( tag, "connect..." );
            long t = System.currentTimeMillis();
            urlConn.connect();
            long t1 = System.currentTimeMillis();
            DebugLog.info( tag, "connect complete->" + ( t1 - t ) );

            // The body is written after connect(); writeBytes sends only the low byte of each
            // char, and a null isSuccess() throws into the last catch, giving 92.
            if ( getStatus() == "POST" ) {
                dos = new DataOutputStream( urlConn.getOutputStream() );
                dos.writeBytes( isSuccess() );
                dos.flush();
                dos.close();
            }

            int rcode = urlConn.getResponseCode();
            // Only exactly 200 counts as success; for example 204 or 404 yields code 103 and no
            // stream.
            if ( rcode == 200 ) {
                rc = urlConn.getInputStream();
                DebugLog.info( tag, "getInputStream ->" + ( System.currentTimeMillis() - t ) );
                errorCode = 0L;
            } else {
                DebugLog.error( tag, "status error----->" + rcode );
                errorCode = 103L;
                rc = null;
            }

        } catch ( SocketException e ) {
            // SocketTimeoutException is not a SocketException, so timeouts reach the second catch
            // and get 91; other socket failures get 90.
            rc = null;
            errorCode = 90L;
            e.printStackTrace();
        } catch ( SocketTimeoutException e ) {
            rc = null;
            e.printStackTrace();
            errorCode = 91L;
        } catch ( IOException e ) {
            rc = null;
            e.printStackTrace();
            errorCode = 92L;
        } catch ( Exception e ) {
            rc = null;
            e.printStackTrace();
            errorCode = 92L;
        }
        // On success the connection stays open for the caller's stream; it is disconnected only
        // when no stream is returned.
        if ( rc == null && urlConn != null ) {
            urlConn.disconnect();
        }
        return rc;
    }

    /**
     * True routes the task to LightTaskExecutor's two-thread pool instead of TaskExecutor's five.
     */
    public boolean shouldRetry() {
        return false;
    }

    /**
     * False makes TaskManager call the callback on the worker thread instead of posting it to its
     * handler.
     */
    public boolean shouldDeliverOnMain() {
        return true;
    }

    // Flags a request class declares about itself; the base request claims none of them.
    public boolean reset() {
        return false;
    }

    public boolean needsToken() {
        return false;
    }

    public boolean needLogin() {
        return false;
    }

    public boolean isForeground() {
        return false;
    }

    public boolean isCacheable() {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isSilent() {
        return false;
    }

    public boolean isLocal() {
        return false;
    }

    /**
     * A repeatable task is started again even while an equal one is still listed in TaskRegistry.
     */
    public boolean isRepeatable() {
        return false;
    }

    public int getRetryCount() {
        return 0;
    }

    /**
     * Bit 0x01 permits any error UI, 0x02 and 0x08 choose the toast form, and 0x04 permits the
     * retry dialog.
     */
    public static class ErrorFlags {
        public static boolean isNoDialogFlag(int type) {
            return (type & 0x01) == 0;
        }

        public static boolean isNoToastFlag(int type) {
            return (type & 0x02) == 0;
        }

        /**
         * True when bit 0x02 or bit 0x08 is set; for type 8, both isNoToastFlag and isToastFlag
         * are true.
         */
        public static boolean isToastFlag(int flag){
            return !isNoToastFlag(flag) || (flag & 0x08) ==0x08;
        }
        public static boolean isDialogFlag(int type) {
            return (type & 0x04) == 0x04;
        }

    }
}
