// Stand-in for Connect SDK's com.connectsdk.device.DevicePicker: a dialog listing the devices found.
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

public class DevicePicker {
    private final Activity activity;

    public DevicePicker(Activity activity) { this.activity = activity; }

    public AlertDialog getPickerDialog(String title, final AdapterView.OnItemClickListener listener) {
        final DiscoveryManager manager = DiscoveryManager.getInstance();
        final ArrayAdapter<ConnectableDevice> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        adapter.addAll(manager.getAllDevices());
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        final DiscoveryManagerListener found = new DiscoveryManagerListener() {
            @Override public void onDeviceAdded(DiscoveryManager m, final ConnectableDevice d) {
                Util.runOnUI(() -> { if (adapter.getPosition(d) < 0) adapter.add(d); });
            }

            @Override public void onDeviceUpdated(DiscoveryManager m, ConnectableDevice d) {
                Util.runOnUI(adapter::notifyDataSetChanged);
            }

            @Override public void onDeviceRemoved(DiscoveryManager m, final ConnectableDevice d) {
                Util.runOnUI(() -> adapter.remove(d));
            }

            @Override public void onDiscoveryFailed(DiscoveryManager m, ServiceCommandError error) {}
        };
        manager.addListener(found);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(list)
                .setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnDismissListener(d -> manager.removeListener(found));
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onItemClick(parent, view, position, id);
            dialog.dismiss();
        });
        return dialog;
    }
}
