package app.track2;

import app.track.SdkGlobal;
import app.util.DataCheckUtils;

/**
 * Logs and delegates only when neither the event nor the wrapped processor is null; otherwise
 * returns null.
 */
public final class TrackerWrapper extends EventProcessor {

    private final EventProcessor wrapped;
    
    public TrackerWrapper(EventProcessor wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        if (DataCheckUtils.isNotNull(event) && DataCheckUtils.isNotNull(wrapped)) {
            SdkGlobal.getInstance().getReporter().log("SolarEngineSDK.TrackerWrapper", "receive event: " + event.toString());
            return wrapped.process(event);
        }
        return null;
    }
}
