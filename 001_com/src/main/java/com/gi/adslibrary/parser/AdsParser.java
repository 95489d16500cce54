/*
 * Holds the ad configuration read from a remote JSON object and picks which ad network to show.
 * loadAdsParser fills the shared state on the single lazily created instance: default banner and
 * interstitial weight lists, per-country weight lists keyed by ISO code, and a map from publisher
 * id to its full settings. The get...ByCountryIsoCode methods look up the device's country, run a
 * weighted random draw over a weight list to get an id, and resolve that id in the settings map.
 * Until the publishers section is loaded the settings map is empty, so every selection returns
 * null.
 */
package com.gi.adslibrary.parser;

import com.gi.adslibrary.data.CountryConfig;
import com.gi.adslibrary.data.DefaultConfig;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.data.PublisherWeight;
import com.gi.genericlibrary.system.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsParser {
	
	
	
	/**
	 * JSON keys for the sections of the ads object and for the fields of each country entry; the
	 * keys below name the fields inside each weight entry and publisher settings entry.
	 */
	private static final String TAG_ISO_CODE = "iso_code";
	private static final String TAG_PUBLICITY_DEFAULT = "publicityDefault";
	private static final String TAG_PUBLICITY_INTERSTITIAL_DEFAULT = "publicityInterstitialDefault";
	private static final String TAG_PUBLICITY_BY_COUNTRY = "publicityByCountry";
	private static final String TAG_PUBLISHER = "publisher";
	private static final String TAG_PUBLISHER_INTERSTITIAL = "publisher_interstitial";
	private static final String TAG_PUBLICITY_PUBLISHERS = "publicityPublishers";
	
	private static final String TAG_PUBLICITY_ID = "id";
	private static final String TAG_PUBLICITY_NAME = "name";
	private static final String TAG_PUBLICITY_HAS_INTERSTITIAL = "hasInterstitial";
	private static final String TAG_PUBLICITY_WEIGHT = "weight";
	private static final String TAG_PUBLICITY_PUBLISHER_ID = "publisherID";
	private static final String TAG_PUBLICITY_PARAMETERS = "parameters";
	private static final String TAG_PUBLICITY_PARAMETER_KEY = "key";
	private static final String TAG_PUBLICITY_PARAMETER_VALUE = "value";
	
	/**
	 * Key of the ads object inside the full remote configuration; ConfigParserAds uses it to find
	 * what to pass to loadAdsParser.
	 */
	public static final String TAG_ADS = "ads";	
	
	/**
	 * Keyed by the iso_code string exactly as given in the JSON. Lookups lowercase the device code
	 * first, so only lowercase keys can ever match.
	 */
	private Map<String, CountryConfig> publishersByCountryMap;
	/**
	 * Publisher settings keyed by id; the weighted draws return ids that are resolved here.
	 */
	private Map<Integer,PublicityData> publishersConfigMap;
	/**
	 * Fallback for countries with no entry, and the list the draws always use when alwaysAdmob is
	 * true. loadAdsParser sets its lists in place instead of replacing the object.
	 */
	private DefaultConfig publishersDefault;
	private static AdsParser adsParser;
	
	/**
	 * Seeded with the clock at construction and shared by banner and interstitial draws.
	 */
	private Random randomPublisher;
	
	private AdsParser() {
		this.publishersByCountryMap = new HashMap<String, CountryConfig>();
		this.publishersConfigMap = new HashMap<Integer, PublicityData>();
		this.publishersDefault = new DefaultConfig();
		this.randomPublisher = new Random(System.currentTimeMillis());		
	}	
	
	/**
	 * Creates the instance on the first call; every later call returns the same object with
	 * whatever state was loaded into it.
	 */
	public static AdsParser shareAdsParser() {
		if (adsParser == null) {
			adsParser = new AdsParser();
		}
		return adsParser;
	}
	
	/**
	 * Each section is applied only when its key is present, so a partial JSON leaves the other
	 * sections unchanged, and a null argument does nothing. A key that holds something other than
	 * an array makes getJSONArray throw, as does any malformed settings entry, and the exception
	 * reaches the caller.
	 */
	public void loadAdsParser (JSONObject adJSONObject) throws Exception {
		if (adJSONObject != null) {				
			if (adJSONObject.has(TAG_PUBLICITY_DEFAULT)) {
				JSONArray arrayPublishers = adJSONObject.getJSONArray(TAG_PUBLICITY_DEFAULT);
				List<PublisherWeight> arrayPublishersWeight = this.processPublishersWeight(arrayPublishers);
				this.publishersDefault.setBannerPublishers(arrayPublishersWeight);
			}
			
			
			if (adJSONObject.has(TAG_PUBLICITY_INTERSTITIAL_DEFAULT)) {
				JSONArray arrayPublishers = adJSONObject.getJSONArray(TAG_PUBLICITY_INTERSTITIAL_DEFAULT);
				List<PublisherWeight> arrayPublishersWeight = this.processPublishersWeight(arrayPublishers);
				this.publishersDefault.setInterstitialPublishers(arrayPublishersWeight);

			}
			
			
			if (adJSONObject.has(TAG_PUBLICITY_BY_COUNTRY)) {
				JSONArray arrayPublishersByCountry = adJSONObject.getJSONArray(TAG_PUBLICITY_BY_COUNTRY);

				Map<String, CountryConfig> publishersByCountryMap = this.processPublishersByCountry(arrayPublishersByCountry);
				
				this.publishersByCountryMap = publishersByCountryMap;
			}
			
			
			if (adJSONObject.has(TAG_PUBLICITY_PUBLISHERS)) {
				JSONArray arrayPublisherConfig = adJSONObject.getJSONArray(TAG_PUBLICITY_PUBLISHERS);
				Map<Integer,PublicityData> publishersConfigMap = this.readListPublicities(arrayPublisherConfig);
				
				this.publishersConfigMap = publishersConfigMap;
			}
			
		}
	}
	
	
	
	/**
	 * Entries that are not objects or have a bad field are logged and skipped, entries without
	 * iso_code are dropped, and a repeated iso_code keeps the later entry. A missing publisher
	 * list is left unset on that config.
	 */
	private Map<String, CountryConfig> processPublishersByCountry(JSONArray jsonArray) {
		Map<String, CountryConfig> toRet = new HashMap<String, CountryConfig>();
		if (jsonArray != null) {
			int len = jsonArray.length();
			
			for (int idx=0; idx < len; idx++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(idx);
					
					CountryConfig config = new CountryConfig();
					
					String isoCode = null;
					if (obj.has(TAG_ISO_CODE)) {
						isoCode = obj.getString(TAG_ISO_CODE);
						config.setIsoCode(isoCode);
					}
					
					if (obj.has(TAG_PUBLISHER)) {
						JSONArray arrayPublishers = obj.getJSONArray(TAG_PUBLISHER);
						List<PublisherWeight> arrayPublishersWeight = this.processPublishersWeight(arrayPublishers);
						config.setBannerPublishers(arrayPublishersWeight);
					}
					
					if (obj.has(TAG_PUBLISHER_INTERSTITIAL)) {
						JSONArray arrayPublishers = obj.getJSONArray(TAG_PUBLISHER_INTERSTITIAL);
						List<PublisherWeight> arrayPublishersWeight = this.processPublishersWeight(arrayPublishers);
						config.setInterstitialPublishers(arrayPublishersWeight);
					}
					
					
					if (isoCode != null) {
						toRet.put(isoCode, config);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return toRet;
	}
	
	/**
	 * Entries without an id are dropped, and bad entries are logged and skipped; a missing weight
	 * leaves the PublisherWeight default. The sort uses PublisherWeight's own ordering, which
	 * decides the order the draw walks the list. A null array gives an empty list.
	 */
	private List<PublisherWeight> processPublishersWeight(JSONArray jsonArray) {
		List<PublisherWeight> arrays = new ArrayList<PublisherWeight>();
		if (jsonArray != null) {
			int len = jsonArray.length();
			
			for (int idx=0; idx < len; idx++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(idx);
					
					PublisherWeight config = new PublisherWeight();
					
					Integer id = null;
					if (obj.has(TAG_PUBLICITY_ID)) {
						id = obj.getInt(TAG_PUBLICITY_ID);
						config.setId(id);
					}
					
					if (obj.has(TAG_PUBLICITY_WEIGHT)) {
						int weight = obj.getInt(TAG_PUBLICITY_WEIGHT);
						config.setWeight(weight);
					}
					
					
					if (id != null) {
						arrays.add(config);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if (arrays != null && arrays.size() > 0) {
				Collections.sort(arrays); 
			}
			
		}
		
		return arrays;
	}
	
	/**
	 * Uses the code from SystemInfo.getCountryPhone, lowercased. No code gives null, a code absent
	 * from the map gives the defaults, and a code mapped to null also gives null.
	 */
	public CountryConfig getPublisherConfigByCountryIsoCode() {
		CountryConfig toRet = null;
		
		String countryCode = SystemInfo.getCountryPhone();
		
		if (countryCode != null) {
			countryCode = countryCode.toLowerCase();
			
			if (this.publishersByCountryMap != null && this.publishersByCountryMap.containsKey(countryCode)) {
				CountryConfig countryAux = this.publishersByCountryMap.get(countryCode);
				if (countryAux != null) {
					toRet = countryAux;
				}
			} else {
				toRet = this.publishersDefault;
			}
		}
		
		return toRet;
	}
	
	
	/**
	 * The country lookup here only decides whether to draw at all; getNextBannerPublisher repeats
	 * it itself. An id of -1, or one missing from the settings map, gives null.
	 */
	public PublicityData getBannerPublisherByCountryIsoCode(boolean alwaysAdmob) {
		PublicityData toRet = null;
		
		CountryConfig publishersCountry = this.getPublisherConfigByCountryIsoCode();
		
		if (publishersCountry != null && this.publishersConfigMap != null) {
			Integer id = this.getNextBannerPublisher(alwaysAdmob);
			if (id >= 0 && this.publishersConfigMap.containsKey(id)) {
				toRet = this.publishersConfigMap.get(id);
			}
			
			
		}
		
		
		return toRet;
	}
	
	/**
	 * Same as the banner case, but the draw uses the interstitial lists.
	 */
	public PublicityData getInterstitialPublisherByCountryIsoCode(boolean alwaysAdmob) {
		PublicityData toRet = null;
		
		CountryConfig publishersCountry = this.getPublisherConfigByCountryIsoCode();
		
		if (publishersCountry != null && this.publishersConfigMap != null) {
			Integer id = this.getNextInterstitialPublisher(alwaysAdmob);
			if (id >= 0 && this.publishersConfigMap.containsKey(id)) {
				toRet = this.publishersConfigMap.get(id);
			}
			
			
		}
		
		return toRet;
	}
	
	/**
	 * Weighted draw: picks a number from 0 to 99, adds weights in list order and returns the id of
	 * the first entry whose running total exceeds it. With weights 60 and 40, a draw of 59 gives
	 * the first entry (60 > 59) and 75 the second (100 > 75). If the weights add up to 50, a draw
	 * of 70 matches nothing and -1 is returned, as for a null config or empty list.
	 */
	private Integer getNextBannerPublisher(boolean alwaysAdmob) {
		Integer toRet = -1;
		
		CountryConfig country = null;
		if (alwaysAdmob) {
			country = this.publishersDefault;
		} else {
			country = this.getPublisherConfigByCountryIsoCode();
		}
		
		
		if (country != null) {
			List<PublisherWeight> bannerPublishers = country.getBannerPublishers();
			
			if (bannerPublishers != null && bannerPublishers.size() > 0) {
				int number = this.randomPublisher.nextInt(100);
				int totalWeight = 0;
				int size = bannerPublishers.size();
				
				// The toRet == -1 test ends the loop at the first match.
				for (int idx=0; idx < size && toRet == -1; ++idx) {
					PublisherWeight publisher = bannerPublishers.get(idx);
					
					totalWeight += publisher.getWeight();
					
					if (totalWeight > number) {
						toRet = publisher.getId();
					}
				}
			}
			
		}
		
		return toRet;
	}
	
	/**
	 * Same weighted draw as getNextBannerPublisher, over the interstitial list of the chosen
	 * config.
	 */
	private Integer getNextInterstitialPublisher(boolean alwaysAdmob) {
		Integer toRet = -1;
		
		CountryConfig country = null;
		
		if (alwaysAdmob) {
			country = this.publishersDefault;
		} else {
			country = this.getPublisherConfigByCountryIsoCode();
		}
		
		if (country != null) {
			List<PublisherWeight> interstitialPublishers = country.getInterstitialPublishers();
			
			if (interstitialPublishers != null && interstitialPublishers.size() > 0) {
				int number = this.randomPublisher.nextInt(100);
				int totalWeight = 0;
				int size = interstitialPublishers.size();
				
				for (int idx=0; idx < size && toRet == -1; ++idx) {
					PublisherWeight publisher = interstitialPublishers.get(idx);
					
					totalWeight += publisher.getWeight();
					
					if (totalWeight > number) {
						toRet = publisher.getId();
					}
				}
			}
			
		}
		
		return toRet;
	}
	
	/**
	 * Unlike the weight parsers, this one has no per-entry catch, so one malformed entry throws
	 * and ends the whole parse. Missing hasInterstitial and weight become false and 0.
	 */
	private Map<Integer,PublicityData> readListPublicities(JSONArray arrayPublisherConfig) throws JSONException{
		Map<Integer,PublicityData> listPublicityData = new HashMap<Integer,PublicityData>();
		
		if (arrayPublisherConfig != null){

			for(int i=0;i<arrayPublisherConfig.length();i++){
				
				JSONObject objectPublisher = arrayPublisherConfig.getJSONObject(i);
				
				PublicityData publicityData  = new PublicityData();
				
				if(objectPublisher.has(TAG_PUBLICITY_ID))
					publicityData.setId(objectPublisher.getInt(TAG_PUBLICITY_ID));
				
				if(objectPublisher.has(TAG_PUBLICITY_NAME))
					publicityData.setName(objectPublisher.getString(TAG_PUBLICITY_NAME));
				
				if(objectPublisher.has(TAG_PUBLICITY_PUBLISHER_ID))					
					publicityData.setPublisherID(objectPublisher.getString(TAG_PUBLICITY_PUBLISHER_ID));
				
				if (!objectPublisher.has(TAG_PUBLICITY_HAS_INTERSTITIAL))
					publicityData.setHasInterstitial(false);
				else
					publicityData.setHasInterstitial(objectPublisher.getBoolean(TAG_PUBLICITY_HAS_INTERSTITIAL));
				
				if (!objectPublisher.has(TAG_PUBLICITY_WEIGHT))
					publicityData.setWeight(0);
				else
					publicityData.setWeight(objectPublisher.getInt(TAG_PUBLICITY_WEIGHT));
				
				// Only parameter entries with both key and value are kept, and a repeated key
				// keeps the later value. Without a parameters array, setParameters is never
				// called.
				if(objectPublisher.has(TAG_PUBLICITY_PARAMETERS)){
					HashMap<String, String> mapParameters = new HashMap<String, String>();
					JSONArray arrayParameters = objectPublisher.getJSONArray(TAG_PUBLICITY_PARAMETERS);
					for (int j = 0; j < arrayParameters.length(); j++) {
						JSONObject objectParameter = arrayParameters.getJSONObject(j);
						if (objectParameter.has(TAG_PUBLICITY_PARAMETER_KEY) && objectParameter.has(TAG_PUBLICITY_PARAMETER_VALUE)) {
							String key = objectParameter.getString(TAG_PUBLICITY_PARAMETER_KEY);
							String value = objectParameter.getString(TAG_PUBLICITY_PARAMETER_VALUE);
							mapParameters.put(key, value);
						}
					}
					
					publicityData.setParameters(mapParameters);
				}
				
				// A repeated id replaces the earlier entry.
				listPublicityData.put(publicityData.getId(),publicityData);
			}
			
		}
		
		return listPublicityData;
	}
	
	/**
	 * Direct lookup by id with no draw; returns null for an unknown id.
	 */
	public PublicityData getPublicityPublisher(int id) {
		PublicityData toRet = null;
		if (this.publishersConfigMap != null) {
			toRet = this.publishersConfigMap.get(id);
		}
		
		return toRet;
	}
	
	
	/**
	 * Orders by weight, highest first, and places nulls after every non-null item; two nulls
	 * compare equal. For weights 10 and 30, compare returns a positive value, so the entry with
	 * weight 30 sorts first.
	 */
	public class PublisherDataWeightComparator implements Comparator<PublicityData> {

	    @Override
	    public int compare(PublicityData o1, PublicityData o2) {
	    	int toRet = 0;
	    	
	    	if (o1 == null || o2 == null) {
	    		if (o1 == null) {
	    			if (o2 != null) {
	    				toRet = 1;
	    			}
	    		} else {
	    			toRet = -1;
	    		}
	    	} else {
	    		toRet = new Integer(o2.getWeight()).compareTo(o1.getWeight());
	    	}
	    	
	    	return toRet;
	    }
	}
	
	
	// Getters and Setters
	
	public Map<String, CountryConfig> getPublishersByCountryMap() {
		return publishersByCountryMap;
	}

	public void setPublishersByCountryMap(
			Map<String, CountryConfig> publishersByCountryMap) {
		this.publishersByCountryMap = publishersByCountryMap;
	}

	public Map<Integer, PublicityData> getPublishersConfigMap() {
		return publishersConfigMap;
	}

	public void setPublishersConfigMap(Map<Integer, PublicityData> publishersConfigMap) {
		this.publishersConfigMap = publishersConfigMap;
	}

	public DefaultConfig getPublishersDefault() {
		return publishersDefault;
	}

	public void setPublishersDefault(DefaultConfig publishersDefault) {
		this.publishersDefault = publishersDefault;
	}
	
	
	
	
}
