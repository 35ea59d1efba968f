/*
 * Drives the BLE central role for one device at a time. initialize obtains the adapter and must
 * succeed first: the other methods return early on a null adapter, and scanning uses it directly.
 * connect opens a GATT connection whose events arrive in gattCallback, which forwards them to four
 * optional listeners. On connect the callback starts service discovery, so the services listener
 * fires afterwards and getServices is filled from then on. Scans stop on their own after a fixed
 * period, guarded by a flag. close releases the GATT.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.List;

@TargetApi(18)
public class BluetoothLeManager {
    private final static String TAG = BluetoothLeManager.class.getSimpleName();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Together with bluetoothGatt, records the current connection so connect can reuse it for the
     * same address.
     */
    private String deviceAddress;
    private BluetoothGatt bluetoothGatt;
    private Context context;

    /**
     * enableBluetooth casts this context to Activity, so that method needs an Activity here.
     */
    public BluetoothLeManager(Context context) {
        this.context = context;
    }

    /**
     * The manager is cached after the first success, but the adapter is fetched again on each
     * call. Returns false when either is unavailable.
     */
    public boolean initialize() {

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Activity中回调
     * <p/>
     * 启用蓝牙
     *
     * @param requestCode
     */
    public void enableBluetooth(int requestCode) {
        // 确保设备上蓝牙功能已启用
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            // Also runs when initialize never obtained an adapter. The user's answer arrives in
            // the Activity's onActivityResult with requestCode.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) context).startActivityForResult(enableBtIntent, requestCode);
        }

    }

    /**
     * 启用蓝牙适配器
     * 会自动启用蓝牙
     */
    public void enableAdapter() {
        // 确保设备上蓝牙功能已启用
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            // Turns Bluetooth on without asking the user; the state change is asynchronous, so
            // isEnabled may still be false right after.
            bluetoothAdapter.enable();
        }
    }

    /**
     * 禁用蓝牙适配器
     */
    public void disableAdapter() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // Ignored when the adapter is missing or already off.
            bluetoothAdapter.disable();
        }
    }

    /**
     * 链接到GATT服务器
     *
     * @param address 设备地址
     * @return 如果连接成功，返回true，否则返回false
     */
    public boolean connect(final String address) {
        // A null adapter here means initialize was not called or failed.
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // 如果设备已经存在，尝试重新链接
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            // Reconnects the existing GATT object. If that fails, the address is cleared and
            // control falls through to build a fresh connection.
            if (bluetoothGatt.connect()) {
                return true;
            } else {
                deviceAddress = null;
            }
        }
        // The platform throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // 不需要事先建立连接，直接创建调
        if (bluetoothGatt != null) {
            // Only one GATT client is kept, so the old one is closed before it is replaced.
            bluetoothGatt.close();
        }
        // autoConnect false makes a direct attempt. The true returned below only means the request
        // was issued; the outcome comes through onConnectionStateChange.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection.  address: " + address);
        deviceAddress = address;
        return true;
    }

    /**
     * 断开GATT
     */
    public void disconnect() {
        // Keeps bluetoothGatt, so a later connect to the same address can reuse it; close is what
        // releases it.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * 关闭GATT客户端
     */
    public void close() {
        if (bluetoothGatt != null) {
            // Clearing the field makes later calls return early and forces connect to build a new
            // GATT.
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * 读取特征数据
     * 结果返回到onCharacteristicRead回调
     *
     * @param characteristic
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Asynchronous; the value arrives in onCharacteristicRead and goes on to
        // characteristicListener.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 启用或者禁用特征蓝牙通知
     *
     * @param characteristic
     * @param enabled
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Switches local delivery of value changes to onCharacteristicChanged for this
        // characteristic.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * 写入特征到蓝牙设备
     * 需要在onServicesDiscovered中处理（监听器操作）
     *
     * @param characteristic
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Sends the value already set on the characteristic object.
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    public List<BluetoothGattService> getServices() {
        // Null before any connect; the list is filled only once service discovery has run.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    /**
     * Blocks overlapping scans and makes stopLeScan a no-op when no scan is running.
     */
    private boolean scanning;
    /**
     * Scan length in milliseconds.
     */
    private final static long SCAN_PERIOD = 5000;

    /**
     * 开始扫描低功耗设备
     *
     * @param callback
     */
    public void startLeScan(final BluetoothAdapter.LeScanCallback callback) {

        if (!scanning) {
            // stops scanning after a pre-defined scan period.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLeScan(callback);
                }
            }, SCAN_PERIOD);
            // While a scan runs, further calls are ignored and their callbacks are never
            // registered.
            scanning = true;
            Log.e("BleScan", "开始扫描");
            bluetoothAdapter.startLeScan(callback);
        }
    }

    /**
     * 停止扫描
     *
     * @param callback
     */
    public void stopLeScan(final BluetoothAdapter.LeScanCallback callback) {
        if (scanning) {
            scanning = false;
            // The platform stops only the scan started with this same callback object.
            bluetoothAdapter.stopLeScan(callback);
        }
    }


    /**
     * Each listener is optional; a null listener means that event is only logged or dropped.
     */
    private GattConnectListener connectListener;
    private GattDisconnectListener disconnectListener;
    private GattServicesListener servicesListener;
    private GattCharacteristicListener characteristicListener;

    public void setConnectListener(GattConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setDisconnectListener(GattDisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void setServicesListener(GattServicesListener servicesListener) {
        this.servicesListener = servicesListener;
    }

    public void setCharacteristicListener(GattCharacteristicListener characteristicListener) {
        this.characteristicListener = characteristicListener;
    }

    public interface GattCharacteristicListener {
        void onCharacteristicRead2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                   int status);

        void onCharacteristicChanged2(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    public interface GattServicesListener {
        void onServicesDiscovered2(BluetoothGatt gatt);
    }

    public interface GattDisconnectListener {
        void onDisconnected(BluetoothGatt gatt);
    }

    public interface GattConnectListener {
        void onConnected(BluetoothGatt gatt);
    }


    /**
     * Bridges platform GATT events to the listener fields read at the moment each event arrives.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connecting and disconnecting states are ignored; only fully connected and
            // disconnected states are acted on.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                if (connectListener != null) {
                    connectListener.onConnected(gatt);
                }
                Log.i(TAG, "Connected to GATT server.");
                // discoverServices is called inside the log argument, and its boolean is only
                // logged. Removing this line would stop discovery, and with it
                // onServicesDiscovered.
                Log.i(TAG, "Attempting to start service discovery:" + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // bluetoothGatt stays open here, so a later connect may reuse it.
                if (disconnectListener != null) {
                    disconnectListener.onDisconnected(gatt);
                }
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The else branch also covers a successful discovery with no listener set, which is
            // logged as a warning.
            if (status == BluetoothGatt.GATT_SUCCESS && servicesListener != null) {
                servicesListener.onServicesDiscovered2(gatt);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // The status is passed through unchecked, so the listener must test for GATT_SUCCESS
            // itself.
            if (characteristicListener != null) {
                characteristicListener.onCharacteristicRead2(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Fires for notifications enabled through setCharacteristicNotification.
            if (characteristicListener != null) {
                characteristicListener.onCharacteristicChanged2(gatt, characteristic);
            }
        }
    };
}
