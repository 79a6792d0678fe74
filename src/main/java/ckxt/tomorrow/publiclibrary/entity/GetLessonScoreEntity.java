/*
 * Holds a lesson score parsed from JSON.
 */
package ckxt.tomorrow.publiclibrary.entity;

import org.json.JSONObject;

public class GetLessonScoreEntity extends EntityBase {
    public String score;

    public GetLessonScoreEntity(JSONObject obj)throws Exception {
        super(obj);
        // Unlike optString, throws when "score" is missing.
        score = obj.getString("score");
    }
}
