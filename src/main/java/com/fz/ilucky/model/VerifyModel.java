/*
 * Plain record holding a token string and its int expireTime value.
 */
package com.fz.ilucky.model;

public class VerifyModel {
    public String token;
    public int expireTime;
}
