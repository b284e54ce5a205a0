/*
 * Reuses the PackageWebView screen, supplying only its fixed title text.
 */
package com.fz.ilucky.fuqian;

import com.fz.ilucky.fudai.PackageWebView;

public class FuqianTopTodayActivity extends PackageWebView {

    @Override
    public String getTitleText() {
        return "今日排行";
    }

}
