/*
 * Turns one raw BLE advertisement record into a BeaconInfo. parseIBeacon finds the 0x02 0x15
 * iBeacon marker and reads the UUID, major, minor and measured power at fixed offsets from it. It
 * formats the UUID through bytesToHex and estimates distance with calculateDistance from txPower
 * and the given rssi. It returns null when the record is null, the marker is absent or the record
 * is too short.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class BeaconParser {

    public static BeaconInfo parseIBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BeaconInfo beaconInfo = null;
        if (scanRecord == null) {
            return null;
        }
        int startByte = 2;
        boolean patternFound = false;
        // Tries offsets 2 to 5 for the marker at startByte+2 and +3; the length bound stops reads
        // past the end of short records.
        while (startByte <= 5 && startByte + 3 < scanRecord.length) {
            if (((int) scanRecord[startByte + 2] & 0xff) == 0x02
                    && ((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
                patternFound = true;
                break;
            }
            startByte++;
        }
        // txPower is read at startByte+24, so a record with the marker but fewer bytes still
        // yields null.
        if (patternFound && startByte + 24 < scanRecord.length) {
            beaconInfo = new BeaconInfo();

            // Big-endian 16-bit value: bytes 0x01, 0x2C give 1*256+44 = 300; minor is built the
            // same way.
            beaconInfo.major = ((int) scanRecord[startByte + 20] & 0xff) * 0x100
                    + ((int) scanRecord[startByte + 21] & 0xff);
            beaconInfo.minor = ((int) scanRecord[startByte + 22] & 0xff) * 0x100
                    + ((int) scanRecord[startByte + 23] & 0xff);
            // Kept signed, so a byte 0xC5 becomes -59.
            beaconInfo.txPower = (int) scanRecord[startByte + 24];
            beaconInfo.rssi = rssi;
            byte[] proximityUuidBytes = new byte[16];
            // The 16 UUID bytes follow the marker and are split below into 8-4-4-4-12 hex groups.
            System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
            String hexString = bytesToHex(proximityUuidBytes);
            StringBuilder sb = new StringBuilder();
            sb.append(hexString.substring(0, 8));
            sb.append("-");
            sb.append(hexString.substring(8, 12));
            sb.append("-");
            sb.append(hexString.substring(12, 16));
            sb.append("-");
            sb.append(hexString.substring(16, 20));
            sb.append("-");
            sb.append(hexString.substring(20, 32));
            beaconInfo.uuid = sb.toString();
            beaconInfo.distance = calculateDistance(beaconInfo.txPower, beaconInfo.rssi);
            // With a null device, address and deviceName stay null.
            if (device != null) {
                beaconInfo.address = device.getAddress();
                beaconInfo.deviceName = device.getName();
            }
        }
        return beaconInfo;
    }

    /**
     * Two lowercase hex digits per byte, zero-padded, so 0x0A gives "0a"; null or empty input
     * returns null.
     */
    private static String bytesToHex(byte[] bytes) {
        String result = null;
        StringBuilder sb = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            int i;
            for (i = 0; i < bytes.length; i++) {
                String temp = Integer.toHexString(bytes[i] & 0xff);
                if (temp.length() < 2) {
                    sb.append(0);
                }
                sb.append(temp);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Returns 0 when either input is 0. With rssi -59 and txPower -59 the ratio is 1.0 and the
     * result is 0.89976+0.111 = 1.01076; rssi -50 gives ratio 0.847, and 0.847^10 is about 0.19.
     */
    private static double calculateDistance(int txPower, double rssi) {
        if (rssi == 0 || txPower == 0) {
            return 0.0D;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            return (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }
    }


    /**
     * One parsed result; parseIBeacon fills the public fields directly.
     */
    public static class BeaconInfo implements Serializable {
        public String deviceName;// 设备名称
        public String address; //设备地址
        public String uuid;
        public int major;
        public int minor;
        public int txPower;// 信号强度
        public int rssi;// 信号强度
        public double distance;// 距离
    }
}
