/*
 * Parses a list of classroom questions from the JSON array under "question", each with its own
 * nested knowledge points. The constructor walks the question array in order, copies fixed keys
 * into a Question, then walks that question's "knowledgepoint" array into its list before adding
 * the question. The nested enum maps two fixed text labels to Train and Knowledge and back.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassroomQuestionEntity extends EntityBase{
    public enum ClassroomQuestionType {
        Unknown,
        Train,
        Knowledge;

        /**
         * Reads a key's text with optString, so a missing key gives an empty string and hence
         * Unknown.
         */
        public static ClassroomQuestionType optQuestionType(JSONObject obj, String aContent){
            return fromString(obj.optString(aContent));
        }
        /**
         * Exact, case-sensitive match on the two labels; null or any other text yields Unknown.
         */
        private static ClassroomQuestionType fromString(String aType){
            ClassroomQuestionType ret = Unknown;
            if(aType!=null){
                if(aType.equals("训练")){
                    ret = Train;
                }
                else if(aType.equals("测学")){
                    ret = Knowledge;
                }
            }
            return ret;
        }
        /**
         * Gives back the same labels fromString accepts; Unknown gives null.
         */
        public String toString(){
            String ret = null;
            switch (this){
                case Train:
                    ret = "训练";
                    break;
                case Knowledge:
                    ret = "测学";
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    public class Knowledgepoint{
        public String id;
        public String name;
    }

    /**
     * Non-static inner class, so instances are created only through an enclosing
     * ClassroomQuestionEntity.
     */
    public class Question{
        public String analysis;
        public String ans;
        public String content;
        public String id;
        public String option;
        public String score;
        /**
         * type is kept as the raw text from JSON, not converted to ClassroomQuestionType here.
         */
        public String type;
        public String vkid;
        public String isusetime;
        public List<Knowledgepoint> knowledgepoints;
    }

    public List<Question> questionList = new ArrayList<Question>();

    public ClassroomQuestionEntity(JSONObject obj) throws Exception {
        super(obj);
        JSONArray questionJSArray = obj.getJSONArray("question");
        // getString and getJSONArray throw when a key is missing, so one incomplete question fails
        // the whole constructor; numeric values such as a score are coerced to text.
        for (int i = 0; i < questionJSArray.length(); i++){
            Question question = new Question();
            JSONObject questionJSObject = questionJSArray.getJSONObject(i);
            question.analysis = questionJSObject.getString("analysis");
            question.ans = questionJSObject.getString("ans");
            question.content = questionJSObject.getString("content");
            question.id = questionJSObject.getString("id");
            question.option = questionJSObject.getString("option");
            question.score = questionJSObject.getString("score");
            question.type = questionJSObject.getString("type");
            question.vkid = questionJSObject.getString("vkid");
            question.isusetime = questionJSObject.getString("isusetime");
            question.knowledgepoints = new ArrayList<Knowledgepoint>();

            // Example: "knowledgepoint":[{"id":"k1","name":"n1"},{"id":"k2","name":"n2"}] gives
            // the question two Knowledgepoint entries in that order.
            JSONArray knowledgeJSArray = questionJSObject.getJSONArray("knowledgepoint");
            for (int j = 0; j < knowledgeJSArray.length(); j++){
                Knowledgepoint knowledgepoint = new Knowledgepoint();
                JSONObject knowJSObject = knowledgeJSArray.getJSONObject(j);
                knowledgepoint.id = knowJSObject.getString("id");
                knowledgepoint.name = knowJSObject.getString("name");
                question.knowledgepoints.add(knowledgepoint);
            }

            questionList.add(question);
        }
    }

}
