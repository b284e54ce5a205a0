/*
 * A help screen made from the shared PackageWebView, with its title set to the help text.
 */
package com.fz.ilucky;

import com.fz.ilucky.fudai.PackageWebView;

public class HelpActivity extends PackageWebView {
    @Override
    public String getTitleText() {
        return "帮助";
    }
}
