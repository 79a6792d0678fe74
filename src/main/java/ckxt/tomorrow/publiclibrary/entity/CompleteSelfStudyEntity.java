/*
 * Holds a score parsed from JSON, or an unfilled instance from the no-argument constructor.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class CompleteSelfStudyEntity extends EntityBase {
    public String score;

    public CompleteSelfStudyEntity(){
        super(true);
    }

    public CompleteSelfStudyEntity(JSONObject obj)throws Exception {
        super(obj);
        // A missing key gives an empty string rather than an exception.
        score = obj.optString("score");
    }
}
