/*
 * Reads the advertising id by binding to the identifier service directly instead of through the
 * client library. fetchAdIdInfo checks the thread and the store package, then binds. It waits on
 * AdIdServiceConnection for the binder and asks AdIdServiceProxy for the id and the tracking flag,
 * always unbinding afterwards. The connection object is single use: its queue carries one binder
 * from the service callback to the waiting caller.
 */
package app.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provider for Google Advertising ID retrieval.
 * Connects to Google Play Services to data the user's advertising identifier.
 */
public class GoogleAdIdProvider {

    /**
     * Fetch advertising ID information from Google Play Services.
     * Must be called from a background thread.
     */
    public AdIdInfo fetchAdIdInfo(Context context) throws Exception {
        // Service callbacks arrive on the main thread, so blocking there in takeBinder would wait
        // for a callback that could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the store package is missing, which aborts the fetch
            // before any binding.
            pm.getPackageInfo("com.android.vending", 0);
            // Verify Google Play Store is available
        } catch (Exception e) {
            throw e;
        }

        AdIdServiceConnection adIdServiceConnection = new AdIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        // bindService returns false when the service cannot be bound; throwing here keeps
        // takeBinder from waiting for a binder that will never come.
        if (!context.bindService(intent, adIdServiceConnection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            IBinder binder = adIdServiceConnection.takeBinder();
            AdIdServiceProxy adIdServiceInterface = new AdIdServiceProxy(binder);
            return new AdIdInfo(adIdServiceInterface.getAdvertisingId(),
                    adIdServiceInterface.isAdTrackingLimited(true));
        } catch (Exception e) {
            throw e;
        } finally {
            // Unbinding runs even when the proxy calls throw, so the connection never outlives
            // this call.
            context.unbindService(adIdServiceConnection);
        }
    }

    /**
     * Holds advertising ID information
     */
    public final class AdIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdIdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return this.id;
        }
    }

    private final class AdIdServiceConnection implements ServiceConnection {
        /**
         * Capacity one: the queue hands over a single binder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);
        boolean connected = false;

        AdIdServiceConnection() {
        }

        /**
         * Blocks until onServiceConnected has put the binder; a second call throws, so each
         * instance serves one fetch.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (connected) {
                throw new IllegalStateException();
            }
            connected = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            try {
                binderQueue.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    private final class AdIdServiceProxy implements IInterface {
        private IBinder remote;

        public AdIdServiceProxy(IBinder iBinder) {
            remote = iBinder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Transaction 1 sends only the interface token and reads back a string. Any failure,
         * including a remote exception, is printed and returns null, which AdidCollector treats as
         * an empty id.
         */
        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Transaction 2 sends the hint as 1 or 0 and reads an int where nonzero means limited; any
         * failure yields false.
         */
        public boolean isAdTrackingLimited(boolean defaultHint) throws RemoteException {
            boolean limited = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(defaultHint ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                if (reply.readInt() != 0) {
                    limited = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limited;
        }
    }
}
