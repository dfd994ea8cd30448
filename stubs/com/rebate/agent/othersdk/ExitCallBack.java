// Stand-in for the Lingliu channel SDK's exit box callback (the SDK can't be had here).
package com.rebate.agent.othersdk;

public interface ExitCallBack {
    void callback(boolean exit);
}
