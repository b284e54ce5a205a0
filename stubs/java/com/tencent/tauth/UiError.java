// Stand-in for the QQ Connect SDK class com.tencent.tauth.UiError (the error of a QQ share; the
// app's listeners read nothing from it).
package com.tencent.tauth;

public class UiError {
}
