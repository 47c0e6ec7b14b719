/*
 * Lets the user pick a Connect SDK device. The constructor initializes and starts discovery, then
 * shows the device picker. A pick attaches this object as the device's listener and starts a
 * connection, and discovery stops on a pick or a cancel. When the device reports ready, a snackbar
 * confirms it, the device goes into the shared data holder and the listener is detached.
 */
package my.altetia.altetia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;

public class ConnectableDeviceChooser implements ConnectableDeviceListener {
    /**
     * Used both to build the picker dialog and to find the content view the snackbar attaches to.
     */
    Activity mActivity;
    private DiscoveryManager mDiscoveryManager;
    private ConnectableDevice mDevice;

    /**
     * All of the work starts here: the picker dialog is shown as soon as the object is built.
     */
    public ConnectableDeviceChooser(Activity activity) {
        this.mActivity = activity;
        DiscoveryManager.init(activity.getApplicationContext());
        mDiscoveryManager = DiscoveryManager.getInstance();

        mDiscoveryManager.start();

        showImage();
    }

    private void showImage() {
        AdapterView.OnItemClickListener onItemClickHandler = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long arg) {
                // mDevice keeps the last device picked. The listener is moved from the previous
                // device to the new one.
                if (mDevice != null) {
                    mDevice.removeListener(ConnectableDeviceChooser.this);
                }
                mDevice = (ConnectableDevice) adapterView.getItemAtPosition(position);
                mDevice.addListener(ConnectableDeviceChooser.this);

                // A pick closes the picker, so discovery stops here.
                mDiscoveryManager.stop();
                mDevice.connect();
            }
        };

        // The picker keeps its own dismiss listener; discovery stops on a cancel or a pick.
        AlertDialog pickerDialog = new DevicePicker(mActivity).getPickerDialog("Show Image", onItemClickHandler);
        pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mDiscoveryManager.stop();
            }
        });
        pickerDialog.show();
    }

    /**
     * Capability changes are ignored; only readiness and connection failure act.
     */
    @Override
    public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> list, List<String> list1) {
    }

    /**
     * Failure, disconnect and pairing events leave the data holder as it is, so it keeps whatever
     * device it held before.
     */
    @Override
    public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError error) {
        connectableDevice.removeListener(this);
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice connectableDevice) {
    }

    @Override
    public void onDeviceReady(ConnectableDevice connectableDevice) {
        // The snackbar is anchored to the activity's content view.
        Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content), R.string.device_connected, Snackbar.LENGTH_LONG).show();
        Core.getInstance().getDataHolder().setmDevice(connectableDevice);
        // Detaching here means later events from this device no longer reach this chooser once the
        // device is stored.
        connectableDevice.removeListener(this);
    }

    @Override
    public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType) {

    }

}
