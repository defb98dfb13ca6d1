/*
 * Holds the fields exchanged in one SSO call: a key index choosing the decryption key, the encoded
 * JSON payload, its encrypted form, and an error code with its message; setError fills both error
 * fields from one two-element array.
 */
package com.velmeza.sso.vo;

public class CommonVo {

    private Integer keyIndex; // 告知用什麼key做解密
    private String jsonData;// data轉成jsonString後再做編碼
    private String encrytoString; // 已加密的資料
    private String errorCode; //錯誤代碼
    private String errorMessage; // 錯誤訊息

    /**
     * set error
     *
     * @param error {0:ERROR_CODE  , 1:ERROR_MESSAGE }
     */
    public void setError(String[] error) {
        // Index 0 becomes the code and index 1 the message, so the array must have at least two
        // elements or this throws ArrayIndexOutOfBoundsException.
        this.errorCode = error[0];
        this.errorMessage = error[1];
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }


    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }


    public String getJsonData() {
        return jsonData;
    }


    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }


    public String getEncrytoString() {
        return encrytoString;
    }


    public void setEncrytoString(String encrytoString) {
        this.encrytoString = encrytoString;
    }


    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }


}
