package com.velmeza.sso.exception;

public class SsoException extends Exception {


    private static final long serialVersionUID = -4342803326854955041L;

    private String[] SSO_ERROR_CODE;

    /**
     * Index 0 is the code and index 1 the message; setMessage changes a copy, not the caller's array.
     */
    public SsoException(String[] ErrorCode) {

        this.SSO_ERROR_CODE = ErrorCode;
    }

    public String getCode() {
        return SSO_ERROR_CODE[0];
    }

    @Override
    public String getMessage() {
        return SSO_ERROR_CODE[1];
    }

    public void setMessage(String message) {
        this.SSO_ERROR_CODE = this.SSO_ERROR_CODE.clone();
        this.SSO_ERROR_CODE[1] = message;
    }


}
