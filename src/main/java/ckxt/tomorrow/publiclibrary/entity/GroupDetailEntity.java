/*
 * Parses one group's detail response into header strings and four lists: teachers, students,
 * pending students and teams. The arrays are read in that order, and each list keeps its array's
 * order. Every key is read with a strict getter, so a missing array or field makes the constructor
 * throw. The no-argument constructor passes true to the base and leaves every field null, the
 * lists included.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetailEntity extends EntityBase {

	public String id;
	public String type;
	public String name;
	public String content;
	public String headPic;
	public ArrayList<Student> students;
	public ArrayList<Student> pendingStudents;
	public ArrayList<Teacher> teachers;
	public ArrayList<Team> teams;

	public GroupDetailEntity(JSONObject obj) throws Exception {
		super(obj);

		id = obj.getString("id");
		name = obj.getString("name");
		content = obj.getString("content");
		type = obj.getString("type");
		// The JSON key is all lowercase, headpic, while the field is headPic.
		headPic = obj.getString("headpic");

		// Each list is created before its array is read, so an empty array yields an empty,
		// non-null list.
		teachers = new ArrayList<>();
		JSONArray teacherJSONArray = obj.getJSONArray("teacher");
		for (int i = 0; i < teacherJSONArray.length(); i++) {
			Teacher teacher = new Teacher();

			JSONObject teacherJSONObject = teacherJSONArray.getJSONObject(i);
			teacher.id = teacherJSONObject.getString("id");
			teacher.name = teacherJSONObject.getString("name");
			teacher.sex = teacherJSONObject.getString("sex");
			teacher.pic = teacherJSONObject.getString("pic");
			teacher.subject = teacherJSONObject.getString("subject");

			teachers.add(teacher);
		}

		students = new ArrayList<>();
		JSONArray studentJSONArray = obj.getJSONArray("student");
		for (int i = 0; i < studentJSONArray.length(); i++) {
			Student student = new Student();

			JSONObject studentJSONObject = studentJSONArray.getJSONObject(i);
			student.id = studentJSONObject.getString("id");
			student.name = studentJSONObject.getString("name");
			student.sex = studentJSONObject.getString("sex");
			student.pic = studentJSONObject.getString("pic");

			students.add(student);
		}

		pendingStudents = new ArrayList<>();
		// Entries under pending have the same keys as student entries and are parsed into the same
		// Student type, but go into their own list.
		JSONArray pendingJSONArray = obj.getJSONArray("pending");
		for (int i = 0; i < pendingJSONArray.length(); i++) {
			Student pending = new Student();

			JSONObject pendingJSONObject = pendingJSONArray.getJSONObject(i);
			pending.id = pendingJSONObject.getString("id");
			pending.name = pendingJSONObject.getString("name");
			pending.sex = pendingJSONObject.getString("sex");
			pending.pic = pendingJSONObject.getString("pic");

			pendingStudents.add(pending);
		}

		teams = new ArrayList<>();
		JSONArray jsonTeamArray = obj.getJSONArray("team");
		for (int i = 0; i < jsonTeamArray.length(); i++) {
			Team team = new Team();

			JSONObject jsonTeam = jsonTeamArray.getJSONObject(i);
			// Only id and name are read for each team.
			team.id = jsonTeam.getString("id");
			team.name = jsonTeam.getString("name");
			teams.add(team);
		}
	}

	public GroupDetailEntity() {
		super(true);
	}

	/**
	 * Teacher, Student and Team are inner classes, so they can only be created through an entity
	 * instance.
	 */
	public class Teacher {
		public String id;
		public String name;
		public String sex;
		public String pic;
		public String subject;
	}

	public class Student {
		public String id;
		public String name;
		public String sex;
		public String pic;
	}

	public class Team {
		public String id;
		public String name;
		public ArrayList<String> memberIds;
	}
}
