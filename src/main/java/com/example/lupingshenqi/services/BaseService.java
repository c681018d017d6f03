/*
 * Gives each subclass service one background HandlerThread, started in onCreate and quit in
 * onDestroy, whose Handler passes every message to the overridable processMessage. A subclass must
 * call super.onCreate before using workerHandler, since the field is null until then.
 */
package com.example.lupingshenqi.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

public class BaseService extends Service {


    protected HandlerThread workerThread ;
    protected Handler workerHandler ;

    // Runs on the worker thread for every message sent to workerHandler; subclasses override it.
    public void processMessage(Message msg){

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        workerThread = new HandlerThread("identify");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                processMessage(msg);

                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing for this plain Handler.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(workerThread != null) {
            workerThread.quit();
        }
    }
}
