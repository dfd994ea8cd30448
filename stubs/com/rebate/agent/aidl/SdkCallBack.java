// Stand-in for the Lingliu channel SDK's result callback (the SDK can't be had here).
package com.rebate.agent.aidl;

public interface SdkCallBack {
    void initback(String state);

    void loginback(String sessionId, String accountId, String state, String customerString);

    void payback(String orderId, String state, String cpOrderId, String amount, String customerString, String sign);

    void queryback(String state, String orderId, String cpOrderId, String customerString);
}
