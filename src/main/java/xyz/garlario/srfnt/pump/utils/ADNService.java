/*
 * Handles notification pause/resume actions in a background worker: it reads the status and id
 * extras, pauses a RUNNING download, resumes a PAUSED one and ignores any other status.
 */
package xyz.garlario.srfnt.pump.utils;

import android.app.IntentService;
import android.content.Intent;

import downloader.DownloadManager2;

public class ADNService extends IntentService {

    public ADNService() {
        super("pause-download-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String status = intent.getStringExtra("status");
        String id = intent.getStringExtra("id");

        switch (status) {
            case "RUNNING": DownloadManager2.pause(id); break;
            case "PAUSED": DownloadManager2.resume(id);
        }
    }
}
