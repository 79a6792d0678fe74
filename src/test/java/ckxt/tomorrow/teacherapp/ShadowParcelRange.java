package ckxt.tomorrow.teacherapp;

import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcel;

import java.util.Arrays;

/**
 * Host fix for Robolectric's Parcel: its unmarshall(data, offset, length) takes a range whose
 * offset is not below its length for empty data, so the second frame of a TCP read that holds two
 * is lost. Hands it the range copied to offset 0, as a device reads it.
 */
@Implements(Parcel.class)
public class ShadowParcelRange extends ShadowParcel {
	@Implementation
	protected static void nativeUnmarshall(long nativePtr, byte[] data, int offset, int length) {
		ShadowParcel.nativeUnmarshall(nativePtr, Arrays.copyOfRange(data, offset, offset + length), 0, length);
	}
}
