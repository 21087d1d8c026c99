/*
 * Exception carrying a numeric error code and a message; the one-argument constructor leaves the
 * code at 0, and toString prints both on two labeled lines.
 */
package com.baidu.sharesdk;

public class BaiduShareException extends Exception{

	private static final long serialVersionUID = 1L;
	private int  errorCode;
	
	public BaiduShareException(String errorMessage)  {
		super(errorMessage);
	}
	public BaiduShareException(int errorCode,String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode ;
	}
	
	public  int getErrorCode() {
        return this.errorCode;
    }
	
	@Override
	public String toString() {
		return "错误码: " + this.errorCode + "\n"+"描述: "+this.getMessage();
	}
}
