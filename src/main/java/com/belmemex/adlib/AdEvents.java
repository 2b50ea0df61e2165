/*
 * Event payloads posted on the default EventBus as an ad moves through loading, load failure,
 * loaded, shown, closed and click. Each carries the source it concerns and whether it came from
 * the splash placement, so one subscriber can tell splash and main ads apart.
 */
package com.belmemex.adlib;

public class AdEvents {


    /**
     * Package-private base, so only the subclasses are usable outside this package; both fields
     * are public and can be changed after posting.
     */
    static class BaseAdEvent {
        public AdsInfo.AdListBean.AdSourceBean source;
        public boolean splash;

        public BaseAdEvent(AdsInfo.AdListBean.AdSourceBean source, boolean splash) {
            this.source = source;
            this.splash = splash;
        }
    }

    public static class AdLoadingEvent extends BaseAdEvent {
        public AdLoadingEvent(AdsInfo.AdListBean.AdSourceBean source, boolean splash) {
            super(source, splash);
        }
    }

    public static class AdLoadFailedEvent extends BaseAdEvent {
        /**
         * Error text from the SDK load callback, or "timeout" when BaseAd.run finds nothing
         * loaded.
         */
        public String message;

        public AdLoadFailedEvent(AdsInfo.AdListBean.AdSourceBean source, boolean splash, String message) {
            super(source, splash);
            this.message = message;
        }
    }

    public static class AdLoadedEvent extends BaseAdEvent {
        public AdLoadedEvent(AdsInfo.AdListBean.AdSourceBean source, boolean splash) {
            super(source, splash);
        }
    }

    public static class AdShownEvent extends BaseAdEvent {
        public AdShownEvent(AdsInfo.AdListBean.AdSourceBean source, boolean splash) {
            super(source, splash);
        }
    }


    public static class AdClosedEvent extends BaseAdEvent {
        public AdClosedEvent(AdsInfo.AdListBean.AdSourceBean source, boolean splash) {
            super(source, splash);
        }
    }


    public static class AdClickEvent extends BaseAdEvent {
        /**
         * The ad unit that posted the click, so a subscriber can act on that unit directly.
         */
        public AdUnit adController;

        public AdClickEvent(AdsInfo.AdListBean.AdSourceBean source, boolean splash, AdUnit adController) {
            super(source, splash);
            this.adController = adController;
        }
    }
}
