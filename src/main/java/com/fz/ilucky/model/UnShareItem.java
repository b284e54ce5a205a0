/*
 * Plain record of five public string fields, including amount and tm.
 */
package com.fz.ilucky.model;

public class UnShareItem {
    public String amount;
    public String bagTitle;
    public String comment;
    public String grantUrl;
    public String tm;
}
