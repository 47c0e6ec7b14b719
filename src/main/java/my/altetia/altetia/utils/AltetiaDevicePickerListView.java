/*
 * Keeps a ListView of discovered TVs in sync with Connect SDK discovery events and updates a title
 * TextView to match. It owns an AltetiaDevicePickerAdapter, and the rule it holds is that an empty
 * list contains exactly one null placeholder row. Each discovery callback is posted to the UI
 * thread before it touches the adapter. A device is shown only if its IP address is in the login
 * data's smart TV list. Matched devices are either replaced in place by IP or inserted in name
 * order, and setTitle runs after each change to restore the placeholder and pick the title.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;

public class AltetiaDevicePickerListView implements DiscoveryManagerListener {
    AltetiaDevicePickerAdapter pickerAdapter;
    TextView deviceTitleV;
    String gotDeviceTitle;
    String noDeviceTitle;

    /**
     * Registering with the DiscoveryManager singleton ties this object to discovery callbacks.
     * Nothing shown here removes the listener again.
     */
    public AltetiaDevicePickerListView(Context context, final ListView listView, TextView _deviceTitleV, String _gotDeviceTitle, String _noDeviceTitle) {
        deviceTitleV = _deviceTitleV;
        gotDeviceTitle = _gotDeviceTitle;
        noDeviceTitle = _noDeviceTitle;

        pickerAdapter = new AltetiaDevicePickerAdapter(
                context,
                R.layout.device_picker_row,
                R.id.device_picker_row_text_error,
                R.id.device_picker_row_text,
                R.id.device_picker_row_image
        );
        // Seeds the placeholder so the list shows "TV not found" before the first device arrives.
        pickerAdapter.insert(null, 0);
        listView.setAdapter(pickerAdapter);

        DiscoveryManager.getInstance().addListener(this);
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
        // Adapter changes must run on the main thread because the adapter is bound to a ListView.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                Log.d("hole", "onDeviceAdded 0: " + pickerAdapter.getCount());

                if(device == null){
                    return;
                }else {
                    Log.d("hole", "onDeviceAdded B 1");
                    Log.d("hole", "onDeviceAdded B device: " + device + " dIP: " + device.getIpAddress() + " fn:" + device.getFriendlyName() + " mn:" + device.getModelName() + " #ConnectedServiceNames: " + device.getConnectedServiceNames());

                    // Only IPs listed in the login data's smart TV collection pass. Any other
                    // device is dropped without changing the list.
                    boolean success = Core.getInstance().getDataHolder().getLoginData().getSmartTV().contains(device.getIpAddress());

                    if (!success) {
                        Log.d("hole", "onDeviceAdded B 2");
                        return;
                    }

                    Log.d("hole", "onDeviceAdded B 3");

                    // index stays -1 unless a sorted insert happens below, and -1 sends control to
                    // the append branch.
                    int index = -1;
                    // A rediscovered device with an IP already listed replaces the old entry at
                    // the same position, so the row order stays put and no duplicate is added.
                    for (int i = 0; i < pickerAdapter.getCount(); i++) {
                        ConnectableDevice curDevice = pickerAdapter.getItem(i);
                        if (curDevice != null && curDevice.getIpAddress().equals(device.getIpAddress())) {
                            pickerAdapter.remove(curDevice);
                            pickerAdapter.insert(device, i);
                            setTitle();
                            return;
                        }
                    }
                    // Finds the first listed device whose display name sorts after the new one,
                    // ignoring case. For example, with [Bedroom, Lobby] a new "Kitchen" compares
                    // below "Lobby" at i=1 and is inserted at index 1. The null placeholder is
                    // skipped.
                    for (int i = 0; i < pickerAdapter.getCount(); i++) {
                        ConnectableDevice curDevice = pickerAdapter.getItem(i);
                        Log.d("hole", "onDeviceAdded B 4");

                        if (curDevice != null) {
                            Log.d("hole", "onDeviceAdded B 5");

                            String s1 = device.getFriendlyName() != null ? device.getFriendlyName() : device.getModelName();
                            String s2 = curDevice.getFriendlyName() != null ? curDevice.getFriendlyName() : curDevice.getModelName();

                            Log.d("hole", "onDeviceAdded M 0");
                            if (curDevice.getIpAddress().equals(device.getIpAddress())) {
                                Log.d("hole", "onDeviceAdded M 1");
                                pickerAdapter.remove(curDevice);
                                pickerAdapter.insert(device, i);
                                setTitle();
                                return;
                            }

                            Log.d("hole", "onDeviceAdded M 2");
                            if (s1.compareToIgnoreCase(s2) < 0) {
                                Log.d("hole", "onDeviceAdded M 3");

                                // The sorted insert happens only when the login data has devices.
                                // Otherwise the loop still breaks with index -1, and the device is
                                // appended below instead.
                                if(Core.getInstance().getDataHolder().getLoginData().getDevices().size() > 0){
                                    Log.d("hole", "onDeviceAdded M 4");
                                    index = i;

                                    pickerAdapter.insert(device, index);
                                    setTitle();
                                }

                                Log.d("hole", "onDeviceAdded M 5");
                                break;
                            }
                        }
                    }

                    Log.d("hole", "onDeviceAdded M 6");

                    // Reached when no later-sorting name was found, or when the sorted insert was
                    // skipped. The device then goes at the end.
                    if (index == -1) {
                        Log.d("hole", "onDeviceAdded M 7 : " + Core.getInstance().getDataHolder().isHotel() + " #M: " + Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice());
                        // In hotel mode on a hotel device, the device is appended only when the
                        // login data lists devices. Otherwise it is not shown at all.
                        if(Core.getInstance().getDataHolder().isHotel() && Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice()) {
                            if (Core.getInstance().getDataHolder().getLoginData().getDevices().size() > 0){
                                // The placeholder is removed before the first real device is
                                // added, so the null row and a device never sit side by side.
                                if (pickerAdapter.getCount() > 0 && pickerAdapter.getItem(0) == null)
                                    pickerAdapter.clear();

                                pickerAdapter.add(device);
                                setTitle();
                            }
                        } else {
                            if (pickerAdapter.getCount() > 0 && pickerAdapter.getItem(0) == null)
                                pickerAdapter.clear();

                            pickerAdapter.add(device);
                            setTitle();
                        }
                    }else
                        Log.d("hole", "onDeviceAdded index: " + index);

                    Log.d("hole", "onDeviceAdded -1");
                }
            }
        });
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Removal relies on the adapter's equality lookup. If the list becomes empty,
                // setTitle puts the placeholder back.
                pickerAdapter.remove(device);
                setTitle();
            }
        });
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Only redraws the rows, so a changed friendly name shows up. The list order is
                // not re-sorted.
                pickerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // This also removes the placeholder; setTitle restores it for the empty list.
                pickerAdapter.clear();
                setTitle();
            }
        });
    }

    /**
     * Shows the found title when the list has a device; otherwise restores the placeholder and
     * shows the no-device title.
     */
    public void setTitle(){
        // Index 0 is null only when it holds the placeholder, because devices are always added
        // after the placeholder is cleared.
        if(pickerAdapter.getCount() > 0 && pickerAdapter.getItem(0) != null){
            deviceTitleV.setText(gotDeviceTitle);
        } else {
            // The placeholder is reinserted only into a truly empty adapter, which prevents a
            // second null row.
            if (pickerAdapter.getCount() == 0)
                pickerAdapter.insert(null, 0);
            deviceTitleV.setText(noDeviceTitle);
        }
    }
}
