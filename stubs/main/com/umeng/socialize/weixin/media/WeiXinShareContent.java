/*
 * 替身：代替友盟分享（com.umeng.socialize，无仓库提供）的微信好友分享内容，按本应用的调用写成。
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
