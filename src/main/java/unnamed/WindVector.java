/*
 * Immutable wind sample at a position, read in bulk from a stream: a count, then for each vector
 * x, y and azimuth as shorts and speed as a signed byte. A speed of -2 means calm, and any
 * negative speed means there is no speed value.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class WindVector {
	private final ForecastData field;
	public final int              speed;
	public final int              azimuth;
	public final int              posX;
	public final int              posY;
	public final boolean isCalm() {
		return speed == -2;
	}
	public final boolean hasSpeed() {
		return speed >= 0;
	}
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (obj == null || getClass() != obj.getClass()) return false;
			WindVector wv = (WindVector)obj;
			if (azimuth != wv.azimuth || speed != wv.speed || posX != wv.posX
					|| posY != wv.posY
					|| (field == null ? wv.field != null : !field.equals(wv.field))) return false;
		}
		return true;
	}
	/**
	 * Combines speed, azimuth, the data's id (0 when there is no data) and the position, using
	 * factor 31.
	 */
	public final int hashCode() {
		int result = 31 * (31 * speed + azimuth)
				+ (field != null ? field.id : 0);
		result = 31 * (31 * result + posX) + posY;
		return result;
	}
	/**
	 * Rejects speeds above 127 and azimuths outside 0 to 360 inclusive. Negative speeds pass.
	 */
	private WindVector(ForecastData data, int posX, int posY, int azimuth, int speed) {
		this.field = data;
		this.posX = posX;
		this.posY = posY;
		if (speed > 127) {
			throw new IllegalArgumentException("Speed wrong: " + speed);
		}
		if (azimuth < 0 || azimuth > 360) {
			throw new IllegalArgumentException("Azi wrong: " + azimuth);
		}
		this.speed = speed;
		this.azimuth = azimuth;
	}
	public static WindVector[] readArray(ForecastData data, DataInput in)
			throws IOException {
		WindVector[] vectors = new WindVector[in.readUnsignedShort()];
		for (int i = 0; i < vectors.length; i++) {
			short posX = in.readShort();
			short posY = in.readShort();
			short azimuth = in.readShort();
			// Read as a signed byte, so the value lies between -128 and 127.
			byte speed = in.readByte();
			vectors[i] = new WindVector(data, posX, posY, azimuth, speed);
		}
		return vectors;
	}
}
