/*
 * Adapts a no-argument Kotlin function returning Boolean into a call on a shared Listener, passing
 * the fixed source id so one listener can tell its callers apart.
 */
package jp.drasavia.plus.generated.callback;

public final class Function0 implements kotlin.jvm.functions.Function0<java.lang.Boolean> {
    final Listener mListener;
    final int mSourceId;
    
    public Function0(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    
    @Override
    public Boolean invoke() {
        return mListener._internalCallbackInvoke(mSourceId);
    }
    public interface Listener {
        public Boolean _internalCallbackInvoke(int sourceId);
    }
}
