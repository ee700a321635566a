/*
 * Callback that receives incoming buffers from an emitter; the nested implementation only passes
 * each buffer to bb.recycle() and keeps no data.
 */
package app.util;

public interface DataAvailableCallback  {
    void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, com.koushikdutta.async.ByteBufferList bb);

    class DiscardingCallback implements DataAvailableCallback {
        @Override
        public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, com.koushikdutta.async.ByteBufferList bb) {
            bb.recycle();
        }
    }
}
