package com.alvalio.hookup.dating.trans.Pay;

/**
 * Receives the outcome of server verification; msg is empty on success.
 */
public interface OnPurchaseResultListener {
    /**
     * 订阅处理完成回调
     *
     * @param success 是否成功
     * @param msg     失败原因
     */
    void onPurchaseDone(boolean success, String msg);
}
