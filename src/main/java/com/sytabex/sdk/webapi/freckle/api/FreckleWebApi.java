package com.sytabex.sdk.webapi.freckle.api;

import com.sytabex.sdk.webapi.freckle.model.ActionResponse;
import com.sytabex.sdk.webapi.freckle.model.BeaconActionRequest;
import com.sytabex.sdk.webapi.freckle.model.BeaconRequest;
import com.sytabex.sdk.webapi.freckle.model.BeaconResponse;
import com.sytabex.sdk.webapi.freckle.model.CampaignActionRequest;
import com.sytabex.sdk.webapi.freckle.model.VirtualBeaconsResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

/**
 * The Observable methods send their request when subscribed. The rest are synchronous: they block
 * the calling thread, so keep them off Android's main thread. In Retrofit they throw RetrofitError
 * on network or HTTP failure. The raw Response results are returned without conversion.
 */
public interface FreckleWebApi {

    /*
    * Returns list of beacons for the device to monitor
    * */
    @POST("/beacons_list")
    Observable<BeaconResponse> getBeacons(@Body BeaconRequest request);


    /*
    * Returns list of virtual beacons
    * */
    @POST("/virtual_beacons_list")
    Observable<VirtualBeaconsResponse> getVirtualBeacons(@Body BeaconRequest request);


    /*
    * Notify about entering the beacon area
    * */
    @POST("/enter")
    ActionResponse enter(@Body BeaconActionRequest request);


    /*
    * Notify about exiting the beacon area
    * */
    @POST("/exit")
    ActionResponse exit(@Body BeaconActionRequest request);


    /*
    * Notify about notification display
    * */
    @POST("/notify")
    Response notify(@Body CampaignActionRequest request);

    /*
    * Notify about notification opening
    * */
    @POST("/click")
    Response click(@Body CampaignActionRequest request);

    /*
    * Notify about near-detection
    * */
    @POST("/near")
    ActionResponse near(@Body BeaconActionRequest request);

}
