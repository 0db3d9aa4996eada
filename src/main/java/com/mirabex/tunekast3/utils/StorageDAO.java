package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirabex.tunekast3.parsers.ParserFactory;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One instance per injector, so all callers share the three storages created in the constructor.
 */
@Singleton
public class StorageDAO {

    // suffix of the marker key that tells whether a stored value is empty
    public static final String EMPTY_RESTORED_NAME = "_EMPTY_VALUE";

    // parser to use in data access
    @Inject
    private ParserFactory parserFactory;


    /**
     * Application context used to reach preferences and storages.
     */
    private Context context;

    /**
     *
     * Temp folder storage file storage. BE CAREFULL!!! Logically it shouldn`t be more then cache files and it
     * shouldn`t contain user-important data.
     */
    private FileStorage tempStorage;

    /**
     * "Files" folder storage file storage. Each application has it "root" and if user doesn`t delete it - all data will
     * stay.
     */
    private FileStorage filesStorage;

    /**
     * Persistence storage file storage - for all small but "long-living"(last access may be later, then few minutes
     * ago) and important data storing.
     */
    private FileStorage persistenceStorage;

    /**
     * Each storage ends up either initialized or null. Every method below that checks for null
     * logs and returns its default instead of failing.
     */
    @Inject
    public StorageDAO(Provider<Context> contextProvider) {
        // populate
        context = contextProvider.get();

        // TEMP
        // create our temporary storage - first try to use Cache folders and if failed
        // then -> Files folder
        tempStorage = new FileStorage();
        // try to initialize Temp
        if (!tempStorage.tryToInitialize("dao", context, 2)) {
            // log warning
            LogFactory.get().w(StorageDAO.class, "Can`t create Temp File storage - try to create Files storage.");

            // try to connect to "File" storage
            if (!tempStorage.tryToInitialize("dao", context, 3)) {
                // log error
                LogFactory.get().e(StorageDAO.class, "Can`t create Temp File storage.");

                // With a null temp storage, the temp restore, backup and check methods only log,
                // while the serializable temp methods use the field directly.
                tempStorage = null;
            }
        }

        // FILES
        // create main interface to files folder
        filesStorage = new FileStorage();

        // try to initialize
        if (!filesStorage.tryToInitialize("dao", context, 3)) {
            LogFactory.get().w(StorageDAO.class, "Can`t create Files File storage.");

            // set null to store
            filesStorage = null;
        }

        // PERSISTENCE
        // create our persistence storage - first try to use External Storage and if failed
        // then -> Files folder
        persistenceStorage = new FileStorage();
        // try to initialize Persistence
        if (!persistenceStorage.tryToInitialize("dao", context, 1)) {
            // log warning
            LogFactory.get().w(StorageDAO.class,
                    "Can`t create Persistence File storage - try to create Files storage.");

            // try to connect to "File" storage
            if (!persistenceStorage.tryToInitialize("dao", context, 3)) {
                // log error
                LogFactory.get().e(StorageDAO.class, "Can`t create Persistence File storage.");

                persistenceStorage = null;
            }
        }

    }

    /**
     * Checks if external storage is available for read and write
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a mounted, writable state counts; MEDIA_MOUNTED_READ_ONLY returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Stores an object in SharedPreferences.
     * 
     * For json storable just pass it
     * 
     * @param backupClass - class whose name is used as key when backupData is null.
     * @param backupData - json-storable data, that will be converted by it self to string
     */
    public void backupData(Class<?> backupClass, JsonStorable backupData) {
        if (backupData != null) {
            // The key comes from the runtime class of the data, not from backupClass, which names
            // the key only when the data is null. Simple names drop the package, so two classes
            // with the same simple name share one key.
            String name = backupData.getClass().getSimpleName();
            // check if data load is complete
            if (backupData.getLoadComplete()) {
                String json = backupData.getJsonData();
                // Value and marker go in one edit and commit() writes them synchronously, so they
                // are stored together.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(name, json)
                        .putBoolean(name + EMPTY_RESTORED_NAME, false).commit();
            } else {
                // Incomplete data overwrites any earlier value with "" and sets the marker.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(name, "")
                        .putBoolean(name + EMPTY_RESTORED_NAME, true).commit();
            }

        } else {
            String name = backupClass.getSimpleName();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(name, "")
                    .putBoolean(name + EMPTY_RESTORED_NAME, true).commit();
        }
    }

    /**
     * Uses boolean value to see if last backup was made out of complete data or it was empty value/incomplete hashmap
     * etc.
     */
    public boolean hasEmptyRestore(Class<?> backupClass) {
        boolean empty = false;

        if (backupClass != null) {
            // A class that was never backed up has no marker and reads as not empty.
            empty = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                    backupClass.getSimpleName() + EMPTY_RESTORED_NAME, false);
        }

        return empty;
    }

    /**
     * Method gets data from store and when it can - converts it in data class.
     * 
     * Data are returned in runtime, so users must catch and use them.
     */
    public Object restoreData(Class<?> restoredClass) {
        Object result = null;
        if (restoredClass != null) {
            String name = restoredClass.getSimpleName();
            // When nothing was stored under the name, the parser receives null.
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString(name, null);

            result = parserFactory.getParser(restoredClass).parse(json);
        }
        return result;
    }

    /**
     * Removes all data for custom restored class from storage
     */
    public boolean removeData(Class<?> restoredClass) {
        boolean removed = false;

        if (restoredClass != null) {
            String name = restoredClass.getSimpleName();

            // Only the value key is removed. The marker key stays, so hasEmptyRestore keeps
            // reporting the state of the last backup.
            removed = removeData(name);
        }

        return removed;
    }

    /**
     * Uses string key to determine restored data
     */
    public boolean removeData(String key) {
        boolean removed = false;

        if (!TextUtils.isEmpty(key)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(key)) {
                // Only the given key is removed; its marker key is a separate entry and stays.
                preferences.edit().remove(key).commit();
                removed = true;
            }
        }

        return removed;
    }

    /**
     * This is another implementation of restoreData - it applies params
     */
    public Object restoreDataWithParam(Class<?> restoredClass, Object param) {
        Object result = null;
        if (restoredClass != null) {
            String name = restoredClass.getSimpleName();
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString(name, null);

            // Same key as restoreData; the param is handed to the parser unchanged.
            result = parserFactory.getParserWithParams(restoredClass).parseWithParams(json, param);
        }
        return result;
    }

    /**
     * Like restore for simple, but for files system.
     * 
     * @param restoredClass - class that requires to build from json
     * @param key - storage key
     * @return null or restored object
     */
    public Object restoreDataFromFiles(Class<?> restoredClass, String key) {
        Object result = null;
        if (restoredClass != null && !TextUtils.isEmpty(key)) {
            if (filesStorage != null) {
                // A missing key reaches the parser as "", not as null like the preferences
                // restore.
                String json = filesStorage.restore(key, "");

                result = parserFactory.getParser(restoredClass).parse(json);
            } else {
                LogFactory.get().e(StorageDAO.class, "restoreDataFromFiles: filesStorage is null");
            }
        }
        return result;
    }

    /**
     * Like restore for simple, but for temp system.
     * 
     * @param restoredClass - class that requires to build from json
     * @param key - storage key
     * @return null or restored object
     */
    public Object restoreDataFromTemp(Class<?> restoredClass, String key) {
        Object result = null;
        if (restoredClass != null && !TextUtils.isEmpty(key)) {
            if (tempStorage != null) {
                String json = tempStorage.restore(key, "");

                result = parserFactory.getParser(restoredClass).parse(json);
            } else {
                LogFactory.get().e(StorageDAO.class, "restoreDataFromTemp: tempStorage is null");
            }
        }
        return result;
    }

    /**
     * Like restore for simple, but for files system and uses params
     * 
     * @param restoredClass - class that requires to build from json
     * @param key - storage key
     * @param restoreParams - params on restore abjects
     * @return null or restored object
     */
    public Object restoreDataFromFilesWithParam(Class<?> restoredClass, String key, Object restoreParams) {
        Object result = null;
        if (restoredClass != null && !TextUtils.isEmpty(key)) {
            if (filesStorage != null) {
                String json = filesStorage.restore(key, "");

                result = parserFactory.getParserWithParams(restoredClass).parseWithParams(json, restoreParams);
            } else {
                LogFactory.get().e(StorageDAO.class, "restoreDataFromFilesWithParam: filesStorage is null");
            }
        }
        return result;
    }

    /**
     * Like restore for simple, but for temp system and uses params
     * 
     * @param restoredClass - class that requires to build from json
     * @param key - storage key
     * @param restoreParams - params on restore abjects
     * @return null or restored object
     */
    public Object restoreDataFromTempWithParam(Class<?> restoredClass, String key, Object restoreParams) {
        Object result = null;
        if (restoredClass != null && !TextUtils.isEmpty(key)) {
            if (tempStorage != null) {
                String json = tempStorage.restore(key, "");

                result = parserFactory.getParserWithParams(restoredClass).parseWithParams(json, restoreParams);
            } else {
                LogFactory.get().e(StorageDAO.class, "restoreDataFromTempWithParam: tempStorage is null");
            }
        }
        return result;
    }

    /**
     * Stores data in the "Files" storage.
     * 
     * For json storable just pass it
     * 
     * @param key - storage key
     * @param backupData - json-storable data, that will be converted by it self to string
     */
    public void backupDataToFiles(String key, JsonStorable backupData) {
        if (!TextUtils.isEmpty(key)) {
            if (filesStorage != null) {
                if (backupData != null) {
                    // check if data load is complete
                    if (backupData.getLoadComplete()) {
                        String json = backupData.getJsonData();
                        // The value is written before the marker in two separate calls. If the
                        // second call does not happen, the marker of the previous backup stays.
                        filesStorage.store(key, json);
                        filesStorage.store(key + EMPTY_RESTORED_NAME, Boolean.FALSE.toString());
                    } else {
                        // Incomplete data replaces any earlier value with "" rather than keeping
                        // it.
                        filesStorage.store(key, "");
                        filesStorage.store(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString());
                    }

                } else {
                    filesStorage.store(key, "");
                    filesStorage.store(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString());
                }
            } else {
                LogFactory.get().e(StorageDAO.class, "backupDataToFiles: filesStorage is null");
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "backupDataToFiles: key is null or empty");
        }
    }

    /**
     * Stores data in the "Temp" storage.
     * 
     * For json storable just pass it
     * 
     * @param key - storage key
     * @param backupData - json-storable data, that will be converted by it self to string
     */
    public void backupDataToTemp(String key, JsonStorable backupData) {
        if (!TextUtils.isEmpty(key)) {
            if (tempStorage != null) {
                if (backupData != null) {
                    // check if data load is complete
                    if (backupData.getLoadComplete()) {
                        String json = backupData.getJsonData();
                        tempStorage.store(key, json);
                        tempStorage.store(key + EMPTY_RESTORED_NAME, Boolean.FALSE.toString());
                    } else {
                        tempStorage.store(key, "");
                        tempStorage.store(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString());
                    }

                } else {
                    tempStorage.store(key, "");
                    tempStorage.store(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString());
                }
            } else {
                LogFactory.get().e(StorageDAO.class, "backupDataToTemp: tempStorage is null");
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "backupDataToTemp: key is null or empty");
        }
    }

    /**
     * Uses boolean value to see if last backup was made out of complete data or it was empty value/incomplete hashmap
     * etc. This is just for files system
     */
    public boolean hasEmptyRestoreInFiles(String key) {
        boolean empty = false;

        if (filesStorage != null) {
            if (!TextUtils.isEmpty(key)) {
                // A missing marker reads as "true", so in files a key that was never backed up
                // counts as empty. The persistence checks default to "false" instead.
                empty = Boolean.parseBoolean(filesStorage.restore(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString()));
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "hasEmptyRestoreInFiles: filesStorage is null");
        }

        return empty;
    }

    /**
     * Uses boolean value to see if last backup was made out of complete data or it was empty value/incomplete hashmap
     * etc. This is just for temp system
     */
    public boolean hasEmptyRestoreInTemp(String key) {
        boolean empty = false;

        if (tempStorage != null) {
            if (!TextUtils.isEmpty(key)) {
                empty = Boolean.parseBoolean(tempStorage.restore(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString()));
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "hasEmptyRestoreInTemp: tempStorage is null");
        }

        return empty;
    }

    /**
     * Shows if persistence storage has data, described by passed class.
     */
    public boolean hasInPersistence(Class<?> restoredClass) {
        boolean has = false;

        if (restoredClass != null) {
            // Class lookups use simple names, so this finds a record written under that class's
            // simple name by any backup method.
            has = hasInPersistence(restoredClass.getSimpleName());
        }

        return has;
    }

    /**
     * Key must collect only STORED keys (files) names like
     * 
     * key1, key2
     * 
     * not
     * 
     * file.key
     */
    public boolean hasInPersistence(String key) {
        boolean has = false;

        if (persistenceStorage != null) {
            if (!TextUtils.isEmpty(key)) {
                // The key is asked for exactly; its marker key is a separate entry.
                has = persistenceStorage.hasKey(key);
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "hasInPersistence: persistenceStorage is null");
        }

        return has;
    }

    /**
     * Shows if files storage has data, described by passed class.
     */
    public boolean hasInFiles(Class<?> restoredClass) {
        boolean has = false;

        if (restoredClass != null) {
            has = hasInFiles(restoredClass.getSimpleName());
        }

        return has;
    }

    /**
     * Key must collect only STORED keys (files) names like
     * 
     * key1, key2
     * 
     * not
     * 
     * file.key
     */
    public boolean hasInFiles(String key) {
        boolean has = false;

        if (filesStorage != null) {
            if (!TextUtils.isEmpty(key)) {
                has = filesStorage.hasKey(key);
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "hasInFiles: filesStorage is null");
        }

        return has;
    }

    /**
     * Shows if temp storage has data, described by passed class.
     */
    public boolean hasInTemp(Class<?> restoredClass) {
        boolean has = false;

        if (restoredClass != null) {
            has = hasInTemp(restoredClass.getSimpleName());
        }

        return has;
    }

    /**
     * Key must collect only STORED keys (files) names like
     * 
     * key1, key2
     * 
     * not
     * 
     * file.key
     */
    public boolean hasInTemp(String key) {
        boolean has = false;

        if (tempStorage != null) {
            if (!TextUtils.isEmpty(key)) {
                has = tempStorage.hasKey(key);
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "hasInTemp: tempStorage is null");
        }

        return has;
    }

    /**
     * Restores data from the persistence storage. Reads only when the key exists there.
     * 
     * @param restoredClass - class whose parser builds the result
     * @param key - storage key
     * @return null or the object parsed with the parser factory
     */
    public Object restoreDataFromPersistence(Class<?> restoredClass, String key) {
        Object result = null;

        if (persistenceStorage != null) {
            // try to check
            if (restoredClass != null && !TextUtils.isEmpty(key) && persistenceStorage.hasKey(key)) {
                String json = persistenceStorage.restore(key, "");
                result = parserFactory.getParser(restoredClass).parse(json);
            }
        } else {
            LogFactory.get().e(StorageDAO.class, "restoreDataFromPersistence: persistenceStorage is null");
        }

        return result;
    }

    /**
     * Restores data from the persistence storage.
     * 
     * uses generics to show class support
     * 
     * @param restoredClass - class whose parser builds the result
     * @param key - storage key
     * @return null or the object parsed with the parser factory
     */
    public <T> T restoreDataFromPersistenceT(Class<T> restoredClass, String key) {
        Object result = null;

        if (!TextUtils.isEmpty(key)) {
            if (persistenceStorage != null) {
                // There is no hasKey check here, so a missing key reaches the parser as "".
                String json = persistenceStorage.restore(key, "");

                result = parserFactory.getParser(restoredClass).parse(json);
            } else {
                LogFactory.get().e(StorageDAO.class, "restoreDataFromPersistenceT: key is null or empty");
            }
        }

        // Unchecked cast: the parser's result must be of type T, or the caller gets a
        // ClassCastException at the assignment.
        return (T) result;
    }

    /**
     * Restores data from the persistence storage using the class simple name as key.
     * 
     * uses generics to show class support
     * 
     * @param restoredClass - class whose parser builds the result
     * @return null or the object parsed with the parser factory
     */
    public <T> T restoreDataFromPersistence(Class<T> restoredClass) {
        // The class is dereferenced before the called method checks it for null, so it must not be
        // null.
        Object result = restoreDataFromPersistence(restoredClass, restoredClass.getSimpleName());

        return (T) result;
    }

    /**
     * Generic implemenatation of serializable data restore.
     * 
     * Returns null if no data for key
     * 
     * @param key - key of data
     * @return object, stored to passed key
     */
    public <T extends java.io.Serializable> T restoreSerialazableFromPersistence(String key) {
        // The storage field is used without a null check, so the persistence storage must have
        // initialized before this is called.
        return (T) persistenceStorage.restoreSerializable(key, null);
    }

    /**
     * Generic implemenatation of serializable data restore.
     * 
     * @param restoreClass - class whose simple name is the key of data
     * @return object, stored to passed key
     */
    public <T extends java.io.Serializable> T restoreSerialazableFromPersistence(Class<T> restoreClass) {
        // The key is the simple name of the given class, so it finds data stored by
        // backupSerializableToPersistence(Serializable) only for that same class.
        return (T) persistenceStorage.restoreSerializable(restoreClass.getSimpleName(), null);
    }

    /**
     * Generic implemenatation of serializable data restore.
     * 
     * Returns null if no data for key
     * 
     * @param key - key of data
     * @return object, stored to passed key
     */
    public <T extends java.io.Serializable> T restoreSerialazableFromTemp(String key) {
        return (T) tempStorage.restoreSerializable(key, null);
    }

    /**
     * Generic implemenatation of serializable data restore.
     * 
     * Returns null if no data for key
     * 
     * @param key - key of data
     * @return object, stored to passed key
     */
    public <T extends java.io.Serializable> T restoreSerialazableFromFiles(String key) {
        return (T) filesStorage.restoreSerializable(key, null);
    }

    /**
     * Generic implemenatation of serializable data restore.
     * 
     * @param restoreClass - class whose simple name is the key of data
     * @return object, stored to passed key
     */
    public <T extends java.io.Serializable> T restoreSerialazableFromTemp(Class<T> restoreClass) {
        return (T) tempStorage.restoreSerializable(restoreClass.getSimpleName(), null);
    }

    /**
     * Interface to store serializable data.
     * 
     * @param key - key of data
     * @param data - non-null data to store with key
     */
    public void backupSerializableToPersistence(String key, Serializable data) {
        // The persistence storage must be initialized. No marker key is written for serializable
        // data.
        persistenceStorage.storeSerializable(key, data);
    }

    /**
     * Interface to store serializable data.
     * 
     * @param key - key of data
     * @param data - non-null data to store with key
     */
    public void backupSerializableToFiles(String key, Serializable data) {
        filesStorage.storeSerializable(key, data);
    }

    /**
     * Interface to store serializable data.
     * 
     * @param key - key of data
     * @param data - non-null data to store with key
     */
    public void backupSerializableToTemp(String key, Serializable data) {
        tempStorage.storeSerializable(key, data);
    }

    /**
     * Interface to store serializable data under its class simple name.
     * 
     * @param data - non-null data to store
     */
    public void backupSerializableToPersistence(Serializable data) {
        // The key is the runtime class simple name of the data, so a subclass instance is stored
        // under the subclass name.
        persistenceStorage.storeSerializable(data.getClass().getSimpleName(), data);
    }

    /**
     * Interface to store serializable data under its class simple name.
     * 
     * @param data - non-null data to store
     */
    public void backupSerializableToTemp(Serializable data) {
        tempStorage.storeSerializable(data.getClass().getSimpleName(), data);
    }

    /**
     * Saves data to persistence storage.
     * 
     * Stores the json value when load is complete and an empty value mark otherwise
     * 
     * @param key - storage key
     * @param backupData - json-storable data
     */
    public void backupDataToPersistence(String key, JsonStorable backupData) {
        if (!TextUtils.isEmpty(key)) {

            if (persistenceStorage != null) {
                if (backupData != null) {
                    // check if data load is complete
                    if (backupData.getLoadComplete()) {
                        String json = backupData.getJsonData();
                        persistenceStorage.store(key, json);
                        persistenceStorage.store(key + EMPTY_RESTORED_NAME, Boolean.FALSE.toString());
                    } else {
                        persistenceStorage.store(key, "");
                        persistenceStorage.store(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString());
                    }

                } else {
                    persistenceStorage.store(key, "");
                    persistenceStorage.store(key + EMPTY_RESTORED_NAME, Boolean.TRUE.toString());
                }
            } else {
                LogFactory.get().e(StorageDAO.class, "backupDataToPersistence: persistenceStorage is unavalable");
            }

        } else {
            LogFactory.get().e(StorageDAO.class, "backupDataToPersistence: key is null or empty");
        }
    }

    /**
     * Saves data to persistence storage under its class simple name.
     * 
     * @param backupData - json-storable data
     */
    public void backupDataToPersistence(JsonStorable backupData) {
        if (backupData != null) {
            // Keyed by the simple name of the data's runtime class, which
            // hasEmptyRestoreInPersistence(Class) and restoreDataFromPersistence(Class) look up.
            backupDataToPersistence(backupData.getClass().getSimpleName(), backupData);
        } else {
            LogFactory.get().e(StorageDAO.class, "backupDataToPersistence: Data is null");
        }
    }

    /**
     * Uses boolean value to see if last backup was made out of complete data or it was empty value/incomplete hashmap
     * etc.
     */
    public boolean hasEmptyRestoreInPersistence(Class<?> backupedClass, String key) {
        boolean empty = false;

        if (backupedClass != null && persistenceStorage != null) {
            // A missing marker reads as "false" here, the opposite of the files and temp checks.
            // The key itself is not checked, and a null key is concatenated as "null".
            empty =
                    Boolean.parseBoolean(persistenceStorage.restore(key + EMPTY_RESTORED_NAME,
                            Boolean.FALSE.toString()));
        } else {
            LogFactory.get().e(StorageDAO.class,
                    "hasEmptyRestoreInPersistence: restored or persistenceStorage is null");
        }

        return empty;
    }

    /**
     * Uses boolean value to see if last backup was made out of complete data or it was empty value/incomplete hashmap
     * etc. This is redefinition for name = class name
     */
    public boolean hasEmptyRestoreInPersistence(Class<?> backupedClass) {
        boolean empty = false;

        if (backupedClass != null && persistenceStorage != null) {
            empty =
                    Boolean.parseBoolean(persistenceStorage.restore(backupedClass.getSimpleName() + EMPTY_RESTORED_NAME,
                            Boolean.FALSE.toString()));
        } else {
            LogFactory.get().e(StorageDAO.class,
                    "hasEmptyRestoreInPersistence: restored or persistenceStorage is null");
        }

        return empty;
    }

    /**
     * Removes a record (with suffixes) from persistence
     */
    public boolean removeKeyInPersistence(String key) {
        boolean result = false;

        if (!TextUtils.isEmpty(key) && persistenceStorage != null) {
            // The result reports only the value key, and the marker removal result is ignored.
            // Nothing is logged when the key or the storage is missing, unlike the files and temp
            // variants.
            result = persistenceStorage.removeKey(key);

            persistenceStorage.removeKey(key + EMPTY_RESTORED_NAME);
        }

        return result;
    }

    /**
     * Removes a record (with suffixes) from files
     */
    public boolean removeKeyInFiles(String key) {
        boolean result = false;

        if (!TextUtils.isEmpty(key) && filesStorage != null) {
            result = filesStorage.removeKey(key);

            filesStorage.removeKey(key + EMPTY_RESTORED_NAME);
        } else {
            LogFactory.get().e(StorageDAO.class, "removeKeyInFiles: key or filesStorage is null");
        }

        return result;
    }

    /**
     * Removes a record (with suffixes) from temp
     */
    public boolean removeKeyInTemp(String key) {
        boolean result = false;

        if (!TextUtils.isEmpty(key) && tempStorage != null) {
            result = tempStorage.removeKey(key);

            tempStorage.removeKey(key + EMPTY_RESTORED_NAME);
        } else {
            LogFactory.get().e(StorageDAO.class, "removeKeyInTemp: key or tempStorage is null");
        }

        return result;
    }

    /**
     * Lists all keys for persistence
     */
    public ArrayList<String> getKeysInPersistence() {
        ArrayList<String> result = null;
        if (persistenceStorage != null) {
            result = getKeysInFileStorage(persistenceStorage);
        } else {
            LogFactory.get().e(StorageDAO.class, "getKeysInPersistence: persistenceStorage is null");
            // An empty list is returned rather than null when the storage is missing.
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Lists all keys for temp
     */
    public ArrayList<String> getKeysInTemp() {
        ArrayList<String> result = null;
        if (tempStorage != null) {
            result = getKeysInFileStorage(tempStorage);
        } else {
            LogFactory.get().e(StorageDAO.class, "getKeysInPersistence: tempStorage is null");
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Lists all keys for persistence, filtered by pattern and flags
     */
    public ArrayList<String> getKeysInPersistence(String regExpFilter, int regExpFlags) {
        ArrayList<String> result = null;
        if (persistenceStorage != null) {
            result = getKeysInFileStorage(persistenceStorage, regExpFilter, regExpFlags);
        } else {
            LogFactory.get().e(StorageDAO.class, "getKeysInPersistence: persistenceStorage is null");
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Lists all keys for tempStorage, filtered by pattern and flags
     */
    public ArrayList<String> getKeysInTemp(String regExpFilter, int regExpFlags) {
        ArrayList<String> result = null;
        if (tempStorage != null) {
            result = getKeysInFileStorage(tempStorage, regExpFilter, regExpFlags);
        } else {
            LogFactory.get().e(StorageDAO.class, "getKeysInTemp: tempStorage is null");
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Lists all keys for files, filtered by pattern and flags
     */
    public ArrayList<String> getKeysInFiles(String regExpFilter, int regExpFlags) {
        ArrayList<String> result = null;
        if (filesStorage != null) {
            result = getKeysInFileStorage(filesStorage, regExpFilter, regExpFlags);
        } else {
            LogFactory.get().e(StorageDAO.class, "getKeysInFiles: filesStorage is null");
            result = new ArrayList<String>();
        }
        return result;
    }

    /**
     * Lists all keys for File storage filtered witout extra values
     * 
     * @param fileStorage - storage
     * @return keys
     */
    private ArrayList<String> getKeysInFileStorage(FileStorage fileStorage) {
        // Unlike the filtered variant, this does not check listKeys for null, so the storage must
        // return a list here.
        ArrayList<String> keys = fileStorage.listKeys();
        // Every record written by the backup methods takes two keys, value and marker, so half the
        // listed count is the expected size. For example, 10 keys give a starting capacity of 5.
        ArrayList<String> result = new ArrayList<String>(keys.size() / 2);

        for (String key : keys) {
            boolean extra = key.endsWith(EMPTY_RESTORED_NAME);
            // A key that ends with the suffix and has the same length is exactly "_EMPTY_VALUE".
            // It is kept as an ordinary key, while any longer key with that ending is a marker and
            // is skipped.
            boolean nonext = key.length() == EMPTY_RESTORED_NAME.length();

            // test if this is just non-extra - no suffix key or
            // this is pure non-ext empty key
            if (!extra || (extra && nonext)) {
                result.add(key);
            }
        }

        return result;
    }

    /**
     * Lists all keys for File storage filtered witout extra values and matching the pattern
     */
    private ArrayList<String> getKeysInFileStorage(FileStorage fileStorage, String regExpFilter, int regExpFlags) {
        ArrayList<String> result = new ArrayList<String>();

        // null filter is treated as an empty pattern
        if (regExpFilter == null) {
            regExpFilter = "";
        }
        Pattern pattern = Pattern.compile(regExpFilter, regExpFlags);

        ArrayList<String> keys = fileStorage.listKeys();
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                boolean extra = key.endsWith(EMPTY_RESTORED_NAME);
                boolean nonext = key.length() == EMPTY_RESTORED_NAME.length();

                // test if this is just non-extra - no suffix key or
                // this is pure non-ext empty key
                if (!extra || (extra && nonext)) {
                    // matches() requires the whole key to fit the pattern. With flags 0, the
                    // filter "news.*" accepts "news_1", but the filter "news" rejects it. The
                    // empty pattern from a null filter only accepts an empty key.
                    if (pattern.matcher(key).matches()) {
                        result.add(key);
                    }
                }
            }
        }

        return result;
    }

}
