/*
 * Reuses PackageWebView unchanged except for the title it returns.
 */
package com.fz.ilucky.fudai;

/**
 * 类描述：已发福袋H5包装类
 */
public class SendPackageListActivity extends PackageWebView {

    @Override
    public String getTitleText() {
        return "已发福袋";
    }

}
