/*
 * Receives ad events from the PlayAds SDK and forwards each one to an EventDispatcher. Cached and
 * shown events pass a status string with the ad type, taps pass the promo's type, id and name, and
 * errors pass the exception text. The dispatcher is supplied after construction, and it must be
 * set before any callback fires, because every callback uses it.
 */
package plugin.applift;

import com.applift.playads.api.PlayAdsListener;
import com.applift.playads.api.PlayAdsPromo;
import com.applift.playads.api.PlayAdsType;

import org.droidparts.util.L;

public class CoronaPlayAdsListener implements PlayAdsListener{

	//Tag for logcat
	private static final String TAG = "plugin.applift.listener";

	private EventDispatcher eventDispatcher;
	
	public CoronaPlayAdsListener() {
		L.v("Ads listener created");
	}

	public void setEventDispatcher(EventDispatcher eventDispatcher)
	{
		L.v("Ads listener initialized");
		// Replaces any earlier dispatcher, so later events go only to this one.
		this.eventDispatcher = eventDispatcher;
	}

	@Override
	public void onCached(PlayAdsType type) {
		L.d("onCached called");
		eventDispatcher.dispatchEvent("cached", type.toString());
	}

	@Override
	public void onShown(PlayAdsType type) {
		L.d("onShown called");
		eventDispatcher.dispatchEvent("shown", type.toString());
	}

	@Override
	public void onTapped(PlayAdsPromo promo) {
		L.d("onTapped called");
		// The promo supplies all three tap details itself.
		eventDispatcher.dispatchEventTapped(promo.getType().toString(), promo.getId(), promo.getName());
	}

	@Override
	public void onError(Exception exception) {
		L.w("onError: " + exception);
		eventDispatcher.dispatchEventError(exception.toString());
	}
}
