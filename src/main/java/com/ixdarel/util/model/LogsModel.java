/*
 * Holds one log entry as an id, a message and extra text, each readable and writable through
 * getters and setters.
 */
package com.ixdarel.util.model;

public class LogsModel {


  private int _id;
  private String _logMessage;
  private String _extra;

  public LogsModel() {
    // -1 marks an entry without an assigned id; both strings stay null.
    _id = -1;
  }

  public LogsModel(int id, String log, String extra) {
    _id = id;
    _logMessage = log;
    _extra = extra;
  }

  public int getId() {
    return _id;
  }

  public void setId(int id) {
    this._id = id;
  }

  public String getLogMessage() {
    return _logMessage;
  }

  public void setLogMessage(String logMessage) {
    this._logMessage = logMessage;
  }

  public String getExtra() {
    return _extra;
  }

  public void setExtra(String extra) {
    this._extra = extra;
  }


}
