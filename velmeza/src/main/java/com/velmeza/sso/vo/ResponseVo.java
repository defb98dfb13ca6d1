/*
 * Response form of the shared SSO fields, adding no members.
 */
package com.velmeza.sso.vo;

@SuppressWarnings("all")
public class ResponseVo extends CommonVo {

}
