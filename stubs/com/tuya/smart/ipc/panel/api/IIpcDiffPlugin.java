// Stand-in for the outside SDK's camera plugin interface (the member this app calls).
package com.tuya.smart.ipc.panel.api;

public interface IIpcDiffPlugin {
    void execute(Runnable runnable);
}
