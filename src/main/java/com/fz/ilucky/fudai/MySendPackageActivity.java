/*
 * PackageWebView subclass for sent bags that only sets the page title.
 */
package com.fz.ilucky.fudai;

public class MySendPackageActivity extends PackageWebView {

    @Override
    public String getTitleText() {
        return "已发福袋";
    }
}
