// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.chat.EMMessageBody.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
