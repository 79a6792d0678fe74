/*
 * Builds entity objects from a service response by reflection, finding the entity's public
 * constructor that takes a JSONObject, or a JSONObject and an int version. The list methods read
 * an array and build one entity per element; the single-entity methods read one object under
 * "result".
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EntityFactory {
    /**
     * Any exception is printed and the items built so far are kept: with 3 elements where the
     * second fails, the list holds 1 item. A null object or missing array gives an empty list.
     */
    public static <T extends EntityBase> List<T> DecodeEntityList(Class<T> aType, JSONObject aObj, String aTag){
        List<T> lst = new LinkedList<T>();
        if(aObj!=null) {
            try {
                Constructor<T> c = null;
                c = aType.getConstructor(JSONObject.class);
                JSONArray array = aObj.optJSONArray(aTag);
                if(array!=null) {
                    for (int i = 0; i < array.length(); i++) {
                        // array.get returns Object; an element that is not a JSONObject makes
                        // newInstance throw, which ends the loop.
                        lst.add(c.newInstance(array.get(i)));
                    }
                }
            }catch (Exception es){
                es.printStackTrace();
            }
        }
        return lst;
    }

    public static <T extends EntityBase> List<T> DecodeEntityList(Class<T> aType, JSONObject aObj){
        return DecodeEntityList(aType, aObj, "result");
    }

    /**
     * Returns null on a null response or on any failure.
     */
    public static <T extends EntityBase> T DecodeEntity(Class<T> aType, JSONObject aObj) {
        T ret = null;
        if (aObj != null) {
            try {
                Constructor<T> c = aType.getConstructor(JSONObject.class);
                JSONObject obj = aObj.optJSONObject("result");
                // If "result" is neither an object nor an array, optJSONArray returns null and the
                // call below throws, so null is returned.
                if(obj==null){
                    // Some services return the object inside a one-item array
                    obj = aObj.optJSONArray("result").getJSONObject(0);
                }
                ret = c.newInstance(obj);
            }
            catch (Exception es) {
                es.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads "result" then its "items" array; any failure discards the partial list and returns
     * null, and a non-object "result" gives an empty list.
     */
    public static <T extends EntityBase> List<T> DecodeEntityList(
            Class<T> aType, int aVersionID, JSONObject aObj)
    {
        List<T> ret = null;
        if(aObj!=null) {
            try {
                ret = new LinkedList<T>();
                Constructor<T> c = aType.getConstructor(JSONObject.class, int.class);
                JSONObject obj = aObj.optJSONObject("result");
                if(obj!=null) {
                    JSONArray array = obj.optJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        ret.add(c.newInstance(array.get(i), aVersionID));
                    }
                }
            }
            catch (Exception es){
                ret = null;
                es.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same lookup as the unversioned DecodeEntity, but the version number is passed to the
     * two-argument constructor.
     */
    public static <T extends EntityBase> T DecodeEntity(Class<T> aType, int aVersionID, JSONObject aObj){
        T ret =null;
        if(aObj!=null){
            try {
                Constructor<T> c = aType.getConstructor(JSONObject.class, int.class);
                JSONObject obj = aObj.optJSONObject("result");
                if(obj==null){
                    // Some services return the object inside a one-item array
                    obj = aObj.optJSONArray("result").getJSONObject(0);
                }
                ret = c.newInstance(obj, aVersionID);
            }
            catch (Exception es){
                es.printStackTrace();
            }
        }
        return ret;
    }
}
