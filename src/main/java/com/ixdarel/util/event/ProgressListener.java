/*
 * Receives progress reports as percentages, the URL being contacted, connection setup and byte
 * counts sent against a total; NULL_PROGRESS_LISTENER ignores every call, so callers can pass it
 * instead of null and skip null checks.
 */
package com.ixdarel.util.event;

public interface ProgressListener {

  public void setProgressInterval(int start, int end);
  public void informProgress(int percent);
  public void addProgress(int addPercent);
  public void incProgress();
  public void informURL(String url);
  public void connectionEstablished();

  public void postBytesSent(long noOfBytes, long totalBytes);

  /**
    Provides a NULL object for easy use.
  */
  public static final ProgressListener NULL_PROGRESS_LISTENER = new ProgressListener() {
    public void setProgressInterval(int start, int end) {}
    public void informProgress(int percent) {}
    public void addProgress(int addPercent) {}
    public void incProgress() {}
    public void informURL(String url) {}
    public void connectionEstablished() {}
    public void postBytesSent(long noOfBytes, long totalBytes) {}
  };
}
