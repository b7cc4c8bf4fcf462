/*
 * Static helpers used around video upload. Three boolean flags are kept in the private preference
 * file named by YT_SHARED_PREF_NAME, each read with a default of false and written with a
 * synchronous commit. The other helpers read a raw resource as text, shorten a string at a word
 * boundary, and turn a media content URI into a file path through the DATA column.
 */
package com.norvavo.youtubelibs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.BreakIterator;

public class YTUtil {

	public static boolean isToFinishActivity(Context context){
		// A key that was never written reads as false, so this stays false until
		// setToFinishActivity stores true.
		SharedPreferences shared_pref = context.getSharedPreferences(YTConstants.YT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		boolean isToFinishActivity =  shared_pref.getBoolean("ToFinishActivity", false);
		return isToFinishActivity;
	}
	
	public static void setToFinishActivity(Context context, boolean isToFinish){
		SharedPreferences sharedpreferences = context.getSharedPreferences(YTConstants.YT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("ToFinishActivity", isToFinish);
		// Commit writes to storage before it returns, so a read made right after this call sees
		// the new value.
		editor.commit();
	}
	
	public static boolean isUserAcceptedYoutubeAccessed(Context context){
		SharedPreferences shared_pref = context.getSharedPreferences(YTConstants.YT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		boolean userAcceptedYoutubeAccessed =  shared_pref.getBoolean("UserAcceptedYoutubeAccessed", false);
		return userAcceptedYoutubeAccessed;
	}
	
	public static void setUserAcceptedYoutubeAccessed(Context context, boolean setUserAccepted){
		SharedPreferences sharedpreferences = context.getSharedPreferences(YTConstants.YT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("UserAcceptedYoutubeAccessed", setUserAccepted);
		editor.commit();
	}
	
	public static boolean isDisplayedYoutubeChannedNeededInfo(Context context){
		SharedPreferences shared_pref = context.getSharedPreferences(YTConstants.YT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		boolean displayedYoutubeChannedNeededInfo =  shared_pref.getBoolean("DisplayedYoutubeChannedNeededInfo", false);
		return displayedYoutubeChannedNeededInfo;
	}
	
	public static void setDisplayedYoutubeChannedNeededInfo(Context context, boolean setDisplayed){
		SharedPreferences sharedpreferences = context.getSharedPreferences(YTConstants.YT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("DisplayedYoutubeChannedNeededInfo", setDisplayed);
		editor.commit();
	}
	
    public static boolean isNullOrEmpty(String s) {
        // Strings that hold only whitespace also count as empty, because the check trims them
        // first.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Returns the resource's lines joined with '\n' and without a final newline, so lines "a" and
     * "b" give "a\nb". If an IOException occurs, it returns an empty string instead.
     */
    public static CharSequence readFile(Context ctx, int resourceId) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(resourceId)));
            // do reading, usually loop until end of file reading
            StringBuilder text = new StringBuilder();
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                // readLine strips the line ending, so this adds '\n' after each line and
                // normalizes "\r\n" as well.
                text.append(mLine).append('\n');
            }
            // take out the last '\n' character
            if (text.length() > 0) {
                text.deleteCharAt(text.length() - 1);
            }
            return text;
        } catch (IOException e) {
            return "";
        } finally {
            // This runs on both return paths, so the reader is closed even after a read error.
            closeStream(reader);
        }
    }

    /**
     * Skips a null stream and swallows errors from close, so cleanup in a finally block never
     * hides the method's result.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Do nothing.
            }
        }
    }

    /**
     * When value is longer than length, it cuts at the first word boundary after length and
     * appends " ...". For "hello world again" with length 8, the boundaries are 0, 5, 6, 11, 12
     * and 17, so following(8) gives 11 and the result is "hello world ...".
     */
    public static String truncate(String value, int length) {
        if (value.length() > length) {
            BreakIterator bi = BreakIterator.getWordInstance();
            bi.setText(value);
            int following = bi.following(length);
            value = value.substring(0, following) + " ...";
        }
        return value;
    }

    @SuppressLint("NewApi")
	public static String getRealPathFromImageURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        String path = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader loader = null;
            // Below API level 11 the resolver is queried directly; from there on, a CursorLoader
            // runs the same query synchronously on the calling thread.
            if (Build.VERSION.SDK_INT < 11) {
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            } else {
                loader = new CursorLoader(context, contentUri, proj, null, null, null);
                cursor = loader.loadInBackground();
            }
            // A missing column, a null cursor or an empty result throws here or on the next lines;
            // the catch then prints the trace and null is returned.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return path;
    }

    @SuppressLint("NewApi")
	public static String getRealPathFromVideoURI(Context context, Uri contentUri) {
        String thePath = null;
        // The query runs outside the try, so its exceptions reach the caller, and all columns are
        // fetched.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            // If the DATA column is absent, getColumnIndex returns -1 and getString throws; this
            // is caught, so the method returns null.
            thePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return thePath;
    }
}
