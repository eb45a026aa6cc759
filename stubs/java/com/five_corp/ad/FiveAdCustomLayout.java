// Stand-in for the Five ad SDK 2.x (ad network, not served here): lets the app's code run; loads no ads.
package com.five_corp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Each load ends in {@link FiveAdState#ERROR}; the listener hears of it on the main thread. */
public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {
    private final String slotId;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        state = FiveAdState.ERROR;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFiveAdError(FiveAdCustomLayout.this, FiveAdListener.ErrorCode.NO_FILL);
                }
            }
        });
    }

    public FiveAdState getState() {
        return state;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }
}
