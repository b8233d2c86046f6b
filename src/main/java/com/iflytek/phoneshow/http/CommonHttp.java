/*
 * Sends POST requests to the call-show service, each carrying one call-show id. Each method names
 * its service through a ServiceValuePair, adds the id under "callShowUuid", and posts a
 * PhoneShowStringRequest aimed at the test base URL through PhoneShowRequestController. That
 * controller must have been initialised first, or postRequest throws IllegalStateException.
 */
package com.iflytek.phoneshow.http;

import com.android.volley.VolleyError;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.config.URLConfig;
import com.iflytek.phoneshow.domain.BaseResultJson;

/**
 * @ClassName: CommonHttp
 * @Description: 所有访问接口的陈述类
 * 
 */
public class CommonHttp
{

    public static void getCallShowUser( String callShowUuid )
    {
        ServiceValuePair serviceValuePair = new ServiceValuePair( URLConfig.getCallShowUser() );
        serviceValuePair.put( "callShowUuid", callShowUuid );
        // The callback takes the application context from PhoneShowAPIImpl; the parsed
        // BaseResultJson goes to onSuccess and Volley errors go to onFailure.
        PhoneShowRequestController.postRequest( new PhoneShowStringRequest( serviceValuePair, URLConfig.getTestBaseUrl(), new PhoneShowStringRequest.PhoneShowHttpCallBack( PhoneShowAPIImpl.getApplicationContext() )
        {

            @Override
            public void onSuccess( BaseResultJson resultJson )
            {

            }

            @Override
            public void onFailure( VolleyError error )
            {

            }
        } ) );
    }

    public static void getCallShowShow( String callShowUuid )
    {
        // The same steps as getCallShowUser; only the service name taken from URLConfig differs.
        ServiceValuePair serviceValuePair = new ServiceValuePair( URLConfig.getCallShowShow() );
        serviceValuePair.put( "callShowUuid", callShowUuid );
        PhoneShowRequestController.postRequest( new PhoneShowStringRequest( serviceValuePair, URLConfig.getTestBaseUrl(), new PhoneShowStringRequest.PhoneShowHttpCallBack( PhoneShowAPIImpl.getApplicationContext() )
        {

            @Override
            public void onSuccess( BaseResultJson resultJson )
            {

            }

            @Override
            public void onFailure( VolleyError error )
            {

            }
        } ) );
    }

}
