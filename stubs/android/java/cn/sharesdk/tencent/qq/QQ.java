// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ): its share parameters.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {

	public static class ShareParams extends Platform.ShareParams {
	}
}
