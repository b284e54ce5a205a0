/*
 * Plain record holding a single public string field named grant_url.
 */
package com.fz.ilucky.model;

public class ShareUrlModel {
    public String grant_url;
}
