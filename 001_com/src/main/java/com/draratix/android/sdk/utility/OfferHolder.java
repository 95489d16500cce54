/*
 * Keeps one process-wide cache of the latest offers-available response and passes results to
 * registered listeners. requestOffers registers a listener and then either replays the cached
 * response or starts a single request through ApiHelper. That request carries device properties,
 * stored required information and rewards. onSuccess stores the response and trims required
 * information to location keys. onOffersAvailable then answers the requirements the device can
 * compute itself, and either asks again with those answers or notifies listeners. Required
 * information persists across runs as a serialized map file in the shared directory.
 */
package com.draratix.android.sdk.utility;

import android.os.Build;
import android.util.Log;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.roobit.android.restclient.RestResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class OfferHolder implements ApiHelper.OnComplete<OffersAvailableResponse> {
	// Ten second valid cache on Offer Available calls (before a fresh request is required).
	private static final long OFFER_AVAILABLE_VALID_TIMEOUT = 10 * 1000;

	/**
	 * Created lazily by getInstance; reset clears only this reference.
	 */
	private static OfferHolder _instance = null;

	private DraraTixHelper _helper = null;
	/**
	 * Non-null while a request is in flight; requestOffers starts a new request only when this is
	 * null, and every callback clears it.
	 */
	private ApiRequestHandler<OffersAvailableResponse> _requestHandler = null;
	private OffersAvailableResponse _offersAvailable = null;
	private final List<OnOffersAvailableResponseReceivedListener> _listeners = new ArrayList<OnOffersAvailableResponseReceivedListener>();
	/**
	 * Loaded from disk when the instance is built; getProperties adds every entry to each request
	 * as a name/value pair.
	 */
	private final Map<String, String> _requiredInformation = loadRequiredInformation();
	/**
	 * Milliseconds of the last success; 0 before any success, so the age check always counts as
	 * expired.
	 */
	private long _offersAvailableTimestamp = 0;
	/**
	 * Names of requirements answered locally in the current round; replaced with an empty list
	 * once listeners are notified.
	 */
	private ArrayList<String> _sentComputationalRequirements = new ArrayList<String>();
	private List<DraraTixReward> rewards = null;

	// tracks which draratix rewards were last sent with an offers request
	public List<DraraTixReward> getCurrentRewards() {
		return rewards;
	}

	public interface OnOffersAvailableResponseReceivedListener {
		void onOffersAvailable(OffersAvailableResponse response);
		void onNoOffersAvailable(OffersAvailableResponse response);
		void onError(int errorCode);
	}

	/**
	 * Iterates a copy of the map because removing from a map while iterating its own key set would
	 * throw. Runs on each success, so computed answers from the previous round are not carried
	 * into the next request. The trimmed map is then written to disk.
	 */
	private void clearRequiredInformation() {
		final ArrayList<String> allowed = new ArrayList<String>(4);
		allowed.add("latitude");
		allowed.add("longitude");
		allowed.add("postalcode");
		allowed.add("countrycode");

		final HashMap<String, String> copy = new HashMap<String, String>(_requiredInformation);
		for (final String key : copy.keySet()) {
			if (!allowed.contains(key)) {
				_requiredInformation.remove(key);
			}
		}
		saveRequiredInformation(_requiredInformation);
	}

	/**
	 * The first call binds the instance to whatever DraraTixHelper instance exists at that moment.
	 */
	public static OfferHolder getInstance() {
		if (_instance == null) {
			final DraraTixHelper helper = DraraTixHelper.getInstance();
			_instance = new OfferHolder(helper);
		}
		return _instance;
	}

	/**
	 * The resolveClass override refuses every class except HashMap and String, so only a map of
	 * strings can be read back. A missing file, a refused class or any read error leaves the map
	 * empty.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> loadRequiredInformation() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			final FileInputStream fileIn = new FileInputStream(requiredInformationFile());
			final ObjectInputStream in = new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					final String name = desc.getName();
					if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in required information file");
					}
					return super.resolveClass(desc);
				}
			};
			map = (Map<String, String>) in.readObject();
			in.close();
			fileIn.close();
		} catch(final IOException i) {
			Log.d("File", "Unable to open required information file.");
		} catch(final Exception e) {
			Log.d("File", "Unable to read required information file.");
		}
		return map;
	}

	/**
	 * Loops over a copy of the response's requirements so that entries can be removed from the
	 * response's own list. Three types are answered locally and stored under the requirement name:
	 * AndroidFeature gets "true" or "false", OpenGLVersion gets the GLES version string, and
	 * AppInstalled gets "true" or "false".
	 */
	private void onOffersAvailable() {
		final List<Requirement> requirements = _offersAvailable.getRequiredInformation();
		boolean sentComputationalRequirement = false;
		if (requirements != null) {

			final ArrayList<Requirement> reqs = new ArrayList<Requirement>(requirements);
			for (final Requirement req : reqs) {
				if (req.getType().equals("AndroidFeature")) {
					requirements.remove(req);
					_sentComputationalRequirements.add(req.getName());
					sentComputationalRequirement = true;

					final String feature = req.getFeature();
					if (!_helper.isFeatureAvailable(feature)) {
						_requiredInformation.put(req.getName(), "false");
					} else {
						_requiredInformation.put(req.getName(), "true");
					}
				} else if (req.getType().equals("OpenGLVersion")) {
					requirements.remove(req);
					_sentComputationalRequirements.add(req.getName());
					sentComputationalRequirement = true;
					_requiredInformation.put(req.getName(), _helper.getGLESVersion());
				} else if (req.getType().equals("AppInstalled")) {
					requirements.remove(req);
					_sentComputationalRequirements.add(req.getName());
					sentComputationalRequirement = true;
					final String pkg = req.getPackage();
					if (!_helper.isPackageInstalled(pkg)) {
						_requiredInformation.put(req.getName(), "false");
					} else {
						_requiredInformation.put(req.getName(), "true");
					}
				}
			}
		}

		// All remaining requirements were computed locally, so ask again with them attached.
		if (sentComputationalRequirement && requirements.size() == 0) {
			// A null listener forces a fresh request, and listeners already registered are
			// notified when it completes. If requirements is null the flag stays false, so size()
			// is never reached. For example, a response with no offers and one AppInstalled
			// requirement leaves an empty list, so the request is repeated with that name set to
			// "true" or "false".
			requestOffers(null, false);
			return;
		}

		_sentComputationalRequirements = new ArrayList<String>();

		// Requirements still left (ones not computed locally) count as available. Zero offers with
		// one such requirement calls onOffersAvailable; only zero offers and zero requirements
		// calls onNoOffersAvailable.
		boolean noOffersAvailable;
		if (_offersAvailable.getOffersAvailable() == null || _offersAvailable.getOffersAvailable().size() == 0) {
			if (requirements == null || requirements.size() == 0) {
				noOffersAvailable = true;
			} else {
				noOffersAvailable = false;
			}
		} else {
			noOffersAvailable = false;
		}

		synchronized (this) {
			// Looping over a copy lets a listener register or unregister from inside its callback
			// without disturbing the loop.
			for (final OnOffersAvailableResponseReceivedListener listener : new ArrayList<OnOffersAvailableResponseReceivedListener>(_listeners)) {
				if (!noOffersAvailable) {
					listener.onOffersAvailable(_offersAvailable);
				} else {
					listener.onNoOffersAvailable(_offersAvailable);
				}
			}
		}
	}

	/**
	 * Creates the shared directory first, so load and save can open the file directly.
	 */
	private static File requiredInformationFile() {
		new File(DraraTixHelper.kDraraTixSharedDirectory).mkdirs();
		final File file = new File(DraraTixHelper.kDraraTixSharedDirectory + "/" + "required_info.bin");
		return file;
	}

	/**
	 * Overwrites the file with the whole map. Failures are only logged, so the in-memory map is
	 * what later requests use.
	 */
	private static void saveRequiredInformation(final Map<String, String> map) {
		final File file = requiredInformationFile();
		try {
			final FileOutputStream fos = new FileOutputStream(file);
			final ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(map);
			out.close();
			fos.close();
		} catch(final Exception e) {
			Log.d("File", "Unable to open file");
		}
	}

	private OfferHolder(final DraraTixHelper helper) {
		_helper = helper;
	}

	/**
	 * Kept in memory only and sent with later requests. The next success drops it unless its key
	 * is one of the four location keys, which are the only entries saved to disk.
	 */
	public void addToRequiredInformation(final String name, final String value) {
		if (_requiredInformation.containsKey(name)) {
			_requiredInformation.remove(name);
		}
		_requiredInformation.put(name, value);
	}

	public OffersAvailableResponse getCurrentOffers() {
		return _offersAvailable;
	}

	/**
	 * Yields "type-id", e.g. type "video" and id 42 give "video-42". A null offer falls back to
	 * the cached offer only when exactly one is cached.
	 */
	public String getOfferImpressionString(final Offer offer) {
		Offer current_offer = offer;
		if (current_offer == null && this.getCurrentOffers() != null
				&& this.getCurrentOffers().getOffersAvailable() != null
				&& this.getCurrentOffers().getOffersAvailable().size() == 1) {
			current_offer = this.getCurrentOffers().getOffersAvailable().get(0);
		}
		if (null == current_offer) {
			return null;
		}
		final StringBuilder t = new StringBuilder(current_offer.getType());
		t.append("-");
		t.append(current_offer.getId());
		return t.toString();
	}

	public String getOfferPlayerUrl(final String requestLocation, final String type, final String id) {
		return ApiHelper.getOfferPlayerUrl(getProperties(), requestLocation, type, id);
	}

	/**
	 * Returns a fresh list on each call. uid is added only when a user id is set, and required
	 * information follows HashMap iteration order.
	 */
	public ArrayList<BasicNameValuePair> getProperties() {
		final ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

		pairs.add(new BasicNameValuePair("distributorid", _helper.getDistributorId()));
		pairs.add(new BasicNameValuePair("propertyid", _helper.getPropertyId()));
		pairs.add(new BasicNameValuePair("persistent_id", _helper.getDeviceId()));
		pairs.add(new BasicNameValuePair("device_type", "android"));
		pairs.add(new BasicNameValuePair("device_os_version", Build.VERSION.RELEASE));
		pairs.add(new BasicNameValuePair("device_model", Build.MODEL));
		if (_helper.getUserId() != null) {
			pairs.add(new BasicNameValuePair("uid", _helper.getUserId()));
		}

		for (final String key : _requiredInformation.keySet()) {
			pairs.add(new BasicNameValuePair(key, _requiredInformation.get(key)));
		}

		return pairs;

	}

	/**
	 * A null set means every reward from DraraTixHelper, and the set used is remembered as the
	 * current rewards. Each reward adds four pairs with repeated bracketed names, so two rewards
	 * add eight pairs in order.
	 */
	ArrayList<BasicNameValuePair> getPropertiesWithRewards(List<DraraTixReward> set) {
		final ArrayList<BasicNameValuePair> pairs = getProperties();

		if (null == set) {
			set = Arrays.asList(DraraTixHelper.getInstance().getRewards());
		}
		rewards = set;

		for (DraraTixReward reward : set) {
			pairs.add(new BasicNameValuePair("rewards[][title]", reward.getTitle()));
			pairs.add(new BasicNameValuePair("rewards[][reward_id]", String.valueOf(reward.getRewardId())));
			pairs.add(new BasicNameValuePair("rewards[][value_in_dollars]", String.valueOf(reward.getValueInDollars())));
			pairs.add(new BasicNameValuePair("rewards[][max_quantity]",  String.valueOf(reward.getMaxQuanity())));
		}

		return pairs;
	}

	/**
	 * Dropping the cache makes the next requestOffers fetch.
	 */
	public void offersHaveBeenShown() {
		_offersAvailable = null;
	}

	@Override
	public void onCancel(final ApiRequestHandler<OffersAvailableResponse> request) {
		_requestHandler = null;
	}

	/**
	 * Each listener gets the code and stays registered; the cached response is left as it was.
	 */
	@Override
	public void onFailure(final int code, final String error, final ApiRequestHandler<OffersAvailableResponse> request) {
		_requestHandler = null;
		synchronized (this) {
			for (final OnOffersAvailableResponseReceivedListener listener : new ArrayList<OnOffersAvailableResponseReceivedListener>(
					_listeners)) {
				listener.onError(code);
			}
		}
	}

	/**
	 * The handler is cleared first so that onOffersAvailable can start a follow-up request.
	 * Trimming happens before local answers are added, so a follow-up carries only location keys
	 * plus the new answers. Images are preloaded after listeners are notified or the follow-up
	 * starts.
	 */
	@Override
	public void onSuccess(final OffersAvailableResponse t, final RestResult result,
			final ApiRequestHandler<OffersAvailableResponse> request) {
		_requestHandler = null;
		_offersAvailableTimestamp = System.currentTimeMillis();
		_offersAvailable = t;
		clearRequiredInformation();
		onOffersAvailable();
		DraraTixViewUtilities.preloadRequiredImages(t);
	}

	/**
	 * Null listeners and listeners already registered are ignored.
	 */
	void registerForOffers(final OnOffersAvailableResponseReceivedListener listener) {
		synchronized (this) {
			if (listener != null && !_listeners.contains(listener)) {
				_listeners.add(listener);
			}
		}
	}

	public void requestOffers(final OnOffersAvailableResponseReceivedListener listener, final boolean allowStaleOffers) {
		requestOffers(listener, allowStaleOffers, null);
	}

	/**
	 * && binds tighter than ||, so it fetches when there is no cache, no listener, or stale data
	 * is refused and the cache is at least 10 s old. A cache made 12000 ms ago is fetched with
	 * allowStaleOffers false and replayed with true. While a request runs, nothing new starts and
	 * the listener waits for it. A replay reruns requirement handling and notifies all listeners,
	 * not just this one.
	 */
	public void requestOffers(final OnOffersAvailableResponseReceivedListener listener, final boolean allowStaleOffers, List<DraraTixReward> rewards) {
		registerForOffers(listener);
		if (_offersAvailable == null
				|| listener == null
				|| !allowStaleOffers
						&& _offersAvailableTimestamp + OFFER_AVAILABLE_VALID_TIMEOUT <= System.currentTimeMillis()) {
			if (_requestHandler == null) {
				_offersAvailable = null;
				_requestHandler = ApiHelper.getInstance(_helper.getContext()).offersAvailable(getPropertiesWithRewards(rewards), this);
			}
		} else {
			onOffersAvailable();
		}
	}

	/**
	 * The next getInstance builds a new holder that reloads the file; this object keeps its
	 * listeners and cache.
	 */
	public void reset() {
		_instance = null;
	}

	public void unregisterForOffers(final OnOffersAvailableResponseReceivedListener listener) {
		synchronized (this) {
			_listeners.remove(listener);
		}
	}
}
