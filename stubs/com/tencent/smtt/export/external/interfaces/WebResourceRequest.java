// Stand-in for the Tencent X5 (TBS) WebView SDK (com.tencent.smtt): a resource request of a page.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
