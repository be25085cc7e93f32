/*
 * Keeps one RFCOMM link to the speaker, run by two threads in turn: a ConnectThread opens the
 * socket, then hands it through connected() to a ConnectedThread that reads frames and serves
 * writes. mState and the two thread fields are shared state, changed under the service's lock.
 * connect() must come before write(), which drops data unless the state is connected. Results
 * reach the caller only as Handler messages, in the order connecting, device name, connected, or
 * connecting then UNABLE_CONNECT; stop() and the failure paths change the state without posting a
 * state-change message.
 */
package dravoria.polytron.com.polytronaudioconnect.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import dravoria.polytron.com.polytronaudioconnect.utils.Constants;

/**
 * The SPP (RFCOMM) link to the speaker. States: 0 none, 2 connecting, 3 connected. Everything is
 * reported to the Handler through Constants.MESSAGE_*: a state change (arg1 = state), each frame
 * read (obj = the frame's bytes, one 0x55 0xAA frame a message), the device name, and
 * CONNECTION_LOST / UNABLE_CONNECT.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        Log.e(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Opens the link to device on a new thread; any earlier link is closed first.
     * @param secure true for a secure (bonded) RFCOMM socket
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        Log.e(TAG, "connect to: " + device);
        // Closes any earlier connect or connected thread, so at most one link exists at a time.
        stop();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        // Posted after start, yet it still reaches the Handler before the new thread's result:
        // connected() and connectionFailed() both need this object's lock, which connect holds
        // until it returns.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        // The thread is stored before the state turns connected, so write() never sees
        // STATE_CONNECTED with no thread to write to.
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The name goes out before the state change, so the Handler knows it by the time it sees
        // STATE_CONNECTED.
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Closing the sockets makes a blocked connect() or read() throw, which ends the threads; the
     * state is set without posting MESSAGE_STATE_CHANGE.
     */
    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mState = STATE_NONE;
    }

    /**
     * Writes to the connected link without blocking on a lock; does nothing when not connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            // The thread is taken under the lock, but the write itself runs outside it, so a slow
            // write does not hold up connect() or stop().
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * The Handler hears of the failure only through UNABLE_CONNECT, not through a state-change
     * message.
     */
    private void connectionFailed() {
        synchronized (this) {
            mState = STATE_NONE;
        }
        mHandler.obtainMessage(Constants.UNABLE_CONNECT).sendToTarget();
    }

    private void connectionLost() {
        synchronized (this) {
            mState = STATE_NONE;
        }
        mHandler.obtainMessage(Constants.CONNECTION_LOST).sendToTarget();
    }

    /**
     * Cuts a byte stream into frames: 0x55 0xAA, length n, command, sub-command, n data bytes and
     * a checksum, n + 6 bytes in all. Bytes before a 0x55 0xAA header are dropped.
     */
    static class FrameSplitter {
        /**
         * Holds the bytes that are not yet part of a full frame, carried from one read to the
         * next.
         */
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        /** Adds bytes and returns the frames completed by them, in order. */
        java.util.List<byte[]> add(byte[] data, int count) {
            pending.write(data, 0, count);
            java.util.List<byte[]> frames = new java.util.ArrayList<>();
            byte[] buf = pending.toByteArray();
            int start = 0;
            while (buf.length - start >= 3) {
                // Not at a header, so the scan moves on one byte at a time until 0x55 0xAA lines
                // up.
                if (buf[start] != (byte) 0x55 || buf[start + 1] != (byte) 0xAA) {
                    start++;
                    continue;
                }
                // E.g. a length byte of 0x02 gives 8 bytes: 55 AA 02, command, sub-command, two
                // data bytes, checksum. The mask reads lengths of 0x80 and up as 128-255 rather
                // than as negative numbers.
                int size = (buf[start + 2] & 0xFF) + 6;
                if (buf.length - start < size) break;
                frames.add(Arrays.copyOfRange(buf, start, start + size));
                start += size;
            }
            pending.reset();
            // Keeps everything from start on, so an incomplete frame waits for more bytes; e.g. 10
            // bytes holding one 8-byte frame keep the last 2 for the next call.
            pending.write(buf, start, buf.length - start);
            return frames;
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            mAdapter.cancelDiscovery();
            try {
                mmSocket.connect();
            } catch (Exception e) {
                Log.e(TAG, "connect() failed: " + e);
                try {
                    mmSocket.close();
                } catch (Exception e2) {
                    Log.e(TAG, "close() failed", e2);
                }
                connectionFailed();
                return;
            }
            // The field is cleared under the lock before the hand-off, so a stop() after this
            // point no longer closes the socket through the connect thread.
            synchronized (BluetoothService.this) {
                mConnectThread = null;
            }
            connected(mmSocket, mmDevice);
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (Exception e) {
                Log.e(TAG, "close() failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            FrameSplitter splitter = new FrameSplitter();
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) throw new IOException("end of stream");
                    for (byte[] frame : splitter.add(buffer, bytes)) {
                        // Each frame is a fresh copy, so reusing buffer on the next read does not
                        // change what the Handler receives; arg1 is the frame length.
                        mHandler.obtainMessage(Constants.MESSAGE_READ, frame.length, -1, frame).sendToTarget();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "disconnected: " + e);
                    // A failure caused by cancel() closing the socket is not reported as a lost
                    // link.
                    if (!canceled) connectionLost();
                    break;
                }
            }
        }

        /**
         * Runs on the caller's thread, not on this reading thread; a failed write is only logged
         * and does not change the state.
         */
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            canceled = true;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() failed", e);
            }
        }
    }
}
