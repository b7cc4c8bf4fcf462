/*
 * Gets OAuth tokens for a Google account on the device and runs the chunked upload of one video.
 * uploadVideo is the common core of asyncUpload, which answers on a Handler, and upload, which
 * answers a listener on the calling thread. uploadVideo is synchronized and getInstance shares one
 * object, so uploads through it run one after another. startSession opens the session; putChunk
 * and resume send through open and readAnswer, and readAnswer moves the static totalBytesUploaded
 * to what the host holds and broadcasts progress. disconnectHttpConnection, called from another
 * thread, cancels through isCanceled and mConnection.
 */
package com.norvavo.youtubelibs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Uploads a video to the video host in resumable chunks: the metadata is posted to the upload url
 * (Preferences.youtubeUploadUrl), which answers with a session url in Location; the file then goes
 * up with PUT and Content-Range, the host answering 308 with the Range it holds until the last
 * chunk, which returns the entry with the video id.
 */
public class YTHelper {

    private static final String TAG = "YTHelper";
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String AUTH_TOKEN_TYPE = "oauth2:https://gdata.youtube.com";
    /**
     * Chunks are 262144 bytes; a 600000-byte file goes up as 262144, 262144 and 75712 bytes.
     */
    private static final int CHUNK_SIZE = 256 * 1024;
    /**
     * Failures are counted over the whole upload, not per chunk, so the fourth failed chunk is
     * rethrown instead of resumed.
     */
    private static final int MAX_RESUME_ATTEMPTS = 3;

    /**
     * These hold the size of the file being uploaded and the bytes the host has confirmed. Being
     * static, they are shared by every caller; uploadVideo resets them and putChunk and
     * sendProgress read them.
     */
    public static long currentFileSize = 0;
    public static long totalBytesUploaded = 0;

    private static YTHelper instance;

    private Context mContext;
    /**
     * The connection currently open, kept so disconnectHttpConnection can break it from another
     * thread; uploadVideo clears it when it ends.
     */
    private HttpURLConnection mConnection;
    /**
     * Set by disconnectHttpConnection and cleared when uploadVideo begins; the chunk loop stops on
     * it.
     */
    private boolean isCanceled;

    private YTHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * There is one shared helper; each call swaps in the caller's application context.
     */
    public static synchronized YTHelper getInstance(Context context) {
        if (instance == null) {
            instance = new YTHelper(context);
        } else {
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    public String getSharedPreference(String key) {
        // Returns null when the key was never saved, which getAccount treats as no account chosen.
        return mContext.getSharedPreferences(YTConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Cancels the running upload.
     */
    public void disconnectHttpConnection() {
        isCanceled = true;
        // The field is copied to a local, so a concurrent clearing by uploadVideo cannot turn it
        // null between the check and the disconnect.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The named account, or the first Google account when no name is given (its name is then saved
     * under YT_ACCOUNT).
     */
    private Account getAccount(String accountName) throws YouTubeAccountException {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            // With no name given, the first account wins and its name is saved, so the next read
            // of YT_ACCOUNT picks the same account.
            if (YTUtil.isNullOrEmpty(accountName)) {
                mContext.getSharedPreferences(YTConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                        .putString(YTConstants.YT_ACCOUNT, account.name).commit();
                return account;
            }
            if (account.name.equals(accountName)) {
                return account;
            }
        }
        // Reached when no account matches or the device has none; with no name, the message leaves
        // the name blank.
        throw new YouTubeAccountException("No Google account " + (accountName == null ? "" : accountName) + " on this device.");
    }

    /**
     * Asks the account manager for a token, letting it show the permission screen over the
     * activity; replies on the handler with response_state_for_access_token (1 = ok) and
     * client_access_token.
     */
    public void getAuthTokenWithPermission(String accountName, Activity activity, final Handler handler) {
        Account account;
        try {
            // Even without an account the handler gets a reply (state 0, null token), so the
            // caller is never left waiting.
            account = getAccount(accountName);
        } catch (YouTubeAccountException e) {
            Log.e(TAG, e.getMessage());
            sendTokenMessage(handler, 0, null);
            return;
        }
        // Passing the activity lets the account manager show its permission screen; the callback
        // runs once the user answers or the request fails.
        AccountManager.get(mContext).getAuthToken(account, AUTH_TOKEN_TYPE, null, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    sendTokenMessage(handler, 1, future.getResult().getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    Log.e(TAG, "Access token not granted: " + e.getMessage());
                    // A denial, a cancel or an IO error all surface as an exception from getResult
                    // and become state 0.
                    sendTokenMessage(handler, 0, null);
                }
            }
        }, null);
    }

    private void sendTokenMessage(Handler handler, int state, String token) {
        // obtainMessage binds the message to this handler, so it is delivered on the handler's
        // thread.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("response_state_for_access_token", state);
        data.putString("client_access_token", token);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Token for the account without any screen (to be called off the UI thread).
     */
    public String getAuthToken(String accountName) throws YouTubeAccountException {
        Account account = getAccount(accountName);
        try {
            // With notifyAuthFailure true, a token that still needs the user's consent comes back
            // null with a notification shown, and the check below turns that into
            // YouTubeAccountException.
            String token = AccountManager.get(mContext).blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true);
            if (YTUtil.isNullOrEmpty(token)) {
                throw new YouTubeAccountException("Access to " + account.name + " not granted.");
            }
            return token;
        } catch (YouTubeAccountException e) {
            throw e;
        } catch (Exception e) {
            throw new YouTubeAccountException("Access token failed: " + e.getMessage());
        }
    }

    /**
     * Uploads on a new thread; replies on the handler with videoId, or error.
     */
    public void asyncUpload(final String title, final String description, final String accessToken,
            final String videoFilePath, final Handler handler) {
        // The reply bundle carries either videoId or error, and a message is sent in every case.
        new Thread() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                try {
                    String videoId = uploadVideo(title, description, accessToken, videoFilePath);
                    if (videoId != null) {
                        data.putString("videoId", videoId);
                    } else {
                        // A null id from uploadVideo means the upload was canceled.
                        data.putString("error", "Upload canceled.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Upload failed: " + e.getMessage());
                    data.putString("error", "Upload failed: " + e.getMessage());
                }
                Message msg = handler.obtainMessage();
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Uploads on the calling thread; the listener gets the watch url of the new video.
     */
    public void upload(String title, String description, String accessToken, String videoFilePath,
            YtVideoUploadListener listener) {
        try {
            String videoId = uploadVideo(title, description, accessToken, videoFilePath);
            if (videoId != null) {
                // The listener receives YOUTUBE_VIDEO_DOMAIN_WATCH followed by the id.
                listener.onSuccess(YTConstants.YOUTUBE_VIDEO_DOMAIN_WATCH + videoId);
            } else {
                listener.onCanceled();
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /**
     * Returns the video id, or null when canceled.
     */
    private synchronized String uploadVideo(String title, String description, String accessToken, String videoFilePath)
            throws IOException, Internal500ResumeException {
        // Each upload starts uncanceled and at byte zero.
        isCanceled = false;
        File file = new File(videoFilePath);
        currentFileSize = file.length();
        totalBytesUploaded = 0;

        // The session is opened before the file, so a refused session throws before any file
        // handle exists.
        String sessionUrl = startSession(title, description, accessToken, file.getName());
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            int attempts = 0;
            // Each pass sends one chunk. A null answer means the host replied 308 and readAnswer
            // advanced totalBytesUploaded, so the next pass sends the following chunk.
            while (!isCanceled) {
                try {
                    String answer = putChunk(sessionUrl, accessToken, in);
                    if (answer != null) {
                        return parseVideoId(answer);
                    }
                } catch (IOException e) {
                    // After a cancel, the IOException from the broken connection ends the loop,
                    // and the method returns null.
                    if (isCanceled) {
                        break;
                    }
                    // On the fourth failure ++attempts gives 4, which is greater than 3, so the
                    // exception leaves the method.
                    if (++attempts > MAX_RESUME_ATTEMPTS) {
                        throw e;
                    }
                    Log.w(TAG, "Chunk failed, resuming: " + e.getMessage());
                    // resume sets totalBytesUploaded to what the host holds, so the next putChunk
                    // restarts at the first missing byte. An exception from resume itself ends the
                    // upload at once.
                    String answer = resume(sessionUrl, accessToken);
                    // The host may already hold the whole file, in which case resume returns the
                    // final entry.
                    if (answer != null) {
                        return parseVideoId(answer);
                    }
                }
            }
            return null;
        } finally {
            // The file is closed and mConnection dropped on every exit, including exceptions and
            // cancel.
            in.close();
            mConnection = null;
        }
    }

    private String startSession(String title, String description, String accessToken, String fileName) throws IOException {
        // Title and description fall back to the defaults when empty and are escaped for XML.
        String atom = "<?xml version=\"1.0\"?>"
                + "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">"
                + "<media:group><media:title type=\"plain\">" + escape(YTUtil.isNullOrEmpty(title) ? YTConstants.DEFAULT_VIDEO_TITLE : title) + "</media:title>"
                + "<media:description type=\"plain\">" + escape(YTUtil.isNullOrEmpty(description) ? YTConstants.DEFAULT_VIDEO_DESC : description) + "</media:description>"
                + "<media:category scheme=\"http://gdata.youtube.com/schemas/2007/categories.cat\">" + YTConstants.DEFAULT_VIDEO_CATEGORY + "</media:category>"
                + "<media:keywords>" + YTConstants.DEFAULT_VIDEO_TAGS + "</media:keywords>"
                + "</media:group></entry>";
        // The fixed streaming length uses the UTF-8 byte count, not the string length, so
        // non-ASCII titles are measured correctly.
        byte[] body = atom.getBytes("UTF-8");
        HttpURLConnection connection = open(Preferences.youtubeUploadUrl, "POST", accessToken);
        connection.setRequestProperty("Slug", fileName);
        connection.setRequestProperty("Content-Type", "application/atom+xml; charset=UTF-8");
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        int code = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        // Only a 200 answer with a Location header opens a session, and every chunk is then PUT to
        // that url.
        if (code != HttpURLConnection.HTTP_OK || location == null) {
            throw new IOException("Upload session refused: " + code);
        }
        return location;
    }

    /**
     * Sends the next chunk from totalBytesUploaded; returns the final answer's body, or null while
     * the host wants more.
     */
    private String putChunk(String sessionUrl, String accessToken, RandomAccessFile in) throws IOException {
        long start = totalBytesUploaded;
        // The last chunk is the remainder. The cast is safe because the value never exceeds
        // CHUNK_SIZE.
        int length = (int) Math.min(CHUNK_SIZE, currentFileSize - start);
        byte[] chunk = new byte[length];
        in.seek(start);
        in.readFully(chunk);

        HttpURLConnection connection = open(sessionUrl, "PUT", accessToken);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // The range end is inclusive; start 262144 with length 262144 gives bytes
        // 262144-524287/600000.
        connection.setRequestProperty("Content-Range", "bytes " + start + "-" + (start + length - 1) + "/" + currentFileSize);
        connection.setFixedLengthStreamingMode(length);
        OutputStream out = connection.getOutputStream();
        out.write(chunk);
        out.close();
        return readAnswer(connection);
    }

    /**
     * Asks the host how much it holds after a broken chunk.
     */
    private String resume(String sessionUrl, String accessToken) throws IOException, Internal500ResumeException {
        HttpURLConnection connection = open(sessionUrl, "PUT", accessToken);
        connection.setRequestProperty("Content-Range", "bytes */" + currentFileSize);
        connection.setFixedLengthStreamingMode(0);
        connection.getOutputStream().close();
        // A 500 to this query means the session cannot be resumed. It throws its own exception
        // rather than an IOException.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            connection.disconnect();
            throw new Internal500ResumeException("Upload cannot be resumed: 500 from the video host.");
        }
        return readAnswer(connection);
    }

    private String readAnswer(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            // 308 means more is wanted. A Range of bytes=0-262143 gives 262143 + 1 = 262144 as the
            // next byte; with no Range the host holds nothing, so sending restarts at 0.
            if (code == 308) {
                String range = connection.getHeaderField("Range");
                totalBytesUploaded = range == null ? 0 : Long.parseLong(range.substring(range.lastIndexOf('-') + 1)) + 1;
                sendProgress();
                return null;
            }
            // Any other code besides 200 and 201 is a failed chunk, which uploadVideo may resume.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
                throw new IOException("Video host answered " + code);
            }
            // The final answer means the host holds everything, so progress reaches 100.
            totalBytesUploaded = currentFileSize;
            sendProgress();
            // The stream closes with the connection, below.
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String url, String method, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        // Redirects are not followed, so the 308 with its Range and the session's Location reach
        // this code as sent.
        connection.setInstanceFollowRedirects(false);
        // 60-second limits: a stalled chunk fails as an IOException and counts as an attempt.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestProperty("GData-Version", "2");
        mConnection = connection;
        return connection;
    }

    private void sendProgress() {
        Intent intent = new Intent("refress_dialog_progress_state");
        intent.putExtra("pkg_name", Util.getPackageNameOfApplication(mContext));
        // Integer percent: 262144 * 100 / 600000 gives 43. An empty file reports 100 instead of
        // dividing by zero.
        intent.putExtra("progress", currentFileSize == 0 ? 100 : (int) (totalBytesUploaded * 100 / currentFileSize));
        mContext.sendBroadcast(intent);
    }

    private static String parseVideoId(String entry) throws IOException {
        // The first yt:videoid element is taken and trimmed. If there is none, the IOException
        // reaches upload's onError.
        Matcher m = Pattern.compile("<yt:videoid>([^<]+)</yt:videoid>").matcher(entry);
        if (!m.find()) {
            throw new IOException("No video id in the answer of the video host.");
        }
        return m.group(1).trim();
    }

    private static String escape(String s) {
        // & is replaced first so the & in the later entities is not escaped again: a<b & c becomes
        // a&lt;b &amp; c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
