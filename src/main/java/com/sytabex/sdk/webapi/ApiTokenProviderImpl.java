/*
 * Persists the API token through ApiTokenTable and serves it back as an Observable. save updates
 * the stored record when one exists and creates one otherwise. apiToken reads the table when it is
 * called and emits the token once, or completes empty with a logged warning when the token is
 * absent or blank.
 */
package com.sytabex.sdk.webapi;

import android.util.Log;

import com.sytabex.sdk.database.ApiTokenDao;
import com.sytabex.sdk.database.ApiTokenTable;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

@Singleton
@SuppressWarnings({"unused"})
public final class ApiTokenProviderImpl implements ApiTokenProvider
{
    final ApiTokenTable table;


    @Inject
    public ApiTokenProviderImpl(ApiTokenTable api_token_table)
    {
        this.table = api_token_table;
    }


    @Override
    public void save(String api_token)
    {
        ApiTokenDao api_token_dao = table.get();
        // With no stored record a new ApiTokenDao is created; otherwise the existing record's
        // token is replaced, so repeated saves reuse that record.
        if(api_token_dao == null)
        {
            api_token_dao = new ApiTokenDao(api_token);
        }
        else
        {
            api_token_dao.token = api_token;
        }

        table.save(api_token_dao);
    }


    @Override
    public Observable<String> apiToken()
    {
        // The token is read when apiToken() is called, not at subscription, so a later subscriber
        // sees the value from the time of that call.
        String api_token = null;

        if(table.get() != null)
        {
            api_token = table.get().token;
        }

        Observable result;
        if(api_token != null && !api_token.isEmpty())
        {
            result = Observable.just(api_token);
        }
        else
        {
            Log.w("Freckle SDK Warning","Invalid or missing Api Token. \nEnsure you call Freckle.Builder().setApiToken()");
            // An empty Observable completes without emitting, so subscribers get only onCompleted.
            // A stored "" is treated the same as a missing token.
            result = Observable.empty();
        }
        return result;
    }
}
