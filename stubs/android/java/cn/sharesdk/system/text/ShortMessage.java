// Stand-in for ShareSDK's system SMS platform (cn.sharesdk.system.text.ShortMessage): its name and share parameters.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage {

	public static final String NAME = "ShortMessage";

	public static class ShareParams extends Platform.ShareParams {
	}
}
