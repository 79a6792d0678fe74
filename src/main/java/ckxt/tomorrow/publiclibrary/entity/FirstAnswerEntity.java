/*
 * Parses one answer record: summary values at the top level plus the answered questions under
 * "question".
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstAnswerEntity extends EntityBase{
    /**
     * Maps the same two labels as ClassroomQuestionType, to Train and Knowledge.
     */
    public enum FirstAnswerType {
        Unknown,
        Train,
        Knowledge;

        public static FirstAnswerType optQuestionType(JSONObject obj, String aContent){
            return fromString(obj.optString(aContent));
        }
        /**
         * Exact match on the two labels; null or any other text gives Unknown.
         */
        private static FirstAnswerType fromString(String aType){
            FirstAnswerType ret = Unknown;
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
         * Unknown gives null; the other two give the labels fromString accepts.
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

    public class Question{
        public String content;
        public String id;
        public String rightflag;
        public String score;
        public String header;
    }

    public String createtime;
    public String handleflag;
    public String righttotal;
    public String score;
    public String total;
    public String usetime;

    public ArrayList<Question> questionList;

    public FirstAnswerEntity(JSONObject obj) throws Exception {
        super(obj);

        // Each summary key is required, since getString throws when it is missing; numbers are
        // coerced to text.
        createtime = obj.getString("createtime") ;
        handleflag = obj.getString("handleflag") ;
        righttotal = obj.getString("righttotal") ;
        score = obj.getString("score") ;
        total = obj.getString("total") ;
        usetime = obj.getString("usetime") ;

        questionList = new ArrayList<Question>();
        JSONArray questionJSArray = obj.getJSONArray("question");
        // Questions are added in array order; one question missing a key fails the whole
        // constructor.
        for (int i = 0; i < questionJSArray.length(); i++) {
            Question question = new Question();
            JSONObject questionJSObject = questionJSArray.getJSONObject(i);
            question.content = questionJSObject.getString("content") ;
            question.id = questionJSObject.getString("id") ;
            question.rightflag = questionJSObject.getString("rightflag") ;
            question.score = questionJSObject.getString("score") ;
            question.header = questionJSObject.getString("header");
            questionList.add(question);
        }
    }

}
