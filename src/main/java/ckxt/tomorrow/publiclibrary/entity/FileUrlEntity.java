/*
 * Holds a file's URL and name; the URL is read from the "path" key.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class FileUrlEntity extends EntityBase{
    public String url;
    public String name;

    public FileUrlEntity(){super(true);}

    public FileUrlEntity(JSONObject obj) throws Exception {
        super(obj);
        url = obj.optString("path");
        name = obj.optString("name");
    }
}
