package net.taldalor.xfinityshare.common.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.taldalor.xfinityshare.utilities.Log;

/**
 * A class used to track the state of various Services.
 * Using the service name and keys, values can be recorded and retrieved
 *
 */
public class ServiceTracker {

  /**
   * Static, so state is shared process-wide. The inner maps are HashMap, which allows the null
   * values used as "has run" markers, where ConcurrentHashMap would not.
   */
  private static ConcurrentHashMap<String, HashMap<Object, Object>> mServiceTracker = new ConcurrentHashMap<String, HashMap<Object,Object>>();

  private static class TrackerHolder{
    /**
     * Created on the first getInstance call, when the holder class is initialized.
     */
    static final ServiceTracker INSTANCE = new ServiceTracker();
  }

  public static ServiceTracker getInstance(){
    return TrackerHolder.INSTANCE;
  }

  private ServiceTracker(){
    //no method
  }

  /**
   *  Checks if a key value exists in current state
   * @param serviceName the name of the service to track
   * @param key the tracker key.
   * @return true if the serviceName or KEY pair exists in the current service state
   */
  public synchronized boolean containsKey(String serviceName, Object key){
    // A null key always gives false.
    return key == null ? false : mServiceTracker.containsKey(serviceName) &&
        mServiceTracker.get(serviceName).containsKey(key);
  }

  public boolean containsKey(String serviceName){
    // A null or empty name gives false without touching the map.
    return  TextUtils.isEmpty(serviceName) ? false : mServiceTracker.containsKey(serviceName);
  }

  /**
   * Record the state of the service.
   * If value is null then the service is only being marked as "has running" or not
   *
   * @param serviceName the name of the service to track
   * @param key the tracker key
   * @param value the value to store in the tracker.  Can be null to mark the service as "has running" or not
   */
  public synchronized void recordServiceState(String serviceName, Object key, Object value){

    // A null key is ignored and nothing is recorded.
    if(key != null) {
      if (mServiceTracker.containsKey(serviceName)) {

        // An existing key is overwritten; a null value still leaves the key present.
        mServiceTracker.get(serviceName).put(key, value);

      } else {

        HashMap<Object, Object> item = new HashMap<Object, Object>();
        item.put(key, value);
        mServiceTracker.put(serviceName, item);

      }
    }
  }

  /**
   * Add a key to the service state to indicate that it has been run
   *
   * @param serviceName the name of the service to track
   * @param key the tracker key
   */
  public void recordServiceState(String serviceName, Object key) {
      recordServiceState(serviceName, key, null);
  }

  /**
   * Remove a key from the Service State tracker and remove the Service entry if it is empty.
   *
   * @param serviceName the name of the service to track
   * @param key the tracker key
   */
  public synchronized void clearServiceState(String serviceName, Object key){
   try {
        if (this.containsKey(serviceName, key)) {
          mServiceTracker.get(serviceName).remove(key);
         }
        // Drops the service entry once its last key is gone, so containsKey(serviceName) then
        // reports false.
        if (this.containsKey(serviceName) && mServiceTracker.get(serviceName).isEmpty()) {
            mServiceTracker.remove(serviceName);
         }
     }
   catch (Exception e){
        // Any exception is logged as a warning and not rethrown.
        Log.w(getClass().getSimpleName(), "failed to clear Service state");
    }
 }

    /**
     * Remove a service named entry from the Service State tracker
     *
     * @param serviceName the name of the service to track
     */
    public synchronized void clearServiceState(String serviceName) {
        try {
            if (this.containsKey(serviceName)) {
                mServiceTracker.remove(serviceName);
            }
        }
        catch (Exception e){
            Log.w(getClass().getSimpleName(), "failed to clear Service state");
        }

    }

  /**
   * Retrieves the value store with the key and service name.
   * Values stored with marker where only if the service running is true will return null
   *
   * @param serviceName the name of the service to track
   * @param key the tracker key
   * @return the value stored in the key or null
   */
  public synchronized Object getValue(String serviceName, Object key){
    // A key recorded with a null value and a missing key both give null here; containsKey tells
    // them apart.
    return containsKey(serviceName, key) ? mServiceTracker.get(serviceName).get(key) : null;
  }
}
