package dravoria.polytron.com.polytronaudioconnect.models;

import android.bluetooth.BluetoothDevice;

/**
 * One Bluetooth device in the device lists: its name, MAC, device class, the device itself and
 * whether it is checked in the delete list.
 */
public class DetailBluetooth {
    private String name;
    private String mac;
    private int type;
    private BluetoothDevice mBluetoothDevice;
    /**
     * A new entry starts unchecked in the delete list.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * This is null until setmBluetoothDevice is called.
     */
    public BluetoothDevice getmBluetoothDevice() {
        return mBluetoothDevice;
    }

    public void setmBluetoothDevice(BluetoothDevice mBluetoothDevice) {
        this.mBluetoothDevice = mBluetoothDevice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
