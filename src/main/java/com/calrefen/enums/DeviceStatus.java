/*
 * Device offline or online, each carrying a fixed byte: Offline 0, Online 1.
 */
package com.calrefen.enums;

/**
 * 设备状态
 */
public enum DeviceStatus {
	/**
	 * 离线
	 */
	Offline((byte) 0),
	/**
	 * 在线
	 */
	Online((byte) 1);

	private final byte value;

	DeviceStatus(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
