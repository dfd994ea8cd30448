// Stand-in for the Lingliu channel SDK's launch callback (the SDK can't be had here).
package com.rebate.agent.aidl;

public interface CallBackListener {
    void callback(int code, boolean hasExitBox);
}
