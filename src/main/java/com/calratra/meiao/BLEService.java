/*
 * Carries a BLE UART link to local broadcasts. connect opens a GATT client whose callback
 * broadcasts ACTION_GATT_CONNECTED and starts service discovery once connected. A successful
 * discovery broadcasts ACTION_GATT_SERVICES_DISCOVERED; after that, enableTXNotification turns on
 * notifications so that each notified value arrives as ACTION_DATA_AVAILABLE with the raw bytes in
 * EXTRA_DATA. writeRXCharacteristic sends bytes the other way. initialize must succeed before
 * connect, and both characteristic calls need a connected, discovered link; otherwise they
 * broadcast DEVICE_DOES_NOT_SUPPORT_UART and return.
 */
package com.calratra.meiao;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * Talks the Nordic UART service of the toothbrush over GATT and tells MainActivity what happens
 * through LocalBroadcastManager.
 */
public class BLEService extends Service
{
	public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
	public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
	public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

	/**
	 * Writes go to RX_CHAR_UUID and notifications come from TX_CHAR_UUID, both inside the service
	 * RX_SERVICE_UUID.
	 */
	public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * The standard Client Characteristic Configuration descriptor; writing
	 * ENABLE_NOTIFICATION_VALUE to it asks the device to start sending notifications.
	 */
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Replaced on every connect, and the previous client is closed first, so at most one client is
	 * open at a time.
	 */
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Returned from onBind so a caller in the same process can reach this instance directly.
	 */
	public class LocalBinder extends Binder
	{
		BLEService getService()
		{
			return BLEService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			// The status code is ignored and only the new state decides. Discovery is started only
			// after a connection, and its result arrives in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// A failed discovery broadcasts nothing, so nothing downstream learns that the link is
			// up but unusable.
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			// Notifications from any other characteristic are dropped.
			if (TX_CHAR_UUID.equals(characteristic.getUuid()))
			{
				Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_DATA, characteristic.getValue());
				LocalBroadcastManager.getInstance(BLEService.this).sendBroadcast(intent);
			}
		}
	};

	private void broadcastUpdate(String action)
	{
		// GATT callbacks arrive on a binder thread, but LocalBroadcastManager delivers to its
		// receivers on the main thread.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public boolean initialize()
	{
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		if (manager != null)
			mBluetoothAdapter = manager.getAdapter();
		// False when there is no BluetoothManager or the device has no adapter; connect then
		// refuses every address.
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address)
	{
		if (mBluetoothAdapter == null || address == null)
			return false;
		// Closing, not just disconnecting, releases the old client so its callback stops firing; a
		// second connect therefore leaves exactly one live link.
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		// autoConnect is false, so this is a direct connection attempt. getRemoteDevice throws
		// IllegalArgumentException for a malformed address.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect()
	{
		// The client stays open until the next connect closes it. The callback then reports
		// STATE_DISCONNECTED.
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	private BluetoothGattCharacteristic getUartCharacteristic(UUID uuid)
	{
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(RX_SERVICE_UUID);
		BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(uuid);
		// A missing client, a missing UART service or a missing characteristic all yield null and
		// the same broadcast, so callers need only the null check.
		if (characteristic == null)
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
		return characteristic;
	}

	public void enableTXNotification()
	{
		BluetoothGattCharacteristic tx = getUartCharacteristic(TX_CHAR_UUID);
		if (tx == null)
			return;
		// This only enables delivery on this side. The CCCD write below is what makes the device
		// send; without that descriptor, the device is never asked to notify.
		mBluetoothGatt.setCharacteristicNotification(tx, true);
		BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
		if (descriptor != null)
		{
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public void writeRXCharacteristic(byte[] value)
	{
		BluetoothGattCharacteristic rx = getUartCharacteristic(RX_CHAR_UUID);
		if (rx == null)
			return;
		// The value is set on the characteristic object itself and then written with its default
		// write type.
		rx.setValue(value);
		mBluetoothGatt.writeCharacteristic(rx);
	}
}
