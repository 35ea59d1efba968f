/*
 * Tests the beacon scanner and parser without a screen: they build a 30-byte iBeacon record by
 * hand and feed it to the scan callbacks registered on Robolectric's shadow Bluetooth adapter,
 * which hand it to BeaconParser. The parser tests then cut, alter and shift that record to check
 * which layouts it accepts and how it derives the distance from the RSSI and the tx power.
 */
package com.gartenix.biqin.ui.student;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.gartenix.biqin.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BeaconParser;
import unnamed.BluetoothLeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom-beacon parts that no screen calls yet: BluetoothLeManager scans for five
 * seconds and BeaconParser reads an iBeacon advertisement; and the parser's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconPartsTest {

	/** The app starts against the stand-in server (its start-up asks for the version). */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** An iBeacon advertisement: flags, then Apple's manufacturer data 02 15, uuid, major, minor, tx power. */
	private static byte[] advertisement(String uuid, int major, int minor, int txPower) {
		// Layout: bytes 0 to 2 are the flags entry, byte 3 is length 26, byte 4 is type 0xFF,
		// bytes 5 and 6 are company id 0x004C little-endian, bytes 7 and 8 are the marker, 9 to 24
		// the uuid, 25 and 26 the major, 27 and 28 the minor, and 29 the tx power.
		byte[] record = new byte[30];
		byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
		System.arraycopy(head, 0, record, 0, head.length);
		String hex = uuid.replace("-", "");
		for (int i = 0; i < 16; i++) {
			// Two hex digits per byte, so the uuid must give 32 hex digits once the dashes are
			// removed.
			record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// Big-endian, and the cast keeps the low eight bits, so 0x1234 is stored as 0x12 then
		// 0x34.
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		// A tx power of -59 is stored as the byte 0xC5 and read back signed.
		record[29] = (byte) txPower;
		return record;
	}

	@Test
	public void aScanHearsTheClassroomBeaconForFiveSeconds() {
		Context context = RuntimeEnvironment.getApplication();
		BluetoothLeManager manager = new BluetoothLeManager(context);
		assertTrue(manager.initialize());
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		List<BeaconParser.BeaconInfo> heard = new ArrayList<>();
		manager.startLeScan((device, rssi, scanRecord) -> heard.add(BeaconParser.parseIBeacon(device, rssi, scanRecord)));

		BluetoothDevice beacon = adapter.getRemoteDevice("C8:FD:19:4A:31:07");
		// Every registered callback gets the record; the size check below shows exactly one, the
		// manager's, was registered.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(beacon, -59, advertisement(AppConstants.DEVICE_UUID, 0x1234, 7, -59));
		}
		assertEquals(1, heard.size());
		BeaconParser.BeaconInfo info = heard.get(0);
		assertEquals(AppConstants.DEVICE_UUID, info.uuid);
		// 0x1234 read big-endian is 4660.
		assertEquals(4660, info.major);
		assertEquals(7, info.minor);
		assertEquals(-59, info.txPower);
		assertEquals("C8:FD:19:4A:31:07", info.address);
		// RSSI equals tx power, so the ratio is 1, not below 1: 0.89976 * 1 + 0.111 = 1.01086.
		assertEquals(1.01, info.distance, 0.001);

		// Five seconds on the main looper run the manager's scheduled stop, which unregisters its
		// callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	/**
	 * The marker 02 15 is looked for at offsets 4 to 7 only; the record must hold the tx power
	 * byte; distance: (rssi/tx)^10 when nearer than 1 m, else 0.89976 (rssi/tx)^7.7095 + 0.111,
	 * 0 when either is unknown (0).
	 */
	@Test
	public void theParserTakesOnlyWholeIBeaconRecords() {
		byte[] good = advertisement(AppConstants.DEVICE_UUID, 1, 2, -59);
		assertNull(BeaconParser.parseIBeacon(null, -59, null));
		byte[] cut = new byte[29];
		System.arraycopy(good, 0, cut, 0, 29);
		assertNull("no tx power byte", BeaconParser.parseIBeacon(null, -59, cut));
		byte[] other = good.clone();
		// Changing 0x15 to 0x16 breaks the 02 15 marker.
		other[8] = 0x16;
		assertNull("not an iBeacon", BeaconParser.parseIBeacon(null, -59, other));
		// Shifting by one byte puts the marker at bytes 8 and 9, beyond where it is searched for.
		byte[] late = new byte[31];
		System.arraycopy(good, 0, late, 1, 30);
		assertNull("marker at offset 8", BeaconParser.parseIBeacon(null, -59, late));
		// Dropping the first two bytes moves the marker two places earlier, and the 28-byte record
		// still ends with the tx power byte.
		byte[] early = new byte[28];
		System.arraycopy(good, 2, early, 0, 28);
		BeaconParser.BeaconInfo info = BeaconParser.parseIBeacon(null, -59, early);
		assertEquals("marker at offset 4", AppConstants.DEVICE_UUID, info.uuid);
		assertNull(info.address);

		byte[] sixty = advertisement(AppConstants.DEVICE_UUID, 1, 2, -60);
		// -30 / -60 = 0.5, below 1, so the distance is 0.5^10, about 0.00098.
		assertEquals(Math.pow(0.5, 10), BeaconParser.parseIBeacon(null, -30, sixty).distance, 1e-9);
		// -120 / -60 = 2, so the distance is 0.89976 * 2^7.7095 + 0.111, about 188.4.
		assertEquals(0.89976 * Math.pow(2, 7.7095) + 0.111, BeaconParser.parseIBeacon(null, -120, sixty).distance, 1e-9);
		assertEquals(0.0, BeaconParser.parseIBeacon(null, 0, good).distance, 0);
		assertEquals(0.0, BeaconParser.parseIBeacon(null, -59, advertisement(AppConstants.DEVICE_UUID, 1, 2, 0)).distance, 0);
		// Major bytes FF FF read unsigned give 65535, not -1.
		assertEquals(65535, BeaconParser.parseIBeacon(null, -59, advertisement(AppConstants.DEVICE_UUID, 65535, 1, -59)).major);
	}
}
