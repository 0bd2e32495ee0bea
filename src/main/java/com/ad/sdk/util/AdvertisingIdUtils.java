/*
 * Obtains the Google advertising ID and caches it under the key GAID in the "chest"
 * SharedPreferences store. getAdvertisingId answers from that cache at once and, on a miss, starts
 * prefetchAdvertisingId, which runs fetchAdvertisingId on a background thread. fetchAdvertisingId
 * binds to the Play services identifier service and blocks in ServiceConnectionWaiter until the
 * binder arrives. It then reads the ID through a raw binder transaction in AdvertisingIdProxy and
 * unbinds. The first call on a fresh install therefore returns an empty string, and later calls
 * see the stored ID.
 */
package com.ad.sdk.util;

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
import android.text.TextUtils;

import com.ad.sdk.ads.ThreadUtils;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdUtils {

    private static String fetchAdvertisingId(Context context){

        // A cached ID skips the whole binding sequence.
        String advertisingId = ChestUtils.getChestValue(context, "GAID");
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }

        try {
            // 主线程中不获取
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // ServiceConnection callbacks are delivered on the main thread, so blocking that
                // thread in takeBinder would wait forever. An empty string is returned instead.
                return "";
            }

            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the Play Store package is absent.
            // That jumps to the catch, and the stored value is returned.
            pm.getPackageInfo("com.android.vending", 0);

            ServiceConnectionWaiter serviceConnection = new ServiceConnectionWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // When bindService returns false, the service could not be bound, and the method falls
            // through to return the stored value.
            boolean connected = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (connected) {
                try {
                    // takeBinder blocks, with no timeout, until onServiceConnected delivers the
                    // binder.
                    AdvertisingIdProxy proxy = new AdvertisingIdProxy(serviceConnection.takeBinder());
                    // 存储GAID
                    ChestUtils.putChestValue(context, "GAID", proxy.getAdvertisingIdFromService());
                    return proxy.getAdvertisingIdFromService();
                } finally {
                    // The finally block unbinds even when the transaction throws, so the
                    // connection is never left bound.
                    context.unbindService(serviceConnection);
                }
            }
        } catch (Exception e) {
            // 未安装 Google Play 或获取失败时返回已存储的值
        }

        // This is reached only when binding failed or an exception was caught. The value is the
        // cached one, which must be empty, or the method would already have returned.
        return advertisingId;
    }

    /**
     * The lock covers only the cache check and the scheduling. The fetch itself runs later on a
     * background thread.
     */
    public synchronized static void prefetchAdvertisingId(final Context context){

        // 已存储GAID
        if (!TextUtils.isEmpty(ChestUtils.getChestValue(context, "GAID"))) {
            return;
        }

        try {

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {

                    try {
                        String advertisingId = fetchAdvertisingId(context);
                        // An empty result, from the main-thread guard or a failed bind, is not
                        // stored, so a later call tries again.
                        if(!TextUtils.isEmpty(advertisingId)){
                            // 存储GAID
                            ChestUtils.putChestValue(context, "GAID", advertisingId);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Throwable e) {
           e.printStackTrace();
        }

    }

    /**
     * Never blocks: it returns the cached ID, or an empty string while a background fetch is
     * scheduled.
     */
    public static String getAdvertisingId(Context context) {
        String advertisingId = ChestUtils.getChestValue(context, "GAID");
        if (TextUtils.isEmpty(advertisingId)) {
            prefetchAdvertisingId(context);
        }
        return advertisingId;
    }

    /**
     * Minimal binder proxy. It sends the first call transaction with the service's interface token
     * and reads one string reply.
     */
    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder remote;
        public AdvertisingIdProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        public String getAdvertisingIdFromService() throws RemoteException {
            String result = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                // The interface token must match the service's descriptor or the remote side
                // rejects the call. FIRST_CALL_TRANSACTION selects the service's first method.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // readException rethrows any exception the remote side wrote into the reply,
                // before the string is read.
                reply.readException();
                result = reply.readString();
            } finally {
                // Both parcels go back to the pool in finally, also when transact throws.
                reply.recycle();
                data.recycle();
            }

            return result;
        }
    }

    private static final class ServiceConnectionWaiter implements ServiceConnection {
        /**
         * Guards against a second takeBinder call, which would otherwise block forever on a queue
         * that only ever receives one binder.
         */
        boolean consumed;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private ServiceConnectionWaiter() {
            this.consumed = false;
            // A capacity of 1 holds the single binder handed from the main thread to the waiting
            // worker.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks if the queue already holds a binder. An interrupt is ignored, and
                // that binder is dropped.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            if (this.consumed) {
                throw new IllegalStateException();
            } else {
                this.consumed = true;
                return this.binderQueue.take();
            }
        }
    }

}
