package com.hx.library.task;

/**
 * 连接control 加载布局
 * 
 */
public interface IUIController {

    /**
     *
     * 申明回调方法
     * 
     * @param command
     * @param task
     */
    public void refreshUI(int command, MSG task);

    String getIdentification();
}
