/*
 * Initializes the Umeng SDK with an app key and channel name. It then registers WeChat and QQ
 * credentials, each with the FileProvider authority used when sharing files, and turns on
 * automatic page tracking.
 */
package com.ralnoro.jms.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class UmInitConfig {

    public void UMinit(Context mContext) {
        String APPKEY = "YOUR_UMENG_APP_KEY";
        UMConfigure.init(mContext, APPKEY, "jiamus", UMConfigure.DEVICE_TYPE_PHONE, "");
        String WXAPPID = "YOUR_WX_APP_ID";
        String WXSECRET = "YOUR_WX_APP_SECRET";
        String QQAPPID = "YOUR_QQ_APP_ID";
        String QQSECRET = "YOUR_QQ_APP_KEY";

        PlatformConfig.setWeixin(WXAPPID, WXSECRET);
        // The authority must match a FileProvider declared in the app manifest.
        PlatformConfig.setWXFileProvider("com.ralnoro.jms.fileprovider");

        PlatformConfig.setQQZone(QQAPPID, QQSECRET);
        PlatformConfig.setQQFileProvider("com.ralnoro.jms.fileprovider");
        UMConfigure.setProcessEvent(true);//支持多进程打点
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

}
