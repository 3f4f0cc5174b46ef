/*
 * Declares a remote billing service and a client-side Binder proxy for it. Stub.asInterface
 * returns the in-process implementation when the binder has one registered under the interface
 * descriptor, and otherwise wraps the binder in Proxy. Each proxy method writes the descriptor
 * token and its arguments into a pooled Parcel, sends them under its own transaction code,
 * rethrows any remote exception, reads the result and recycles both parcels. ParcelHelper encodes
 * optional Bundles with a presence flag.
 */
package billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBillingService extends IInterface {
	public int isBillingSupported(int i, String s, String s1) throws RemoteException;
	public Bundle getPurchases(int i, String s, String s1, String s2, String s3) throws RemoteException;
	public Bundle getBuyIntent(int i, String s, String s1, String s2) throws RemoteException;
	public int getResponseCode(int i, String s, String s1) throws RemoteException;
	public Bundle sendCommand(int i, String s, String s1, Bundle bundle) throws RemoteException;
	/**
	 * Nullable Parcelables are written as an int flag, 1 followed by the object or 0 alone, and
	 * read back the same way.
	 */
	public static abstract class ParcelHelper {
		static Object readParcelable(Parcel parcel, Parcelable.Creator<?> creator) {
			return readTyped(parcel, creator);
		}

		static void writeParcelable(Parcel dest, Parcelable value, int flags) {
			writeTyped(dest, value, flags);
		}

		private static Object readTyped(Parcel parcel, Parcelable.Creator<?> creator) {
			// A 0 flag yields null without calling the creator.
			return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
		}

		private static void writeTyped(Parcel dest, Parcelable value,
				int flags) {
			if(value != null) {
				dest.writeInt(1);
				value.writeToParcel(dest, flags);
				return;
			}
			dest.writeInt(0);
		}
	}

	public static abstract class Stub extends Binder implements IBillingService {

		public static IBillingService asInterface(IBinder b) {
			// A null binder gives null rather than a proxy.
			if(b == null)
				return null;
			// queryLocalInterface returns an in-process implementation only if one was attached
			// under the same descriptor; calls through it then skip parceling.
			IInterface i = b.queryLocalInterface("com.skubit.android.billing.IBillingService");
			if(i != null && i instanceof IBillingService)
				return (IBillingService)i;
			else
				return new Proxy(b);
		}

		private static class Proxy implements IBillingService {
			private IBinder remote;

			Proxy(IBinder ibinder) {
				remote = ibinder;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String token, String continuationToken)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(type);
					data.writeString(token);
					data.writeString(continuationToken);
					// The transaction code and argument order must match the service side exactly,
					// or the service reads the wrong fields.
					remote.transact(4, data, reply, 0);
					// readException must come before the result so that a remote failure is
					// rethrown here instead of being read as data.
					reply.readException();
					// The reply Bundle is null when the service wrote a 0 flag.
					return (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
				} finally {
					// Both parcels go back to the pool in finally, even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(sku);
					data.writeString(type);
					remote.transact(5, data, reply, 0);
					reply.readException();
					return (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public int isBillingSupported(int apiVersion, String packageName, String type)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(type);
					remote.transact(2, data, reply, 0);
					reply.readException();
					// The result is a plain int with no presence flag.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public int getResponseCode(int apiVersion, String packageName, String sku)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(sku);
					remote.transact(6, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public IBinder asBinder() {
				return remote;
			}

			public Bundle sendCommand(int apiVersion, String packageName, String command, Bundle params)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.skubit.android.billing.IBillingService");
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(command);
					// A null params Bundle is sent as a lone 0 flag.
					ParcelHelper.writeParcelable(data, params, 0);
					remote.transact(3, data, reply, 0);
					reply.readException();
					return (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
