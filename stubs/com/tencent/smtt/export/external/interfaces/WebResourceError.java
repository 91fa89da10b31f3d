// Stand-in for the Tencent X5 (TBS) WebView SDK (com.tencent.smtt): a resource load error.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
