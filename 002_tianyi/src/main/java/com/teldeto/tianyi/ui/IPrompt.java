/*
 * Contract for showing user feedback: a message by string resource; tip, warning and error texts;
 * and dismissing any message currently shown.
 */
package com.teldeto.tianyi.ui;

public interface IPrompt {
    /**
     * 显示常规消息
     */
    public void showMessage(int resId);

    /**
     * 显示提示消息
     */
    public void showTip(String message);

    /**
     * 显示警告消息
     */
    public void showWarning(String message);

    /**
     * 显示一般错误消息
     */
    public void showError(String message);

    /**
     * 取消可能的消息显示
     */
    public void dismiss();
}
