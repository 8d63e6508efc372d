/*
 * Parcelable carrier for a binder result callback, shaped like the platform ResultReceiver.
 * Writing it to a parcel lazily creates a local ReceiverStub and sends that stub's binder. Reading
 * wraps the received binder as a proxy, so the copy has no handler and isBlocking is false.
 * Results that arrive on the stub reach onReceiveResult, which does nothing unless a subclass
 * overrides it.
 */
package app.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class CallbackReceiver implements Parcelable {
    final Handler handler;
    IResultCallback callback;

    class ReceiverStub extends IResultCallback.Stub {
        ReceiverStub() {
        }

        // Delivers on the handler's thread when one is set, otherwise directly.
        @Override
        public void send(int resultCode, Bundle resultData) {
            final CallbackReceiver resultReceiver = CallbackReceiver.this;
            Handler handler = resultReceiver.handler;
            if (handler != null) {
                // Posting a DeliverResult moves the onReceiveResult call off the binder thread
                // that invoked send.
                handler.post(resultReceiver.new DeliverResult(resultCode, resultData));
            } else {
                resultReceiver.onReceiveResult(resultCode, resultData);
            }
        }
    }

    final boolean isBlocking;

    class DeliverResult implements Runnable {
        final Bundle resultData;
        final int resultCode;

        DeliverResult(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(this.resultCode, this.resultData);
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel contents hold no file descriptors.
        return 0;
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    CallbackReceiver(Parcel parcel) {
        this.isBlocking = false;
        this.handler = null;
        this.callback = IResultCallback.Stub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The lock keeps two concurrent writes from creating two stubs; later writes reuse the
        // same binder.
        synchronized (this) {
            if (this.callback == null) {
                this.callback = new ReceiverStub();
            }
            parcel.writeStrongBinder(this.callback.asBinder());
        }
    }

    public static final Creator<CallbackReceiver> CREATOR = new Creator() {
        @Override
        public CallbackReceiver createFromParcel(Parcel in) {
            return new CallbackReceiver(in);
        }

        @Override
        public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };
}
