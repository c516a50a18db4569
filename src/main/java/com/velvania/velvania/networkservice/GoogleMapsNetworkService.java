/*
 * Declares Retrofit calls to Google Maps web services: directions plus several Places lookups,
 * namely details, find-from-text, nearby search, text search and autocomplete. Each call returns
 * an RxJava Observable that emits the parsed JSON response. The paths are relative, so the
 * Retrofit instance's base URL supplies the API root. Every argument becomes a query parameter
 * under the name shown, and Retrofit leaves out a parameter whose value is null.
 */
package com.velvania.velvania.networkservice;

import com.velvania.velvania.model.network.GooglePlaceAutocompleteResponse;
import com.velvania.velvania.model.network.GooglePlaceDetailResponse;
import com.velvania.velvania.model.network.GooglePlaceFindPlaceFromTextResponse;
import com.velvania.velvania.model.network.GooglePlaceTextSearchResponse;
import com.velvania.velvania.model.network.GoogleRoute;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleMapsNetworkService {

    /**
     * origin and destination are passed as text; mode picks the travel mode and apikey is sent as
     * key.
     */
    @GET("directions/json")
    Observable<GoogleRoute> queryRoute(@Query("origin") String origin,
                                                @Query("destination") String destination,
                                                @Query("sensor") String sensor,
                                                @Query("mode") String mode,
                                                @Query("key") String apikey);



    /**
     * fields limits which place fields come back; passing the same sessiontoken used with
     * queryAutocomplete links this lookup to that session.
     */
    @GET("place/details/json")
    Observable<GooglePlaceDetailResponse> queryPlaceDetails(@Query("placeid") String placeid,
                                                                  @Query("sensor") String sensor,
                                                                  @Query("key") String apikey,
                                                                  @Query("language") String language,
                                                                  @Query("fields") String fields,
                                                                  @Query("sessiontoken") String sessiontoken
    );

    /**
     * inputType tells the service how to read input; fields selects what each candidate returns.
     */
    @GET("place/findplacefromtext/json")
    Observable<GooglePlaceFindPlaceFromTextResponse> findPlaceFromText(@Query("input") String input,
                                                              @Query("language") String language,
                                                              @Query("sensor") String sensor,
                                                              @Query("inputtype") String inputType,
                                                              @Query("fields") String fields,
                                                              @Query("key") String apikey);

    /**
     * location is a single "lat,lng" string and radius is an Integer, so passing null leaves it
     * out of the query.
     */
    @GET("place/search/json")
    Observable<GooglePlaceTextSearchResponse> queryPlaceNearby(@Query("location") String location,
                                                             @Query("radius") Integer radius,
                                                             @Query("type") String type,
                                                             @Query("key") String apikey,
                                                             @Query("language") String language
    );

    /**
     * Searches by free text; no location or radius is sent.
     */
    @GET("place/textsearch/json")
    Observable<GooglePlaceTextSearchResponse> queryPlaceTextSearch(@Query("query") String query,
                                                               @Query("sensor") String sensor,
                                                               @Query("key") String apikey,
                                                               @Query("language") String language
    );

    /**
     * Returns suggestions for partial input; reuse one sessiontoken across the keystrokes of a
     * single search.
     */
    @GET("place/autocomplete/json")
    Observable<GooglePlaceAutocompleteResponse> queryAutocomplete(@Query("input") String input,
                                                                  @Query("sensor") String sensor,
                                                                  @Query("key") String apikey,
                                                                  @Query("language") String language,
                                                                  @Query("sessiontoken") String sessiontoken
    );


}
