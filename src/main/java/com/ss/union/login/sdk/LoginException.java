/*
 * A checked exception that carries an integer error code and its own message string next to an
 * optional cause; the no-argument and cause-only constructors leave errorCode at 0 and
 * errorMessage null.
 */
package com.ss.union.login.sdk;

public class LoginException extends Exception {
   private int errorCode;
   private String errorMessage;

   public LoginException() {
   }

   public int getErrorCode() {
       return this.errorCode;
   }

   public String getErrorMessage() {
       return this.errorMessage;
   }

   /**
    * The message is stored only in errorMessage and never passed to super, so getMessage() does
    * not return it.
    */
   public LoginException(int errorCode, String errorMessage) {
       this.errorCode = errorCode;
       this.errorMessage = errorMessage;
   }

   public LoginException(Throwable cause, int errorCode, String errorMessage) {
       super(cause);
       this.errorCode = errorCode;
       this.errorMessage = errorMessage;
   }

   public LoginException(Throwable cause) {
       super(cause);
   }

}
