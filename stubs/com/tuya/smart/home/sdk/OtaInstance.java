// Stand-in for the outside home SDK: firmware query and upgrade of one device of the in-memory
// cloud. An upgrade runs 0..100 % over about 5 s of looper time; its progress and result go to
// every OTA instance of the device that has a listener, not only to the one that started it.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class OtaInstance implements ITuyaOta {
    static final long STEP_MS = 500;
    private final String devId;
    private IOtaListener listener;

    OtaInstance(String devId) {
        this.devId = devId;
    }

    @Override
    public void getOtaInfo(IGetOtaInfoCallback callback) {
        Device d = CloudStandIn.device(devId);
        if (d == null) {
            CloudStandIn.post(() -> callback.onFailure("DEVICE_NOT_EXIST", "device not found"));
            return;
        }
        List<UpgradeInfoBean> list = new ArrayList<>();
        for (Map.Entry<Integer, Device.Firmware> e : d.firmware.entrySet()) {
            Device.Firmware fw = e.getValue();
            int status = fw.upgrading ? 2 : fw.offered != null ? 1 : 0;
            list.add(new UpgradeInfoBean(e.getKey(), fw.current,
                    fw.offered != null ? fw.offered : fw.current, status, fw.desc));
        }
        CloudStandIn.post(() -> callback.onSuccess(list));
    }

    @Override
    public void setOtaListener(IOtaListener listener) {
        this.listener = listener;
        CloudStandIn.addOnce(CloudStandIn.otaInstances, devId, this);
    }

    /** Upgrades every firmware on offer. */
    @Override
    public void startOta() {
        Device d = CloudStandIn.device(devId);
        if (d == null) {
            CloudStandIn.post(() -> failure(-1, "DEVICE_NOT_EXIST", "device not found"));
            return;
        }
        boolean any = false;
        for (Map.Entry<Integer, Device.Firmware> e : d.firmware.entrySet()) {
            Device.Firmware fw = e.getValue();
            if (fw.offered == null || fw.upgrading) {
                continue;
            }
            any = true;
            int type = e.getKey();
            if (!d.online) {
                CloudStandIn.post(() -> failure(type, "11001", "device offline"));
                continue;
            }
            fw.upgrading = true;
            step(d, fw, type, 0);
        }
        if (!any) {
            CloudStandIn.post(() -> failure(-1, "NO_UPGRADE", "no firmware on offer"));
        }
    }

    private void step(Device d, Device.Firmware fw, int type, int progress) {
        // Progress here is a fixed ramp of 10 % every STEP_MS for any firmware, while in the real
        // SDK progress comes from the device as it upgrades.
        CloudStandIn.postDelayed(() -> {
            if (CloudStandIn.device(devId) != d) {
                return;
            }
            if (!d.online) {
                fw.upgrading = false;
                report(l -> l.onFailure(type, "11001", "device offline"));
                return;
            }
            report(l -> l.onProgress(type, progress));
            if (progress < 100) {
                step(d, fw, type, progress + 10);
                return;
            }
            fw.current = fw.offered;
            fw.offered = null;
            fw.desc = "";
            fw.upgrading = false;
            report(l -> l.onSuccess(type));
        }, progress == 0 ? 0 : STEP_MS);
    }

    private void failure(int type, String code, String error) {
        if (listener != null) {
            listener.onFailure(type, code, error);
        }
    }

    /** The device's running upgrade is told to every listener set for the device. */
    private void report(Consumer<IOtaListener> call) {
        for (OtaInstance o : new ArrayList<>(CloudStandIn.otaInstances.getOrDefault(devId, new ArrayList<>()))) {
            if (o.listener != null) {
                call.accept(o.listener);
            }
        }
    }

    @Override
    public void onDestroy() {
        listener = null;
        CloudStandIn.removeFrom(CloudStandIn.otaInstances, devId, this);
    }
}
