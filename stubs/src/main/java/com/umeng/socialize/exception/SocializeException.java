// Stand-in for the Umeng social SDK's error type.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String msg) { super(msg); }
}
