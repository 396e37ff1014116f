package co.ronash.pushe.messaging;

import android.content.ContentValues;
import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.storage.CollectionDatabase;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.message.upstream.UpstreamPack;
import co.ronash.pushe.notification.JsonArray;
import co.ronash.pushe.notification.Pack;

import java.util.Map;

public class SendManager {
    private static SendManager instance;
    private Context context;


    /*
    Returns an instance of SendManager.
    Creates a new one according to the current context if needed.
    Sets the context field before returning*/
    public static SendManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SendManager.class) {
                if (instance == null) {
                    instance = new SendManager(context);
                }
            }
        }
        instance.context = context;
        return instance;
    }

    /*
    Sends the string data to pushe server.
    If sending the data is immediately required, it creates a dictionary pack from the input type and data and sends it.
    Otherwise it saves the data to the collection database for later sending.
    */
    public final void sendString(String type, String data) {
        if (isImmediate(type)) {
            Pack dataPack = new Pack();
            dataPack.put(type, data);
            uploadDataPack(type, dataPack);
        } else {
            saveString(type, data);
        }
    }

    /*
    Creates a listpack with a single pack inside it and calls uploadListPack
    */
    private void uploadDataPack(String type, Pack dataPack) {
        JsonArray array = new JsonArray();
        array.add(dataPack);
        uploadListPack(type, array);
    }

    /*
    Creates a pushe dictionary pack from a listpack and a string denoting its wanted key inside the dictionary.
    Uploads it to pushe server using a CollectionUploader
    */
    private void uploadListPack(String type, JsonArray listPack){
        Pack emptyPack = new Pack();
        final Pack pack = UpstreamPack.PackBuilder.toPushePack(emptyPack);
        pack.put(type, listPack);
        CollectionUploader uploader = new CollectionUploader(context);
        uploader.upload(pack);
    }

    /*
    Saves the input pack into CollectionDatabase and its type string using the type field as its type.
    */
    private synchronized void saveDataPack(String type, Pack dataPack) {
        CollectionDatabase database = new CollectionDatabase(context);
        long res = 0;

        if (dataPack != null) {
            final String json = dataPack.toJson().toString();
            final ContentValues insertValues = new ContentValues();
            insertValues.put("col_json", json);
            insertValues.put("col_type", type);
            res = database.database.insert("_collection_data", null, insertValues);
            if (res == -1) {
                Logger.warning("Inserting data to CollectionDB failed.", new LogData("collection-type", type, "Data" ,json));
            } else {
                database.addTotalSize(json.getBytes().length);
            }
        }

        if (res > 0) {
            Logger.info("SendManager saved pack to DB",
                    new LogData("Type", type,
                            "data", dataPack.toJson().toString(),
                            "size", String.valueOf(dataPack.toJson().toString().getBytes().length)));
        }

        flushIfNeeded();
    }

    /*
    Saves the input listpack into CollectionDatabase and its type string using the type field as its type.
    */
    private synchronized void saveListPack(String type, JsonArray listPack){
        CollectionDatabase database = new CollectionDatabase(context);
        database.insertCollection(listPack, type);
        Logger.info("SendManager saved ListPack to DB",
                new LogData("Type", type,
                        "listPack", listPack.toJsonString(),
                        "size" , String.valueOf(listPack.toJsonString().getBytes().length)));
        flushIfNeeded();
    }

    /*
    Saves the input string into CollectionDatabase and its type string using the type field as its type.
    */
    private synchronized void saveString(String type, String data) {
        CollectionDatabase database = new CollectionDatabase(context);
        long res = 0;

        if (data != null && !data.isEmpty()) {
            final ContentValues insertValues = new ContentValues();
            insertValues.put("col_json", data);
            insertValues.put("col_type", type);
            res = database.database.insert("_collection_data", null, insertValues);
            if (res != -1)
                database.addTotalSize(data.getBytes().length);
        }
        if (res > 0) {
            Logger.info("SendManager saved string to DB",
                    new LogData("Type", type,
                            "data", data,
                            "size", String.valueOf(data.getBytes().length)));
        }
        flushIfNeeded();
    }

    /*
    Gets the stored data in CollectionDatabase and uploads it in chunks using a CollectionUploader,
    then clears CollectionDatabase.
    If not forced, the last incomplete chunk is saved into CollectionDatabase again instead of being uploaded.*/
    public final synchronized void flushStored(boolean forced) {
        final CollectionDatabase collectionDatabase = new CollectionDatabase(context);
        Map<String, JsonArray> data = collectionDatabase.getCollections();
        CollectionUploader uploader = new CollectionUploader(context);
        Pack pushePack = new Pack();
        long pushePackSize = 0;
        for (String key : data.keySet()){
            for (int i = 0; i < data.get(key).size(); i++) {
                if (!pushePack.containsKey(key)) {
                    pushePack.put(key, new JsonArray());
                }
                try {
                    final Pack pack = data.get(key).getPack(i);
                    pushePack.getListPack(key).add(pack);
                    pushePackSize += pack.toJson().toString().getBytes().length;
                } catch (ClassCastException cce){
                    final String str = data.get(key).getString(i);
                    pushePack.getListPack(key).add(str);
                    pushePackSize += str.getBytes().length;
                }
                if(pushePackSize >= 3000L){
                    uploader.upload(UpstreamPack.PackBuilder.toPushePack(pushePack));
                    pushePack = new Pack();
                    pushePackSize = 0;
                }
            }
        }
        collectionDatabase.database.delete("_collection_data", null, null);
        collectionDatabase.database.execSQL("VACUUM");
        PreferenceStore.getInstance(context).putInt("_$_sch_total_size", 0);
        if (forced && pushePackSize > 0) {
            uploader.upload(UpstreamPack.PackBuilder.toPushePack(pushePack));
        }
        if (!forced) {
            for (String key : pushePack.keySet()) {
                collectionDatabase.insertCollection(pushePack.getListPack(key), key);
            }
        }
    }

    /*
    Saves the value of the setImmediate inside PreferenceStore */
    public final void setImmediate(String type, boolean enabled) {
        PreferenceStore.getInstance(context).putBoolean("$send_immediate_" + type, enabled);
    }

    /*
    Reads the boolean value associated with the input string inside PreferenceStore.
    If it doesn't exist, returns true for one special type and false for all others.
    * */
    private boolean isImmediate(String type) {
        if(type.equals(Constants.decode("")))
            return PreferenceStore.getInstance(context)
                .getBoolean("$send_immediate_"+type, true);
        else
            return PreferenceStore.getInstance(context)
                    .getBoolean("$send_immediate_"+type, false);
    }

    private SendManager(Context ctx) {
        context = ctx;
    }

    /*
    Checks whether the data be uploaded or not according the total size of the unsent data. If the size limit is exceeded, flushstores the data.
    */
    private synchronized void flushIfNeeded() {
        int totalSize = PreferenceStore.getInstance(context)
                .getInt("_$_sch_total_size", 0);
        if(totalSize >= 3000L) {
            flushStored(false);
        }
    }
    /*
    Uploads the list pack immediately or saves it for later, depending on the type's setting.
    */
    public final void sendList(String type, JsonArray listPack){
        if(isImmediate(type))
            uploadListPack(type, listPack);
        else{
            saveListPack(type, listPack);
        }
    }

    public final void sendMap(String type, Pack data){
        if(isImmediate(type))
            uploadDataPack(type, data);
        else{
            saveDataPack(type, data);
        }
    }
}
