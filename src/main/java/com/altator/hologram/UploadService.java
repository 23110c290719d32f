/*
 * Reads theme metadata and the starting layer from each intent into fields, posts an upload
 * notification, then calls uploadLayer for the first file. uploadLayer sends one file
 * synchronously and hands the result to handleUploadSuccess or handleUploadFailure. On success,
 * layerIndex advances and uploadLayer is called again with the id the server returned, until
 * layerIndex passes 2. The methods share state through fields: layerIndex, referencingId, download
 * and the notification builder. Every status change is broadcast locally with the same set of
 * extras.
 */
package com.altator.hologram;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.data.GenericResponseJSON;
import com.data.model.Download;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.network.ApiInterface;
import com.network.ApiManager;
import com.network.ProgressRequestBody;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Uploads a theme's three layers (0.jpg, then 1.png and 2.png) one after another. Each request
 * runs on the service's worker thread and each success starts the next, so the whole chain ends
 * before onHandleIntent returns and the next upload intent starts.
 */
public class UploadService extends IntentService {

    public UploadService() {
        super("Upload Service");
    }

    /**
     * Index of the layer being sent, 0 to 2; reaching 3 means the chain is complete. It also
     * drives the file name, the notification text and the broadcast extra.
     */
    private int layerIndex = 0;
    private int themeId;
    /**
     * Id the server returned for the last uploaded layer; each later layer is sent with it, and
     * broadcasts report it under the key referencingThemeId.
     */
    private int referencingId;
    /**
     * Id read from the intent when resuming at a later layer; onHandleIntent copies it into
     * referencingId before the first request.
     */
    private int referencingThemeId;
    private String themeName;
    private String themeAuthor;
    private String themeTags;
    private boolean fullVipAccess;
    /**
     * Progress holder shared by the request body's progress callback and the broadcasts;
     * onHandleIntent replaces it for each intent.
     */
    private Download download;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Passed unchanged to the request for every layer; each is 0 when the intent lacks it.
     */
    private int layer1Mode, layer2Mode = 0,specialFx= 0,category=0;
    private String extension =".jpg";


    private void handleUploadSuccess(GenericResponseJSON response) {
        // Advancing first makes the file name and the check below refer to the next layer.
        // Example: after 0.jpg succeeds, layerIndex becomes 1 and the next file is 1.png; after
        // 2.png it becomes 3 and the chain ends.
        layerIndex+=1;
        referencingId=  response.getReferencingId();
        // layerIndex is at least 1 at this point, so every following layer gets .png.
        extension = layerIndex==0 ? ".jpg" : ".png";
        if(layerIndex>2) { // upload has finished for all layers
            // Final success: the broadcast reports 100 percent, and the progress bar is removed
            // from notification 1 before it is reposted with the completion title.
            download.setType(1);
            download.setProgress(100);
            broadcastStatus(download, "upload_message_success");
            notificationManager.cancel(0);
            notificationManager.cancel(1);
            notificationBuilder.setSmallIcon(R.drawable.ic_success);
            notificationBuilder.setProgress(0, 0, false);

            // The closing text depends on the isFullVipAccess extra read in onHandleIntent.
            if (fullVipAccess) {
                notificationBuilder.setContentTitle("Theme has been posted");
                notificationBuilder.setContentText("you are a member of VIP instant verification");
            } else {
                notificationBuilder.setContentTitle("Theme has been submitted");
                notificationBuilder.setContentText("Review process might take up to 8h");
            }

            notificationManager.notify(1, notificationBuilder.build());
            return;
        }
        download.setType(1);
        broadcastStatus(download,"upload_message_progress");
        // The next request runs inside this call on the same worker thread, so up to three
        // uploadLayer calls are nested on the stack.
        uploadLayer(layerIndex+extension,response.getReferencingId());
    }

    /**
     * Called from the progress callback of the current file, so the bar shows that file's
     * percentage rather than the whole theme's. Layers are numbered from 1 in the text, e.g.
     * layerIndex 0 shows "uploading layer 1".
     */
    private void updateProgressNotification(Download download){
        notificationBuilder.setProgress(100, download.getProgress(), false);
        notificationBuilder.setContentText("uploading layer "+ (layerIndex+1));
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Receivers get the action both as the intent action and as the status, plus the same extras
     * for progress, success and failure.
     */
    private void broadcastStatus(Download download,String action){
        Intent update= new Intent(action);
        update.setAction(action);
        update.putExtra("download",download);
        update.putExtra("themeId",themeId);
        update.putExtra("referencingThemeId",referencingId);
        update.putExtra("layerIndex",layerIndex);
        update.putExtra("themeName",themeName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
    }

    private void uploadLayer(String layer,int referencingId){
        // A new Retrofit client is built for each layer; BASIC logging records only request and
        // response lines, and lenient Gson accepts loosely formed JSON replies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        Gson gson = new GsonBuilder().setLenient().create();
        ApiInterface api= new Retrofit.Builder()
                .baseUrl(ApiManager.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build().create(ApiInterface.class);
        // Files come from a hidden folder named after the theme id, e.g. themeId 42 with layer
        // "1.png" reads <external files dir>/.42/1.png.
        File imageFile=new File( getExternalFilesDir(null)+"/."+themeId+"/"+layer);
        ProgressRequestBody.UploadCallbacks uploadCallback= new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                download.setProgress(percentage);
                updateProgressNotification(download);
            }
        };
        ProgressRequestBody requestBody = new ProgressRequestBody(imageFile,uploadCallback );
        // The file is sent in the multipart field "image" under its own file name.
        MultipartBody.Part fileBody= MultipartBody.Part.createFormData("image", imageFile.getName(), requestBody);
        // These defaults are written back to the fields, so they hold for later layers too;
        // lowercasing the tags a second time changes nothing.
        if (themeAuthor==null){
            themeAuthor ="unkwn";
        }
        if (themeTags==null) {
            themeTags ="";
        }
        else{
            themeTags = themeTags.toLowerCase();
        }

        // fullVipAccess is sent as 2 when set and 0 otherwise; referencingId is 0 for the first
        // layer and the server's id after that.
        Call<GenericResponseJSON> call = api.uploadFile(themeName,themeAuthor,themeTags,referencingId,fullVipAccess? 2:0 ,layer1Mode , layer2Mode,specialFx,category,fileBody );
        Callback<GenericResponseJSON> callback = new Callback<GenericResponseJSON>() {
            @Override
            public void onFailure(Call<GenericResponseJSON> call, Throwable t) {
                handleUploadFailure(true);
            }

            @Override
            public void onResponse(Call<GenericResponseJSON> call, Response<GenericResponseJSON> response) {
                // Retrofit leaves the body null for non-2xx replies, so those replies and replies
                // flagged as errors both end here.
                if(response.body() == null || response.body().getError()){  // server-side error, not a network error
                    handleUploadFailure(false);
                }
                else{
                    handleUploadSuccess(response.body());
                }
            }
        };
        // execute() blocks the worker thread, which keeps the next queued intent from starting
        // mid-chain. The callback is invoked by hand so both outcomes share one handler. Only
        // IOException is caught; other exceptions propagate out of onHandleIntent.
        try {
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }

    }

    /**
     * Ends the chain, since uploadLayer is not called again. A fresh Download is broadcast, with
     * networkError true for transport failures and false for server rejections. The broadcast
     * still carries the layerIndex and referencingId of the failed layer.
     */
    private void handleUploadFailure(boolean isInternetError) {
        Download download= new Download();
        download.setType(1);
        download.setNetworkError(isInternetError);
        download.setProgress(100);
        broadcastStatus(download, "upload_message_fail");
        notificationManager.cancel(0);
        notificationBuilder.setSmallIcon(R.drawable.ic_warning);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentTitle("Theme upload failed");
        notificationBuilder.setContentText("You can also send your files to support@themes.example");
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // From Android O a notification must name a channel, so the channel is created before the
        // builder uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("Hologram channel", name, NotificationManager.IMPORTANCE_LOW);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } else notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(this, "Hologram channel") : new NotificationCompat.Builder(this);
        //build the initial notification with progress bar
        notificationBuilder
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Uploading Theme")
                .setContentText("Uploading Files")
                .setAutoCancel(true);

        // The bar starts at 1 of 100 so that it shows before the first progress callback.
        notificationBuilder.setProgress(100, 1, false);
        notificationManager.notify(1, notificationBuilder.build());
        // These are reset for each intent because the service instance and its fields persist
        // across queued intents.
        layerIndex = 0;
        download = new Download();
        if (intent.getExtras() == null) return;
            // themeId must be present as an Integer, because the cast unboxes it.
            themeId= (int) intent.getExtras().get("themeId");
            referencingThemeId= intent.getIntExtra("referencingThemeId",0);
            themeName = (String) intent.getExtras().get("themeName");
            themeAuthor = (String) intent.getExtras().get("themeAuthor");
            themeTags = (String) intent.getExtras().get("themeTags");
            fullVipAccess = intent.getBooleanExtra("isFullVipAccess",false);
            // retryStartIndex resumes a partial upload: 0 starts with 0.jpg, while 1 or 2 start
            // with that layer's .png and reuse referencingThemeId.
            layerIndex=  intent.getIntExtra("retryStartIndex",0);
            layer1Mode = intent.getIntExtra("layer1Mode",0);
            layer2Mode = intent.getIntExtra("layer2Mode",0);
            specialFx = intent.getIntExtra("specialFx",0);
            category = intent.getIntExtra("category",0);

            extension = layerIndex ==0 ? ".jpg" : ".png";
            if(layerIndex==0) { // the first layer has no referencing theme yet
                uploadLayer(layerIndex + extension, 0);
            }
            else{ // upload of other layers needs a referencingThemeId
                referencingId =  referencingThemeId;
                uploadLayer(layerIndex+ extension, referencingId);
            }


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only notification 0 is cleared here; notification 1 is left in place.
        notificationManager.cancel(0);
    }
}
