/*
 * Checked exception carrying a message plus, optionally, a numeric response code and the server's
 * response text.
 */
package com.ixdarel.util.net;

public class AuthServiceProviderException extends Exception
{
  protected int _responseCode;
  protected String _responseFromServer;
  
  public AuthServiceProviderException() {
    super();
  }
  public AuthServiceProviderException(String message) {
    super(message);
  }
  public AuthServiceProviderException(String message, int code) {
    super(message);
    _responseCode = code;
  }
  public AuthServiceProviderException(String message, int code, String responseFromServer) {
    super(message);
    _responseCode = code;
    // The response text stays null unless this constructor is used.
    _responseFromServer = responseFromServer;
  }


  /**
   * Returns 0 when the exception was built without a code.
   */
  public int getResponseCode() {
    return _responseCode;
  }

  /**
   * Returns the text stored as the response from the server.
   */
  public String getResponseFromServer() {
    return _responseFromServer;
  }
}
