// Stand-in for UMeng's UMShareAPI (social sign-in): reaches no account; a sign-in answers on the main looper with the user set by setSignInUser, else an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final Map<SHARE_MEDIA, Map<String, String>> USERS = new HashMap<>();
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Sets (or, with null, clears) the user that a sign-in with this platform answers with. */
    public static synchronized void setSignInUser(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) USERS.remove(platform);
        else USERS.put(platform, new HashMap<>(data));
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(SHARE_MEDIA platform, int action, UMAuthListener l) {
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onStart(platform);
            Map<String, String> user;
            synchronized (UMShareAPI.class) {
                user = USERS.get(platform);
            }
            if (user == null) l.onError(platform, action, new IllegalStateException("no " + platform + " user signed in"));
            else l.onComplete(platform, action, new HashMap<>(user));
        });
    }
}
