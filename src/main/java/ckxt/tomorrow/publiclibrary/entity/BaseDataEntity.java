/*
 * Parses the reference data tree of periods and job titles from one JSON object. Each period holds
 * its own lists of grades and subjects, built by nested loops over the "grade" and "subject"
 * arrays inside that period. Every key is read with getJSONArray or getString, which throw when a
 * key is missing, so one absent key anywhere fails the whole constructor.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseDataEntity extends EntityBase {
    /**
     * Inner classes are non-static, so they can only be created through an enclosing
     * BaseDataEntity, as the constructor does.
     */
    public class Grade{
        public String id;
        public String name;
    }

    public class Subject{
        public String id;
        public String name;
    }

    public class Period{
        public String id;
        public String name;
        public ArrayList<Grade> gradeList;
        public ArrayList<Subject> subjectList;
    }

    public class JobTile{
        public String id;
        public String name;
    }

    public ArrayList<Period> periodList = new ArrayList<Period>();
    /**
     * Stays null until the constructor assigns it, unlike periodList, which is created with the
     * object.
     */
    public ArrayList<JobTile> JobTileList;


    public BaseDataEntity(JSONObject obj) throws Exception {
        super(obj);

        // Example: {"period":[{"id":"1","name":"p","grade":[],"subject":[]}],"jobtile":[]} yields
        // one period with empty grade and subject lists and an empty job title list.
        JSONArray periodsJSArray = obj.getJSONArray("period");
        for (int i = 0; i < periodsJSArray.length(); i++){
            Period period = new Period();
            JSONObject periodJSObject = periodsJSArray.getJSONObject(i);
            period.id = periodJSObject.getString("id");
            period.name = periodJSObject.getString("name");

            period.gradeList = new ArrayList<Grade>();
            JSONArray gradesJSArray = periodJSObject.getJSONArray("grade");
            for (int j = 0; j < gradesJSArray.length(); j++){
                Grade grade = new Grade();
                JSONObject gradeJSObject = gradesJSArray.getJSONObject(j);
                grade.id = gradeJSObject.getString("id");
                grade.name = gradeJSObject.getString("name");
                period.gradeList.add(grade);
            }

            JSONArray subjectsJSArray = periodJSObject.getJSONArray("subject");
            period.subjectList = new ArrayList<Subject>();
            for (int j = 0; j < subjectsJSArray.length(); j++){
                Subject subject = new Subject();
                JSONObject subjectJSObject = subjectsJSArray.getJSONObject(j);
                subject.id = subjectJSObject.getString("id");
                subject.name = subjectJSObject.getString("name");
                period.subjectList.add(subject);
            }

            periodList.add(period);
        }

        JobTileList = new ArrayList<JobTile>();
        // Job titles sit at the top level, beside "period", not inside each period.
        JSONArray jobTilesJSArray = obj.getJSONArray("jobtile");
        for(int i = 0; i < jobTilesJSArray.length(); i++){
            JobTile jobtile = new JobTile();
            JSONObject jobTileJSObject = jobTilesJSArray.getJSONObject(i);
            jobtile.id = jobTileJSObject.getString("id");
            jobtile.name = jobTileJSObject.getString("name");
            JobTileList.add(jobtile);
        }
    }
}
