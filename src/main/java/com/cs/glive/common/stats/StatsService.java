/*
 * Declares a Binder interface for the statistics calls with four one-way-style methods. Each
 * method takes zero to two strings. The stub answers transactions in the serving process. The
 * proxy turns calls into parcels for a remote binder. Both sides must agree on the descriptor, the
 * transaction codes and the order in which strings are written and read.
 */
package com.cs.glive.common.stats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The statistics service's binder interface (Service2 implements it, StatsClient calls it): start
 * and end records, event pairs, and the upload of the saved records.
 */
public interface StatsService extends IInterface {

    void submitEvent(String event) throws RemoteException;

    void recordEvent(String event) throws RemoteException;

    void reportEvent(String category, String detail) throws RemoteException;

    void submitRecords() throws RemoteException;

    abstract class StatsServiceStub extends Binder implements StatsService {

        private static final String DESCRIPTOR = "com.cs.glive.common.stats.StatsService";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, and onTransact relies on that for
         * its range check.
         */
        private static final int SUBMIT_EVENT = IBinder.FIRST_CALL_TRANSACTION;
        private static final int RECORD_EVENT = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int REPORT_EVENT = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int SUBMIT_RECORDS = IBinder.FIRST_CALL_TRANSACTION + 3;

        public StatsServiceStub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static StatsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process, the object is returned directly and calls skip parcelling.
            // Otherwise a Proxy wraps the binder.
            if (local instanceof StatsService) {
                return (StatsService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Answers the framework's descriptor query without touching the method codes.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < SUBMIT_EVENT || code > SUBMIT_RECORDS) {
                // Codes outside this interface's range go to the Binder default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the interface token the proxy wrote first, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case SUBMIT_EVENT:
                    submitEvent(data.readString());
                    break;
                case RECORD_EVENT:
                    recordEvent(data.readString());
                    break;
                case REPORT_EVENT:
                    // The strings are read in the order the proxy writes them, category then
                    // detail.
                    reportEvent(data.readString(), data.readString());
                    break;
                // The range check leaves only SUBMIT_RECORDS for this branch.
                default:
                    submitRecords();
                    break;
            }
            // Written after the call returns normally, so the proxy's readException sees success.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements StatsService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token has to come before the arguments, because enforceInterface reads
                    // it first.
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    // Rethrows on this side an exception that the remote side reported in the
                    // reply.
                    reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels are returned even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void submitEvent(String event) throws RemoteException {
                call(SUBMIT_EVENT, event);
            }

            @Override
            public void recordEvent(String event) throws RemoteException {
                call(RECORD_EVENT, event);
            }

            @Override
            public void reportEvent(String category, String detail) throws RemoteException {
                call(REPORT_EVENT, category, detail);
            }

            @Override
            public void submitRecords() throws RemoteException {
                call(SUBMIT_RECORDS);
            }
        }
    }
}
