/*
 * PackageWebView subclass for received bags that only sets the page title.
 */
package com.fz.ilucky.fudai;

public class MyRecvPackageActivity extends PackageWebView {

    @Override
    public String getTitleText() {
        return "已领福袋";
    }
}
