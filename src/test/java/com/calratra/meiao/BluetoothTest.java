/*
 * Checks the Bluetooth commands end to end through the page bridge, with Robolectric shadows
 * acting as the adapter, the scan callback and the GATT link. Each test launches a fresh activity,
 * sends commands or simulates radio events, and then compares the queued page replies in order
 * through expect, which also clears them.
 */
package com.calratra.meiao;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothProfile.STATE_CONNECTED;
import static android.bluetooth.BluetoothProfile.STATE_DISCONNECTED;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest
{
	private static final String BRUSH = "C0:FF:EE:00:00:01";

	@Test
	public void initReportsLeSupportThenTheAdapterState() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		// Without LE the reply is Unsupported. With LE but the default adapter still off, it is
		// Off; once the adapter is enabled, it is On.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		AppHost.send(activity, "Init BlueTooth.");
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		AppHost.send(activity, "Init BlueTooth.");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AppHost.send(activity, "Init BlueTooth.");
		expect("Status BlueTooth:Unsupported", "Status BlueTooth:Off", "Status BlueTooth:On");
	}

	@Test
	public void openSettingAsksToEnableAndRepliesTheUsersAnswer() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		ShadowActivity shadow = shadowOf(activity);
		// Each command starts the system enable prompt. Answering OK must reply Did Open and
		// answering CANCELED must reply Deny Open, in that order.
		for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED})
		{
			AppHost.send(activity, "Open BlueTooth Setting.");
			Intent ask = shadow.getNextStartedActivityForResult().intent;
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
			shadow.receiveResult(ask, result, null);
		}
		shadowOf(Looper.getMainLooper()).idle();
		expect("Did Open BlueTooth:", "Deny Open BlueTooth:");
	}

	@Test
	public void scanReportsNamedDevicesUntilStopped() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		AppHost.send(activity, "Scan BlueTooth.");
		// getSingleLeScanCallback also asserts that exactly one scan is registered.
		BluetoothAdapter.LeScanCallback radio = adapter.getSingleLeScanCallback();
		found(radio, BRUSH, "Brush");
		// Four results give three replies. Each reply lists every named device seen so far, a
		// repeated address is listed once, and the unnamed device never appears.
		found(radio, BRUSH, "Brush");
		found(radio, "C0:FF:EE:00:00:09", null);
		found(radio, "C0:FF:EE:00:00:02", "Cup");
		shadowOf(Looper.getMainLooper()).idle();
		expect("Discover BlueTooth:Brush@" + BRUSH, "Discover BlueTooth:Brush@" + BRUSH,
				"Discover BlueTooth:Brush@" + BRUSH + ";Cup@C0:FF:EE:00:00:02");
		AppHost.send(activity, "Stop Scan BlueTooth.");
		// Stop removes the callback, and a new scan registers exactly one again.
		assertTrue(adapter.getLeScanCallbacks().isEmpty());
		AppHost.send(activity, "Scan BlueTooth.");
		assertEquals(1, adapter.getLeScanCallbacks().size());
	}

	@Test
	public void connectSyncsTheDateThenRelaysSendsDropsReconnectsAndCancels() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		AppHost.send(activity, "Connect BlueTooth:Brush@" + BRUSH);
		ShadowBluetoothDevice brush = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BRUSH));
		List<BluetoothGatt> gatts = brush.getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(0);
		ShadowBluetoothGatt link = shadowOf(gatt);
		// uuid(1) to uuid(3) build the UART service with its RX and TX characteristics, and TX
		// carries the CCCD, so discovery finds everything the app looks up.
		BluetoothGattService uart = new BluetoothGattService(uuid(1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(uuid(2), PROPERTY_WRITE, 0);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(uuid(3), PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
		uart.addCharacteristic(rx);
		uart.addCharacteristic(tx);
		link.addDiscoverableService(uart);
		// The connection triggers discovery. After idling, the latest write must be the CCCD value
		// that enables notifications.
		brush.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, link.getLatestWrittenBytes());
		// Two seconds later the app writes a date command to RX: AT+DATE, then the seconds since
		// 2000-01-01 00:00 at UTC+8, then a newline. The 60 s tolerance covers the time between
		// the app's clock read and the test's.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String date = new String(link.getLatestWrittenBytes(), UTF_8);
		assertArrayEquals(rx.getValue(), link.getLatestWrittenBytes());
		assertTrue(date, date.startsWith("AT+DATE ") && date.endsWith("\n"));
		long since2000 = Instant.now().getEpochSecond()
				- OffsetDateTime.of(2000, 1, 1, 0, 0, 0, 0, ZoneOffset.ofHours(8)).toEpochSecond();
		assertEquals(since2000, Long.parseLong(date.substring(8, date.length() - 1)), 60);
		// A text answer is sent first and then raw bytes. The raw ones come back as uppercase hex,
		// so 0x0a 0xff gives 0AFF.
		for (byte[] answer : new byte[][] {"OK".getBytes(UTF_8), {0x0a, (byte) 0xff}})
		{
			tx.setValue(answer);
			link.getGattCallback().onCharacteristicChanged(gatt, tx, answer);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The connection and both answers together must yield exactly these two replies.
		expect("Did Connect BlueTooth:" + BRUSH, "Recv BlueTooth:0AFF");
		AppHost.send(activity, "Send BlueTooth:hi");
		// The page's text goes to RX unchanged.
		assertEquals("hi", new String(link.getLatestWrittenBytes(), UTF_8));
		brush.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		expect("Did Disconnect BlueTooth:");
		// Reconnect opens a second client, and the first one is closed.
		AppHost.send(activity, "Reconnect BlueTooth");
		assertEquals(2, gatts.size());
		assertTrue(link.isClosed());
		BluetoothGatt again = gatts.get(1);
		// This marks the new link connected, so Cancel has a connection to drop; the cancel reply
		// names the address.
		again.connect();
		AppHost.send(activity, "Cancel BlueTooth Connect:");
		assertFalse(shadowOf(again).isConnected());
		expect("Did Cancel BlueTooth Connect:" + BRUSH);
	}

	@Test
	public void deviceWithoutUartIsDisconnectedAndDestroyStopsTheService() throws Exception
	{
		ActivityController<MainActivity> controller = AppHost.launch();
		AppHost.send(controller.get(), "Connect BlueTooth:Cup@" + BRUSH);
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BRUSH)).getBluetoothGatts().get(0);
		// The only service offered is not the UART one, so looking up its characteristics fails.
		shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY));
		// After connecting, the app drops the link and sends the page nothing.
		assertTrue(gatt.connect());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(gatt).isConnected());
		expect();
		// Destroying the activity stops the service and unbinds its single connection.
		controller.destroy();
		assertTrue(shadowOf(AppHost.service).isStoppedBySelf());
		assertEquals(1, shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size());
	}

	private static void found(BluetoothAdapter.LeScanCallback radio, String address, String name)
	{
		// newInstance makes a device with the given address. An RSSI of -60 and an empty scan
		// record are all a result carries here.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		radio.onLeScan(device, -60, new byte[0]);
	}

	private static UUID uuid(int n)
	{
		// UUID.fromString ignores hex case, so for n from 1 to 3 these equal BLEService's service,
		// RX and TX constants.
		return UUID.fromString("6E40000" + n + "-B5A3-F393-E0A9-E50E24DCCA9E");
	}

	private static void expect(String... replies)
	{
		// Comparing the whole list also fails on extra replies, and clearing it lets the next
		// check see only new ones.
		assertEquals(Arrays.asList(replies), RecordingWebView.replies);
		RecordingWebView.replies.clear();
	}
}
