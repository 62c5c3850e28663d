/*
 * Holds a server reply's code, message and body; a reply counts as successful only when its code
 * equals DGBService.Code_Success, ignoring case.
 */
package com.evbeno.framework.service;

public class CustomResponse {

	public Object body;

	public String code;

	public String msg;


	@Override
	public String toString() {
		return "CustomResponse{" +
				"statu='" + code + '\'' +
				", data=" + body +
				", message='" + msg + '\'' +
				'}';
	}

	public static boolean isResultSuccess(CustomResponse customResponse) {
		return DGBService.Code_Success.equalsIgnoreCase(customResponse.code);
	}
}
