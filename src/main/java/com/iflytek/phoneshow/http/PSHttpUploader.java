/*
 * Uploads a byte stream by HTTP POST on its own thread and reports progress, the response stream
 * or an error to an HttpPostListener. Callers first call open to build the connection, then
 * setRequestData to supply the body and its length, then start the thread. run writes the body in
 * 4 KB chunks, checks the status and passes the response stream to the listener. stopRequest can
 * be called from another thread: it sets a volatile cancel flag and closes the streams, which ends
 * the write loop and silences error callbacks. sendErrorEvent is only ever called with -1.
 */
package com.iflytek.phoneshow.http;

import android.content.Context;

import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.util.FileUtils2;
import com.iflytek.common.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class PSHttpUploader extends Thread
{
    public static final String TAG = "HttpUploader";
    /**
     * 300 seconds, used as both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT = 300 * 1000; // 设置超时时间

    public static final int POST_BUFFER_SIZE = 4 * 1024;
    private HttpPostListener mListener = null;

    private Context mContext;
    
    private InputStream mInputStream;
    private InputStream mDataSource; // 要上传的数据源
    private int mDataLength; // 要上传的数据的实际长度
    private HttpURLConnection mConn = null;
    /**
     * volatile because stopRequest sets it from a different thread than the one running run.
     */
    private volatile boolean mCancel = false;

    public PSHttpUploader(Context context)
    {
        mContext = context;
    }

    public void setHttpPostListener(HttpPostListener listener)
    {
        mListener = listener;
    }

    @Override
    public void run()
    {
        try
        {
            // With no data source or a non-positive length, the thread ends without calling the
            // listener.
            if (null == mDataSource || mDataLength <= 0)
            {
                return;
            }

            // The declared length is sent as Content-Length and also used as the progress total,
            // so it must match the number of bytes the stream actually yields.
            mConn.setRequestProperty("Content-Length", String.valueOf(mDataLength));
            mConn.setRequestProperty("Accept-Encoding", "identity");
            OutputStream out = mConn.getOutputStream();
            byte[] buf = new byte[POST_BUFFER_SIZE];
            int len = 0;
            // The loop ends at end of stream or on cancel. Each progress call reports the size of
            // the chunk just written, not the running total; for a 10,000-byte body the calls
            // report 4096, 4096 and 1808 against 10,000.
            while ((len = mDataSource.read(buf)) > 0 && !mCancel)
            {
                out.write(buf, 0, len);
                if (mListener != null)
                {
                    mListener.onHttpPostProgress(len, mDataLength);
                }
            }

            out.flush();
            out.close();
            mConn.connect();
            mDataSource.close();
            mDataSource = null;

            final int code = mConn.getResponseCode();
            // Any status other than 200 is reported as error -1, whatever the code.
            if (code != HttpURLConnection.HTTP_OK)
            {
                if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                { // 请求超时
                    Logger.getDefaultLogger().error("sendErrorEvent");
                    sendErrorEvent(-1);
                }
                else if (code == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    Logger.getDefaultLogger().error("sendErrorEvent");
                    sendErrorEvent(-1);
                }
                else
                {
                    Logger.getDefaultLogger().error("sendErrorEvent");
                    sendErrorEvent(-1);
                }
                return;
            }

            mInputStream = mConn.getInputStream();
            // The listener must read the stream inside onHttpPostResult, because the finally block
            // disconnects as soon as this method returns.
            if (mListener != null && null != mInputStream && !mCancel)
            {
                mListener.onHttpPostResult(mInputStream);
            }
        }
        catch (IOException e)
        {
            Logger.getDefaultLogger().error("sendErrorEvent");
            sendErrorEvent(-1);
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Logger.getDefaultLogger().error("sendErrorEvent");
            sendErrorEvent(-1);
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path. It closes the source and drops the connection, so a new open
            // call is needed before the connection can be used again.
            FileUtils2.closeQuietly(mDataSource);
            mDataSource = null;
            if (mConn != null)
            {
                mConn.disconnect();
                mConn = null;
            }
        }
    }

    public void open(String url, String charset)
    {
        // Clears any earlier cancel so a reused uploader can report again.
        mCancel = false;

        System.currentTimeMillis();
        try
        {
            URL url0 = new URL(url);
            // The proxy choice depends on the current network; see useProxy.
            if (useProxy())
                mConn = (HttpURLConnection)url0.openConnection();
            else
                mConn = (HttpURLConnection)url0.openConnection(Proxy.NO_PROXY);
            mConn.setConnectTimeout(TIME_OUT);
            mConn.setReadTimeout(TIME_OUT);
            mConn.setRequestProperty("Accept-Encoding", "identity");
            mConn.setRequestProperty("Connection", "Keep-Alive");
            mConn.setRequestProperty("Authorization", "Basic");
            mConn.setRequestProperty("User-Agent", "Mozilla/5.0");
            mConn.setDoOutput(true);
            mConn.setDoInput(true);
            mConn.setRequestMethod("POST");
        }
        catch (IOException e)
        {
            Logger.getDefaultLogger().error("sendErrorEvent");
            sendErrorEvent(-1);
        }
    }

    /**
     * dataLength is the exact byte count to send; a value of 0 or less makes run skip the upload.
     */
    public void setRequestData(InputStream reqData, int dataLength)
    {
        mDataSource = reqData;
        mDataLength = dataLength;
    }

    public void stopRequest()
    {
        // The flag is set before the streams are closed, so the IOException this causes in run
        // produces no error callback.
        mCancel = true;
        try
        {
            if (null != mInputStream)
            {
                mInputStream.close();
                mInputStream = null;
            }
            if (null != mDataSource)
            {
                mDataSource.close();
                mDataSource = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void sendErrorEvent(int errorCode)
    {
        // Once cancelled, or with no listener set, errors are dropped.
        if (!mCancel && mListener != null)
        {
            mListener.onHttpPostError(errorCode);
        }
    }
    
    private boolean useProxy()
    {
        // 无法获取网络名称时默认使用代理，否则仅 wap 网络使用代理
        boolean ret = true;

        // Without a context, or when the network name is unknown, this keeps its default of true.
        if (null != mContext)
        {
            String netName = NetworkUtils.getActiveNetworkName(mContext);
            if (netName != null)
            {
                String type = netName.toLowerCase();
                // The match ignores case, so a network named "CMWAP" also uses the system proxy.
                ret = type.contains("wap");

            }
        }

        return ret;
    }
}
