/*
 * Base for the JSON-built entities; the JSON constructors reject a null object, while the
 * protected boolean constructor skips that check.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class EntityBase {
    public EntityBase(JSONObject obj) throws Exception{
        if(obj==null)throw new Exception("The JSONObject send to EntityBase cannot be null");
    }
    public EntityBase(JSONObject obj, int aVersionID)throws Exception{
        this(obj);
    }

    protected EntityBase(boolean isFill){}

    /**
     * Unlike JSONObject.optString, returns null for a missing, empty or "null" value, in any
     * letter case.
     */
    String optString(JSONObject aObj, String aTag){
        String ret = aObj.optString(aTag);
        if(ret!=null){
            if(ret.length()==0||ret.toLowerCase().equals("null")){
                ret = null;
            }
        }
        return ret;
    }
}
