// Stand-in for the HTTP library's error type, which cannot be had here.
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
