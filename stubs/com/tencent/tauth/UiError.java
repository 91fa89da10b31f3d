// Stand-in for the QQ Connect SDK (com.tencent.tauth): an error answer of QQ.
package com.tencent.tauth;

public class UiError {
}
