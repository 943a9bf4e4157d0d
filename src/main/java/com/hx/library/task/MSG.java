package com.hx.library.task;

/**
 * 任务回调给界面的消息
 */
public class MSG {
}
