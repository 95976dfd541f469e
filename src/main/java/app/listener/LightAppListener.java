/*
 * Callback pair: one method gets a loaded LightApp, the other gets an AppnextError.
 */
package app.listener;

import com.appnext.core.AppnextError;
import com.appnext.nexdk.domain.model.LightApp;

public interface LightAppListener {

 void onLightAppLoaded(LightApp data);

 void onLoadError(AppnextError error);
}
