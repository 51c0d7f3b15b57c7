/*
 * For each intent it receives, this IntentService builds an UploadSyncBookmarksData bound to the
 * service and calls execute on it, without reading the intent.
 */
package com.fenrivio.services;

import android.app.IntentService;
import android.content.Intent;

import com.fenrivio.webservices.UploadSyncBookmarksData;

public class SyncServices extends IntentService {

    public SyncServices(){
        super("SyncServices");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UploadSyncBookmarksData webservice = new UploadSyncBookmarksData(SyncServices.this);
        webservice.execute();
    }
}
