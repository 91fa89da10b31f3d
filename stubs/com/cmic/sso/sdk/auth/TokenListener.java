// Stand-in for China Mobile's sign-in SDK (com.cmic.sso.sdk), which is not served:
// the callback that AuthnHelper answers through. Only the member QuickPass uses.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject jsonObject);
}
