/*
 * Told how an ad request goes.
 */
package app.util;

public interface ViewConfig {
    void onAdSuccess(Object info);

    void onAdError();

    void onAdClick();
}
