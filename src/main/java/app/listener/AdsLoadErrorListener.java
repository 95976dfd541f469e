/*
 * Extends AdsListener with a callback that receives a non-null AppnextError.
 */
package app.listener;

import com.appnext.core.AppnextError;

import app.model.AdsListener;

import org.jetbrains.annotations.NotNull;

public interface AdsLoadErrorListener extends AdsListener {

  void onAdsLoadedError(@NotNull AppnextError error);
}
